/*
 * Drives the game through GameHost with JSON action lines and checks what the SDK sends back and
 * what it hands to the system: ad callbacks and their logged events, local notifications scheduled
 * on AlarmManager and posted when the alarm fires, the notification permission and push template
 * data, and each KProgressHUD style. Each test starts its own game with GameHost.start(). msg
 * builds the action lines, callbacks hooks the activity's echo to record replies in the order they
 * arrive, and Robolectric shadows expose alarms, notifications and dialogs. The PlatformServer
 * from GameHost.server() is shared by every test, so event counts are read against a baseline
 * taken at the start of the test.
 */
package com.lanbero.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.loading.KProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Ads, local push, push data and the loading HUD. */
@RunWith(RobolectricTestRunner.class)
public class AdPushUiTest {

    /**
     * The extra text is spliced in raw, so it must already be valid JSON. For example,
     * msg("show_ad", "{}") gives {"action":"show_ad","tag":2,"extra":{}}.
     */
    private static String msg(String action, String extra) {
        return "{\"action\":\"" + action + "\",\"tag\":2,\"extra\":" + extra + "}";
    }

    /** Each ad callback as "action:callbackName" when it arrives (an ad reuses one reply Action). */
    private static List<String> callbacks(GameHost host) {
        List<String> names = new ArrayList<>();
        // The name is copied into a string at the moment each reply arrives. Reading received
        // afterwards would show every entry with whatever callbackName the shared Action holds
        // last. This assignment replaces any echo set earlier.
        host.activity.echo = act -> names.add(act.action + ":" + act.extra.get("callbackName"));
        return names;
    }

    private static String param(Action act) {
        // The param extra is Base64 text, decoded with flags 0 (DEFAULT) and returned as text so
        // tests can search it for an errCode.
        return new String(android.util.Base64.decode((String) act.extra.get("param"), 0));
    }

    @Test
    public void adPreloadThenShowAnswersEachStepAndLogs() {
        GameHost host = GameHost.start();
        // The server persists across tests, so this is the sdk_ad count before this test's ads.
        int logged = Collections.frequency(GameHost.server().logEventNames(), "sdk_ad");
        List<String> got = callbacks(host);
        host.send(msg("preload_ad", "{\"placementId\":\"ad-1\",\"adId\":\"x1\"}"));
        host.send(msg("show_ad", "{\"placementId\":\"ad-1\",\"adId\":\"x1\"}"));
        // Preloading answers start-load and then load-success. Showing answers ready, start,
        // reward, finish and close, giving seven callbacks in all.
        assertEquals(Arrays.asList("preload_ad:yh_startLoad", "preload_ad:yh_loadSuccess", "show_ad:yh_ready_show",
                "show_ad:yh_adStart", "show_ad:yh_adReward", "show_ad:yh_adFinish", "show_ad:yh_adClose"), got);
        assertEquals("x1", host.last("show_ad").extra.get("adId"));
        got.clear();
        host.send(msg("preload_topon_reward_video_ad", "{\"placementId\":\"top-1\"}"));
        host.send(msg("show_topon_reward_video_ad", "{\"placementId\":\"top-1\"}"));
        // The reward video ad follows the same seven-step shape: index 1 is the preload's success
        // and index 6 is the show's close.
        assertEquals("preload_topon_reward_video_ad:yh_loadSuccess", got.get(1));
        assertEquals("show_topon_reward_video_ad:yh_adClose", got.get(6));
        // Three seconds on the main looper lets the log reporter send its pending events before
        // they are counted.
        host.send("wait 3");
        // The rise of 14 matches the seven callbacks of each of the two ads.
        assertEquals(logged + 14, Collections.frequency(GameHost.server().logEventNames(), "sdk_ad"));
    }

    @Test
    public void adShowWithNothingLoadedAndFailedLoadAnswerErrors() {
        GameHost host = GameHost.start();
        List<String> got = callbacks(host);
        // Nothing was preloaded for this placement, so the only callback is a play error, whose
        // decoded param carries errCode -1.
        host.send(msg("show_ad", "{\"placementId\":\"never\"}"));
        assertEquals(Collections.singletonList("show_ad:yh_adPlayError"), got);
        assertTrue(param(host.last("show_ad")).contains("\"errCode\":-1"));
        // A preload without a placementId fails with yh_loadFailed and errCode 2.
        host.send(msg("preload_ad", "{}"));
        assertEquals("yh_loadFailed", host.last("preload_ad").extra.get("callbackName"));
        assertTrue(param(host.last("preload_ad")).contains("\"errCode\":2"));
    }

    private static ShadowAlarmManager alarms(GameHost host) {
        return shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the scheduled alarm whose PendingIntent was built with requestCode, or null. This
     * lookup relies on each template holding a distinct code.
     */
    private static ScheduledAlarm alarm(GameHost host, int requestCode) {
        for (ScheduledAlarm alarm : alarms(host).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Title and content are "T " and "C " followed by the id, and sendTs is 2. The repeats value
     * picks the repeat interval, as requestCodesAndRepeatIntervals checks.
     */
    private static String add(String templateId, int repeats) {
        return msg("push-add-localnotifi", "{\"templateId\":\"" + templateId + "\",\"title\":\"T " + templateId
                + "\",\"content\":\"C " + templateId + "\",\"sendTs\":2,\"repeats\":" + repeats + "}");
    }

    @Test
    public void localNotificationAlarmPostsAndIsCancelled() {
        GameHost host = GameHost.start();
        AppSDK.getInstance().LAUNCH_CLASS = GameActivity.class;
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        host.send(add("a", 0));
        // The first add in a fresh game gives the only scheduled alarm. RTC_WAKEUP means its
        // trigger time is on the wall clock.
        ScheduledAlarm alarm = alarms(host).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The test fires the alarm directly instead of waiting for its time, and settle then runs
        // the work that the firing queues.
        alarms(host).fireAlarm(alarm);
        host.settle();
        // The notification is posted under id 10, the same number as the first template's request
        // code.
        Notification posted = shadowOf(manager).getNotification(10);
        assertEquals("T a", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("C a", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent carries the template's id back as the templateId extra.
        assertEquals("a", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("templateId"));
        // Removing by templateId cancels both the alarm and the notification already posted.
        host.send(msg("push-remove-localnotifi", "{\"templateId\":\"a\"}"));
        assertTrue(alarms(host).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(manager).getNotification(10));
        host.send(add("b", 0));
        host.send(add("c", 0));
        // Remove-all cancels the alarms of both b and c.
        host.send(msg("push-remove-all-localnotifi", "{}"));
        assertTrue(alarms(host).getScheduledAlarms().isEmpty());
    }

    @Test
    public void requestCodesAndRepeatIntervals() {
        GameHost host = GameHost.start();
        // Expected intervals in ms, indexed by repeats: 0 means no repeat, then 365 days, 30 days,
        // 1 day, 1 hour and 1 minute. For example, 86400000 = 24 × 3600 × 1000.
        long[] intervals = {0, 31536000000L, 2592000000L, 86400000L, 3600000L, 60000L};
        for (int repeats = 0; repeats <= 5; repeats++) {
            host.send(add("t" + repeats, repeats));
            // codes are given from 10 in order of first use
            assertEquals("repeats " + repeats, intervals[repeats], alarm(host, 10 + repeats).interval);
        }
        // a template scheduled again keeps its code and replaces its alarm
        host.send(add("t2", 3));
        // Six templates still give six alarms, because t2 keeps code 12 and its alarm is replaced
        // by a daily one (repeats 3).
        assertEquals(6, alarms(host).getScheduledAlarms().size());
        assertEquals(86400000L, alarm(host, 12).interval);
        // A negative sendTs schedules nothing, so the count stays at six.
        host.send(msg("push-add-localnotifi", "{\"templateId\":\"late\",\"sendTs\":-1}"));
        assertEquals(6, alarms(host).getScheduledAlarms().size());
        host.send(msg("push-remove-all-localnotifi", "{}"));
        host.send(add("fresh", 0));
        // After remove-all, codes start again from 10, so the next template takes code 10.
        assertEquals(1, alarms(host).getScheduledAlarms().size());
        assertTrue(alarm(host, 10) != null);
    }

    @Test
    public void pushPermissionSettingsAndTemplateData() throws Exception {
        GameHost host = GameHost.start();
        host.send(msg("push-check-permission", "{}"));
        // isOpen stays false until POST_NOTIFICATIONS is granted through the application's shadow.
        assertEquals(false, host.last("push-check-permission").extra.get("isOpen"));
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        host.send(msg("push-check-permission", "{}"));
        assertEquals(true, host.last("push-check-permission").extra.get("isOpen"));
        host.send(msg("push-start-notifi", "{}"));
        // Starting notifications asks for the permission with request code 10010.
        assertEquals(10010, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        String[] declared = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // A runtime request for POST_NOTIFICATIONS only has effect if the manifest declares it.
        assertTrue(Arrays.asList(declared).contains(Manifest.permission.POST_NOTIFICATIONS));
        // This settings scheme makes the SDK start the app's notification settings screen.
        host.send(msg("weibo-user-profile-page", "{\"schemeUrl\":\"app-settings:notifications\"}"));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
        host.send(msg("push-get-data", "{\"templateId\":\"tpl-7\"}"));
        Action data = host.last("push-get-data");
        // A templateId gives errCode 0 and the title "Template " plus the id. Without one, errCode
        // is 1.
        assertEquals(0, data.meta.errCode);
        assertEquals("Template tpl-7", data.extra.get("title"));
        host.send(msg("push-get-data", "{}"));
        assertEquals(1, host.last("push-get-data").meta.errCode);
    }

    @Test
    public void progressHudShowsEachStyleWithLabelsAndDismisses() {
        GameHost.start();
        // Expected content view class names, indexed by Style ordinal, so their order must follow
        // the enum's declaration order.
        String[] views = {"SpinView", "PieView", "AnnularView", "BarView"};
        for (KProgressHUD.Style style : KProgressHUD.Style.values()) {
            KProgressHUD hud = KProgressHUD.create().setStyle(style).setLabel("Loading " + style)
                    .setDetailsLabel("please wait").setMaxProgress(100);
            // show returns the same HUD, which allows chaining.
            assertSame(hud, hud.show());
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView label = dialog.findViewById(R.id.label);
            assertEquals("Loading " + style, label.getText().toString());
            // The details label is visible because setDetailsLabel was given text.
            assertEquals(View.VISIBLE, ((View) dialog.findViewById(R.id.details_label)).getVisibility());
            // The content view for the style is the container's first child.
            View shown = ((ViewGroup) dialog.findViewById(R.id.container)).getChildAt(0);
            assertEquals(views[style.ordinal()], shown.getClass().getSimpleName());
            // a determinate HUD closes itself at its maximum; the spinner must be dismissed
            hud.setProgress(50);
            assertTrue(hud.isShowing());
            hud.setProgress(100);
            // At its maximum only the indeterminate spinner stays showing, and dismiss is then
            // called for every style.
            assertEquals(style == KProgressHUD.Style.SPIN_INDETERMINATE, hud.isShowing());
            hud.dismiss();
            assertFalse(hud.isShowing());
        }
        // with no maximum set, a determinate HUD runs to 100
        KProgressHUD pie = KProgressHUD.create().setStyle(KProgressHUD.Style.PIE_DETERMINATE).show();
        // Progress 0 is below the default maximum, so the HUD stays shown.
        pie.setProgress(0);
        assertTrue(pie.isShowing());
    }
}
