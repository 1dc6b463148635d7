package com.lanbero.gamesdk.common.beans;

/**
 * The last login's SDK state ("envCombSdkInfo"), cached under "sdk_last_info"; same fields as
 * CombSdkInfo.
 */
public class EnvCombSdkInfo extends CombSdkInfo {
}
