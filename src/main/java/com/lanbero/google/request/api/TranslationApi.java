/*
 * Describes the translation request: the host comes from the outer translation server, the api
 * path from UrlConst, and the path and body type from the IRequestServer defaults. It carries no
 * fields of its own.
 */
package com.lanbero.google.request.api;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.model.BodyType;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class TranslationApi implements IRequestServer, IRequestApi {



    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getOutTranslationServer().getHost();
    }

    @Override
    public String getApi() {
        return UrlConst.translation_path;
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
