/*
 * Describes the login-check request: it keeps the caller's parameter map and, in getApi, turns
 * LOGIN_CHECK_PATH into a signed URL with Utils.signUrl. The host is the out-host server from
 * RequestServerManager; path and body type are the IRequestServer defaults.
 */
package com.alipay.login;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class LoginCheckRequest implements IRequestServer, IRequestApi {

    /**
     * Holds the caller's map by reference, so later changes to it show up in the next getApi call.
     */
    private Map<String, Object> params = null;

    public LoginCheckRequest(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String getPath() {
        return IRequestServer.super.getPath();
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getOutHostServer().getHost();
    }

    @Override
    public String getApi() {
        // With null params no URL is signed and getApi returns null instead of a path.
        if (null != params) {
            return Utils.signUrl(ApiPaths.LOGIN_CHECK_PATH, params);
        }
        return null;
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
