/*
 * Describes the verification-record request: getApi gives VERIFY_RECORD_PATH and getHost gives the
 * out-user-centre server's host, while path and body type keep the IRequestServer defaults.
 */
package com.alipay.antiaddiction;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class VerifyRecordRequest implements IRequestServer, IRequestApi{

    @Override
    public String getPath() {
        return IRequestServer.super.getPath();
    }

    @Override
    public String getHost() {
        // The host is fetched from the RequestServerManager singleton on every call, so it follows
        // whichever server is configured at that moment.
        return RequestServerManager.getInstance().getOutUserCenterServer().getHost();
    }

    @Override
    public String getApi() {
        return AntiAddictionPaths.VERIFY_RECORD_PATH;
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
