package com.lanbero.gamesdk.common.network.config;

import com.lanbero.gamesdk.common.network.model.BodyType;

/**
 * A server a request goes to. An empty host means the request falls back to the server given to
 * the request, else to the one set in EasyConfig.
 */
public interface IRequestServer {
    String getHost();

    /** No path between the host and the api. */
    default String getPath() {
        return "";
    }

    /** A POST without a given body sends the api's fields as a JSON object. */
    default BodyType getType() {
        return BodyType.JSON;
    }
}
