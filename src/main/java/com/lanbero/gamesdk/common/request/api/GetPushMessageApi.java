/*
 * Names the push template endpoint. BaseRequest reads its host at each request and its private
 * templateId field by reflection, so that field's name is the parameter key.
 */
package com.lanbero.gamesdk.common.request.api;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

/**
 * A push template's data (a GET: templateId in the query).
 */
public class GetPushMessageApi implements IRequestServer, IRequestApi {

    private String templateId;

    public GetPushMessageApi(String templateId) {
        this.templateId = templateId;
    }

    /**
     * An empty host makes BaseRequest fall back to server(...) or to EasyConfig's server.
     */
    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPushMessageHost();
    }

    @Override
    public String getApi() {
        return "/push-server/api/v1/template";
    }
}
