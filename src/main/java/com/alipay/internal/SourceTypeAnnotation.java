/*
 * Type-use and type-parameter qualifier with an empty supertype list, marked hierarchy default and
 * hidden, and discarded by the compiler after compilation.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SupertypeQualifiers({})
@HierarchyDefault
@HiddenQualifier
@Documented
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface SourceTypeAnnotation {
}
