/*
 * Stand-in for AppsFlyer's AppsFlyerLib: nothing is sent anywhere. start(context) answers the
 * listener given to init, later on the main looper: with an empty dev key onConversionDataFail,
 * else onConversionDataSuccess with {"af_status": "Organic", "is_first_launch": true on the
 * process's first start else false, "app_id": the context's package name}.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private boolean debugLog = false;
    private String devKey;
    private AppsFlyerConversionListener listener;
    private int starts = 0;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /** Accepted and ignored: every start here answers. */
    public void setMinTimeBetweenSessions(int seconds) {
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public synchronized void start(Context context) {
        AppsFlyerConversionListener target = listener;
        boolean emptyKey = TextUtils.isEmpty(devKey);
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", starts++ == 0);
        data.put("app_id", context.getPackageName());
        if (debugLog) {
            Log.d("AppsFlyerLib", "start: " + (emptyKey ? "no dev key" : data.toString()));
        }
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (emptyKey) {
                target.onConversionDataFail("dev key is empty");
            } else {
                target.onConversionDataSuccess(data);
            }
        });
    }
}
