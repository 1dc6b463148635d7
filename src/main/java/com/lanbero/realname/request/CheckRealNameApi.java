/*
 * Describes the account real-name check request: a fixed path, a host taken from the request
 * server manager, and the stored user's uniqueId captured at construction.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

public class CheckRealNameApi implements IRequestServer, IRequestApi {

    private String uniqueId;

    /**
     * uniqueId is the stored user's, or an empty string when no "userinfo" is stored.
     */
    public CheckRealNameApi(){
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        if(userInfo == null){
            uniqueId = "";
        } else {
            uniqueId = userInfo.getUniqueId();
        }
    }

    @Override
    public String getHost() {
        // Resolved on every call from the manager's out-host server, so a host change there
        // applies to later requests.
        return RequestServerManager.getInstance().getOutHostServer().getHost();
    }

    @Override
    public String getApi() {
        return "/ucenter-app-server/api/v1/account/name/check";
    }
}
