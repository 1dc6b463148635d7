package com.lanbero.gamesdk.common.network.model;

import java.util.LinkedHashMap;

/**
 * A request's parameters: the api object's fields (query of a GET, body of a POST).
 */
public class HttpParams extends LinkedHashMap<String, Object> {
}
