/*
 * Factory whose create method returns a new DefaultProduct on every call.
 */
package com.alipay.internal;

public class DefaultFactory {
    public DefaultProduct create() {
        return new DefaultProduct();
    }
}
