package com.lanbero.gamesdk.common.network.listener;

import okhttp3.Call;

/**
 * Wraps a listener and hands each callback on to it. The answer is parsed into the type the
 * wrapped listener declares.
 */
public class HttpCallback<T> implements OnHttpListener<T> {

    private final OnHttpListener<T> listener;

    public HttpCallback(OnHttpListener<T> listener) {
        this.listener = listener;
    }

    public OnHttpListener<T> getListener() {
        return listener;
    }

    @Override
    public void onStart(Call call) {
        listener.onStart(call);
    }

    @Override
    public void onSucceed(T result) {
        listener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        listener.onFail(e);
    }

    @Override
    public void onEnd(Call call) {
        listener.onEnd(call);
    }
}
