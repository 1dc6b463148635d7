/*
 * Base for ad placements that answer the caller through one reused response Action and log each ad
 * event. The constructor copies placementId and adId from the request into both the fields and the
 * response's extra. requestAd and showAd then point the response at the latest action name.
 * normalCallback and errorCallback set callbackName, hand the response to ActionCenter, and log an
 * sdk_ad event whose ad_state depends on the event.
 */
package com.lanbero.gamesdk.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdBase {
    public String mAdId;
    public String placementID;
    public Action returnAction;
    public String ad_channel;
    /**
     * These event names are constant expressions, which is what lets handlerEvent use them as case
     * labels.
     */
    public final String AD_START_LOAD = "yh_startLoad";
    public final String AD_LOAD_SUCCESS = "yh_loadSuccess";
    public final String AD_LOAD_FAILED = "yh_loadFailed";
    public final String AD_CLICK = "yh_click";

    public final String AD_READY_SHOW = "yh_ready_show";//                    原生视频广告准备显示
    public final String AD_PLAY_START = "yh_adStart";//                     原生视频广告开始播放
    public final String AD_PLAY_ERROR = "yh_adPlayError";//                  原生视频广告播放失败

    public final String AD_PLAY_FINISH = "yh_adFinish";//                   原生视频广告播放完毕（激励广告未必获得恩赐）
    public final String AD_CLOSE = "yh_adClose";//                     原生视频广告关闭
    public final String AD_REWARD = "yh_adReward";//                    原生视频广告获得恩赐


    private static final String ACTIVITY = "actvity";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String CLOSE = "close";
    private static final String CALL = "call";

    /**
     * Returns the class name of the top activity in the first task ActivityManager reports. It
     * needs AppSDK to already hold an activity context.
     */
    private String getCurrentActivityName() {
        ActivityManager am = ((ActivityManager) AppSDK.getInstance().getActContext().
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getClassName();
    }

    /**
     * Builds the log payload from the placement, ad id, channel and a fixed rewardAd type. It adds
     * an ad_state only for ready-show, start, finish, error and reward, so other events such as
     * AD_CLOSE or AD_CLICK are logged without one. The AD_PLAY_ERROR case reads msg[0], so that
     * event needs a message argument.
     */
    private void handlerEvent(String event, String... msg) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("ad_placeid", placementID);
        maps.put("ad_id", mAdId);
        maps.put("ad_channel", ad_channel);
        maps.put("sdk_ad_type", "rewardAd");
        switch (event) {
                case AD_READY_SHOW:
                    maps.put("ad_state", CALL);
                break;
                case AD_PLAY_START:
                    maps.put("ad_state", ACTIVITY);
                    maps.put("top_activity", getCurrentActivityName());
                break;
                case AD_PLAY_FINISH:
                    maps.put("ad_state", CLOSE);
                break;
                case AD_PLAY_ERROR:
                    maps.put("ad_state", FAIL);
                    maps.put("ad_callback", msg[0]);
                break;
                case AD_REWARD:
                    maps.put("ad_state", SUCCESS);
                break;
        }
        HTLogUtils.htLogEvent("sdk_ad", maps, null);
    }

    public AdBase(Action act) {
        placementID = SafeMap.transformTo(act.extra, "placementId", "");
        mAdId = SafeMap.transformTo(act.extra, "adId", "");
        // The response keeps the caller's action name and starts with code 0 and the success text.
        // placementId and adId are echoed so the reply can be matched to its placement.
        returnAction = new Action(act.action, 2, new HashMap<>());
        returnAction.meta = new Action.ActionMeta(0, StrUtils.getString(
                R.string.action_success));
        returnAction.extra.put("placementId", placementID);
        returnAction.extra.put("adId", mAdId);
    }


    /**
     * Because returnAction is reused, the param set here stays in its extra for later callbacks.
     * Only AD_PLAY_ERROR is also logged, with code and message joined; for example, code 3 and
     * "timeout" give "error code:3 error Message:timeout".
     */
    public void errorCallback(String event, int code, String msg) {
        returnAction.extra.put("callbackName", event);
        Action.ActionMeta meta = new Action.ActionMeta(code, msg);
        returnAction.extra.put("param", Utils.encodeBase64(Utils.objectToJson(meta)));
        ActionCenter.getInstance().responseActionToCaller(returnAction);
        switch (event) {
            case AD_PLAY_ERROR:
                handlerEvent(AD_PLAY_ERROR, "error code:" + code + " error Message:" + msg);
                break;
        }
    }

    /**
     * Overwrites callbackName on the shared response, sends it, then logs the same event.
     */
    public void normalCallback(String event) {
        returnAction.extra.put("callbackName", event);
        ActionCenter.getInstance().responseActionToCaller(returnAction);
        handlerEvent(event);
    }

    /**
     * Only retargets the shared response, so later callbacks are answered under this request's
     * action name.
     */
    public void requestAd(Action act) {
        returnAction.action = act.action;
    }

    public void showAd(Action act) {
        returnAction.action = act.action;
    }
}
