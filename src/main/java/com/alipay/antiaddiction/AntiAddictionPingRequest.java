/*
 * Describes the anti-addiction heartbeat request: getApi supplies PING_PATH, while path and body
 * type fall back to the IRequestServer defaults.
 */
package com.alipay.antiaddiction;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;

public class AntiAddictionPingRequest implements IRequestServer, IRequestApi {

    @Override
    public String getPath() {
        return IRequestServer.super.getPath();
    }

    @Override
    public String getHost() {
        // Host is an empty string, unlike VerifyRecordRequest, which looks its host up in
        // RequestServerManager.
        return "";
    }

    @Override
    public String getApi() {
        return AntiAddictionPaths.PING_PATH;
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
