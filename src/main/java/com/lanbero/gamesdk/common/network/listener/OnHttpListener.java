package com.lanbero.gamesdk.common.network.listener;

import com.lanbero.gamesdk.common.logs.Log;

import okhttp3.Call;

/**
 * A request's callbacks, all on the main thread: onStart, then onSucceed or onFail, then onEnd.
 * The answer is parsed into T, the type this listener's class declares.
 */
public interface OnHttpListener<T> {

    default void onStart(Call call) {
        Log.d("EasyHttp", "start " + call.request().url());
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
        Log.d("EasyHttp", "end " + call.request().url());
    }
}
