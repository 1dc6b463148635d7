package com.lanbero.gamesdk.common.network.model;

import java.util.LinkedHashMap;

/**
 * A request's headers, filled by the interceptor.
 */
public class HttpHeaders extends LinkedHashMap<String, String> {
}
