/*
 * Runtime-retained type-use annotation declared a subtype of both ParentQualifier and
 * OtherParentQualifier, so it has two parents in that qualifier hierarchy.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SubtypeOfQualifiers({ParentQualifier.class, OtherParentQualifier.class})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
public @interface TypeUseOnlyAnnotation {
}
