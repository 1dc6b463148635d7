/*
 * Dispatches real-name and anti-addiction actions to auth and anti-addiction dialogs, to replies
 * carrying stored real-name info, or to a repeating heartbeat request. registerAction subscribes
 * the singleton to the action strings, and onAction or onNativeAction switches on them.
 * startHeartBeat posts the stored user's data; on success with no alert it queues heartBeatTask on
 * a main-thread handler, and that task calls startHeartBeat again with pendingAction. An alert in
 * the reply shows a dialog and queues no further run. stopHeartBeat cancels the queued run and
 * clears pendingAction.
 */
package com.lanbero.realname;

import android.os.Handler;
import android.os.Looper;

import com.alipay.antiaddiction.AntiAddictionPingRequest;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.CheckRealNameData;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HeartBeatData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;
import com.lanbero.realname.request.CheckRealNameApi;

import java.util.HashMap;
import java.util.Map;

public class RealNameActionResponse extends ActionResponse {

    private static final String TAG = "RealNameActionResponse";
    /**
     * Payload of the latest heartbeat reply with error code 0; overwritten on each such reply and
     * may be set to null.
     */
    private HeartBeatData heartBeatData = null;

    /**
     * Action that started the heartbeat; every queued rerun reuses it, so later error replies and
     * the alert dialog refer to it. It is null after a stop.
     */
    private Action pendingAction = null;
    /**
     * Bound to the main looper, so heartBeatTask always runs on the main thread wherever
     * postDelayed is called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so handler.removeCallbacks(heartBeatTask) can find and cancel
     * the single queued run.
     */
    private final Runnable heartBeatTask = new Runnable() {
        @Override
        public void run() {
            // Reads pendingAction when the task runs, not when it was queued; with a null action,
            // startHeartBeat sends no error replies.
            startHeartBeat(pendingAction);
        }
    };

    public  RealNameActionResponse() throws SingletonException {
    }

    public static RealNameActionResponse getInstance(){
        try {
            // Any exception from the shared lookup is swallowed, and null is returned in its
            // place.
            return ActionResponse.getInstance(RealNameActionResponse.class);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void onAction(Action act) {
        // Unknown action strings fall to default and are ignored without a reply.
        switch (act.action) {
            case "real_name_show_auth":
                showAuthDialog(act);
                break;
            case "get_real_name_info":
                replyRealNameInfo(act);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-start-heart-beat":
                startHeartBeat(act);
                break;
            case "native-show-real-name-auth":
                showAuthDialog(act);
                break;
            case "native-shwo-anti-addiction-dialog":
                showAntiAddictionDialog(act);
                break;
            case "native-user-logout":
            case "native-stop-heart-beat":
                // Logout and an explicit stop share one path: the queued heartbeat is cancelled
                // and pendingAction cleared.
                stopHeartBeat(act);
                break;
            default:
                break;
        }
    }

    @Override
    public void registerAction() {
        // The same singleton is registered under all eight strings.
        RealNameActionResponse realNameActionResponse = RealNameActionResponse.getInstance();

        ActionCenter.getInstance().addAction("real_name_show_auth", realNameActionResponse);

        ActionCenter.getInstance().addAction("get_real_name_info", realNameActionResponse);

        ActionCenter.getInstance().addAction("native-show-real-name-auth", realNameActionResponse);

        ActionCenter.getInstance().addAction("native-shwo-anti-addiction-dialog", realNameActionResponse);

        ActionCenter.getInstance().addAction("native-user-login", realNameActionResponse);

        ActionCenter.getInstance().addAction("native-start-heart-beat", realNameActionResponse);

        ActionCenter.getInstance().addAction("native-stop-heart-beat", realNameActionResponse);

        ActionCenter.getInstance().addAction("native-user-logout", realNameActionResponse);
    }

    private void showAuthDialog(Action act) {
        // Dialogs are built on the current activity's UI thread through runOnUiThread.
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RealNameAuthDialog(act).show();
            }
        });
    }

    private void showAntiAddictionDialog(Action act) {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads "alertInfo" from act.extra with a null default; when it is absent, no
                // dialog is shown and no reply is sent.
                AlertInfo alertInfo = SafeMap.transformTo(act.extra, "alertInfo", null);
                if (alertInfo != null) {
                    new AntiAddictionDialog(act, alertInfo).show();
                }

            }
        });
    }

    private void replyRealNameInfo(Action act) {
        // Precedence: "sdk_last_info" wins over "sdk_info". With neither stored, the reply is
        // {realName=false} with no birthday key. Every path replies success.
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        if (envCombSdkInfo != null) {
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("birthday", envCombSdkInfo.getBirthday());
            infoMap.put("realName", envCombSdkInfo.isRealName());
            replyActionSuccess(act.action, act.tag, infoMap);
            return;
        }

        if (combSdkInfo != null) {
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("birthday", combSdkInfo.getBirthday());
            infoMap.put("realName", combSdkInfo.isRealName());
            replyActionSuccess(act.action, act.tag, infoMap);
            return;
        }

        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("realName", false);
        replyActionSuccess(act.action, act.tag, infoMap);
    }

    private void startHeartBeat(Action action) {
        // Set before any check, so a later queued run reuses this action even when this attempt
        // fails.
        pendingAction = action;
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);

        // The request is sent only when "sdk_last_info" is stored. Otherwise error 10048 is
        // replied, and nothing is queued.
        if (envCombSdkInfo != null) {
            Map<String, Object> heartJson = new HashMap<>();
            heartJson.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
            heartJson.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
            heartJson.put("uniqueId", envCombSdkInfo.getUniqueId());
            heartJson.put("isRealName", envCombSdkInfo.isRealName());
            heartJson.put("birthday", envCombSdkInfo.getBirthday());
            if (AppSDK.getInstance().getAppSDKConfig().env != 0) {
                // Seconds, not milliseconds: 1,700,000,123,456 ms becomes 1,700,000,123. It is
                // added only when env is non-zero.
                heartJson.put("timestamp", System.currentTimeMillis() / 1000);
            }
            heartJson.put("originalChannel", AppSDK.getInstance().getAppSDKConfig().GameOriginChannel);
            heartJson.put("currentChannel", AppSDK.getInstance().getAppSDKConfig().Channel);
            Log.d(TAG, "heartJson=" + Utils.mapToJson(heartJson));
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                    .api(new AntiAddictionPingRequest())
                    .json(heartJson)
                    .request(new OnHttpListener<HttpData<HeartBeatData>>() {

                        @Override
                        public void onSucceed(HttpData<HeartBeatData> result) {
                            // A missing result or meta ends the heartbeat silently: no reply and
                            // no next run.
                            if(result == null || result.getMeta() == null) return;
                            if (result.getMeta().getErrCode() == 0) {
                                heartBeatData = result.getData();
                                if (heartBeatData != null) {
                                    if (heartBeatData.getAlertInfo() != null) {
                                        // An alert stops the loop, because no next run is queued;
                                        // a new start action is needed to resume it.
                                        new AntiAddictionDialog(pendingAction, heartBeatData.getAlertInfo()).show();
                                    } else {
                                        // Next heartbeat after the server-given delay in seconds;
                                        // a run queued by an earlier start is replaced.
                                        handler.removeCallbacks(heartBeatTask);
                                        // For example, getDelay() 30 gives 30,000 ms. The long
                                        // multiplier keeps large delays from overflowing int.
                                        handler.postDelayed(heartBeatTask, heartBeatData.getDelay() * 1000L);
                                    }
                                } else {
                                    if (action != null) {
                                        // Reached when the error code is 0 but no data came back.
                                        // Like the 10107 and 10053 branches below, it queues no
                                        // next run.
                                        replyActionError(action.action, action.getTag(),
                                                10054, StrUtils.getString(10054));
                                    }
                                }
                            } else {
                                if (action != null) {
                                    replyActionError(action.action, action.getTag(),
                                            10107, StrUtils.getString(10107));
                                }
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            if (action != null) {
                                replyActionError(action.action, action.getTag(),
                                        10053, StrUtils.getString(10053));
                            }
                        }
                    });
        } else {
            if (action != null) {
                replyActionError(action.action, action.getTag(),
                        10048, StrUtils.getString(10048));
            }
        }

    }

    private void stopHeartBeat(Action action) {
        if (handler != null && heartBeatTask != null) {
            // Only a queued run is removed. A request already in flight can still queue the next
            // run when its success reply arrives.
            handler.removeCallbacks(heartBeatTask);
        }
        pendingAction = null;
    }

    private void requestRealNameCheck(final Action action) {
        EasyHttp.get(AppSDK.getInstance().getActivityLifecycle())
                .api(new CheckRealNameApi())
                .request(new OnHttpListener<HttpData<CheckRealNameData>>() {

                    @Override
                    public void onSucceed(HttpData<CheckRealNameData> result) {
                        if (result != null && result.getMeta() != null && result.getMeta().getErrCode() == 0) {
                            CheckRealNameData checkRealNameBean = result.getData();
                            replyActionNativeSuccess(action.action, action.getTag(), Utils.objectToMap(checkRealNameBean));
                        } else {
                            replyActionError(action.action, action.getTag(),
                                    10052, StrUtils.getString(10052));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        replyActionError(action.action, action.getTag(),
                                10051, StrUtils.getString(10051));
                    }
                });
    }


}
