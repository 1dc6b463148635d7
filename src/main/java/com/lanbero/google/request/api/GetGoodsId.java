/*
 * Describes a goods request to the pay server, with the host taken from the shared request server
 * manager, a fixed path, and the platform and game id held as fields.
 */
package com.lanbero.google.request.api;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class GetGoodsId implements IRequestServer, IRequestApi {

    private String system = "android";
    /**
     * Read once when the object is built, so the SDK config must already be loaded by then.
     */
    private String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;

    @Override
    public String getHost() {
        // Looked up on each call, not cached.
        return RequestServerManager.getInstance().getOutHostServer().getHost();
    }

    @Override
    public String getApi() {
        return "/comb-pay-server/api/v1/goods";
    }
}
