package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

public class CheckRealNameApi implements IRequestServer, IRequestApi {

    private String uniqueId;

    /**
     * uniqueId is set to an empty string only when no "userinfo" is stored. Otherwise it stays
     * null.
     */
    public CheckRealNameApi(){
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        if(userInfo == null){
            uniqueId = "";
        }
    }

    @Override
    public String getHost() {
        // The host is looked up on every call, so it follows the current out-host server.
        return RequestServerManager.getInstance().getOutHostServer().getHost();
    }

    @Override
    public String getApi() {
        return "/ucenter-app-server/api/v1/account/name/check";
    }
}
