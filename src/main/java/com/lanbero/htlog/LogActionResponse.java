/*
 * Receives SDK actions by name and turns them into HTLog entries queued on one LogReporter, into
 * an account setting, or into a one-time activation report. registerAction binds each name to the
 * instance from getInstance; onAction handles the game's actions and onNativeAction the native
 * ones. Activation is marked in preferences only after the server answers with data "success", so
 * a failed post is sent again on a later native-event-active. The lifecycle callbacks do nothing
 * apart from sending permission request 10018 to an empty handler.
 */
package com.lanbero.htlog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alipay.log.LogReporter;
import com.alipay.log.PromptLogRequest;
import com.google.gson.internal.LinkedTreeMap;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.HttpCallback;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 负责处理全局逻辑：日志，数据统计等
 */
public class LogActionResponse extends ActionResponse implements ActivityCallback {

    private final String logTag = "LogActionResponse";
    /**
     * Preference key that turns true once the server has accepted the activation report.
     */
    private final String activeKey = "sdk_active";  // 激活sdk的标示,其启动时不再统计
    private final LogReporter logManager;  // 日志上报管理器

    public LogActionResponse() throws SingletonException {
        logManager = new LogReporter(1000);
    }

    /**
     * Sends two reports: an sdk_event_liuliang event through HTLogUtils and a post with logType
     * 1000. Both go out on every call until the flag is stored, for example after a failed post.
     */
    private void reportSdkActive() {
        if (logManager == null) {
            return;
        }

        if (Utils.getPreBoolean(activeKey, false)) {
            return;  // 已经报告过不再重复统计激活
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        map.putAll(Utils.getUniqueIDsMap(AppSDK.getInstance().getActContext()));
        HTLogUtils.htLogEvent("sdk_event_liuliang", map, null);

        Map<String, Object> params = new HashMap<>();
        params.put("logType", 1000); //值为1000, 表示上报激活事件
        params.put("sysInfo", "{\"system\":\"Android\"}");  // 操作系统
        // A null OAID goes into the post as an empty string, while the event map built above keeps
        // it as null.
        if (AppSDK.getInstance().getAppSDKConfig().OAID == null) {
            params.put("oaid", "");
        } else {
            params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        }
        params.put("androidId", String.valueOf(AppSDK.getInstance().getAppSDKConfig().AndroidID));
        params.put("game_channel", String.valueOf(AppSDK.getInstance().getAppSDKConfig().Channel));
        params.put("#os_version", Build.VERSION.RELEASE);
        params.put("#os", "android");
        params.put("#device_model", Build.MODEL);
        // Added last, so any key here that matches one set above overwrites that value.
        params.putAll(Utils.getUniqueIDsMap(AppSDK.getInstance().getActContext()));

        String json = Utils.mapToJson(params);
        Log.d(logTag, "json = " + json);
        // The same params go both into PromptLogRequest and, as JSON text, into the body; the call
        // is tied to the SDK's activity lifecycle.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new PromptLogRequest(params)).json(json).request(new HttpCallback<LinkedTreeMap>(new OnHttpListener<LinkedTreeMap>() {
            @Override
            public void onSucceed(LinkedTreeMap result) {
                Object data = result.get("data");
                // Only the exact text "success" stores the flag; any other data, or none, leaves
                // it false so the next call reports again.
                if (null != data && data.toString().equals( "success")) {
                    Utils.putPreBoolean(activeKey, true);
                }
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                Log.d(logTag, e.getMessage());
            }
        }));
    }

    private void onBackgroundReady() {
    }

    private void onPermissionGranted() {
    }

    private void handleAppLogRegister(Action act) {
    }

    private void handleAppLogPay(Action act) {
        // 支付
    }

    private void handleNativeHtLog(Action act) {
        if (act == null || act.extra == null) {
            return;
        }
        Object htlog = act.extra.get("htlog");
        // Values of any other type under "htlog" are dropped without notice.
        if (htlog instanceof HTLog) {
            HTLog log = (HTLog) htlog;
            if (logManager != null) {
                logManager.addLog(log);
            }
        }
    }

    private void handleReportLogPost(Action act) {
        HTLog log = new HTLog();
        Map<String, Object> map = act.extra;
        if (map == null) {
            return;
        }
        log.eventType = SafeMap.transformTo(map, "eventType", null);
        log.eventName = SafeMap.transformTo(map, "eventName", null);
        int logType = SafeMap.transformTo(map, "logType", 0);
        // A missing, zero or negative logType becomes 2; for example -1 gives 2 and 5 stays 5.
        log.logType = logType > 0 ? logType : 2;
        log.property = SafeMap.transformTo(map, "property", new LinkedHashMap());
        log.extra = SafeMap.transformTo(map, "extra", new HashMap());
        // Marks the entry with fr set to 1, as handleHtLogReport does for each log in a batch.
        log.extra.put("fr", 1);

        if (logManager != null) {
            logManager.addLog(log);
        }
    }

    private void handleHtLogReport(Action act) {
        // A game's JSON gives the logs as maps: they are read into HTLog objects here.
        ArrayList<HTLog> logs = new ArrayList<>(JSON.parseArray(JSON.toJSONString(SafeMap.transformTo(act.extra, "logs", new ArrayList<HTLog>())), HTLog.class));
        // add from key
        for (HTLog log : logs) {
            // Logs that arrive without extra get a new map so the fr mark can be added.
            if (log.extra == null) {
                log.extra = new HashMap<>();
            }
            log.extra.put("fr", 1);
        }

        if (logManager != null) {
            logManager.addLogs(logs);
        }
    }

    private void handleUserAccountId(Action act) {
        if (logManager != null) {
            Map<String, Object> map = act.extra;
            // A missing account id is passed on as null and isForce defaults to false.
            String account = SafeMap.transformTo(map, "userAccountId", null, String.class);
            boolean force = SafeMap.transformTo(map, "isForce", false);
            logManager.setAccountId(account);
            logManager.setForceAccountId(force);

            // The reply uses the same action name and the caller's tag, so the caller can match
            // it; without a reporter it gets error 10004 and its message from StrUtils.
            replyActionSuccess("user_account_id", act.getTag());
        } else {
            replyActionError("user_account_id", act.getTag(), 10004, StrUtils.getString(10004));
        }
    }

    /**
     * Returns null if ActionResponse.getInstance throws, so callers receive no exception.
     */
    public static LogActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(LogActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onAction(Action act) {
        // Names with no matching case are ignored.
        switch (act.action) {
            case "htlog-report":
                handleHtLogReport(act);
                break;
            case "user_account_id":
                handleUserAccountId(act);
                break;
            case "report_log_post":
                handleReportLogPost(act);
                break;
        }
    }

    @Override
    public void onNativeAction(Action act) {

        switch (act.action) {
            case "native-applog-register":
                handleAppLogRegister(act);
                break;
            case "native-applog-pay":
                handleAppLogPay(act);
                break;
            case "native-event-active":
                reportSdkActive();
                break;
            case "native-htlog":
                handleNativeHtLog(act);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10018:
                onPermissionGranted();
                break;
        }
    }

    /**
     * Each name is bound to the shared instance; only names that also appear in the switches of
     * onAction or onNativeAction reach a handler.
     */
    @Override
    public void registerAction() {
        LogActionResponse instance = LogActionResponse.getInstance();
        ActionCenter.getInstance().addAction("htlog-report", instance);
        ActionCenter.getInstance().addAction("user_account_id", instance);

        ActionCenter.getInstance().addAction("report_log_post", instance);

        ActionCenter.getInstance().addAction("native-game-init", instance);
        ActionCenter.getInstance().addAction("native-htlog", instance);
        ActionCenter.getInstance().addAction("native-applog-register", instance);
        ActionCenter.getInstance().addAction("native-applog-pay", instance);
        ActionCenter.getInstance().addAction("native-event-active", instance);
    }
}
