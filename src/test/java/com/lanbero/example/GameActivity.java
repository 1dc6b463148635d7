/*
 * The example game activity. onCreate fills the SDK config, then starts the SDK and loads payment
 * config in a fixed order. Each lifecycle, key, result and focus callback is passed to the AppSDK
 * singleton after the superclass call. onAction stores each reply in received before passing it to
 * echo, so tests can search the history while the example host prints each action live.
 */
package com.lanbero.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbero.gamesdk.common.ActionHandler;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.PayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: sets the config a game sets, starts the SDK and forwards its lifecycle to it.
 * Every action the SDK sends back lands in {@link #received}.
 */
public class GameActivity extends Activity implements ActionHandler {
    /**
     * Only grows here; tests clear it themselves when they need a fresh history.
     */
    public final List<Action> received = new ArrayList<>();
    /** Told of each action as it arrives (the example host prints them). */
    public ActionHandler echo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSDK sdk = AppSDK.getInstance();
        AppSDKConfig config = sdk.getAppSDKConfig();
        // All config values are set before startSDK and handleInit run.
        config.GameID = "10001";
        config.GameTp = "app";
        config.Channel = "google";
        config.env = 1;
        config.GoogleClientID = "example-client-id";
        // Turns on the PAY_TYPE_GOOGLE payment type before the pay config is requested.
        sdk.getPayConfig().addSupport(PayConfig.PAY_TYPE_GOOGLE, true);
        // ICON and SMALL_ICON are static, so every activity instance and test shares them.
        AppSDK.ICON = android.R.drawable.sym_def_app_icon;
        AppSDK.SMALL_ICON = android.R.drawable.stat_notify_chat;
        sdk.LAUNCH_CLASS = GameActivity.class;
        // The launch intent is checked for push data, as GameHost does for "launch" lines.
        AppSDK.isPushLaunch(getIntent());
        sdk.fullScreenForActivityOnCreate(this);
        // The activity serves as both the context and the ActionHandler, so SDK replies arrive in
        // onAction.
        sdk.startSDK(this, this);
        sdk.onCreate(savedInstanceState);
        sdk.handleInit();
        // Payment config is requested only after the SDK has been initialised.
        sdk.getPayConfig().requestPayConfig();
    }

    @Override
    public void onAction(Action act) {
        received.add(act);
        // echo is optional; when it is null, actions are only recorded.
        if (echo != null) {
            echo.onAction(act);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSDK.getInstance().onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK handles the key first. When it returns true, the activity's default handling is
        // skipped.
        return AppSDK.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }
}
