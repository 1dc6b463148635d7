/*
 * Batches log records in memory and uploads them to the log server on a timer. addLog and addLogs
 * fill in a missing id, timestamp and extra map, add device and config fields to "track" events,
 * then queue the records under the object's lock and start a delayed flush unless one is already
 * pending. The flush drains the whole queue and posts it in one or two requests. Completion of the
 * last request, whether it succeeds or fails, calls setIdle, which re-arms the timer, so once
 * started the reporter keeps polling every interval. The state field keeps a second flush from
 * being scheduled while one is waiting or uploading.
 */
package com.alipay.log;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.HttpCallback;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class LogReporter {

    private static final String logTag = "HTLogReporter";

    /**
     * Idle means no flush is queued; Running covers the wait, the drain and the upload until its
     * final callback arrives.
     */
    public enum ReporterState {Idle, Running}

    /**
     * Delay in milliseconds given to postDelayed, for example 5000 makes each flush run about 5 s
     * after it is scheduled.
     */
    private int interval;

    private final HandlerThread thread;
    /**
     * Bound to the main looper, so flushTask, and with it the start of each upload, runs on the
     * main thread.
     */
    private final Handler handler;

    /**
     * Guarded by this; flushPending copies and clears it in one synchronized block.
     */
    private final List<HTLog> pendingLogs;
    /**
     * When non-empty, reportBatch sends logs that have an "fr" entry in a separate request
     * carrying this id, and forceAccountId goes with it as isForce.
     */
    private String accountId = null;
    private boolean forceAccountId = false;

    /**
     * Written only while holding the lock; volatile makes the latest value visible to any thread
     * that reads it.
     */
    private volatile ReporterState state;

    public LogReporter(int interval) {

        this.state = ReporterState.Idle;
        this.pendingLogs = new ArrayList<>();
        this.interval = interval;
        this.thread = new HandlerThread("htlog-reporter");
        this.thread.start();
        this.handler = new Handler(Looper.getMainLooper());

    }

    public void setAccountId(String id) {
        accountId = id;
    }

    public void setForceAccountId(boolean flag) {
        forceAccountId = flag;
    }

    /**
     * The caller's record is changed in place, for example a timestamp of 0 becomes the current
     * time in milliseconds. These defaults are filled outside the lock.
     */
    public void addLog(HTLog log) {

        Log.d(logTag, "开始上报日志");

        if (TextUtils.isEmpty(log.logId)) {
            log.logId = UUID.randomUUID().toString();
        }
        if (log.timestamp <= 0) {
            log.timestamp = System.currentTimeMillis();
        }

        if (log.extra == null) {
            log.extra = new HashMap<>();
        }

        // Only "track" events get the device and config fields; other events are sent with the
        // extra map they already have.
        if ("track".equals(log.eventType)) {
            enrichLog(log);
        }

        Log.d(logTag, "日志内容填充队列");

        // Adding and scheduling under one lock means a concurrent flushPending either sees the new
        // record or leaves the state Running so that it is picked up next time.
        synchronized (this) {

            Log.d(logTag, "日志加入队列");

            pendingLogs.add(log);

            scheduleFlush();
        }
    }


    /**
     * Applies the same defaults as addLog to each element, then queues the whole list under one
     * lock, so a flush never takes just part of it.
     */
    public void addLogs(List<HTLog> logs) {
        for (HTLog log : logs) {
            if (TextUtils.isEmpty(log.logId)) {
                log.logId = UUID.randomUUID().toString();
            }
            if (log.timestamp <= 0) {
                log.timestamp = System.currentTimeMillis();
            }

            if (log.extra == null) {
                log.extra = new HashMap<>();
            }

            if ("track".equals(log.eventType)) {
                enrichLog(log);
            }
        }
        synchronized (this) {
            this.pendingLogs.addAll(logs);
            scheduleFlush();
        }
    }

    /**
     * Writes fixed keys into extra and overwrites any caller values under the same names; all
     * values come from the shared SDK config, Build and Utils at the moment of the call.
     */
    private void enrichLog(HTLog log) {

        Activity context = AppSDK.getInstance().getActContext();

        if (log.extra == null) {
            log.extra = new HashMap<>(32);
        }

        log.extra.put("sdk_current_channel", String.valueOf(AppSDK.getInstance().getAppSDKConfig().Channel));

        log.extra.put("game_channel", String.valueOf(AppSDK.getInstance().getAppSDKConfig().Channel));

        log.extra.put("sdk_client", "app");

        // The version name is looked up once and stored back into the shared config; if the lookup
        // throws, it stays empty and is tried again on the next track event.
        if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().ClientVersion)) {
            try {
                AppSDK.getInstance().getAppSDKConfig().ClientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ex) {

            }
        }
        log.extra.put("sdk_client_version", AppSDK.getInstance().getAppSDKConfig().ClientVersion);

        log.extra.put("sdk_trackplatform", "sdk_c");

        // Seconds, unlike log.timestamp, which is in milliseconds.
        log.extra.put("sdk_time", System.currentTimeMillis() / 1000);

        log.extra.put("device_model", Build.MODEL);

        log.extra.put("#device_model", Build.MODEL);

        // A missing origin channel is sent as the literal "unknow" under both keys.
        if (AppSDK.getInstance().getAppSDKConfig().GameOriginChannel != null) {
            log.extra.put("sdk_first_channel", AppSDK.getInstance().getAppSDKConfig().GameOriginChannel);
            log.extra.put("game_origin_channel", AppSDK.getInstance().getAppSDKConfig().GameOriginChannel);
        } else {
            log.extra.put("sdk_first_channel", "unknow");
            log.extra.put("game_origin_channel", "unknow");
        }

        log.extra.put("sdk_oaid", String.valueOf(AppSDK.getInstance().getAppSDKConfig().OAID));

        log.extra.put("#manufacturer", Build.MANUFACTURER);

        log.extra.put("#os", "Android");

        log.extra.put("#lib", "app");

        log.extra.put("#lib_version", String.valueOf(AppSDK.getInstance().getAppSDKConfig().SdkVersion));

        log.extra.put("#os_version", Build.VERSION.RELEASE);

        log.extra.put("#device_id", String.valueOf(AppSDK.getInstance().getAppSDKConfig().AndroidID));

        log.extra.put("#network_type", Utils.getNetWorkType(context));

        log.extra.put("#carrier", Utils.getProvidersName());

        log.extra.put("#system_language", Utils.getSysLanguage());

        // The gaid key is added only when the config holds a non-empty value.
        if (!TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().GAID)) {
            log.extra.put("gaid", AppSDK.getInstance().getAppSDKConfig().GAID);
        }
    }

    /**
     * Callers already hold the lock, and re-entering it is allowed. Example: three addLog calls
     * within one interval post a single task, and one flush sends all three.
     */
    private void scheduleFlush() {
        synchronized (this) {
            if (this.state == ReporterState.Running) {

                Log.d(logTag, "日志上报状态 运行中");

                return;
            }
            this.state = ReporterState.Running;

            handler.postDelayed(flushTask, interval);
        }
    }

    private final Runnable flushTask = new Runnable() {

        @Override
        public void run() {
            // Clears any other queued copy of this task before the drain.
            handler.removeCallbacks(flushTask);
            flushPending();
        }
    };

    /**
     * Works on a copy, so records added while the upload runs wait for the next batch; an empty
     * queue goes straight to setIdle, which schedules the next check.
     */
    private void flushPending() {
        List<HTLog> logs;

        synchronized (this) {
            if (this.pendingLogs.size() <= 0) {
                setIdle();
                return;
            }
            logs = new ArrayList<>(this.pendingLogs);
            this.pendingLogs.clear();
        }
        if (logs.size() <= 0) {
            setIdle();
            return;
        }

        reportBatch(logs);
    }


    // Resets the state and schedules the next check, so the queue keeps being polled.
    private void setIdle() {
        synchronized (this) {
            // Removing the callback before resetting the state and scheduling leaves exactly one
            // queued flushTask. Because scheduleFlush runs unconditionally, polling continues even
            // when the queue stays empty.
            handler.removeCallbacks(flushTask);
            this.state = ReporterState.Idle;
            scheduleFlush();
        }
    }

    /**
     * Keeps the state Running across every request of a batch: the requests run one after another,
     * each started from the previous one's callback, and only the last one calls setIdle. Example:
     * three logs, one with "fr", give two requests, the first carrying accountId.
     */
    private void reportBatch(List<HTLog> logs) {

        if (TextUtils.isEmpty(accountId)) {

            postLogs(logs, null, new ActionCallback() {
                @Override
                public void onActionCallback(Action act) {
                    setIdle();
                }
            });

        } else {

            // Logs carrying an "fr" entry are sent together with the account id, the rest without it.
            List<HTLog> bindLogs = new ArrayList<>();
            List<HTLog> otherLogs = new ArrayList<>();

            for (HTLog log : logs) {
                // extra is never null here, because addLog and addLogs set it before queueing.
                if (log.extra.get("fr") != null) {
                    bindLogs.add(log);
                } else {
                    otherLogs.add(log);
                }
            }
            if (bindLogs.size() > 0) {

                postLogs(bindLogs, accountId, new ActionCallback() {
                    @Override
                    public void onActionCallback(Action act) {

                        // The unbound logs go out only after the first request finishes, whatever
                        // its outcome, since the callback fires on failure too.
                        if (otherLogs.size() > 0) {

                            postLogs(otherLogs, null, new ActionCallback() {
                                @Override
                                public void onActionCallback(Action act) {
                                    setIdle();
                                }
                            });
                        } else {
                            setIdle();
                        }
                    }
                });
            } else {

                if (otherLogs.size() > 0) {

                    postLogs(otherLogs, null, new ActionCallback() {
                        @Override
                        public void onActionCallback(Action act) {
                            setIdle();
                        }
                    });

                } else {
                    setIdle();
                }
            }
        }
    }

    /**
     * Builds a JSON body around the batch and posts it. The accountId parameter shadows the field
     * and is null for unbound batches. The callback is invoked from success, failure and the catch
     * block alike, so each of these outcomes leads back to setIdle.
     */
    private void postLogs(List<HTLog> logs, String accountId, ActionCallback callback) {

        try {

            Map<String, Object> wrappers = new HashMap<>();

            CombSdkInfo sdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);

            // Without stored sdk_info, platformId is sent as an empty string.
            if (sdkInfo != null) {
                wrappers.put("platformId", String.valueOf(sdkInfo.getUniqueId()));
            } else {
                wrappers.put("platformId", "");
            }

            // accountId and isForce appear only in the body of the account-bound request.
            if (!TextUtils.isEmpty(accountId)) {
                wrappers.put("accountId", accountId);
                wrappers.put("isForce", forceAccountId);
            }

            wrappers.put("distinctId", String.valueOf(Utils.getDeviceID()));
            wrappers.put("logSource", "app-sdk");
            wrappers.put("clientInfo", Utils.getDeviceInfo());
            wrappers.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
            wrappers.put("gameVersion", AppSDK.getInstance().getAppSDKConfig().GameVersion);
            // The records are serialized as they are, including their extra maps.
            wrappers.put("logs", logs);
            wrappers.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
            wrappers.put("gaid", AppSDK.getInstance().getAppSDKConfig().GAID);

            String json = Utils.mapToJson(wrappers);

            Log.d(logTag, "json = " + json);

            // The response content is not inspected; success and failure both just signal
            // completion.
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new LogReportRequest()).json(json).request(new HttpCallback<LinkedTreeMap>(new OnHttpListener<LinkedTreeMap>() {
                @Override
                public void onSucceed(LinkedTreeMap result) {
                    callback.onActionCallback(null);
                }

                @Override
                public void onFail(Exception e) {
                    callback.onActionCallback(null);
                }

                @Override
                public void onEnd(Call call) {
                    OnHttpListener.super.onEnd(call);
                }

                @Override
                public void onStart(Call call) {
                    OnHttpListener.super.onStart(call);
                }
            }));
        } catch (Exception e) {

            callback.onActionCallback(null);
        }
    }
}
