/*
 * Type-use and type-parameter annotation with an empty SubtypeOfQualifiers list, limited by
 * AllowedLocations to explicit lower and upper bounds.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@SubtypeOfQualifiers({})
@AllowedLocations({ TypeLocation.EXPLICIT_LOWER_BOUND, TypeLocation.EXPLICIT_UPPER_BOUND })
@Documented
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
public @interface ExplicitBoundsMarker {
}
