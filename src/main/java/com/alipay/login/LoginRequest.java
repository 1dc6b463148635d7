/*
 * Describes the login request: the caller's parameter map is kept and getApi signs LOGIN_PATH with
 * it through Utils.signUrl. The host is the out-host server from RequestServerManager; path and
 * body type are the IRequestServer defaults.
 */
package com.alipay.login;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class LoginRequest implements IRequestServer, IRequestApi {

    /**
     * Holds the caller's map by reference, so later changes to it affect the next signed URL.
     */
    private Map<String, Object> params = null;

    public LoginRequest(Map<String, Object> params) {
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
        // When params is null nothing is signed and getApi returns null rather than a path.
        if (null != params) {
            return Utils.signUrl(ApiPaths.LOGIN_PATH, params);
        }
        return null;
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
