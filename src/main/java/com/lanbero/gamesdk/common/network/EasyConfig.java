/*
 * Holds the client, server, handler, interceptor and retry settings that the request classes read.
 * with() starts a fresh config, and the setters change it and return it for chaining. into() makes
 * it the shared instance that getInstance returns.
 */
package com.lanbero.gamesdk.common.network;

import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.cookie.CookiesManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP layer's settings: built with with(client) and the setters, put in force by into().
 */
public final class EasyConfig {

    /**
     * Guarded by the EasyConfig class lock, which both getInstance (static synchronized) and into
     * take.
     */
    private static EasyConfig instance;

    private OkHttpClient client;
    private CookiesManager cookiesManager;
    private IRequestServer server;
    /**
     * Its constructor ignores the context, so null is passed.
     */
    private DefaultRequestHandler handler = new DefaultRequestHandler(null);
    private IRequestInterceptor interceptor;
    /**
     * Zero by default, meaning a failed call is not retried.
     */
    private int retryCount;
    private long retryTime;

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Returns a new, unshared config; nothing is in force until into() runs.
     */
    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    /** The settings in force; a plain client with no server and no retry before into() runs. */
    public static synchronized EasyConfig getInstance() {
        if (instance == null) {
            // A lazily made fallback; a later into() replaces it.
            instance = new EasyConfig(new OkHttpClient());
        }
        return instance;
    }

    public EasyConfig setCookiesManager(CookiesManager cookiesManager) {
        this.cookiesManager = cookiesManager;
        return this;
    }

    public EasyConfig setServer(IRequestServer server) {
        this.server = server;
        return this;
    }

    public EasyConfig setHandler(DefaultRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public EasyConfig setInterceptor(IRequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** How many times a failed call (an IO error or a non-2xx answer) is tried again. */
    public EasyConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** Milliseconds between tries. */
    public EasyConfig setRetryTime(long retryTime) {
        this.retryTime = retryTime;
        return this;
    }

    public void into() {
        if (cookiesManager != null) {
            // Wraps the client so cookies apply. newBuilder keeps the original client's pool and
            // settings.
            client = client.newBuilder().cookieJar(cookiesManager).build();
        }
        synchronized (EasyConfig.class) {
            // Replaces any earlier default or config; only later getInstance calls see this one.
            instance = this;
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

    public IRequestServer getServer() {
        return server;
    }

    public DefaultRequestHandler getHandler() {
        return handler;
    }

    public IRequestInterceptor getInterceptor() {
        return interceptor;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryTime() {
        return retryTime;
    }
}
