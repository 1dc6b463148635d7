/*
 * Compile-time constants describing a non-debug release build for one fixed application package.
 */
package com.alipay.config.build;

public final class AppBuildConfig {
    public static final boolean debug = false;
    public static final String packageName = "com.example.game";
    public static final String buildType = "release";
}
