package com.alipay.pay.order;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

/**
 * Creates a pay order on the pay server; the body is the order JSON PayActionResponse builds.
 */
public class PayOrderRequest implements IRequestServer, IRequestApi {

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPayServer().getHost();
    }

    @Override
    public String getApi() {
        return PayApiPaths.payOrderPath;
    }
}
