package com.lanbero.gamesdk.common.network.config;

import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

/**
 * Sees each request before it is sent. Params and headers put here are sent with it.
 */
public interface IRequestInterceptor {
    void intercept(String url, String tag, HttpParams params, HttpHeaders headers);
}
