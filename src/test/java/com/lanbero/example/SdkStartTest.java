/*
 * Exercises AppSDK from start-up onward: what startSDK wires up, how messages reach plugins and
 * turn back into text, lifecycle forwarding, push and conversion reports, server host choice, and
 * pay and share configuration. Probe registers as both action plugin and ActivityCallback, so one
 * list of strings records which game actions, native actions and lifecycle calls reach it and in
 * what order. Named reports a chosen package name, letting tests steer package-based choices by
 * placing it in AppSDK.actContext and restoring the host activity afterwards.
 */
package com.lanbero.example;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.*;
import com.lanbero.gamesdk.common.config.*;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** Under "probe" and "native-probe": records what reaches it, echoes game actions. */
    public static class Probe extends ActionResponse implements ActivityCallback {
        /**
         * Ordered record of game actions, native actions and lifecycle calls; onKeyDown is not
         * recorded.
         */
        final List<String> calls = new ArrayList<>();

        public Probe() throws SingletonException {
        }

        /**
         * Registers on every call and clears the list, so each test starts from an empty record
         * even when the instance already existed.
         */
        static Probe get() {
            Probe p = getInstance(Probe.class);
            p.registerAction();
            p.calls.clear();
            return p;
        }

        @Override public void registerAction() {
            ActionCenter.getInstance().addAction("probe", this);
            ActionCenter.getInstance().addAction("native-probe", this);
        }
        @Override public void onAction(Action act) {
            calls.add("game " + act.action);
            // Replies success with the action's own name, tag and extra, which tests read back
            // through host.last.
            replyActionSuccess(act.action, act.tag, act.extra);
        }
        @Override public void onNativeAction(Action act) { calls.add("native " + act.action); }
        @Override public void onCreate(Bundle b) { calls.add("create"); }
        @Override public void onResume(Activity a) { calls.add("resume"); }
        @Override public void onPause(Activity a) { calls.add("pause"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        /**
         * Claims only F12, so a test can see onKeyDown return the callback's answer.
         */
        @Override public boolean onKeyDown(int code, KeyEvent e) { return code == KeyEvent.KEYCODE_F12; }
        @Override public void onActivityResult(int req, int res, Intent data) { calls.add("result " + req); }
        @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) { calls.add("perm " + req); }
    }

    public static class Named extends Activity {
        final String pkg;
        /**
         * Built directly, never attached to a running activity; only getPackageName is relied on.
         */
        Named(String pkg) { this.pkg = pkg; }
        @Override public String getPackageName() { return pkg; }
    }

    @Test
    public void startSetsUpHttpPluginsAndVersion() {
        GameHost host = GameHost.start();
        AppSDK sdk = AppSDK.getInstance();
        assertSame(RequestServerManager.getInstance().getOutPlatformServer(), EasyConfig.getInstance().getServer());
        // Four callbacks remain once classes from the test package, such as Probe, are filtered
        // out.
        assertEquals(4, ActionCenter.getInstance().getAllCallbacks().stream().filter(c -> !c.getClass().getName().startsWith("com.lanbero.example")).count());
        org.robolectric.Shadows.shadowOf(host.activity.getPackageManager())
                .getInternalMutablePackageInfo(host.activity.getPackageName()).versionName = "3.1.4";
        sdk.getAppSDKConfig().GameVersion = null;
        sdk.startSDK(host.activity, host.activity);
        assertEquals("3.1.4", sdk.getAppSDKConfig().GameVersion);
    }

    @Test
    public void gameInitFetchesSharesAndCancelsOlderPush() {
        GameHost host = GameHost.start();
        String scheme = "/comb-share/server/v1/scheme";
        int asked = GameHost.server().requests(scheme).size();
        // Seeded with an old entry so init can be seen to reset the stored push string to {}.
        Utils.putOlderPushString(host.activity, "{\"old-daily\":4242}");
        AppSDK.getInstance().handleInit();
        host.settle();
        assertEquals("{}", Utils.getOlderPushString(host.activity));
        assertEquals(asked + 1, GameHost.server().requests(scheme).size());
    }

    @Test
    public void messagesReachPluginsAndConvert() {
        GameHost host = GameHost.start();
        Probe p = Probe.get();
        AppSDK sdk = AppSDK.getInstance();
        sdk.receiveMsgFromHSDK("{\"action\":\"probe\",\"tag\":1,\"extra\":{\"level\":3}}");
        // Not JSON: reaches no plugin and throws nothing, so only two game entries are recorded.
        sdk.receiveMsgFromHSDK("not json");
        sdk.receiveMsgFromHSDK(new Action("probe", 1, Collections.singletonMap("level", 4)));
        assertEquals(Arrays.asList("game probe", "game probe"), p.calls);
        Action reply = host.last("probe");
        String text = sdk.actionToMessage(reply);
        // Both conversions produce the same text for this reply.
        assertEquals(text, sdk.actionToEgretMessage(reply));
        Action back = new Gson().fromJson(text, Action.class);
        assertEquals(2, back.tag);
        // Gson reads the number back as a double, so level 4 becomes 4.0.
        assertEquals(4.0, back.extra.get("level"));
    }

    @Test
    public void lifecycleReachesCallbacksAndResumeSwitchesActivity() {
        GameHost host = GameHost.start();
        Probe p = Probe.get();
        AppSDK sdk = AppSDK.getInstance();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(null);
        // Resuming with another activity makes it the current context; resuming the host activity
        // later switches back.
        sdk.onResume(other);
        assertSame(other, sdk.getActContext());
        sdk.onPause(other);
        // True because Probe claims F12; nothing is added to the record.
        assertTrue(sdk.onKeyDown(KeyEvent.KEYCODE_F12, null));
        sdk.onActivityResult(7, Activity.RESULT_OK, null);
        sdk.onRequestPermissionsResult(8, new String[0], new int[0]);
        sdk.onDestroy();
        sdk.onResume(host.activity);
        assertSame(host.activity, sdk.getActContext());
        assertEquals(Arrays.asList("create", "resume", "pause", "result 7", "perm 8", "destroy", "resume"), p.calls);
        // Set to -1 first, so the check sees 0 written once queued work has run.
        sdk.getAppSDKConfig().mNotchHeight = -1;
        sdk.fullScreenForActivityOnCreate(host.activity);
        host.settle();
        assertEquals(0, sdk.getAppSDKConfig().mNotchHeight);
    }

    @Test
    public void pushLaunchReportedOnNextResume() {
        GameHost host = GameHost.start();
        host.send("launch {\"pushType\":3,\"templateId\":\"tpl-5\"}");
        host.send("wait 21");
        // After the wait, the launch from a push has been reported as push-handle-message carrying
        // the same templateId.
        assertEquals("tpl-5", host.last("push-handle-message").extra.get("templateId"));
    }

    @Test
    public void onCreateInApplicationEmptiesMessages() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new XGHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO messagetoshow DEFAULT VALUES");
        AppSDK.getInstance().onCreateInApplication(app);
        // Emptying can finish after the call returns, so this polls up to 250 times 20 ms apart,
        // about five seconds, before the final check.
        for (int i = 0; i < 250 && DatabaseUtils.queryNumEntries(db, "messagetoshow") > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "messagetoshow"));
        db.close();
    }

    @Test
    public void appsFlyerConversionReachesConfigAndCallback() {
        GameHost host = GameHost.start();
        AppSDK sdk = AppSDK.getInstance();
        List<Action> got = new ArrayList<>();
        // Set true so the test can see the conversion callback clear it.
        sdk.getLoginConfig().shouldUpLoadInfo = true;
        sdk.initAppsFlyer(RuntimeEnvironment.getApplication(), "dev-key", got::add);
        host.settle();
        assertEquals("Organic", sdk.getAppSDKConfig().mConversionDataMap.get("af_status"));
        // The first Action passed to the callback holds the conversion map under
        // onConversionDataSuccess.
        assertEquals(host.activity.getPackageName(), ((Map<?, ?>) got.get(0).extra.get("onConversionDataSuccess")).get("app_id"));
        assertFalse(sdk.getLoginConfig().shouldUpLoadInfo);
        // Called after conversion data is in; the test only needs it to return without throwing.
        sdk.initSDK(host.activity, "oppo-secret", "vivo-id");
    }

    @Test
    public void hostChosenByEnvAreaAndPackage() throws Exception {
        GameHost host = GameHost.start();
        AppSDKConfig c = AppSDK.getInstance().getAppSDKConfig();
        String prop = System.getProperty("gamesdk.host");
        // env, ServerArea and the gamesdk.host property are shared with later tests, so the
        // finally block restores all three and actContext.
        int env = c.env, area = c.ServerArea;
        Constructor<RequestServerManager> make = RequestServerManager.class.getDeclaredConstructor();
        // The private constructor is opened so two managers can be built under different
        // ServerArea values.
        make.setAccessible(true);
        System.clearProperty("gamesdk.host");
        try {
            c.ServerArea = 1;
            // Area is read at construction: us keeps the us domain after ServerArea changes, while
            // env is read on each getter call.
            RequestServerManager us = make.newInstance();
            c.ServerArea = 0;
            RequestServerManager asia = make.newInstance();
            String a = ".asia.gamesdk.example";
            c.env = 0;
            assertEquals("https://pay.us.gamesdk.example", us.getPayServer().getHost());
            assertEquals("https://pay" + a, asia.getPayServer().getHost());
            c.env = 1;
            // env 1 adds -test to the user center host; env 2 adds -test to log and -dev to push;
            // env 5 gives the plain push host.
            assertEquals("https://ucenter-test" + a, asia.getOutUserCenterServer().getHost());
            c.env = 2;
            assertEquals("https://log-test" + a, asia.getHTLogServer().getHost());
            assertEquals("https://push-dev" + a, asia.getPushMessageHost());
            c.env = 5;
            assertEquals("https://push" + a, asia.getPushMessageHost());
            AppSDK.getInstance().actContext = new Named("com.game.korea");
            // The shared manager still uses the host property, and the package com.game.korea adds
            // the -kr suffix to the game id.
            assertEquals(prop + "/netcheck/10001-kr", RequestServerManager.getInstance().getCheckNetWorHost());
        } finally {
            System.setProperty("gamesdk.host", prop);
            c.env = env;
            c.ServerArea = area;
            AppSDK.getInstance().actContext = host.activity;
        }
    }

    @Test
    public void payConfigAndShareConfig() {
        GameHost host = GameHost.start();
        // After start the pay list holds only googlePay.
        assertEquals(Arrays.asList("googlePay"), AppSDK.getInstance().getPayConfig().getPayList());
        PayConfig pay = new PayConfig();
        assertNull(pay.getPayList());
        pay.addSupport(PayConfig.PAY_TYPE_ONE_STORE, false);
        pay.addSupport(PayConfig.PAY_TYPE_GOOGLE, true);
        AppSDK.getInstance().actContext = new Named("com.game.onestore");
        try {
            // Under a onestore package the list stays googlePay until settle applies the server
            // answer, which empties it; marking one-store supported then lists oneStorePay.
            pay.requestPayConfig();
        } finally {
            AppSDK.getInstance().actContext = host.activity;
        }
        assertEquals(Arrays.asList("googlePay"), pay.getPayList());
        host.settle();
        assertEquals(Collections.emptyList(), pay.getPayList());
        pay.addSupport(PayConfig.PAY_TYPE_ONE_STORE, true);
        assertEquals(Arrays.asList("oneStorePay"), pay.getPayList());
        ShareConfig share = AppSDK.getInstance().getShareConfig();
        Map<String, Object> item = share.getShareInfo("facebook").get(0);
        share.downloadResource();
        host.settle();
        // After download and settle, the first item under "facebook" points to a local file with
        // content.
        assertTrue(new File((String) item.get("shareImageUrlLocal")).length() > 0);
    }
}
