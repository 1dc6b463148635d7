package com.lanbero.gamesdk.common.network.config;

import com.lanbero.gamesdk.common.network.model.BodyType;

/**
 * The default bodies of IRequestServer's getPath and getType, under each name a caller uses.
 */
public final class RequestServerDefaults {

    private RequestServerDefaults() {
    }

    /** No path between the host and the api. */
    public static String defaultPath(IRequestServer server) {
        return "";
    }

    public static String getPath(IRequestServer server) {
        return defaultPath(server);
    }

    public static String getDefaultPath(IRequestServer server) {
        return defaultPath(server);
    }

    /** A POST without a given body sends the api's fields as a JSON object. */
    public static BodyType defaultType(IRequestServer server) {
        return BodyType.JSON;
    }

    public static BodyType getType(IRequestServer server) {
        return defaultType(server);
    }

    public static BodyType getDefaultType(IRequestServer server) {
        return defaultType(server);
    }
}
