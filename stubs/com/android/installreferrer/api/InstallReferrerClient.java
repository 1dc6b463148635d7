/*
 * Stand-in for the Play install referrer's InstallReferrerClient. It connects at once (the listener
 * is called later on the main looper with OK) and gives ReferrerDetails.STAND_IN_REFERRER.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private volatile boolean connected = false;

    private InstallReferrerClient() {
    }

    /**
     * The context is ignored here; the real client needs it to bind the Play Store referrer
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("install referrer: not connected");
        }
        return new ReferrerDetails(ReferrerDetails.STAND_IN_REFERRER);
    }

    public void endConnection() {
        connected = false;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;

        private InstallReferrerResponse() {
        }
    }
}
