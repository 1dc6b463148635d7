/*
 * Creates GET and POST request builders bound to a lifecycle, and streams a URL to a file with
 * progress reported on the main thread.
 */
package com.lanbero.gamesdk.common.network;

import android.os.Handler;
import android.os.Looper;

import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.listener.OnDownloadListener;
import com.lanbero.gamesdk.common.network.request.GetRequest;
import com.lanbero.gamesdk.common.network.request.PostRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Entry of the SDK's HTTP layer over OkHttp (settings in EasyConfig).
 */
public final class EasyHttp {

    private EasyHttp() {
    }

    public static GetRequest get(ActivityLifecycle lifecycle) {
        return new GetRequest(lifecycle);
    }

    public static PostRequest post(ActivityLifecycle lifecycle) {
        return new PostRequest(lifecycle);
    }

    /**
     * GETs url into file off the main thread. On the main thread the listener gets onStart, onByte
     * per chunk written, then onComplete, or onError (the partial file deleted), then onEnd.
     */
    public static void download(String url, File file, OnDownloadListener listener) {
        // Every listener call is posted to this main-thread handler, so the calls run in posting
        // order.
        Handler main = new Handler(Looper.getMainLooper());
        // Posted before the call is enqueued, so onStart comes ahead of any progress or result.
        main.post(() -> listener.onStart(file));
        EasyConfig.getInstance().getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                end(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response, freeing the connection on every path.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status goes to the catch below, like an IO error.
                        throw new IOException("HTTP " + r.code() + " " + url);
                    }
                    // contentLength is -1 when the server gives no length, and onByte passes that
                    // value on.
                    long total = r.body().contentLength();
                    long written = 0;
                    File dir = file.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            // Copied to a final local because the lambda cannot capture the
                            // changing counter. For example, 20000 bytes read in full 8192-byte
                            // chunks report 8192, 16384, then 20000.
                            long writtenSoFar = written += n;
                            main.post(() -> listener.onByte(file, writtenSoFar, total));
                        }
                    }
                    end(null);
                } catch (IOException e) {
                    // Deletes whatever is at file, partial or not, before reporting the error.
                    file.delete();
                    end(e);
                }
            }

            private void end(Exception error) {
                // One runnable sends the result and then onEnd, so onEnd follows onComplete or
                // onError.
                main.post(() -> {
                    if (error == null) {
                        listener.onComplete(file);
                    } else {
                        listener.onError(file, error);
                    }
                    listener.onEnd(file);
                });
            }
        });
    }
}
