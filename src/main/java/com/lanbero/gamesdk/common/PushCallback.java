package com.lanbero.gamesdk.common;

/**
 * Kept by AppSDK for channels that handle a push click themselves.
 */
public interface PushCallback {
}
