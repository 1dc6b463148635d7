package com.lanbero.gamesdk.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The game's settings (set by the host before startSDK) and values the SDK fills in.
 */
public class AppSDKConfig {
    /** sdk.properties, filled in by the build with the SDK's version and the time it ran. */
    private static final Properties BUILD = new Properties();

    static {
        try (InputStream in = AppSDKConfig.class.getResourceAsStream("sdk.properties")) {
            if (in != null) {
                BUILD.load(in);
            }
        } catch (IOException ignored) {
        }
    }

    public String GameID;
    /** Falls back to GameID in startSDK when empty. */
    public String mComGameID;
    public String GameTp;
    public String Channel;
    public String GameOriginChannel;
    /** Read from the package in startSDK when empty. */
    public String GameVersion;
    public String ClientVersion;
    public String SdkVersion = BUILD.getProperty("version");
    public String BuildTime = BUILD.getProperty("buildTime");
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
