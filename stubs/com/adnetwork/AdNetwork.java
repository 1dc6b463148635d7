// Stand-in for the ad network service behind com.alipay.c.AdDelegate (see the class comment).
package com.adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad network service behind com.alipay.c.AdDelegate (no real network, no real
 * ads). Once started, a load of a named placement completes on the main looper; a show plays the
 * loaded ad of a placement through its callbacks and uses it up.
 */
public final class AdNetwork {

    public interface LoadListener {
        void onLoaded(String placementId);

        void onFailed(String placementId, int code, String msg);
    }

    public interface ShowListener {
        void onReady();

        void onStart();

        void onReward();

        void onFinish();

        void onClose();
    }

    private static final Set<String> loaded = new HashSet<>();
    private static boolean started;

    private AdNetwork() {
    }

    public static void start() {
        started = true;
    }

    public static void load(final String placementId, final LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    listener.onFailed(placementId, 1, "ad network not started");
                } else if (TextUtils.isEmpty(placementId)) {
                    listener.onFailed(placementId, 2, "no placement");
                } else {
                    loaded.add(placementId);
                    listener.onLoaded(placementId);
                }
            }
        });
    }

    public static boolean isLoaded(String placementId) {
        return loaded.contains(placementId);
    }

    public static void show(String placementId, ShowListener listener) {
        loaded.remove(placementId);
        listener.onReady();
        listener.onStart();
        listener.onReward();
        listener.onFinish();
        listener.onClose();
    }
}
