package com.lanbero.gamesdk.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings (set by the host before startSDK) and values the SDK fills in.
 */
public class AppSDKConfig {
    public String GameID;
    /** Falls back to GameID in startSDK when empty. */
    public String mComGameID;
    public String GameTp;
    public String Channel;
    public String GameOriginChannel;
    /** Read from the package in startSDK when empty. */
    public String GameVersion;
    public String ClientVersion;
    public String SdkVersion;
    public String BuildTime;
    /** 0 prod, 1 test, 2 dev. */
    public int env;
    /** 1 selects the overseas hosts. */
    public int ServerArea;
    public String AndroidID;
    public String OAID;
    public boolean isSupportOAID;
    public String GAID;
    public String GoogleClientID;
    public boolean AccountStateCanToken;
    public int mNotchHeight;
    /** AppsFlyer conversion data. */
    public final Map<String, Object> mConversionDataMap = new HashMap<>();
}
