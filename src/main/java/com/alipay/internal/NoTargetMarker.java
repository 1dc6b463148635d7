/*
 * Qualifier annotation whose empty @Target means it cannot be written on any declaration or type;
 * it is tied to null literals and is the lower-bound default for Void.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@LiteralQualifier(LiteralCategory.NULL)
@DefaultForType(types = { Void.class }, value = TypeLocation.LOWER_BOUND)
@SubtypeOfQualifiers({})
@QualifierMarker
@HierarchyMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface NoTargetMarker {
}
