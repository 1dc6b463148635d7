/*
 * Builds and sends one HTTP call from state set on a fluent builder. api(...), server(...),
 * json(...) and body(...) only store values, and request(...) reads them once. It composes the
 * URL, gathers the api object's fields by reflection, lets EasyConfig's interceptor edit
 * parameters and headers, and enqueues the call on EasyConfig's client. One callback object serves
 * the first call and every retry, so its retry counter is shared across attempts. The answer is
 * parsed by EasyConfig's handler into the listener's declared type and delivered on the main
 * thread.
 */
package com.lanbero.gamesdk.common.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanbero.gamesdk.common.network.DefaultRequestHandler;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.listener.HttpCallback;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The chain shared by GET and POST. The URL is host + path + api, the host being the api's own
 * getHost() when not empty, else server(...), else EasyConfig's server. A GET sends the api
 * object's fields as the query. A POST sends json(...) as application/json, body(...) as
 * text/plain, or else the api object's fields as a JSON object.
 */
public abstract class BaseRequest {

    /**
     * OkHttp delivers its callbacks on its own threads, so they are posted to this handler to
     * reach the listener on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");

    /**
     * Set by the subclass: false sends the parameters as the query, true sends a body.
     */
    private final boolean post;
    private IRequestApi api;
    private String apiPath;
    private String server;
    /**
     * Non-null once json(...) or body(...) is called. The api object's fields are then not
     * collected, and a GET ignores this body.
     */
    private String body;
    private MediaType bodyType;

    BaseRequest(ActivityLifecycle lifecycle, boolean post) {
        this.post = post;
    }

    public BaseRequest api(IRequestApi api) {
        this.api = api;
        return this;
    }

    public BaseRequest api(String path) {
        this.apiPath = path;
        return this;
    }

    public BaseRequest server(String host) {
        this.server = host;
        return this;
    }

    public BaseRequest json(String json) {
        this.body = json;
        this.bodyType = JSON;
        return this;
    }

    /**
     * The map is turned into JSON now, so later changes to it are not sent.
     */
    public BaseRequest json(Map<?, ?> map) {
        return json(GSON.toJson(map));
    }

    public BaseRequest body(String text) {
        this.body = text;
        this.bodyType = TEXT;
        return this;
    }

    /**
     * Sends the request off the main thread. A failure (an IO error or a non-2xx answer) is tried
     * again as EasyConfig says; the callbacks are posted to the main thread.
     */
    public <T> void request(OnHttpListener<T> listener) {
        EasyConfig config = EasyConfig.getInstance();
        IRequestServer own = api instanceof IRequestServer ? (IRequestServer) api : null;
        String host;
        String path = "";
        // An api object that is its own server wins only with a non-empty host, and only then is
        // its path used.
        if (own != null && !TextUtils.isEmpty(own.getHost())) {
            host = own.getHost();
            path = own.getPath();
        } else if (!TextUtils.isEmpty(server)) {
            host = server;
        } else {
            host = config.getServer().getHost();
            path = config.getServer().getPath();
        }
        String apiText = api != null ? api.getApi() : apiPath;
        String url = host + path + apiText;

        HttpParams params = new HttpParams();
        // Fields become parameters only when there is an api object and no explicit body, so
        // json(...) or body(...) replaces them entirely.
        if (api != null && body == null) {
            putFields(api, params);
        }
        HttpHeaders headers = new HttpHeaders();
        // The interceptor sees the composed URL and may add to params and headers before either is
        // used. What it adds goes into the query of a GET, or into the body of a POST that has no
        // json/body.
        if (config.getInterceptor() != null) {
            config.getInterceptor().intercept(url, apiText, params, headers);
        }
        // HttpUrl.get throws on a malformed URL here, on the caller's thread, before onStart is
        // posted.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        Request.Builder builder = new Request.Builder().headers(Headers.of(headers));
        if (!post) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Each value goes through String.valueOf, so a nested object is sent as its
                // toString().
                httpUrl.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        } else if (body != null) {
            builder.post(RequestBody.create(body, bodyType));
        } else {
            builder.post(RequestBody.create(GSON.toJson(params), JSON));
        }

        Type type = typeOf(listener);
        DefaultRequestHandler handler = config.getHandler();
        Call first = config.getClient().newCall(builder.url(httpUrl.build()).build());
        // onStart is posted before enqueue, and the main handler runs posts in order, so it comes
        // before the onSucceed/onFail post.
        MAIN.post(() -> listener.onStart(first));
        first.enqueue(new Callback() {
            // Shared by the first call and every clone, since each retry enqueues this same
            // callback. A count of 2 gives up to three attempts: 2>0, then 1>0, then 0>0 reports
            // the failure.
            private int retries = config.getRetryCount();

            @Override
            public void onFailure(Call call, IOException e) {
                retryOrFail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx answer is closed before the retry and is then treated like an IO
                // failure.
                if (!response.isSuccessful()) {
                    response.close();
                    retryOrFail(call, new IOException("HTTP " + response.code() + " " + call.request().url()));
                    return;
                }
                // The response is closed after the handler parses it, whether parsing succeeds or
                // throws.
                try (Response r = response) {
                    finish(call, handler.requestSucceed(r, type), null);
                } catch (Exception e) {
                    // A parse error goes through the handler's requestFail and reaches onFail in
                    // the same way as a network failure.
                    finish(call, null, handler.requestFail(e));
                }
            }

            private void retryOrFail(Call call, Exception e) {
                if (retries-- > 0) {
                    try {
                        // The wait runs on the OkHttp callback thread. An interrupt restores the
                        // flag and falls through to report the error.
                        Thread.sleep(config.getRetryTime());
                        // An OkHttp Call runs only once, so each retry sends a clone of the failed
                        // call.
                        call.clone().enqueue(this);
                        return;
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                }
                finish(call, null, handler.requestFail(e));
            }

            @SuppressWarnings("unchecked")
            private void finish(Call call, Object result, Exception error) {
                // onEnd follows onSucceed or onFail in the same main-thread task. After a retry it
                // gets the clone, not the call given to onStart.
                MAIN.post(() -> {
                    if (error == null) {
                        listener.onSucceed((T) result);
                    } else {
                        listener.onFail(error);
                    }
                    listener.onEnd(call);
                });
            }
        });
    }

    /** The api object's instance fields that are set (static and synthetic ones left out). */
    private static void putFields(Object api, HttpParams params) {
        // Walks from the api's class up to Object, subclass fields first. A superclass field with
        // the same name replaces the value but keeps the earlier key position.
        for (Class<?> c = api.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    // Private fields are read too, and the field's name, not any getter, becomes
                    // the parameter key.
                    f.setAccessible(true);
                    Object value = f.get(api);
                    if (value != null) {
                        params.put(f.getName(), value);
                    }
                } catch (IllegalAccessException ignored) {
                    // a field that cannot be read is not sent
                }
            }
        }
    }

    /** T of the listener's class (of the wrapped one for an HttpCallback); Object when not declared. */
    private static Type typeOf(OnHttpListener<?> listener) {
        // HttpCallback declares only its own type variable, so the wrapped listener is inspected
        // instead.
        if (listener instanceof HttpCallback) {
            return typeOf(((HttpCallback<?>) listener).getListener());
        }
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            // Only interfaces named directly by a class in the chain are checked. For example, new
            // OnHttpListener<User>() {...} gives User, while a generic class declaring
            // OnHttpListener<T> gives Object.
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == OnHttpListener.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof TypeVariable ? Object.class : arg;
                }
            }
        }
        return Object.class;
    }
}
