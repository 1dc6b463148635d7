/*
 * Describes the order-status query: the pay server's host, the fixed status path from PayApiPaths,
 * and the interface defaults for path and body type.
 */
package com.alipay.pay.order;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class OrderStatusRequest implements IRequestServer, IRequestApi  {

    @Override
    public String getHost() {

        // The host is read from RequestServerManager on each call, so it follows whatever pay
        // server is configured at that moment.
        return RequestServerManager.getInstance().getPayServer().getHost();
    }

    @Override
    public String getApi() {

        return PayApiPaths.orderStatusPath;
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
