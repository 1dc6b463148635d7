package com.lanbero.gamesdk.common.network.config;

/**
 * The api part of a request URL (host + path + api).
 */
public interface IRequestApi {
    String getApi();
}
