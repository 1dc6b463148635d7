/*
 * Describes the request that uploads the install source: the host comes from the outer user center
 * server, the api path from UrlConst, and the path and body type from the IRequestServer defaults.
 */
package com.lanbero.google.request.api;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class UpGoogleReferenceApi implements IRequestServer, IRequestApi {



    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getOutUserCenterServer().getHost();
    }

    @Override
    public String getApi() {
        return UrlConst.UP_LOAD_REFERENCE;
    }

    @Override
    public String getPath() {
        return IRequestServer.super.getPath();
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
