/*
 * Runtime-retained type-use annotation placed under UnitQualifier that records an SiPrefix scale
 * for the annotated type.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SubtypeOfQualifiers(UnitQualifier.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
public @interface UnitPrefixed {
    // Omitting the prefix gives one, the unscaled entry.
    SiPrefix value() default SiPrefix.one;
}
