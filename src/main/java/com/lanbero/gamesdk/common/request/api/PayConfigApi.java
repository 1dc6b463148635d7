/*
 * Names the pay-config endpoint. Its two fields are read from AppSDK when the object is built, and
 * BaseRequest sends them under their field names, with the host looked up at each request.
 */
package com.lanbero.gamesdk.common.request.api;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

/**
 * The pay types this game may offer (a GET: gameId and packageName in the query).
 */
public class PayConfigApi implements IRequestServer, IRequestApi {

    /**
     * These initializers need AppSDK's config and activity to be set before the object is
     * constructed.
     */
    private String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;
    private String packageName = AppSDK.getInstance().getActContext().getPackageName();

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPayServer().getHost();
    }

    @Override
    public String getApi() {
        return "/comb-pay-server/api/v1/pay/config";
    }
}
