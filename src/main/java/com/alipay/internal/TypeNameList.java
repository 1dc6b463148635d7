/*
 * Runtime qualifier for type uses and type parameters, placed under TypeNameListParent, whose
 * value string array is tagged ExpressionElement.
 */
package com.alipay.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SupertypeQualifiers(TypeNameListParent.class)
@Documented
@Target({ElementType.TYPE_PARAMETER, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeNameList {
    @ExpressionElement
    String[] value();
}
