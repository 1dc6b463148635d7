package com.lanbero.gamesdk.common.network.listener;

import com.lanbero.gamesdk.common.logs.Log;

import okhttp3.Call;

/**
 * The default bodies of OnHttpListener's onStart and onEnd, under each name a caller uses.
 */
public final class HttpCallbackHelper {

    private static final String TAG = "EasyHttp";

    private HttpCallbackHelper() {
    }

    public static void notifyStart(OnHttpListener<?> listener, Call call) {
        Log.d(TAG, "start " + call.request().url());
    }

    public static void onStart(OnHttpListener<?> listener, Call call) {
        notifyStart(listener, call);
    }

    public static void start(OnHttpListener<?> listener, Call call) {
        notifyStart(listener, call);
    }

    public static void notifyEnd(OnHttpListener<?> listener, Call call) {
        Log.d(TAG, "end " + call.request().url());
    }

    public static void onEnd(OnHttpListener<?> listener, Call call) {
        notifyEnd(listener, call);
    }

    public static void end(OnHttpListener<?> listener, Call call) {
        notifyEnd(listener, call);
    }
}
