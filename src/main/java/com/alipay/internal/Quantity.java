/*
 * Runtime annotation that names a quantity annotation type together with an SiPrefix, which
 * defaults to SiPrefix.one.
 */
package com.alipay.internal;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Quantity {

    public Class<? extends Annotation> quantity();
    public SiPrefix prefix() default SiPrefix.one;

}
