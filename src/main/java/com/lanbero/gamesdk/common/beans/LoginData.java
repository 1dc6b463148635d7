package com.lanbero.gamesdk.common.beans;

/**
 * The data of a login answer. envCombSdkInfo may be absent.
 */
public class LoginData {

    private UserInfo combUser;
    private CombSdkInfo combSdkInfo;
    private EnvCombSdkInfo envCombSdkInfo;

    public UserInfo getCombUser() {
        return combUser;
    }

    public CombSdkInfo getCombSdkInfo() {
        return combSdkInfo;
    }

    public EnvCombSdkInfo getEnvCombSdkInfo() {
        return envCombSdkInfo;
    }
}
