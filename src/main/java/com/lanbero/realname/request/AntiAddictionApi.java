/*
 * Describes the anti-addiction config request: a fixed path, an empty host string, and user fields
 * captured once when the object is constructed. The user fields are copied from stored SDK info
 * together with config values.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.utils.Utils;

public class AntiAddictionApi implements IRequestServer, IRequestApi {

    private String uniqueId;
    private boolean isRealName;
    private String birthday;
    private String gameTp;
    private String currentChannel;
    private String originalChannel;
    /**
     * Read from the SDK config at construction, before the constructor body runs.
     */
    private String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;

    public AntiAddictionApi() {
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        // The user fields are filled only when "sdk_info" is stored. Within that case,
        // "sdk_last_info" values take precedence over "sdk_info" ones.
        if (combSdkInfo != null) {
            if (envCombSdkInfo != null) {
                uniqueId = envCombSdkInfo.getUniqueId();
                isRealName = envCombSdkInfo.isRealName();
                birthday = envCombSdkInfo.getBirthday();
            } else {
                uniqueId = combSdkInfo.getUniqueId();
                isRealName = combSdkInfo.isRealName();
                birthday = combSdkInfo.getBirthday();
            }
            gameTp = AppSDK.getInstance().getAppSDKConfig().GameTp;
            currentChannel = AppSDK.getInstance().getAppSDKConfig().Channel;
            originalChannel = AppSDK.getInstance().getAppSDKConfig().GameOriginChannel;
        } else {
            // Without "sdk_info", only uniqueId is set, to an empty string; the other user fields
            // keep their defaults (null or false).
            uniqueId = "";
        }
    }

    @Override
    public String getHost() {
        return "";
    }

    @Override
    public String getApi() {
        return "/anti_addiction-server/api/v1/comb/config";
    }
}
