/*
 * Runs the game from a file of message lines and prints a transcript. Each line goes to
 * GameHost.send, and after it report prints the dialogs, toasts and notifications that are new
 * since the previous report. Replies from the SDK are printed as JSON through actionToMessage:
 * first those that arrived during start, then each one live through echo. The three counter fields
 * persist between report calls, so each item is printed once.
 */
package com.lanbero.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanbero.gamesdk.common.AppSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The example host: runs the game with the SDK on a file of messages (one per line, see GameHost)
 * and prints every action the game gets as one JSON line, plus each dialog (saved as a PNG under
 * target/example), toast and notification the SDK shows.
 * Run: mvn -q test -Dtest=ExampleHost -Dexample.file=examples/messages.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    /**
     * Index of the first shown dialog not yet saved. It also numbers the PNG files, starting from
     * 1.
     */
    private int dialogs;
    /**
     * Toast count at the last report. Only the latest toast's text is printed, so several toasts
     * from one line print as one.
     */
    private int toasts;
    /**
     * Number of posted notifications already printed.
     */
    private int notifications;

    @Test
    public void run() throws Exception {
        // A relative path resolves against the working directory of the test run.
        File file = new File(System.getProperty("example.file", "examples/messages.txt"));
        GameHost host = GameHost.start();
        // Replies that arrived during GameHost.start, before echo was set, are printed first.
        host.activity.received.forEach(act -> System.out.println(AppSDK.getInstance().actionToMessage(act)));
        host.activity.echo = act -> System.out.println(AppSDK.getInstance().actionToMessage(act));
        report(host);
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Blank and "#" lines are not echoed, but they still go to send, which ignores them,
            // and report still runs.
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
            }
            host.send(line);
            report(host);
        }
    }

    private void report(GameHost host) throws Exception {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loop advances the field itself, so the next call starts after the last saved dialog.
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            // Files are named dialog-1.png, dialog-2.png and so on, in the order the dialogs were
            // shown.
            File png = new File("target/example/dialog-" + (dialogs + 1) + ".png");
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + " (" + png + ")");
            save(dialog.getWindow().getDecorView(), png);
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static void save(View view, File png) throws Exception {
        // AT_MOST 720×1280 lets a dialog take its wrapped size, capped at a phone-sized screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Each side is at least 1 because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/example on the first save.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
