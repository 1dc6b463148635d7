package com.lanbero.gamesdk.common.request.api;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

/**
 * Uploads a Google purchase for verification (the body is the purchase JSON the caller gives).
 */
public class PaySendConfigApi implements IRequestServer, IRequestApi {

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getOutSendPayServer().getHost();
    }

    @Override
    public String getApi() {
        return "/comb-pay-server/api/v1/order/google/verify";
    }
}
