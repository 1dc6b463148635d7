/*
 * Relative API paths for the anti-addiction and user-centre servers; the request classes in this
 * package return them from getApi.
 */
package com.alipay.antiaddiction;

/**
 * 防沉迷请求Api
 */
public class AntiAddictionPaths {

    /**
     * 防沉迷配置
     */
    public final static String CONFIG_PATH = "/anti_addiction-server/api/v1/comb/config";

    /**
     * 提交防沉迷认证
     */
    public final static String AUTHENTICATION_PATH = "/anti_addiction-server/api/v1/comb/authentication";

    /**
     * 实名校验
     */
    public final static String NAME_CHECK_PATH = "/ucenter-app-server/api/v1/account/name/check";

    // 心跳
    public final static String PING_PATH = "/anti_addiction-server/api/v1/comb/ping";

    /**
     * Verification-record path on the user-centre server; it is the same string as
     * ApiPaths.VERIFY_RECORD_PATH in the login package.
     */
    public final static String VERIFY_RECORD_PATH = "/ucenter-app-server/api/vcomb/user/verify/record";
}
