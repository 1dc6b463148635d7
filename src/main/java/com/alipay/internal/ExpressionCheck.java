/*
 * Repeatable runtime annotation for methods and constructors that pairs expression strings with an
 * expected boolean result. Several uses on one element are gathered into the nested Container,
 * which repeats the qualifier and inheritance meta-annotations.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ResultQualifier(qualifier = CheckedQualifier.class)
@InheritedMarker
@Repeatable(ExpressionCheck.Container.class)
@Documented
@Target(value = { ElementType.METHOD, ElementType.CONSTRUCTOR })
@Retention(RetentionPolicy.RUNTIME)
public @interface ExpressionCheck {

    // Like expression and result, this member has no default, so every use must supply it.
    @ArgumentOf("value")
    @ExpressionElement
    String[] map();

    String[] expression();

    boolean result();

    @ResultQualifier(qualifier = CheckedQualifier.class)
    @InheritedMarker
    @Documented
    @Target(value = { ElementType.METHOD, ElementType.CONSTRUCTOR })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Container {

        ExpressionCheck[] value();

    }
}
