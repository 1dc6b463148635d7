package com.lanbero.gamesdk.common.network.config;

import com.lanbero.gamesdk.common.network.model.BodyType;

/**
 * A server a request goes to. An empty host means the request falls back to the server given to
 * the request, else to the one set in EasyConfig.
 */
public interface IRequestServer {
    String getHost();

    default String getPath() {
        return RequestServerDefaults.defaultPath(this);
    }

    default BodyType getType() {
        return RequestServerDefaults.defaultType(this);
    }
}
