/*
 * Maps the game's ad actions onto AdNetwork calls and turns the network's load and show events
 * into AdBase callbacks. Every entry point goes through adFor, which keeps one AdBase per
 * placement in a static map and stamps it with the current call's channel. preload and show then
 * drive the network and answer through listeners. onNativeGameInit starts AdNetwork.
 */
package com.alipay.c;

import com.adnetwork.AdNetwork;
import com.lanbero.gamesdk.common.AdBase;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs AdActionResponse's ad actions on the ad network. Each placement has one AdBase, which
 * answers the game and logs the ad events.
 */
public class AdDelegate {

    /**
     * Keyed by the placementId in the action's extra and kept for the process, so later actions
     * for a placement reuse the AdBase built from the first one.
     */
    private static final Map<String, AdBase> ads = new HashMap<>();

    public static void onNativeGameInit() {
        AdNetwork.start();
    }

    public static void preloadAd(Action act) {
        preload(act, "default");
    }

    public static void preloadTopOnRewardVideoAd(Action act) {
        preload(act, "topon");
    }

    public static void showAd(Action act) {
        show(act, "default");
    }

    public static void showTopOnRewardVideoAd(Action act) {
        show(act, "topon");
    }

    private static AdBase adFor(Action act, String channel) {
        String placementId = SafeMap.transformTo(act.extra, "placementId", "");
        AdBase ad = ads.get(placementId);
        if (ad == null) {
            ad = new AdBase(act);
            ads.put(placementId, ad);
        }
        // Set on every call, so the latest preload or show wins. For example, a topon preload
        // followed by a default show leaves "default".
        ad.ad_channel = channel;
        return ad;
    }

    private static void preload(Action act, String channel) {
        final AdBase ad = adFor(act, channel);
        ad.requestAd(act);
        // Reported before load is called, so the game sees the start ahead of any success or
        // failure.
        ad.normalCallback(ad.AD_START_LOAD);
        AdNetwork.load(ad.placementID, new AdNetwork.LoadListener() {
            @Override
            public void onLoaded(String placementId) {
                ad.normalCallback(ad.AD_LOAD_SUCCESS);
            }

            @Override
            public void onFailed(String placementId, int code, String msg) {
                ad.errorCallback(ad.AD_LOAD_FAILED, code, msg);
            }
        });
    }

    private static void show(Action act, String channel) {
        final AdBase ad = adFor(act, channel);
        ad.showAd(act);
        // Showing is skipped when nothing is loaded. The game then gets AD_PLAY_ERROR with code -1
        // instead of any play events.
        if (!AdNetwork.isLoaded(ad.placementID)) {
            ad.errorCallback(ad.AD_PLAY_ERROR, -1, "ad not loaded");
            return;
        }
        AdNetwork.show(ad.placementID, new AdNetwork.ShowListener() {
            @Override
            public void onReady() {
                ad.normalCallback(ad.AD_READY_SHOW);
            }

            @Override
            public void onStart() {
                ad.normalCallback(ad.AD_PLAY_START);
            }

            @Override
            public void onReward() {
                ad.normalCallback(ad.AD_REWARD);
            }

            @Override
            public void onFinish() {
                ad.normalCallback(ad.AD_PLAY_FINISH);
            }

            @Override
            public void onClose() {
                ad.normalCallback(ad.AD_CLOSE);
            }
        });
    }
}
