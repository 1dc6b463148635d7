/*
 * Process-wide singleton that owns the SDK's configuration objects, the current activity and the
 * handler that returns actions to the game runtime. startSDK must run first. It records the
 * activity and handler, fills version and ID defaults, and sets up networking on the UI thread. It
 * also turns on extra logging when a debug system property equals the package name, and loads each
 * plugin response class named in RESPONSE_ARRAY by reflection. Incoming messages are tagged by
 * origin and dispatched through ActionCenter, while lifecycle, permission and key events are
 * forwarded to every callback ActionCenter returns.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.config.AdConfig;
import com.lanbero.gamesdk.common.config.AntiAddictionConfig;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.CodeConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.config.PayConfig;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.lanbero.gamesdk.common.config.ShareConfig;
import com.lanbero.gamesdk.common.logs.AndroidLogAdapter;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.DefaultRequestHandler;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.LoggingInterceptor;
import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.cookie.CookiesManager;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.gamesdk.common.utils.XGHelper;
import com.lanbero.gamesdk.common.utils.notchtools.NotchTools;
import com.lanbero.gamesdk.common.utils.notchtools.core.NotchProperty;
import com.lanbero.gamesdk.common.utils.notchtools.core.OnNotchCallBack;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 统一消息处理, 通信居多
 */
public class AppSDK {
    private static final String TAG = "AppSDK";
    /**
     * Each config object is created once with the singleton, and the getters return the same
     * instance, so a change made through any getter is visible to all other readers.
     */
    private final AppSDKConfig config = new AppSDKConfig();
    private final LoginConfig loginConfig = new LoginConfig();
    private final PayConfig payConfig = new PayConfig();
    private final CodeConfig codeConfig = new CodeConfig();
    private final ShareConfig shareConfig = new ShareConfig();
    private final AdConfig adConfig = new AdConfig();
    private final SDKConfig sdkConfig = new SDKConfig();
    private final AntiAddictionConfig antiAddictionConfig = new AntiAddictionConfig();
    /**
     * Static, so the handler from the latest startSDK receives every onActionCallback; before
     * that, callbacks are dropped.
     */
    private static ActionHandler actionHandler;
    private static AppSDK instance = null;
    private static final Object objectLock = new Object();
    /**
     * Set by startSDK and replaced in onResume when a different activity resumes; configLogcat and
     * the network setup both read it.
     */
    public Activity actContext = null;

    /**
     * Rebuilt whenever actContext changes, so it always wraps the activity currently recorded.
     */
    private ActivityLifecycle mlifecycle = null;

    private PushCallback pushCallback = null;

    /**
     * ICON
     */
    public static int ICON = 0;
    /**
     * SMALL ICON
     */
    public static int SMALL_ICON = 0;

    /**
     * 记录启动推送的类.一般在启动类中获取，其他推送类中作出对应分支的启动.
     */
    public Class<?> LAUNCH_CLASS;
    /**
     * 记录推送点击启动时的Bundle，默认为null.
     */
    public static Bundle PUSH_TYPE;

    private AppSDK() {
    }

    /**
     * 通过反射读取系统属性，失败时返回空字符串
     */
    public static String getSystemProperty(String key) {
        String value = "";
        try {
            // Passing the Class as the receiver is harmless because get is static and invoke
            // ignores the receiver for static methods.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) (get.invoke(c, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void actionCenterRegister() {
        // Plugins load in array order. Classes absent from the build are logged and skipped, and
        // the returned instances are not kept here.
        for (String clsName : RESPONSE_ARRAY) {
            instanceResponseByName(clsName);
        }
    }

    private void configLogcat() {
        // Adds the Android log adapter only when the debug system property equals this app's
        // package name. It reads actContext, so startSDK must have set it first.
        if (!getInstance().actContext.getPackageName().equals(getSystemProperty("debug.hortor"))) {
            return;
        }
        Log.addLogAdapter(new AndroidLogAdapter());
    }

    public static AppSDK getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (objectLock) {
                if (instance == null) {
                    instance = new AppSDK();
                }
            }
        }
        return instance;
    }

    private void initConfig(Activity context) {
        // runOnUiThread runs the network setup at once when already on the UI thread. Otherwise
        // the setup is posted and may complete after logging and plugin registration have run.
        initNetworkConfig(context);
        configLogcat();
        actionCenterRegister();
    }

    private void initNetworkConfig(Activity context) {
        // 为OkHttpClient设置cookie管理
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                CookiesManager cookiesManager = new CookiesManager();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.cookieJar(cookiesManager);
                // Uses the same debug-property check as configLogcat to add request logging.
                if (AppSDK.getInstance().actContext.getPackageName().equals(getSystemProperty("debug.hortor"))) {
                    //打印log
                    builder.addInterceptor(new LoggingInterceptor());
                }
                WebView webView = new WebView(getActContext());
                WebSettings webSettings = webView.getSettings();
                webView.getSettings().setJavaScriptEnabled(true);
                // Captured once and then attached as User-Agent to every request by the
                // interceptor below; the header is skipped if the value is null.
                String userAgent = webSettings.getUserAgentString();
                //加载网络请求框架
                EasyConfig.with(builder.build())
                        .setCookiesManager(cookiesManager)
                        .setServer(RequestServerManager.getInstance().getOutPlatformServer()) // 设置服务器地址
                        .setHandler(new DefaultRequestHandler(context)) // 设置请求处理类
                        .setInterceptor(new IRequestInterceptor() {// 设置请求拦截
                            @Override
                            public void intercept(String url, String tag, HttpParams params, HttpHeaders headers) {
                                if (userAgent != null) {
                                    headers.put("User-Agent", userAgent);
                                }
                            }
                        })
                        .setRetryCount(2) // 设置请求异常重试次数
                        .setRetryTime(200) // 设置请求异常重试间隔
                        .into();
            }
        });
    }

    /**
     * Fills the device identifiers in AppSDKConfig: the Android ID from Utils and an empty OAID.
     */
    private void initOaidConfig() {
        config.AndroidID = Utils.getAndroidID();
        config.OAID = "";
    }

    /**
     * Fully qualified names of optional plugin response classes. Each one must expose a static
     * getInstance that returns an ActionResponse.
     */
    private static final String[] RESPONSE_ARRAY = new String[]{
            "com.lanbero.gamesdk.common.sdk.SDKActionResponse",
            "com.lanbero.htlog.LogActionResponse",
            "com.lanbero.wechat.WechatActionResponse",
            "com.lanbero.user.UserActionResponse",
            "com.lanbero.share.ShareActionResponse",
            "com.lanbero.realname.RealNameActionResponse",
            "com.lanbero.pay.PayActionResponse",
            "com.lanbero.facebook.FacebookActionResponse",
            "com.lanbero.google.GoogleActionResponse",
            "com.lanbero.appsflyer.AppsFlyerActionResponse",
            "com.lanbero.twitter.TwitterActionResponse",
            "com.lanbero.ad.AdActionResponse",
            "com.lanbero.share.ShareActionResponse",
            "com.lanbero.naver.NaverActionResponse",
            "com.lanbero.oneStore.OneStoreActionResponse",
            "com.lanbero.push.PushActionResponse",
            "com.lanbero.push.local.PushActionResponse",
            "com.lanbero.ad.applovin.AdActionResponse"
    };

    //Oppo游戏SDK初始化
    private void initOppo(Context context, String appSecert) {
        // Calls the vendor game SDK's static init with the secret and context through reflection,
        // so the class need not be linked at build time. A missing class or method is printed and
        // ignored.
        try {
            @SuppressWarnings("unchecked")
            Class c = Class.forName("com.nearme.game.sdk.GameCenterSDK");
            Method method = c.getMethod("init", String.class, Context.class);
            method.invoke(null, appSecert, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Vivo初始化
    private void initVivo(Context context, String appid) {
        try {
            @SuppressWarnings("unchecked")
            Class c = Class.forName("com.vivo.unionsdk.open.VivoUnionSDK");
            Method method = c.getMethod("initSdk", Context.class, String.class, boolean.class);
            method.invoke(null, context, appid, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches Throwable so that linkage errors from absent plugins are logged instead of crashing.
     * registerAction runs only for a non-null instance, and null is returned when getInstance
     * fails or yields null.
     */
    @SuppressWarnings("unchecked")
    private ActionResponse instanceResponseByName(String name) {
        ActionResponse actionResponse;
        try {
            Class c = Class.forName(name);
            Method method = c.getMethod("getInstance");
            actionResponse = (ActionResponse) method.invoke(c);
            if (actionResponse != null) {
                actionResponse.registerAction();
                Log.d(TAG, "插件:" + name + "已加载");
                return actionResponse;
            }
        } catch (Throwable e) {
            Log.d(TAG, "error=" + e.getMessage());
            Log.d(TAG, "error=" + e);
        }
        return null;
    }

    public static void isPushLaunch(Intent intent) {
        // 传来的intent不为null,获取Bundle，查看是否存在pushType字段.
        if (intent != null && intent.getExtras() != null) {
            // 存在pushType字段时记录该Bundle
            Bundle bundle = intent.getExtras();
            // Only extras that contain pushType replace PUSH_TYPE; other intents leave any earlier
            // bundle in place.
            Object push = bundle.get("pushType");
            if (push != null) {
                PUSH_TYPE = bundle;
                android.util.Log.i("push_debug", "push");
            } else {
                android.util.Log.i("push_debug", "isPushLaunch: not push");
            }
        }
    }

    public String actionToEgretMessage(Action act) {
        return ActionCenter.getInstance().actionToEgretMessage(act);
    }

    public String actionToMessage(Action act) {
        return ActionCenter.getInstance().actionToMessage(act);
    }

    public void fullScreenForActivityOnCreate(Activity activity) {
        // The callback stores the reported notch height in AppSDKConfig; until it fires,
        // mNotchHeight keeps its previous value.
        NotchTools.getFullScreenTools()
                .fullScreenUseStatusForActivityOnCreate(activity, new OnNotchCallBack() {
                    @Override
                    public void onNotchPropertyCallback(NotchProperty property) {
                        config.mNotchHeight = property.geNotchHeight();
                    }
                });
    }

    /**
     * 返回应用上下文
     *
     * @return
     */
    public Activity getActContext() {
        return actContext;
    }

    public ActivityLifecycle getActivityLifecycle() {
        return mlifecycle;
    }

    /**
     * getAdConfig
     *
     * @return
     */
    public AdConfig getAdConfig() {
        return this.adConfig;
    }

    public AntiAddictionConfig getAntiAddictionConfig() {
        return this.antiAddictionConfig;
    }

    /**
     * 返回SDK配置
     *
     * @return AppSDKConfig
     */
    public AppSDKConfig getAppSDKConfig() {
        return this.config;
    }

    /**
     * 获取SDK构建时间
     *
     * @return
     */
    public String getBuildTime() {
        return config.BuildTime;
    }

    public CodeConfig getCodeConfig() {
        return this.codeConfig;
    }

    /**
     * 获取登录配置
     *
     * @return LoginConfig
     */
    public LoginConfig getLoginConfig() {
        return this.loginConfig;
    }

    /**
     * 获取支付配置
     *
     * @return PayConfig
     */
    public PayConfig getPayConfig() {
        return this.payConfig;
    }

    public PushCallback getPushCallback() {
        return pushCallback;
    }

    /**
     * 获取SDK版本
     *
     * @return 版本号
     */
    public String getSDKVersion() {
        return config.SdkVersion;
    }

    /**
     * 获取SDK配置
     *
     * @return SDKConfig
     */
    public SDKConfig getSdkConfig() {
        return this.sdkConfig;
    }

    /**
     * 获取分享配置
     *
     * @return ShareConfig
     */
    public ShareConfig getShareConfig() {
        return this.shareConfig;
    }

    /**
     * 处理本地插件初始化
     */
    public void handleInit() {
        // Dispatched like any native action, with tag 1 and no extra.
        sendActionFromNative(new Action("game-init", 0, null));
    }

    /**
     * 初始化AppsFlyer SDK
     *
     * @param application
     * @param AF_DEV_KEY
     */
    public void initAppsFlyer(Application application, String AF_DEV_KEY, final ActionCallback actionCallback) {
        // Does nothing unless the AppsFlyer class is present. One Action is shared by all four
        // listener callbacks, so its extra gains one key per callback type that has fired, and
        // each report also carries the earlier keys.
        if (Utils.isSupportClass("com.appsflyer.AppsFlyerLib")) {
            AppsFlyerLib.getInstance().setDebugLog(false);
            final Action action = new Action();
            action.extra = new HashMap<>();
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(0);
            AppsFlyerLib.getInstance().init(AF_DEV_KEY, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> data) {
                    if (data != null) {
                        // Merged into the SDK-wide conversion map; a repeated key overwrites its
                        // old value.
                        for (Map.Entry<String, Object> entry : data.entrySet()) {// 遍历map,将转化数据封存
                            getAppSDKConfig().mConversionDataMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // The flag is cleared before logging, so af_test is sent once until
                    // shouldUpLoadInfo is set true again.
                    if (getLoginConfig().shouldUpLoadInfo) {
                        getLoginConfig().shouldUpLoadInfo = false;
                        HTLogUtils.htLogEvent("af_test",
                                getAppSDKConfig().mConversionDataMap, null);
                    }
                    if (actionCallback != null) {
                        action.extra.put("onConversionDataSuccess", data);
                        actionCallback.onActionCallback(action);
                    }
                }

                @Override
                public void onConversionDataFail(String error) {
                    if (actionCallback != null) {
                        action.extra.put("onConversionDataFail", error);
                        actionCallback.onActionCallback(action);
                    }
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    if (actionCallback != null) {
                        action.extra.put("onAppOpenAttribution", conversionData);
                        actionCallback.onActionCallback(action);
                    }
                }

                @Override
                public void onAttributionFailure(String error) {
                    if (actionCallback != null) {
                        action.extra.put("onAttributionFailure", error);
                        actionCallback.onActionCallback(action);
                    }
                }
            }, application);
            // Started only after init has registered the listener above.
            AppsFlyerLib.getInstance().start(application);
        }
    }

    /*应用启动时调用*/
    public void initSDK(Context context, String oppo_appSecert, String vivo_appid) {
        // Each call catches its own failure, so a missing vendor SDK does not stop the other from
        // initialising.
        initOppo(context, oppo_appSecert);
        initVivo(context, vivo_appid);
    }

    /**
     * 处理消息回调到runtime
     *
     * @param act 数据
     */
    public void onActionCallback(Action act) {
        // Dropped when startSDK has not supplied a handler yet.
        if (actionHandler != null) {
            actionHandler.onAction(act);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every forwarding method below follows this pattern: a null or empty list is a no-op, and
        // null entries are skipped.
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (ActivityCallback callback : callbacks) {
                if (callback != null) {
                    callback.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (ActivityCallback callback : callbacks) {
                if (callback != null) {
                    callback.onCreate(savedInstanceState);
                }
            }
        }
    }

    public void onCreateInApplication(final Context context){
        // Runs the database work on a new thread instead of the caller's thread. It deletes every
        // row of messagetoshow whose _id is above 0, then closes the database.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XGHelper xgHelper = new XGHelper(context);
                SQLiteDatabase db = xgHelper.getWritableDatabase();
                db.delete("messagetoshow", "_id > 0", null);
                db.close();
            }
        }).start();
    }

    public void onDestroy() {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (ActivityCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDestroy();
                }
            }
        }
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (ActivityCallback callback : callbacks) {
                if (callback != null) {
                    // The call is placed before the OR so every callback still receives the key.
                    // For example, callbacks returning true and then false give true, and the
                    // second one still runs.
                    result = callback.onKeyDown(keyCode, event) || result;
                }
            }
        }
        return result;
    }

    public void onPause(Activity act) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (ActivityCallback callback : callbacks) {
                if (callback != null) {
                    callback.onPause(act);
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (ActivityCallback callback : callbacks) {
                if (callback != null) {
                    callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    public void onResume(Activity act) {
        // 当前Activity发生变化时更新
        if (actContext != null && !actContext.equals(act)) {
            actContext = act;
            mlifecycle = new ActivityLifecycle(act);
        }
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (ActivityCallback callback : callbacks) {
                if (callback != null) {
                    callback.onResume(act);
                }
            }
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Reapplies full-screen mode only when the window gains focus.
        if (hasFocus) {
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(activity);
        }
    }

    /* 处理Egret发来的消息
        消息格式: {"action":"Action_Login","tag":1}
        tag 1: 原生主动调用Android
        tag 2: Android主动调用原生
         */

    /**
     * 接受Egret发来的信息
     *
     * @param json 数据
     */
    public void receiveMsgFromHSDK(String json) {
        Log.d("TAG", "receiveMsgFromHSDK调用 =" + json);
        try {
            // Malformed JSON throws, and the exception is printed and swallowed. JSON that parses
            // to null is ignored. A parsed action is tagged 2 and dispatched on the same path as
            // the Action overload.
            Action act = JSON.parseObject(json, Action.class);
            if (act != null) {
                act.setTag(2);
                ActionCenter.getInstance().dispatchActionToResponses(act);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将原生发起的消息分发给各插件
    public void sendActionFromNative(Action act) {
        if (act != null) {
            // Sets the caller's own action object to tag 1 before dispatch.
            act.setTag(1);
            ActionCenter.getInstance().dispatchActionToResponses(act);
        }
    }

    /**
     * 保存一个全局变量，用于其他渠道处理推送消息点击跳转.
     *
     * @param pushCallback
     */
    public void setPushCallback(PushCallback pushCallback) {
        this.pushCallback = pushCallback;
    }

    /**
     * 启动SDK
     *
     * @param context  上下文
     * @param handler  回调
     */
    public void startSDK(Activity context, ActionHandler handler) {
        // 获取Game版本号
        try {
            // Filled from the package versionName only when it is not already set. Lookup failures
            // are ignored and leave it empty.
            if (TextUtils.isEmpty(getAppSDKConfig().GameVersion)) {
                getAppSDKConfig().GameVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (Exception e) {

        }
        actionHandler = handler;

        actContext = context;
        mlifecycle = new ActivityLifecycle(context);

        // mComGameID falls back to GameID when it is empty.
        if (TextUtils.isEmpty(config.mComGameID)) {
            getAppSDKConfig().mComGameID = getAppSDKConfig().GameID;
        }
        // 设置GAID
        Utils.setGaId(context);
        initOaidConfig();
        // Must follow the actContext assignment above, since both the logging setup and the
        // network setup read actContext.
        initConfig(actContext);
    }

    public void receiveMsgFromHSDK(Action action) {
        // Same dispatch as the JSON overload, but for an already built Action; null is ignored.
        if (action != null) {
            action.setTag(2);
            ActionCenter.getInstance().dispatchActionToResponses(action);
        }
    }
}
