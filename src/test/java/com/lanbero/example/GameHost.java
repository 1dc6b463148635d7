package com.lanbero.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alipay.log.LogReporter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbero.backend.PlatformServer;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.htlog.LogActionResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs the example game inside Robolectric against the backend stand-in: the example host and the
 * tests drive the SDK through it. Message lines: a JSON action for receiveMsgFromHSDK, "native {json}"
 * for sendActionFromNative, "launch {extras}" to start from a push (isPushLaunch, then pause and
 * resume), "wait N" to let N seconds of the SDK's clock pass (alarms due in them go off); "#" starts a comment.
 */
public class GameHost {
    private static PlatformServer server;

    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;

    private GameHost(ActivityController<GameActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The backend stand-in, started once, with every SDK host pointed at it. */
    public static synchronized PlatformServer server() {
        if (server == null) {
            server = PlatformServer.start();
            System.setProperty("gamesdk.host", server.baseUrl());
        }
        return server;
    }

    public static GameHost start() {
        server();
        // Robolectric empties the main looper between tests, which drops the log reporter's pending
        // poll; a new game starts it again, as a new process would.
        try {
            Field reporter = LogActionResponse.class.getDeclaredField("logManager");
            reporter.setAccessible(true);
            Method setIdle = LogReporter.class.getDeclaredMethod("setIdle");
            setIdle.setAccessible(true);
            setIdle.invoke(reporter.get(LogActionResponse.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        GameHost host = new GameHost(controller);
        controller.setup();
        // the device's task list names the game, as a phone's would
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = host.activity.getComponentName();
        shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        host.settle();
        return host;
    }

    /** Hands one message line to the SDK, then lets it run until it is quiet. */
    public void send(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("native ")) {
            AppSDK.getInstance().sendActionFromNative(new Gson().fromJson(line.substring(7), Action.class));
        } else if (line.startsWith("wait ")) {
            long seconds = Long.parseLong(line.substring(5).trim());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            // alarms (set on the wall clock) that fall due in that time go off, as the system's would
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + seconds * 1000) {
                    alarms.fireAlarm(alarm);
                }
            }
        } else if (line.startsWith("launch ")) {
            Intent intent = new Intent(activity, GameActivity.class);
            JsonObject extras = JsonParser.parseString(line.substring(7)).getAsJsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : extras.entrySet()) {
                if (e.getValue().getAsJsonPrimitive().isNumber()) {
                    intent.putExtra(e.getKey(), e.getValue().getAsInt());
                } else {
                    intent.putExtra(e.getKey(), e.getValue().getAsString());
                }
            }
            AppSDK.isPushLaunch(intent);
            controller.pause().resume();
        } else {
            AppSDK.getInstance().receiveMsgFromHSDK(line);
        }
        settle();
    }

    /** Runs the main looper until no HTTP call is under way and nothing is left to run (bounded). */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            looper.idle();
            answerScreens();
            okhttp3.Dispatcher calls = EasyConfig.getInstance().getClient().dispatcher();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !looper.isIdle() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Answers a screen the SDK started for a result, as that screen would: sign-in and share. */
    private void answerScreens() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            Intent data = null;
            if (GoogleSignIn.ACTION_SIGN_IN.equals(started.intent.getAction())) {
                data = new Intent()
                        .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token-" + activity.getPackageName())
                        .putExtra(GoogleSignIn.EXTRA_ID, "g-" + activity.getPackageName())
                        .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Example Player");
            }
            shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
        }
    }

    /** Runs run while the backend answers path with json, as a server holding other data would. */
    public static void answering(String path, String json, Runnable run) {
        EasyConfig config = EasyConfig.getInstance();
        EasyConfig.with(config.getClient().newBuilder().addInterceptor(chain -> !chain.request().url().encodedPath().equals(path)
                ? chain.proceed(chain.request()) : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(json, MediaType.get("application/json"))).build()).build())
                .setServer(config.getServer()).setHandler(config.getHandler()).into();
        try {
            run.run();
        } finally {
            config.into();
        }
    }

    /** The last action the game received under this name, or null. */
    public Action last(String name) {
        for (int i = activity.received.size() - 1; i >= 0; i--) {
            if (name.equals(activity.received.get(i).action)) {
                return activity.received.get(i);
            }
        }
        return null;
    }
}
