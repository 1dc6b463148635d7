/*
 * Repeatable runtime annotation for methods and constructors that lists field names together with
 * target strings. Repeated uses are collected into the nested Container, which carries the same
 * meta-annotations.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@RequiredQualifier(qualifier = FieldsQualifier.class)
@InheritedMarker
@Repeatable(FieldsAnnotation.Container.class)
@Documented
@Target(value = { ElementType.METHOD, ElementType.CONSTRUCTOR })
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldsAnnotation {

    @ArgumentOf("value")
    String[] fields();

    // Defaults to the single entry "this" when a use omits it, whereas fields has no default and
    // must always be given.
    String[] value() default "this";

    @RequiredQualifier(qualifier = FieldsQualifier.class)
    @InheritedMarker
    @Documented
    @Target(value = { ElementType.METHOD, ElementType.CONSTRUCTOR })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Container {

        FieldsAnnotation[] value();

    }
}
