/*
 * Routes ad-related action names to static calls on AdDelegate, passing along the Action where the
 * call accepts one. registerAction binds five names to the singleton in ActionCenter, so it must
 * run before those names can reach this class.
 */
package com.lanbero.ad;

import com.alipay.c.AdDelegate;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;

public class AdActionResponse extends ActionResponse {

    private static final String TAG = AdActionResponse.class.getSimpleName();

    /**
     * Wraps the inherited class-keyed singleton lookup and turns any exception into a null return
     * instead of propagating it.
     */
    public static AdActionResponse getInstance() {
        try {
            return getInstance(AdActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public AdActionResponse() throws SingletonException {}

    @Override
    public void onAction(Action act) {
        // A null action is ignored.
        if (act == null) { return; }

        // Four ad names are handled here, and any other name falls through with no effect.
        switch (act.action) {
            case "show_ad":
                AdDelegate.showAd(act);
                break;
            case "preload_ad":
                AdDelegate.preloadAd(act);
                break;
            case "show_topon_reward_video_ad":
                AdDelegate.showTopOnRewardVideoAd(act);
                break;
            case "preload_topon_reward_video_ad":
                AdDelegate.preloadTopOnRewardVideoAd(act);
                break;
        }
    }

    @Override
    public void onNativeAction(Action act) {

        // Only "native-game-init" is handled, and that call receives no Action.
        switch (act.action) {
            case "native-game-init":
                AdDelegate.onNativeGameInit();
                break;
        }
    }

    @Override
    public void registerAction() {
        // Registers the shared singleton for every name, which need not be this object.
        AdActionResponse response = getInstance();

        ActionCenter.getInstance().addAction("preload_ad", response); // 预加载广告
        ActionCenter.getInstance().addAction("show_ad", response); // 展示广告
        ActionCenter.getInstance().addAction("show_topon_reward_video_ad", response); // 展示toponSDK激励视频广告
        ActionCenter.getInstance().addAction("preload_topon_reward_video_ad", response); // 预加载toponSDK广告
        ActionCenter.getInstance().addAction("native-game-init", response);
    }
}
