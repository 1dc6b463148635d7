/*
 * Tests game and SDK logs, sharing, real-name checks and the anti-addiction heartbeat against the
 * PlatformServer from GameHost.server(), which records request bodies by path. Each test starts a
 * game through start and reads server.requests(path) from a baseline index, because the recorded
 * requests persist across tests. Log batches are parsed with Gson and searched by eventName. "wait
 * N" lines advance time so the log reporter flushes and heartbeat pings fall due.
 */
package com.lanbero.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbero.backend.PlatformServer;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Logs, share, real name and the anti-addiction heartbeat, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogShareRealNameTest {
    /**
     * Request paths whose bodies the server records: the log batch upload, the heartbeat ping and
     * the real-name check.
     */
    private static final String BATCH = "/wxlog/api/v1/log/app/batch";
    private static final String PING = "/anti_addiction-server/api/v1/comb/ping";
    private static final String AUTH = "/anti_addiction-server/api/v1/comb/authentication";
    /**
     * An ID number that the real-name flow accepts; after it is submitted, the test expects the
     * birthday 1949-12-31.
     */
    private static final String ADULT_ID = "11010519491231002X";
    /**
     * The same server instance for every test, so counts must be read relative to a baseline.
     */
    private final PlatformServer server = GameHost.server();
    private GameHost host;

    /**
     * Unlike AdPushUiTest's lines, these carry no tag.
     */
    private static String act(String name, String extra) {
        return "{\"action\":\"" + name + "\",\"extra\":" + extra + "}";
    }

    /** Starts the game; what earlier tests left queued in the log reporter is flushed first. */
    private void start(boolean login) throws Exception {
        host = GameHost.start();
        // Two seconds lets the reporter send anything still queued, so baselines taken afterwards
        // count only this test's batches.
        host.send("wait 2");
        if (login) {
            // Visitor login gives the uniqueId that uid reads.
            host.send(act("user-visitorlogin", "{}"));
        }
    }

    private String uid() {
        // Fails with a NullPointerException if no visitor login reply has arrived yet.
        return host.last("user-visitorlogin").extra.get("uniqueId").toString();
    }

    /**
     * Parses every batch body recorded from index first onward.
     */
    private List<JsonObject> batchesFrom(int first) {
        List<JsonObject> out = new ArrayList<>();
        List<String> all = server.requests(BATCH);
        for (int i = first; i < all.size(); i++) {
            out.add(JsonParser.parseString(all.get(i)).getAsJsonObject());
        }
        return out;
    }

    /**
     * Returns the first log with this name across all batches, or null.
     */
    private static JsonObject log(List<JsonObject> batches, String eventName) {
        for (JsonObject batch : batches) {
            JsonObject log = log(batch, eventName);
            if (log != null) {
                return log;
            }
        }
        return null;
    }

    private static JsonObject log(JsonObject batch, String eventName) {
        for (JsonElement e : batch.getAsJsonArray("logs")) {
            if (eventName.equals(e.getAsJsonObject().get("eventName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Drains every started activity and returns the target of the last one, which is wrapped in
     * EXTRA_INTENT as in a chooser intent.
     */
    private static Intent lastStarted(GameHost host) {
        Intent last = null;
        for (Intent i; (i = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
            last = i.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return last;
    }

    @Test
    public void gameLogsAreBatchedAndSplitByAccount() throws Exception {
        start(true);
        // Binds the game's logs to account acc-1, with isForce set.
        host.send(act("user_account_id", "{\"userAccountId\":\"acc-1\",\"isForce\":true}"));
        assertEquals(0, host.last("user_account_id").meta.errCode);
        int before = server.requests(BATCH).size();
        // The game sends fr 5, but the uploaded log is expected to carry fr 1.
        host.send(act("report_log_post", "{\"eventType\":\"track\",\"eventName\":\"level_up\",\"extra\":{\"fr\":5}}"));
        host.send(act("htlog-report", "{\"logs\":[{\"eventType\":\"user\",\"eventName\":\"set_nick\"}]}"));
        host.send("wait 2");
        // one flush: the game's logs ("fr") under the account first, then the SDK's own without it
        List<JsonObject> batches = batchesFrom(before);
        // One flush gives two batches: the account-bound one and the SDK's own.
        assertEquals(2, batches.size());
        JsonObject bound = batches.get(0);
        assertEquals("acc-1", bound.get("accountId").getAsString());
        assertTrue(bound.get("isForce").getAsBoolean());
        assertEquals(2, bound.getAsJsonArray("logs").size());
        JsonObject levelUp = log(bound, "level_up");
        // The game's track event has logType 2, while the SDK events checked in the next test have
        // logType 1.
        assertEquals(2, levelUp.get("logType").getAsInt());
        assertEquals(1, levelUp.getAsJsonObject("extra").get("fr").getAsInt());
        // The game's logs get no device fields such as #device_model.
        assertFalse(log(bound, "set_nick").getAsJsonObject("extra").has("#device_model"));
        assertFalse(batches.get(1).has("accountId"));
        assertTrue(log(batches.get(1), "sdk_login") != null);
        // without an account, a later log goes alone in the next batch
        host.send(act("user_account_id", "{}"));
        host.send(act("report_log_post", "{\"eventType\":\"track\",\"eventName\":\"after\"}"));
        host.send("wait 2");
        // Skips the two batches already checked.
        batches = batchesFrom(before + 2);
        assertEquals(1, batches.size());
        assertFalse(batches.get(0).has("accountId"));
        assertTrue(log(batches.get(0), "after") != null);
    }

    @Test
    public void activationIsReportedOnce() throws Exception {
        start(false);
        String path = "/wxlog/api/v1/log/app/promptly";
        // an answer without data is no success: the next start reports again
        GameHost.answering(path, "{\"meta\":{\"errCode\":0}}", () -> host.send("native {\"action\":\"event-active\",\"extra\":{}}"));
        assertFalse(Utils.getPreBoolean("sdk_active", false));
        int before = server.requests(path).size();
        // Two sends but only one request: after the first succeeds, sdk_active is true and the
        // second is skipped.
        host.send("native {\"action\":\"event-active\",\"extra\":{}}");
        host.send("native {\"action\":\"event-active\",\"extra\":{}}");
        List<String> sent = server.requests(path);
        assertEquals(before + 1, sent.size());
        JsonObject body = JsonParser.parseString(sent.get(before)).getAsJsonObject();
        // The activation body has logType 1000 and carries the device id.
        assertEquals(1000, body.get("logType").getAsInt());
        assertEquals(Utils.getDeviceID(), body.get("deviceId").getAsString());
        assertTrue(Utils.getPreBoolean("sdk_active", false));
    }

    @Test
    public void sdkEventsReachTheUploadWithDeviceFields() throws Exception {
        start(true);
        int before = server.requests(BATCH).size();
        host.send(act("user-share-by-view", "{\"shareTypeNameEn\":\"system\"}"));
        host.send("native {\"action\":\"event-active\",\"extra\":{}}");
        host.send("wait 2");
        List<JsonObject> batches = batchesFrom(before);
        assertEquals(uid(), batches.get(0).get("platformId").getAsString());
        assertEquals(Utils.getDeviceID(), batches.get(0).get("distinctId").getAsString());
        // Each of these four SDK events has logType 1 and carries client, channel, device model,
        // OS version, sdk_time, and a #lib_version equal to the sdk.version system property.
        for (String name : new String[]{"sdk_loginsuccess", "sdk_c_pay", "sdk_c_share", "sdk_event_liuliang"}) {
            JsonObject log = log(batches, name);
            assertEquals(name, 1, log.get("logType").getAsInt());
            JsonObject extra = log.getAsJsonObject("extra");
            assertEquals(name, "app", extra.get("sdk_client").getAsString());
            assertEquals(name, "google", extra.get("game_channel").getAsString());
            assertTrue(name, extra.has("#device_model") && extra.has("#os_version") && extra.has("sdk_time"));
            assertEquals(name, System.getProperty("sdk.version"), extra.get("#lib_version").getAsString());
        }
    }

    @Test
    public void shareSendsImageOrTextAndReplies() throws Exception {
        start(false);
        host.send(act("user-share-by-view", "{\"shareTypeNameEn\":\"system\"}"));
        assertEquals(0, host.last("user-share-by-view").meta.errCode);
        String text = lastStarted(host).getStringExtra(Intent.EXTRA_TEXT);
        // With no image, the text names the package and ends with a link.
        assertTrue(text, text.startsWith("Play com.lanbero.gamesdk.common with me http"));
        File shot = new File(host.activity.getFilesDir(), "shot.png");
        // Only the file's existence matters here; it is shared through a content URI.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // Cleared so that last reflects only this share.
        host.activity.received.clear();
        host.send(act("user-share-by-view", "{\"imagePath\":\"" + shot + "\"}"));
        assertEquals(0, host.last("user-share-by-view").meta.errCode);
        Uri uri = lastStarted(host).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lanbero.gamesdk.common.fileProvider", uri.getAuthority());
        // After an image share, the source file is deleted and no screenshot copy is left in the
        // cache.
        assertFalse(shot.exists());
        assertEquals(0, host.activity.getCacheDir().listFiles((d, n) -> n.startsWith("screenshot")).length);
        host.send(act("user-share-by-view", "{\"shareTypeNameEn\":\"none\"}"));
        // An unknown share type answers errCode 100.
        assertEquals(100, host.last("user-share-by-view").meta.errCode);
    }

    /**
     * Fills both fields of the open dialog, presses submit, then settles so the server's answer is
     * handled before the caller checks the result.
     */
    private RealNameAuthDialog submit(String name, String id) {
        RealNameAuthDialog dialog = (RealNameAuthDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.real_name_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.real_name_id_number)).setText(id);
        dialog.findViewById(R.id.real_name_submit).performClick();
        host.settle();
        return dialog;
    }

    @Test
    public void realNameDialogSubmitsAndInfoFollows() throws Exception {
        start(false);
        host.send(act("get_real_name_info", "{}"));
        Action info = host.last("get_real_name_info");
        assertEquals(false, info.extra.get("realName"));
        assertFalse(info.extra.containsKey("birthday"));
        host.send(act("user-visitorlogin", "{}"));
        host.send(act("real_name_show_auth", "{}"));
        int sent = server.requests(AUTH).size();
        // An empty name only shows a toast: no request is sent and no reply arrives.
        submit("", ADULT_ID);
        assertEquals("Please enter your name and ID card number", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests(AUTH).size());
        assertNull(host.last("real_name_show_auth"));
        // This ID is refused: the dialog closes and the reply carries errCode 10002.
        assertFalse(submit("Li Lei", "110105194912310021").isShowing());
        assertEquals(10002, host.last("real_name_show_auth").meta.errCode);
        host.send(act("real_name_show_auth", "{}"));
        assertFalse(submit("Li Lei", ADULT_ID).isShowing());
        Action reply = host.last("real_name_show_auth");
        assertEquals(0, reply.meta.errCode);
        assertEquals("1949-12-31", reply.extra.get("birthday"));
        // The server stores the birthday against the visitor's uid.
        assertEquals("1949-12-31", server.birthdayOf(uid()));
        host.send(act("get_real_name_info", "{}"));
        info = host.last("get_real_name_info");
        assertEquals(true, info.extra.get("realName"));
        assertEquals("1949-12-31", info.extra.get("birthday"));
        // Asked from the native side, the SDK shows the auth dialog again, even after a successful
        // check.
        host.send("native {\"action\":\"show-real-name-auth\",\"extra\":{}}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameAuthDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void heartBeatFollowsServerDelayUntilAlert() throws Exception {
        start(false);
        String start = "native {\"action\":\"start-heart-beat\",\"extra\":{}}";
        host.send(start);
        // Before login, starting the heartbeat fails with errCode 10048.
        assertEquals(10048, host.last("native-start-heart-beat").meta.errCode);
        host.send(act("user-visitorlogin", "{}"));
        String uid = uid();
        host.send(start);
        // The first ping goes out at once and credits 60 seconds. The next ping comes 60 seconds
        // later, so after 59 seconds the total is unchanged and after 60 it is 120.
        assertEquals(60, server.playSeconds(uid));
        host.send("wait 59");
        assertEquals(60, server.playSeconds(uid));
        host.send("wait 1");
        assertEquals(120, server.playSeconds(uid));
        host.send("native {\"action\":\"stop-heart-beat\",\"extra\":{}}");
        host.send("wait 61");
        // After stop, no ping arrives in 61 seconds.
        assertEquals(120, server.playSeconds(uid));
        host.send(start);
        host.send(act("user-logout", "{}"));
        host.send("wait 61");
        // The restart pinged once (giving 180), and logout then stopped further pings.
        assertEquals(180, server.playSeconds(uid));
        host.send(start);
        // Once logged out, starting fails again with errCode 10048.
        assertEquals(10048, host.last("native-start-heart-beat").meta.errCode);
        // same device, same user: the limit is reached and the server's alert is shown
        host.send(act("user-visitorlogin", "{}"));
        int pings = server.requests(PING).size();
        host.send(start);
        AntiAddictionDialog dialog = (AntiAddictionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Play time limit", ((TextView) dialog.findViewById(R.id.anti_addiction_title)).getText().toString());
        host.send("wait 61");
        // Only the start's ping was sent: after the alert comes back, no further ping follows
        // within 61 seconds.
        assertEquals(pings + 1, server.requests(PING).size());
        // Pressing OK closes the dialog and sends the reply with errCode 0 and the alert's title.
        dialog.findViewById(R.id.anti_addiction_ok).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
        Action reply = host.last("native-start-heart-beat");
        assertEquals(0, reply.meta.errCode);
        assertEquals("Play time limit", reply.extra.get("title"));
        // a native plugin hands in its own alert
        Map<String, Object> alert = new HashMap<>();
        alert.put("alertInfo", new Gson().fromJson("{\"title\":\"Rest now\"}", AlertInfo.class));
        // The alert comes from the native side under this action name, and the dialog shows its
        // title.
        AppSDK.getInstance().sendActionFromNative(new Action("shwo-anti-addiction-dialog", 1, alert));
        host.settle();
        assertEquals("Rest now", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.anti_addiction_title)).getText().toString());
    }
}
