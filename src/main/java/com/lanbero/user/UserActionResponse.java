/*
 * Connects the web layer's login, bind and user-info requests to native credential code, and
 * carries the results back. onAction forwards each credential request to a native getcode action
 * and records the original action name under get_code_from in the extra. When the native reply
 * arrives in onNativeAction, handleLoginReply uses that recorded name in three ways: to report
 * errors, to hand bind parameters back, or to start a login for the matching platform. A
 * native-user-login notice runs verifyUserAge. It posts an age record and then releases the
 * pending login through LoginManager2, unless the post fails for a login whose extra carries
 * upAge.
 */
package com.lanbero.user;

import android.text.TextUtils;

import com.alipay.login.LoginManager2;
import com.alipay.login.VerifyRecordRequest;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.network.request.BaseRequest;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 接收到webview通知后的处理类
 */
public class UserActionResponse extends ActionResponse {
    private Action pendingAction = null;

    /**
     * Gives the singleton held by the base class, or null when that lookup throws any exception.
     */
    public static UserActionResponse getInstance() {
        try {
            return getInstance(UserActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public UserActionResponse() throws SingletonException {

    }

    /**
     * Maps the native reply type to a platform name, for example app-we to app_wechat; any other
     * type leaves platform as an empty string. The get_code_from value, which was set when the
     * request was forwarded, decides who receives the outcome.
     */
    private void handleLoginReply(String loginType, final Action action) {
        String platform = "";
        switch (loginType) {
            case "app-visitor":
                platform = "app_tourist";
                break;
            case "app-we":
                platform = "app_wechat";
                break;
            case "app-naver":
                platform = "app_naver";
                break;
            case "app-google":
                platform = "app_google";
                break;
            case "app-facebook":
                platform = "app_facebook";
                break;
            case "app-twitter":
                platform = "app_twitter";
                break;
        }
        String from = SafeMap.transformTo(action.extra, "get_code_from", "");
        // A non-zero meta error becomes a toast when the request came from the login dialog.
        // Otherwise it is replied to the recorded web action name, with the native error code and
        // message.
        if (action.meta != null && action.meta.errCode != 0) {
            if ("user_login_show_dialog".equals(from)) {
                Utils.showToast(action.meta.errMsg);
            } else {
                replyActionError(from, action.getTag(), action.meta.errCode, action.meta.errMsg);
            }
        } else {
            // A map is made here because the login branch writes into it and the new Action is
            // built from it.
            if (action.extra == null) {
                action.extra = new HashMap<>();
            }
            // A bind request only gets the credential parameters back. Any other source starts a
            // full login, and the new Action keeps the original tag so the reply reaches the first
            // caller.
            if ("user-bind-platform".equals(from)) {
                LoginManager2.replyLoginParams(loginType,
                        new Action(from, action.getTag(), action.extra));
            } else {
                // Only app-we logins get upAge. verifyUserAge checks a key of the same name in its
                // own action's extra when the age record request fails.
                if (loginType.equals("app-we")) {
                    action.extra.put("upAge", true);//微信登录需要上报年龄
                }
                LoginManager2.loginByType(loginType, platform,
                        new Action(from, action.getTag(), action.extra));
            }
        }
    }

    //走原生sdk获取三方登录凭证
    private void requestBindPlatformCode(Action action) {
        // Needs a non-empty bindType; a missing type and an unknown type both get error -100. For
        // app-google, the request goes out as native-google-getcode with get_code_from set to
        // user-bind-platform, so handleLoginReply later takes its bind branch.
        String bindType = SafeMap.transformTo(action.extra, "bindType", null);
        if (TextUtils.isEmpty(bindType)) {
            replyActionError(action.action, action.getTag(), -100, "bind type is empty");
            return;
        }
        String nativeAction = "";
        switch (bindType) {
            case "app-google":
                nativeAction = "native-google-getcode";
                break;
            case "app-facebook":
                nativeAction = "native-facebook-getcode";
                break;
            case "app-twitter":
                nativeAction = "native-twitter-getcode";
                break;
            case "app-naver":
                nativeAction = "native-naver-getcode";
                break;
            case "app-we":
                nativeAction = "native-wx-getcode";
                break;
            default:
                replyActionError(action.action, action.getTag(), -100, "bind type is not supported");
                return;
        }

        // Assumes extra is not null. The recorded name is how handleLoginReply routes the native
        // reply back.
        action.extra.put("get_code_from", action.action);

        UserActionResponse.getInstance().replyActionToNative(nativeAction,
                action.getTag(), action.extra);
    }

    /**
     * Registers every action name with this one instance; a name has an effect only if it appears
     * in the switch of onAction or of onNativeAction.
     */
    @Override
    public void registerAction() {
        UserActionResponse instance = UserActionResponse.getInstance();
        ActionCenter.getInstance().addAction("user-tokenlogin", instance);
        ActionCenter.getInstance().addAction("user-codelogin", instance);
        ActionCenter.getInstance().addAction("user-logout", instance);
        ActionCenter.getInstance().addAction("user_login_show_dialog", instance);
        ActionCenter.getInstance().addAction("user-getuserinfo", instance);
        ActionCenter.getInstance().addAction("user-facebook-login", instance);
        ActionCenter.getInstance().addAction("google-getcode", instance);
        ActionCenter.getInstance().addAction("facebook-getcode", instance);
        ActionCenter.getInstance().addAction("twitter-getcode", instance);
        ActionCenter.getInstance().addAction("wx-getcode", instance);
        ActionCenter.getInstance().addAction("user-bind-platform", instance);
        ActionCenter.getInstance().addAction("user-visitorlogin", instance);
        ActionCenter.getInstance().addAction("user-google-login", instance);
        ActionCenter.getInstance().addAction("native-user-visitorlogin", instance);
        ActionCenter.getInstance().addAction("native-user-facebook-login-reply", instance);
        ActionCenter.getInstance().addAction("real-name-success", instance);//账号实名制成功
        ActionCenter.getInstance().addAction("native-reply-google-getcode", instance);
        ActionCenter.getInstance().addAction("native-reply-facebook-getcode", instance);
        ActionCenter.getInstance().addAction("native-reply-twitter-getcode", instance);
        ActionCenter.getInstance().addAction("native-reply-wx-getcode", instance);
        ActionCenter.getInstance().addAction("native-reply-naver-getcode", instance);
        ActionCenter.getInstance().addAction("native-vistor-login", instance);
        ActionCenter.getInstance().addAction("native-user-login", instance);//account login replyed that age has been put in
    }

    @Override
    public void onAction(Action action) {
        switch (action.action) {
            // Sends the cached userinfo object as a map, or error 10048 with its message text when
            // nothing is cached.
            case "user-getuserinfo":
                UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                if (userInfo != null) {
                    Map<String, Object> data = Utils.objectToMap(userInfo);
                    replyActionSuccess(action.action, action.getTag(), data);
                } else {
                    replyActionError(action.action, action.getTag(), 10048, StrUtils.getString(10048));
                }
                break;
            case "user-tokenlogin":
                // Token login, logout and the login dialog request are passed whole to
                // LoginManager2.
                LoginManager2.tokenLogin(action);
                break;
            case "user-logout":
                LoginManager2.logout(action);
                break;
            case "user_login_show_dialog":
                LoginManager2.loginWithCache(action);
                break;
            // Each credential case does three things: it clears LoginManager2.dialogShowing,
            // records the web action name under get_code_from, and forwards to the native getcode
            // action. These cases assume extra is not null. Two web names share each native action
            // here, and the recorded name is what tells handleLoginReply which one to answer.
            case "user-facebook-login":
            case "facebook-getcode":
                LoginManager2.dialogShowing = false;
                action.extra.put("get_code_from", action.action);
                UserActionResponse.getInstance().replyActionToNative("native-facebook-getcode",
                        action.getTag(), action.extra);
                break;
            case "google-getcode":
            case "user-google-login":
                LoginManager2.dialogShowing = false;
                action.extra.put("get_code_from", action.action);
                UserActionResponse.getInstance().replyActionToNative("native-google-getcode",
                        action.getTag(), action.extra);
                break;
            case "user-bind-platform":
                requestBindPlatformCode(action);
                break;
            case "user-visitorlogin":
                LoginManager2.dialogShowing = false;
                action.extra.put("get_code_from", action.action);
                UserActionResponse.getInstance().replyActionToNative("native-vistor-login",
                        action.getTag(), action.extra);
                break;
            case "wx-getcode":
                LoginManager2.dialogShowing = false;
                action.extra.put("get_code_from", action.action);
                UserActionResponse.getInstance().replyActionToNative("native-wx-getcode",
                        action.getTag(), action.extra);
                break;
            case "twitter-getcode":
                LoginManager2.dialogShowing = false;
                action.extra.put("get_code_from", action.action);
                UserActionResponse.getInstance().replyActionToNative("native-twitter-getcode",
                        action.getTag(), action.extra);
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            // A native getcode reply is turned into its login type and handled by
            // handleLoginReply; the visitor login reply goes the same way as app-visitor.
            case "native-reply-wx-getcode":
                handleLoginReply("app-we", action);
                break;
            case "native-reply-naver-getcode":
                handleLoginReply("app-naver", action);
                break;
            case "native-vistor-login":
                handleLoginReply("app-visitor", action);
                break;
            case "native-user-facebook-login-reply":
                // The action is renamed back to the web name so that replyAction delivers the
                // result under the name the web layer sent.
                action.action = "user-facebook-login";
                replyAction(action);
                break;
            case "native-user-visitorlogin":
                // Passed whole to LoginManager2 without going through handleLoginReply.
                LoginManager2.visitorLoginOrDialog(action);
                break;
            case "native-reply-google-getcode":
                handleLoginReply("app-google", action);
                break;
            case "native-reply-facebook-getcode":
                handleLoginReply("app-facebook", action);
                break;
            case "native-reply-twitter-getcode":
                handleLoginReply("app-twitter", action);
                break;
            case "native-user-login":
                verifyUserAge(action);
                break;
        }
    }

    private void verifyUserAge(Action action) {
        // uniqueId falls back to an empty string when no sdk_last_info is cached, and age defaults
        // to 99 when the action carries none. A failure while filling the JSON is ignored, and the
        // body then holds whatever was already set.
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        String uniqueId = "";
        if (envCombSdkInfo != null) {
            uniqueId = envCombSdkInfo.getUniqueId();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
            jsonObject.put("uniqueId", uniqueId);
            jsonObject.put("age", SafeMap.transformTo(action.extra, "age", 99));
        } catch (Exception e) {
        }
        BaseRequest request = EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new VerifyRecordRequest()).body(jsonObject.toString());

        request.request(new OnHttpListener<HttpData<Boolean>>() {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                // The pending login is released on success whatever the returned Boolean holds.
                LoginManager2.replyPendingAction();
            }

            @Override
            public void onFail(Exception e) {
                // On failure, a login flagged upAge stops with a loginError toast and its pending
                // action is not released. Every other login is released anyway.
                if (SafeMap.transformTo(action.extra, "upAge", false)) {
                    Utils.showToast("loginError");
                } else {
                    LoginManager2.replyPendingAction();
                }
            }

            @Override
            public void onEnd(Call call) {
                // Both lifecycle hooks only defer to the interface defaults.
                OnHttpListener.super.onEnd(call);
            }

            @Override
            public void onStart(Call call) {
                OnHttpListener.super.onStart(call);
            }
        });
    }

}
