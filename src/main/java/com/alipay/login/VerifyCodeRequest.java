/*
 * Describes the login verification-code request: getApi returns VERIFY_CODE_PATH, and path and
 * body type stay at the IRequestServer defaults.
 */
package com.alipay.login;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;

public class VerifyCodeRequest implements IRequestServer, IRequestApi {

    @Override
    public String getPath() {
        return IRequestServer.super.getPath();
    }

    @Override
    public String getHost() {
        // Host is an empty string here, unlike the login requests, which ask RequestServerManager
        // for a host.
        return "";
    }

    @Override
    public String getApi() {
        return ApiPaths.VERIFY_CODE_PATH;
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
