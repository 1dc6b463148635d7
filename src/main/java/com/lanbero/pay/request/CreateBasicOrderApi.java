/*
 * Builds the request that creates a basic pay order. The constructor copies four string values
 * from a caller-supplied map, getApi puts them URL-encoded into the query string, and the host
 * comes from the shared request server manager's outer host server.
 */
package com.lanbero.pay.request;

import android.net.Uri;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;

import java.util.Map;

public class CreateBasicOrderApi implements IRequestServer, IRequestApi{

    public String combGameId;
    public String content;
    public String sign;
    public String timestamp;
    /**
     * Each value is cast to String, so a non-string value under any key throws ClassCastException,
     * and a missing key leaves the field null. The key gameId fills combGameId.
     */
    public CreateBasicOrderApi(Map<String, Object> extra) {
        this.combGameId = (String) extra.get("gameId");
        this.content = (String) extra.get("content");
        this.sign = (String) extra.get("sign");
        this.timestamp = (String) extra.get("timestamp");
    }

    @Override
    public String getApi() {
        // Values are URL-encoded; a null field becomes the text "null".
        return "/comb-pay-server/api/v1/order/create?gameId="+Uri.encode(combGameId)+"&content="+Uri.encode(content)+"&sign="+Uri.encode(sign)+"&timestamp="+Uri.encode(timestamp);
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getOutHostServer().getHost();
    }

    @Override
    public String getPath() {
        // Path and body type keep the interface defaults.
        return IRequestServer.super.getPath();
    }

    @Override
    public BodyType getType() {
        return IRequestServer.super.getType();
    }
}
