/*
 * Shows the login choices for an action. Each provider button re-dispatches the action under a
 * native action name with the same tag and extra, marked with the original action name under
 * get_code_from; the close button only dismisses the dialog and clears LoginManager2's showing
 * flag.
 */
package com.lanbero.user.dialog;

import android.app.Dialog;
import android.view.View;

import com.alipay.login.LoginManager2;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.config.LoginConfig;

/**
 * The login choices. It stays open until a login succeeds (LoginManager2.onLoginSuccess closes
 * it) or the close button is pressed; the back key does not close it.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * The action that started the login; its tag and extra travel with each dispatched action.
     */
    private final Action mAction;

    public LoginDialog(Action action) {
        super(AppSDK.getInstance().getActContext());
        mAction = action;
        setTitle(R.string.sdk_login_title);
        setContentView(R.layout.sdk_dialog_login);
        // The back key and outside touches do not close the dialog.
        setCancelable(false);

        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        // The login config can hide the close button, leaving a successful login as the way out.
        findViewById(R.id.login_close).setVisibility(config.isDialogHiddenClose() ? View.GONE : View.VISIBLE);
        findViewById(R.id.login_others).setVisibility(config.isShowOtherLoginView() ? View.VISIBLE : View.GONE);
        // All five buttons share this dialog's onClick, which tells them apart by id.
        int[] buttons = {R.id.login_close, R.id.login_visitor, R.id.login_google, R.id.login_facebook, R.id.login_twitter};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_close) {
            // Closing sends no reply to the action.
            dismiss();
            LoginManager2.dialogShowing = false;
        } else if (id == R.id.login_visitor) {
            // UserActionResponse turns this into LoginManager2.visitorLoginOrDialog.
            send("native-user-visitorlogin");
        } else if (id == R.id.login_google) {
            // Google, Facebook and Twitter each request a login code through their own native
            // action name.
            send("native-google-getcode");
        } else if (id == R.id.login_facebook) {
            send("native-facebook-getcode");
        } else if (id == R.id.login_twitter) {
            send("native-twitter-getcode");
        }
    }

    /**
     * The code reply comes back as native-reply-*-getcode and is routed by get_code_from.
     */
    private void send(String name) {
        // Writes into the original action's extra map, and the new action is built with that same
        // extra.
        mAction.extra.put("get_code_from", mAction.action);
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action(name, mAction.getTag(), mAction.extra));
    }
}
