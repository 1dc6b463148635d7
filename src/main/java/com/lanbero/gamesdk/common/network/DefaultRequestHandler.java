package com.lanbero.gamesdk.common.network;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an answer into the listener's type, and a failure into the exception onFail gets.
 */
public class DefaultRequestHandler {

    private static final Gson GSON = new Gson();

    public DefaultRequestHandler(Context context) {
    }

    /**
     * String gives the text; any other type is filled by Gson. Object gives the parsed JSON (a
     * LinkedTreeMap for an object), or the text when it is not JSON.
     */
    public Object requestSucceed(Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (type == String.class) {
            return text;
        }
        try {
            return GSON.fromJson(text, type);
        } catch (RuntimeException e) {
            if (type == Object.class) {
                return text;
            }
            throw e;
        }
    }

    public Exception requestFail(Throwable t) {
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
