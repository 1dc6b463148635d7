/*
 * Logs each request and its answer without consuming either body.
 */
package com.lanbero.gamesdk.common.network;

import com.lanbero.gamesdk.common.logs.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Prints each request (method, URL, body) and its answer (code, body) through Log.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "EasyHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Buffer buffer = new Buffer();
        if (request.body() != null) {
            // Copies the body into a separate buffer, so the request still sends its own body.
            request.body().writeTo(buffer);
        }
        Log.d(TAG, request.method() + " " + request.url() + " " + buffer.readUtf8());
        Response response = chain.proceed(request);
        // peekBody reads at most 1 MiB as a copy, leaving the full body for the caller.
        Log.d(TAG, response.code() + " " + request.url() + " " + response.peekBody(1024 * 1024).string());
        return response;
    }
}
