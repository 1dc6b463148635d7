/*
 * Describes the anti-addiction authentication submit request: getApi supplies AUTHENTICATION_PATH,
 * while path and body type use the IRequestServer defaults.
 */
package com.alipay.antiaddiction;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;

public class AuthenticationRequest implements IRequestServer, IRequestApi {

    @Override
    public String getPath() {
        return IRequestServer.super.getPath();
    }

    @Override
    public String getHost() {
        // Host is an empty string, so no server is chosen here, unlike the verify-record request.
        return "";
    }

    @Override
    public String getApi() {
        return AntiAddictionPaths.AUTHENTICATION_PATH;
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
