/*
 * Non-instantiable holder whose concat passes both strings straight to StringOps.combine.
 */
package com.alipay.internal;

public final class StringHelper {
    private StringHelper() {}

    public static String concat(String s1, String s2) {
        return StringOps.combine(s1, s2);
    }
}
