/*
 * Relative paths for login-flow requests; LOGIN_PATH and LOGIN_CHECK_PATH are signed with request
 * parameters by the request classes before being returned.
 */
package com.alipay.login;

public class ApiPaths {
    public final static String VERIFY_CODE_PATH = "/ucenter-app-server/api/v1/login/verify/code";
    public final static String LOGIN_PATH = "/comb-login-server/api/v1/login";
    public final static String LOGIN_CHECK_PATH = "/comb-login-server/api/v1/login/check";
    public final static String UPLOAD_LOGIN_PATH = "/anti_addiction-server/api/v1/comb/upload/login";
    /**
     * Same string as AntiAddictionPaths.VERIFY_RECORD_PATH.
     */
    public final static String VERIFY_RECORD_PATH = "/ucenter-app-server/api/vcomb/user/verify/record";
}
