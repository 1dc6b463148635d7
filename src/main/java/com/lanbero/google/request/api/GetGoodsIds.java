/*
 * Describes the request for the goods id list: the host comes from the shared outer host server,
 * the api path from UrlConst, and the path and body type from the IRequestServer defaults. The
 * game id is read from the AppSDK config once, when the object is built.
 */
package com.lanbero.google.request.api;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class GetGoodsIds implements IRequestServer, IRequestApi {

    /**
     * Fixed to "android" for every request object.
     */
    private String system = "android";
    private String gameId;

    public GetGoodsIds() {
        this.gameId = AppSDK.getInstance().getAppSDKConfig().GameID;
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getOutHostServer().getHost();
    }

    @Override
    public String getApi() {
        return UrlConst.GET_GOODS_IDS;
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
