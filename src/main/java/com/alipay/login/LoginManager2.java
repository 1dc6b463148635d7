/*
 * Runs the SDK's login flows: the cached-user check (tryLogin, tokenLogin, loginWithCache), typed
 * and visitor logins, and logout. Each flow builds a params map from Utils.getCommonParams, posts
 * it through EasyHttp and answers the caller through UserActionResponse. Typed and visitor logins
 * store the response with cacheLoginData and then call onLoginSuccess, which reads those cache
 * keys back, notifies the native side and closes the dialog. The caller's success reply is parked
 * in pendingAction until replyPendingAction sends it. The static fields dialogShowing, loginDialog
 * and pendingAction are shared by every flow.
 */
package com.alipay.login;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.LoginData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.UserActionResponse;
import com.lanbero.user.dialog.LoginDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginManager2 {

    private static final String TAG = "UserLogin";

    /**
     * Set to true only by showLoginDialog and cleared by loginByType after each of its outcomes.
     * onLoginSuccess closes the dialog only while it is true, and visitorLoginOrDialog uses it to
     * choose between a toast and an error reply. dismissLoginDialog leaves it unchanged.
     */
    public static boolean dialogShowing;

    /**
     * showLoginDialog dismisses the previous dialog before it creates a new one, so this field
     * refers to at most one live dialog.
     */
    public static LoginDialog loginDialog;

    /**
     * Success reply held for the caller, with the user map as payload. The success paths set it
     * but do not send it; replyPendingAction sends it later and leaves it set.
     */
    public static Action pendingAction;

    /**
     * Null-safe. Clearing the reference makes a second call a no-op.
     */
    private static void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * 登录
     */
    public static void tryLogin(final Action act) {
        // "userinfo" is written by cacheLoginInfo and removed by logout. Without it there is
        // nothing to check, so the dialog opens without a network call.
        UserInfo info = Utils.getObjectByKey("userinfo", UserInfo.class);
        if (info == null) {
            showLoginDialog(act);
            return;
        }
        // objectMap goes both to LoginCheckRequest and, as JSON, into the body. The timestamp
        // comes from the cached user.
        Map<String, Object> objectMap = Utils.getCommonParams();
        objectMap.put("timestamp", info.getTimestamp());
        objectMap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());

        // The body becomes the params JSON plus a "loginInfo" object, which is the cached
        // LoginData JSON with the fresh common params added under "requestBodyInfo", e.g.
        // {"timestamp":…, "packageName":…, "loginInfo":{…, "requestBodyInfo":{…}}}.
        String allInfo = Utils.getPreString("allInfo");
        String requestJson = Utils.mapToJson(objectMap);
        // If allInfo cannot be parsed as a JSON object, the exception is swallowed and requestJson
        // keeps the plain params JSON, so the check is sent without loginInfo.
        try {
            JSONObject result = new JSONObject(requestJson);
            JSONObject retrieveObject = new JSONObject(allInfo);
            String requestBodyInfo = Utils.mapToJson(Utils.getCommonParams());
            retrieveObject.put("requestBodyInfo", new JSONObject(requestBodyInfo));
            result.put("loginInfo", retrieveObject);
            requestJson = result.toString();
        } catch (Exception e) {

        }
        // The body is encoded in two steps, Utils.codeBase64 then Utils.encodeBase64, the same as
        // requestVisitorLogin and requestLogin.
        String codeBase64 = Utils.encodeBase64(Utils.codeBase64(requestJson));

        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new LoginCheckRequest(objectMap))
                .body(codeBase64)
                .request(new OnHttpListener<HttpData<Boolean>>() {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        // Only data equal to true with a cached "sdk_info" counts as success. A
                        // null result, a non-zero errCode, null or false data, a missing
                        // "sdk_info" or a network failure all fall back to the login dialog.
                        if (result != null) {
                            if (result.getMeta() != null && result.getMeta().getErrCode() != 0) {
                                showLoginDialog(act);
                            } else {
                                if (result.getData() != null) {
                                    if (result.getData()) {
                                        CombSdkInfo sdkInfo = Utils
                                                .getObjectByKey("sdk_info", CombSdkInfo.class);
                                        UserInfo userInfo = Utils
                                                .getObjectByKey("userinfo", UserInfo.class);
                                        if (sdkInfo != null) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("login_type", "app_trylogin");
                                            map.put("is_new", sdkInfo.getIsNewUser());
                                            // Two events are logged: sdk_loginsuccess with
                                            // login_type and is_new, then sdk_login with the same
                                            // map and map2 as its second argument.
                                            HTLogUtils.htLogEvent("sdk_loginsuccess",
                                                    map, null);
                                            HashMap<String, Object> map2 = new HashMap<>();
                                            map2.put("is_new", sdkInfo.getIsNewUser());
                                            HTLogUtils.htLogEvent("sdk_login", map, map2);
                                            // onLoginSuccess runs before pendingAction is set. It
                                            // re-reads the cache, which this path leaves as it
                                            // was.
                                            onLoginSuccess(act);
                                            //通知游戏登录成功
                                            Map<String, Object> response = Utils.objectToMap(userInfo);
                                            // The reply reuses the caller's action name and tag,
                                            // with the cached user converted to a map.
                                            pendingAction = new Action(act.action, act.getTag(), response);
                                        } else {
                                            showLoginDialog(act);
                                        }
                                    } else {
                                        showLoginDialog(act);
                                    }
                                } else {
                                    showLoginDialog(act);
                                }
                            }
                        } else {
                            showLoginDialog(act);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        showLoginDialog(act);
                    }
                });
    }

    /**
     * 缓存登录信息
     */
    public static void cacheLoginData(LoginData loginData) {
        cacheLoginInfo(loginData);
    }

    /**
     * 游客登录
     */
    public static void requestVisitorLogin(OnHttpListener<HttpData<LoginData>> callback) {
        // Unlike requestLogin, tp is fixed to "app-visitor", the device id comes from
        // Utils.createUDID, and no caller extras are merged.
        Map<String, Object> objectMap = Utils.getCommonParams();
        objectMap.put("tp", "app-visitor");
        objectMap.put("deviceId", Utils.createUDID());
        objectMap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String requestJson = Utils.mapToJson(objectMap);
        String base64Str = Utils.encodeBase64(Utils.codeBase64(requestJson));
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .body(base64Str)
                .api(new LoginRequest(objectMap))
                .request(callback);
    }

    /**
     * Builds the same params as requestLogin but posts nothing. It returns them to the caller
     * under "extra", encoded with Utils.encodeBase64 only, without the codeBase64 step.
     */
    public static void replyLoginParams(String loginType, Action calAction) {
        Map<String, Object> objectMap = Utils.getCommonParams(calAction.extra);
        objectMap.put("tp", loginType);
        objectMap.put("deviceId", Utils.getUniqueDeviceId(AppSDK.getInstance().actContext));
        objectMap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String base64 = Utils.encodeBase64(Utils.mapToJson(objectMap));
        Map<String, Object> response = new HashMap<>();
        response.put("extra", base64);
        UserActionResponse.getInstance().replyAction(calAction.action, calAction.getTag(), response);
    }

    /**
     * Public wrapper that logs an sdk_loginfail event through trackLoginFailure.
     */
    public static void reportLoginFailure(String loginType, String callback) {
        trackLoginFailure(loginType, callback);
    }

    /**
     * platform is the login type used in the logs.
     */
    public static void loginByType(final String loginType, final String platform, final Action calAction) {
        // Outcomes: a non-zero errCode replies with the server's code and message and shows a
        // toast. A null result or null data replies with error 10016. A network failure shows a
        // toast and replies with 10016. Every outcome logs success or failure with platform as
        // login_type.
        requestLogin(loginType, calAction.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData loginData = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure(platform, meta.getMessage());
                        // The server's code and message are copied into the action meta, so the
                        // caller sees the real error rather than 10016.
                        Action action = new Action(calAction.action, calAction.getTag(), null);
                        action.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(action);
                        Toast.makeText(AppSDK.getInstance().actContext, meta.getErrCode() + ":Login Error", Toast.LENGTH_SHORT).show();
                    } else {
                        if (loginData != null) {
                            // Caching must come first: onLoginSuccess and notifyUserId read
                            // "sdk_info" and "sdk_last_info" from the cache rather than from
                            // loginData.
                            cacheLoginData(loginData);
                            CombSdkInfo sdkInfo = loginData.getCombSdkInfo();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("login_type", platform);
                            map.put("is_new", sdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_loginsuccess", map, null);
                            HashMap<String, Object> map2 = new HashMap<>();
                            map2.put("is_new", sdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_login", map, map2);
                            // The caller's extra map becomes the payload of the native-user-login
                            // action.
                            onLoginSuccess(new Action(calAction.action, calAction.getTag(), calAction.extra));

                            // Utils.removeUDID runs only on this typed-login success path.
                            Utils.removeUDID();
                            // The reply payload is the combUser from this response, not the cached
                            // user map that tryLogin uses.
                            pendingAction = new Action(calAction.action, calAction.getTag(), Utils.objectToMap(loginData.getCombUser()));

                        } else {
                            reportLoginFailure(platform, "null");
                            UserActionResponse.getInstance().replyActionError(calAction.action, calAction.getTag(), 10016,
                                    StrUtils.getString(10016));
                        }
                    }
                } else {
                    reportLoginFailure(platform, "null");
                    UserActionResponse.getInstance().replyActionError(calAction.action, calAction.getTag(), 10016,
                            StrUtils.getString(10016));
                }
                // This reset comes after onLoginSuccess, which still saw dialogShowing as true and
                // so dismissed the dialog. Clearing it earlier would leave the dialog open.
                dialogShowing = false;
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(AppSDK.getInstance().actContext, "Login onFail", Toast.LENGTH_SHORT)
                        .show();
                reportLoginFailure(platform, e.getMessage());
                UserActionResponse.getInstance().replyActionError(calAction.action, calAction.getTag(), 10016,
                        StrUtils.getString(10016));
                dialogShowing = false;
            }
        });
    }

    /**
     * Shared by loginByType. The caller's extraParams are merged by getCommonParams, and the
     * device id comes from getUniqueDeviceId rather than createUDID.
     */
    private static void requestLogin(String tp, Map<String, Object> extraParams, OnHttpListener<HttpData<LoginData>> callback) {
        Map<String, Object> objectMap = Utils.getCommonParams(extraParams);
        objectMap.put("tp", tp);
        objectMap.put("deviceId", Utils.getUniqueDeviceId(AppSDK.getInstance().actContext));
        objectMap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String requestJson = Utils.mapToJson(objectMap);
        String base64Str = Utils.encodeBase64(Utils.codeBase64(requestJson));
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .body(base64Str)
                .api(new LoginRequest(objectMap))
                .request(callback);
    }

    /**
     * 登录接口
     */
    public static void requestLoginByUdid(Map<String, Object> extraParams, OnHttpListener<HttpData<LoginData>> callback) {
        // If getCommonParams returns null, the method returns without calling the callback, so the
        // caller gets no answer at all.
        Map<String, Object> objectMap = Utils.getCommonParams(extraParams);
        if (objectMap == null) {
            return;
        }
        objectMap.put("deviceId", Utils.getUDID());
        objectMap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String requestJson = Utils.mapToJson(objectMap);
        // Unlike the other requests, this one sends plain JSON through .json(), and its device id
        // comes from Utils.getUDID.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new LoginRequest(objectMap))
                .json(requestJson)
                .request(callback);
    }

    /**
     * Does nothing until some login has set pendingAction. Any meta already on the action is
     * replaced with code 0 and StrUtils.getString(0), and AccountStateCanToken is set before the
     * reply goes out.
     */
    public static void replyPendingAction() {
        if (pendingAction != null) {
            pendingAction.meta = new Action.ActionMeta();
            pendingAction.meta.errCode = 0;
            pendingAction.meta.errMsg = StrUtils.getString(0);
            AppSDK.getInstance().getAppSDKConfig().AccountStateCanToken = true;
            UserActionResponse.getInstance().replyAction(pendingAction);
        }
    }

    /**
     * 注销
     */
    public static void logout(Action action) {
        // The device id is read before the cache entries are removed. After removal, tryLogin,
        // tokenLogin and loginWithCache find no cached user. "allInfo" and pendingAction are left
        // in place.
        String did = Utils.getDeviceID();
        Utils.removeObjectByKey("userinfo");
        Utils.removeObjectByKey("sdk_info");
        Utils.removeObjectByKey("sdk_last_info");
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("dId", did);
        HTLogUtils.htLogEvent("sdk_logoutl", objectMap, null);
        // The caller gets its success reply first, and then the native side is notified with the
        // same dId map that was logged.
        UserActionResponse.getInstance().replyActionSuccess(action.action, action.getTag(), null);
        UserActionResponse.getInstance().replyActionToNative("native-user-logout", action.getTag(), objectMap);
    }

    private static void cacheLoginInfo(LoginData result) {
        try {
            // The whole LoginData is stored as fastjson text and later read back by the check
            // flows as "loginInfo". A serialization error is ignored, and the rest of the cache is
            // still written.
            Utils.putPreString("allInfo", JSON.toJSONString(result));
        } catch (Exception e) {

        }
        Utils.setObjectByKey("userinfo", result.getCombUser());
        Utils.setObjectByKey("sdk_info", result.getCombSdkInfo());
        // "sdk_last_info" takes the response's env info when present. Otherwise six fields are
        // copied from combSdkInfo, so onLoginSuccess then reads the same originalChannel from
        // either key.
        if (result.getEnvCombSdkInfo() == null){
            Log.d(TAG, "getEnvCombSdkInfo=null");
            EnvCombSdkInfo info = new EnvCombSdkInfo();
            info.setRealName(result.getCombSdkInfo().isRealName());
            info.setBirthday(result.getCombSdkInfo().getBirthday());
            info.setLoginTp(result.getCombSdkInfo().getLoginTp());
            info.setIsNewUser(result.getCombSdkInfo().getIsNewUser());
            info.setUniqueId(result.getCombSdkInfo().getUniqueId());
            info.setOriginalChannel(result.getCombSdkInfo().getOriginalChannel());
            Utils.setObjectByKey("sdk_last_info", info);
        }else {
            Log.d(TAG, "getEnvCombSdkInfo not null");
            Utils.setObjectByKey("sdk_last_info", result.getEnvCombSdkInfo());
        }
    }

    private static void trackLoginFailure(String loginType, String response) {
        // login_callback carries the server message, an exception message or a short reason
        // string.
        Map<String, Object> map = new HashMap<String, Object>(4);
        map.put("login_type", loginType);
        map.put("login_callback", response);
        HTLogUtils.htLogEvent("sdk_loginfail", map, null);
    }

    /**
     * 通知游戏获取userId
     */
    private static void notifyUserId() {
        // Reads "sdk_info" from the cache. onLoginSuccess, its only caller, runs after "sdk_info"
        // was cached or found non-null in every flow here.
        CombSdkInfo sdkInfo = Utils
                .getObjectByKey("sdk_info", CombSdkInfo.class);
        HashMap<String, Object> objectMap = new HashMap<>();
        objectMap.put("userId", sdkInfo.getUniqueId());
        // This action uses tag 2 and goes through ActionCenter.responseActionToCaller, unlike the
        // other replies, which go through UserActionResponse.
        Action action = new Action("sdk-get-userId", 2, objectMap);
        action.meta = new Action.ActionMeta(0,
                StrUtils.getString(0));
        ActionCenter.getInstance().responseActionToCaller(action);
    }

    /**
     * dialog 登录
     */
    public static void loginWithCache(Action calAction) {
        // Differs from tryLogin only in logging an sdk_loginfail event when no user is cached.
        // tryLogin repeats the null check.
        UserInfo info = Utils.getObjectByKey("userinfo", UserInfo.class);
        if (info == null) {
            trackLoginFailure("app_trylogin", "缓存数据为空");
            showLoginDialog(calAction);
            return;
        }
        tryLogin(calAction);
    }

    /**
     * 静默登录
     */
    public static void tokenLogin(Action calAction) {
        // Same check request as tryLogin, but every failure replies with an error instead of
        // opening the dialog. The codes are 10018 for no cached user or sdk info, 10100 when the
        // server answers false, and 10016 for everything else.
        Map<String, Object> objectMap = Utils.getCommonParams();
        UserInfo info = Utils.getObjectByKey("userinfo", UserInfo.class);
        if (info == null) {
            trackLoginFailure("app_trylogin", "缓存数据为空");
            UserActionResponse.getInstance().replyActionError("user-tokenlogin", calAction.getTag(),
                    10018, StrUtils.getString(10018));
            return;
        }
        objectMap.put("timestamp", info.getTimestamp());
        objectMap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String allInfo = Utils.getPreString("allInfo");
        String requestJson = Utils.mapToJson(objectMap);
        try {
            JSONObject result = new JSONObject(requestJson);
            JSONObject retrieveObject = new JSONObject(allInfo);
            String requestBodyInfo = Utils.mapToJson(Utils.getCommonParams());
            retrieveObject.put("requestBodyInfo", new JSONObject(requestBodyInfo));
            result.put("loginInfo", retrieveObject);
            requestJson = result.toString();
        } catch (Exception e) {

        }
        String codeBase64 = Utils.encodeBase64(Utils.codeBase64(requestJson));

        // Error replies always use the action name "user-tokenlogin", while the success reply in
        // pendingAction uses calAction.action.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new LoginCheckRequest(objectMap))
                .body(codeBase64)
                .request(new OnHttpListener<HttpData<Boolean>>() {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        if (result != null) {
                            if (result.getMeta() != null && result.getMeta().getErrCode() != 0) {
                                reportLoginFailure("app_trylogin", "服务端返回错误");
                                UserActionResponse.getInstance().replyActionError("user-tokenlogin",
                                        calAction.getTag(),
                                        10016, StrUtils.getString(10016));
                            } else {
                                if (result.getData() != null) {
                                    if (result.getData()) {
                                        CombSdkInfo sdkInfo = Utils
                                                .getObjectByKey("sdk_info", CombSdkInfo.class);
                                        UserInfo userInfo = Utils
                                                .getObjectByKey("userinfo", UserInfo.class);
                                        if (sdkInfo != null) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("login_type", "app_trylogin");
                                            map.put("is_new", sdkInfo.getIsNewUser());
                                            HTLogUtils.htLogEvent("sdk_loginsuccess",
                                                    map, null);
                                            HashMap<String, Object> map2 = new HashMap<>();
                                            map2.put("is_new", sdkInfo.getIsNewUser());
                                            HTLogUtils.htLogEvent("sdk_login", map, map2);
                                            // The caller's own action is passed, so its extra
                                            // becomes the native-user-login payload.
                                            onLoginSuccess(calAction);
                                            //通知游戏登录成功
                                            Map<String, Object> response = Utils.objectToMap(userInfo);
                                            pendingAction = new Action(calAction.action, calAction.getTag(), response);
                                        } else {
                                            // Like tryLogin, success needs the cached sdk_info.
                                            reportLoginFailure("app_trylogin", "缓存数据为空");
                                            UserActionResponse.getInstance().replyActionError("user-tokenlogin", calAction.getTag(),
                                                    10018, StrUtils.getString(10018));
                                        }
                                    } else {
                                        reportLoginFailure("app_trylogin", "token失效");
                                        UserActionResponse.getInstance().replyActionError("user-tokenlogin", calAction.getTag(),
                                                10100, StrUtils.getString(10100));
                                    }
                                } else {
                                    reportLoginFailure("app_trylogin", "返回数据为空");
                                    UserActionResponse.getInstance().replyActionError("user-tokenlogin", calAction.getTag(),
                                            10016, StrUtils.getString(10016));
                                }
                            }
                        } else {
                            reportLoginFailure("app_trylogin", "null");
                            UserActionResponse.getInstance().replyActionError("user-tokenlogin", calAction.getTag(),
                                    10016, StrUtils.getString(10016));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        reportLoginFailure("app_trylogin", e.getMessage());
                        UserActionResponse.getInstance().replyActionError("user-tokenlogin", calAction.getTag(),
                                10016, StrUtils.getString(10016));
                    }
                });
    }

    /**
     * 游客登录
     */
    public static void visitorLogin(Action calAction) {
        // Every reply here uses the name "user-visitorlogin". Failures always reply with an error,
        // and dialogShowing is neither read nor changed.
        requestVisitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    HttpData.Meta meta = result.getMeta();
                    LoginData loginData = result.getData();
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure("app_tourist", meta.getMessage());
                        Action action = new Action("user-visitorlogin", calAction.getTag(), null);
                        action.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(action);
                    } else {
                        if (loginData != null) {
                            // The cache must be written before onLoginSuccess reads "sdk_info" and
                            // "sdk_last_info".
                            cacheLoginData(loginData);
                            CombSdkInfo sdkInfo = loginData.getCombSdkInfo();
                            // 登录回调
                            onLoginSuccess(new Action("user-visitorlogin", calAction.getTag(), calAction.extra));
                            pendingAction = new Action("user-visitorlogin", calAction.getTag(),
                                    Utils.objectToMap(loginData.getCombUser()));
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("login_type", "app_tourist");
                            map.put("is_new", sdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_loginsuccess", map, null);
                            HashMap<String, Object> map2 = new HashMap<>();
                            map2.put("is_new", sdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_login", map, map2);
                        } else {
                            reportLoginFailure("app_tourist", "null");
                            UserActionResponse.getInstance().replyActionError("user-visitorlogin", calAction.getTag(),
                                    10016, StrUtils.getString(10016));
                        }
                    }
                } else {
                    reportLoginFailure("app_tourist", "null");
                    UserActionResponse.getInstance().replyActionError("user-visitorlogin", calAction.getTag(),
                            10016, StrUtils.getString(10016));
                }
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure("app_tourist", e.getMessage());
                UserActionResponse.getInstance().replyActionError("user-visitorlogin", calAction.getTag(),
                        10016, StrUtils.getString(10016));
            }

        });
    }

    /**
     * 登录成功回调
     */
    public static void onLoginSuccess(Action calAction) {
        // Reads both cache entries, so every caller must cache or check them first. Either one may
        // be null, and each branch below handles that.
        CombSdkInfo sdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo lastCbSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        if (sdkInfo != null) {
            Log.d(TAG, "combSdkInfo= " + Utils.objectToJson(sdkInfo));
            // The flag is cleared and stored again, so the register and af_complete_registration
            // notices fire once, until a later login response overwrites "sdk_info". For example,
            // a first visitor login with isNewUser true sends both notices, and a following
            // tryLogin reads false and skips them.
            if (sdkInfo.isNewUser()) {
                sdkInfo.setIsNewUser(false);
                Utils.setObjectByKey("sdk_info", sdkInfo);
                Map<String, Object> value = new HashMap<>();
                value.put("type", sdkInfo.getLoginTp());
                Action action = new Action("native-applog-register", 1, value);
                UserActionResponse.getInstance().replyActionToNative(action);

                // 注册 Appsflyer af_complete_registration
                HTLog htLog = new HTLog();
                htLog.eventName = "af_complete_registration";
                htLog.extra = new HashMap<>();
                Map<String, Object> map = new HashMap<>();
                map.put("log", htLog);
                Action appsFlyerAction = new Action("native-htlog-appsFlyer", 1, map);
                UserActionResponse.getInstance().replyActionToNative(appsFlyerAction);
            }
        }
        // The origin channel prefers "sdk_last_info" over "sdk_info". When both are null,
        // GameOriginChannel is left unchanged.
        if (lastCbSdkInfo != null) {
            AppSDK.getInstance().getAppSDKConfig().GameOriginChannel = lastCbSdkInfo.getOriginalChannel();
        } else if (sdkInfo != null) {
            AppSDK.getInstance().getAppSDKConfig().GameOriginChannel = sdkInfo.getOriginalChannel();
        }
        // Defaults to an empty map so that native-user-login always carries one. A non-null caller
        // extra is passed as the same map object, not a copy.
        Map<String, Object> extra = new HashMap<>();
        if (calAction != null && calAction.extra != null){
            extra = calAction.extra;
        }
        Action loginAction = new Action("native-user-login", 0, extra);
        UserActionResponse.getInstance().replyActionToNative(loginAction);
        // Adds 1 to the total login count and stores the last login time in epoch seconds.
        HTLogUtils.htLogAddUserProperty("sdk_total_login", 1);
        HTLogUtils.htLogSetUserProperty("sdk_last_time", System.currentTimeMillis() / 1000);
        notifyUserId();
        // Dismisses the dialog only when it was opened through showLoginDialog. dialogShowing
        // itself stays true here.
        if (dialogShowing) {
            dismissLoginDialog();
        }

        // 注册 Appsflyer af_login
        HTLog htLog = new HTLog();
        htLog.eventName = "af_login";
        Map<String, Object> map = new HashMap<String, Object>(4);
        map.put("log", htLog);
        Action appsFlyerAction = new Action("native-htlog-appsFlyer", 1, map);
        UserActionResponse.getInstance().replyActionToNative(appsFlyerAction);
        // A non-empty conversion map is logged as af_test and sets shouldUpLoadInfo to false. An
        // empty map sets it to true.
        if (AppSDK.getInstance().getAppSDKConfig().mConversionDataMap.size() > 0) {
            HTLogUtils.htLogEvent("af_test", AppSDK.getInstance().getAppSDKConfig().mConversionDataMap, null);
            AppSDK.getInstance().getLoginConfig().shouldUpLoadInfo = false;
        } else {
            AppSDK.getInstance().getLoginConfig().shouldUpLoadInfo = true;
        }
    }

    //显示登录框
    public static void showLoginDialog(Action calAction) {
        // Requires a non-null calAction.extra. It adds the caller's action name under
        // "get_code_from" to the caller's own map, which the dialog then receives.
        calAction.extra.put("get_code_from", calAction.action);
        dialogShowing = true;
        Map<String, Object> extra = calAction.extra;
        // Missing keys default to false for isHiddenClose and true for showOtherLogin. Both are
        // set in the login config before the dialog is built.
        boolean isHiddenClose = SafeMap.transformTo(extra, "isHiddenClose", Boolean.FALSE);
        boolean showOtherLogin = SafeMap.transformTo(extra, "showOtherLogin", Boolean.TRUE);
        AppSDK.getInstance().getLoginConfig().setDialogHiddenClose(isHiddenClose);
        AppSDK.getInstance().getLoginConfig().setShowOtherLoginView(showOtherLogin);
        // Any open dialog is closed first, so repeated calls never leave two dialogs shown.
        dismissLoginDialog();
        loginDialog = new LoginDialog(calAction);
        loginDialog.show();
    }

    /**
     * 游客登录，失败时登录框显示中则提示，否则回调错误
     */
    public static void visitorLoginOrDialog(final Action calAction) {
        requestVisitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                // A null result, or one without data, is handled as a failed request.
                if (result == null) {
                    onFail(new Exception("null"));
                    return;
                }
                LoginData loginData = result.getData();
                HttpData.Meta meta = result.getMeta();
                // A server error replies with the server's code under calAction.action and is not
                // routed through onFail, so no toast is shown even while the dialog is open.
                if (meta != null && meta.getErrCode() != 0) {
                    reportLoginFailure("app_tourist", meta.getMessage());
                    Action action = new Action(calAction.action, calAction.getTag(), null);
                    action.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                    UserActionResponse.getInstance().replyAction(action);
                } else {
                    if (loginData != null) {
                        cacheLoginData(loginData);
                        CombSdkInfo sdkInfo = loginData.getCombSdkInfo();
                        // 登录回调
                        onLoginSuccess(new Action(calAction.action, calAction.getTag(), calAction.extra));
                        // The success reply is named "user-visitorlogin", while the action given
                        // to onLoginSuccess keeps calAction.action.
                        pendingAction = new Action("user-visitorlogin", calAction.getTag(),
                                Utils.objectToMap(loginData.getCombUser()));
                        HashMap<String, Object> map = new HashMap<>(4);
                        map.put("login_type", "app_tourist");
                        map.put("is_new", sdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_loginsuccess", map, null);
                        HashMap<String, Object> map2 = new HashMap<>();
                        map2.put("is_new", sdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_login", map, map2);
                    } else {
                        onFail(new Exception("null"));
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure("app_tourist", e.getMessage());
                // With the dialog open, failure shows only a toast and sends no reply. Otherwise
                // the caller gets error 10016 under the name "user_login_show_dialog".
                if (dialogShowing) {
                    Utils.showToast("游客登录失败,请检查网络");
                } else{
                    UserActionResponse.getInstance().replyActionError("user_login_show_dialog", calAction.getTag(), 10016,
                            StrUtils.getString(10016));
                }
            }
        });
    }
}
