/*
 * Describes a request that sends a log immediately to the log server, with a signed path built
 * from the parameters given at construction.
 */
package com.alipay.log;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class PromptLogRequest implements IRequestServer, IRequestApi {
    private Map data = null;

    /**
     * Keeps the caller's map as it is; getApi signs over its contents when it is called.
     */
    public PromptLogRequest(Map params) {
        data = params;
    }

    @Override
    public String getApi() {

        // With null params getApi returns null; otherwise the fixed path is passed to
        // Utils.signUrl together with data.
        String api = null;
        if (data != null) {
            api = "/wxlog/api/v1/log/app/promptly";
            api = Utils.signUrl(api, data);
        }
        return api;
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getHTLogServer().getHost();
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
