/*
 * Compile-time constants giving the push-local module's package name, disabled flag and release
 * build type.
 */
package com.alipay.push.pushLocal;

public final class PushLocalConfig {
    public static final String PACKAGE_NAME = "com.lanbero.push.local";
    public static final boolean ENABLED = false;
    public static final String BUILD_TYPE = "release";
}
