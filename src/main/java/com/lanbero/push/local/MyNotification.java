/*
 * Schedules, shows and cancels local notifications through AlarmManager broadcasts.
 * scheduleNotification reads an action's extras and maps its templateId to a stable integer
 * request code kept in a stored JSON map. It then sets a one-shot or repeating alarm whose
 * PendingIntent carries the title, content, code and template id. onReceive turns that broadcast
 * into a notification whose id is the same code and whose tap opens the launch activity. The
 * cancel methods rebuild an equal PendingIntent from a stored code to drop the alarm and remove
 * any shown notification with that id.
 */
package com.lanbero.push.local;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MyNotification extends BroadcastReceiver {

    public static void scheduleNotification(Context pContext,
                                            Action act) {
        String templateId = SafeMap.transformTo(act.extra,"templateId", "");
        String title = SafeMap.transformTo(act.extra,"title", "");
        String content = SafeMap.transformTo(act.extra,"content", "");
        int repeatInterval = SafeMap.transformTo(act.extra,"repeats", 0);
        // sendTs is a delay in seconds from now and may arrive as Long, Double or Integer; a
        // Double is rounded, so 90.6 becomes 91. Any other type, including the default placeholder
        // object, leaves delay at 0.
        Object sendTs = SafeMap.transformTo(act.extra,"sendTs", new Object());
        long delay = 0;
        try {
            if (sendTs instanceof Long){
                delay = (long) sendTs;
            }
            else if (sendTs instanceof Double){
                delay = Math.round((double) sendTs);
            }
            else if (sendTs instanceof Integer){
                delay = (int) sendTs;
            }
        }catch (Exception e){
            delay = 0;
        }
        // A negative delay schedules nothing; zero passes here and is later raised to one second.
        if (delay < 0){
            return;
        }
        // The code is looked up before the activity check, so an unknown template gets its code
        // stored even if scheduling then stops.
        int requestCode = getRequestCode(templateId);
        String packageName = pContext.getApplicationContext().getPackageName();
        Activity activity = AppSDK.getInstance().getActContext();
        if (activity == null){
            Log.e("push","Activity is null");
            return;
        }
        // cancelAlarm builds the same action and package. Alarm PendingIntents match on action,
        // package and request code, not on extras, so cancelAlarm finds this alarm without the
        // title or content.
        Intent intent = new Intent(packageName + ".HORTOR_NOTIFICATOR");
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("templateId", templateId);
        intent.setPackage(packageName);

        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        Log.i("devuser", "clearNotification: templateId=="+templateId+"requestCode=="+requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,requestCode, intent, flags);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Calendar c = Calendar.getInstance();

        // Calendar.add takes an int, so the delay is capped at Integer.MAX_VALUE seconds before
        // the cast. A delay of 0 becomes 1, so the alarm fires just after now.
        if (delay > Integer.MAX_VALUE){
            delay = Integer.MAX_VALUE ;
        }
        else if (delay <= 0){
            delay = 1;
        }

        // Codes 1 to 5 give a repeating alarm with that period, and any other code gives a single
        // alarm. Example: repeats 4 with sendTs 60 fires a minute from now and then every hour.
        long repeatDelay = getRepeatInterval(repeatInterval);
        c.add(Calendar.SECOND, (int) delay);

        long firstTime = c.getTimeInMillis();
        if (repeatDelay>0){
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, repeatDelay, pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
        }
        Log.i("devuser", "addNotification: 发送消息"+templateId+"延时"+delay);
    }

    /**
     * Returns the code stored for templateId, or assigns max(10, largest stored code + 1) and
     * saves the map back. Example: stored {a:10, b:12} and a new template c gives 13, and an empty
     * map gives 10. Each template keeps its code across calls.
     */
    private static int getRequestCode(String templateId) {

        int nextCode = 10;
        Activity activity = AppSDK.getInstance().actContext;

        String templateData = Utils.getPushString(activity);
        Map<String, Integer> templates = Utils.simpleJsonStrToMap(templateData);

        if (templates.containsKey(templateId)) {
            nextCode = templates.get(templateId);
        } else {
            for (Map.Entry<String, Integer> templateInfo : templates.entrySet()) {
                int num = templateInfo.getValue();
                if (num>=nextCode){
                    nextCode = num + 1;
                }
            }
            templates.put(templateId, nextCode);
            String templateStringNew = Utils.mapToJson(templates);
            Utils.putPushString(activity, templateStringNew);
        }
        return nextCode;
    }

    /**
     * Runs when the alarm broadcast arrives. The code from the extras is both the notification id
     * and the content intent's request code, so a later alarm for the same template replaces its
     * shown notification. A missing requestCode extra throws on unboxing and is caught, so nothing
     * is shown.
     */
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        try {
            Bundle bundle = pIntent.getExtras();
            if (bundle==null){
                return;
            }
            int requestCode = (int) bundle.get("requestCode");
            String templateId = bundle.getString("templateId");

            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Records the fire time in epoch seconds before the notification is built.
            Utils.putPushClickString(pContext, String.valueOf(System.currentTimeMillis() / 1000));
            // The tap opens the launch activity with pushType (the code) and templateId. These are
            // the keys PushActionResponse.onResume reads from AppSDK.PUSH_TYPE.
            Intent it = new Intent(pContext, AppSDK.getInstance().LAUNCH_CLASS);
            it.putExtra("pushType", requestCode);
            it.putExtra("templateId", templateId);
            PendingIntent contentIntent = PendingIntent.getActivity(pContext, requestCode, it, flags);

            Bitmap resource = BitmapFactory.decodeResource(pContext.getResources(),AppSDK.getInstance().ICON);
            Notification notification = new NotificationCompat
                    .Builder(pContext,"Notification")
                    .setLargeIcon(resource)
                    .setSmallIcon(AppSDK.getInstance().SMALL_ICON)
                    .setContentTitle((String) bundle.get("title"))
                    .setContentText((String) bundle.get("content"))
                    .setColor(pContext.getResources().getColor(R.color.notifcation))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)  //重要程度，可选值有：-2, -1, 0, 1, 2，对应：Notification.PRIORITY_*
                    .setFullScreenIntent(contentIntent,true)
                    .setOngoing(false)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build();
            NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification needs a channel, and this id matches the builder's
            // "Notification" channel. Importance is raised to high before the channel is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "Notification";
                String channelName = "Notification";
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(true);
                channel.setLightColor(Color.WHITE);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(channel);
            }
            mNotificationManager.notify(requestCode, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every code in the separate "older" stored map, then empties it; native-game-init
     * triggers this. An empty map returns early without being rewritten.
     */
    public static void cancelOlderNotifications(){
        Activity activity = AppSDK.getInstance().actContext;
        String templateData = Utils.getOlderPushString(activity);
        Map<String, Integer> templates = Utils.simpleJsonStrToMap(templateData);
        if (templates.size()==0){
            return;
        }
        for (Map.Entry<String, Integer> templateInfo : templates.entrySet()) {
            int num = templateInfo.getValue();
            cancelAlarm(num);
        }
        Utils.putOlderPushString(activity, Utils.mapToJson(new HashMap<>()));
    }

    /**
     * Resolves the code through getRequestCode, which also registers an unknown templateId with a
     * new code, then cancels that alarm and notification. Any exception is swallowed.
     */
    public static void cancelNotification(String templateId) {
        try {
            Activity activity = AppSDK.getInstance().actContext;
            String templateData = Utils.getPushString(activity);
            Map<String, Integer> templates = Utils.simpleJsonStrToMap(templateData);
            int requestCode = getRequestCode(templateId);
            Log.i("devuser", "clearNotification: templateId"+requestCode);

            cancelAlarm(requestCode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels every stored code, then clears the map, so the next new template starts again at
     * code 10.
     */
    public static void cancelAllNotifications(){
        Activity activity = AppSDK.getInstance().actContext;
        String templateData = Utils.getPushString(activity);
        Map<String, Integer> templates = Utils.simpleJsonStrToMap(templateData);
        for (Map.Entry<String, Integer> templateInfo : templates.entrySet()) {
            int num = templateInfo.getValue();
            cancelAlarm(num);
        }
        Utils.putPushString(activity, Utils.mapToJson(new HashMap<>()));
    }

    /**
     * Rebuilds the PendingIntent with the action, package and request code scheduleNotification
     * used, so AlarmManager.cancel matches it. NotificationManager.cancel with the same id removes
     * a notification onReceive has already shown.
     */
    private static void cancelAlarm(int msgId) {
        Log.i("devuser", "cancelAlarm: ");
        Activity activity = AppSDK.getInstance().actContext;
        Intent intent = new Intent( activity.getPackageName()+ ".HORTOR_NOTIFICATOR");
        intent.setPackage(activity.getPackageName());
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getBroadcast(AppSDK.getInstance().actContext, msgId, intent,flags);

        //创建闹钟服务
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Calendar current = Calendar.getInstance();
        current.add(Calendar.SECOND, 60); // 一分钟之后
        long firstAt = current.getTimeInMillis();
        am.set(AlarmManager.RTC_WAKEUP, firstAt, pi);
        // 取消pi指定的闹铃
        am.cancel(pi);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(msgId);
    }



    /**
     * Maps a "repeats" code to milliseconds: 5 is a minute, 4 an hour, 3 a day, 2 a month (30 days)
     * and 1 a year. Unlisted codes return 0.
     */
    private static long getRepeatInterval(int repeats) {
        long interval = 0;
        switch (repeats) {
            case 5:
                interval = 1000 * 60;
                break;
            case 4:
                interval = 1000 * 60 * 60;
                break;
            case 3:
                // 1000*60*60*24 is 86,400,000 and fits in an int. The month and year cases use a
                // long literal because 30 days in milliseconds, 2,592,000,000, exceeds
                // Integer.MAX_VALUE.
                interval = 1000 * 60 * 60 * 24;
                break;
            case 2:
                interval = 1000L * 60 * 60 * 24 * 30;
                break;
            case 1:
                interval = 1000L * 60 * 60 * 24 * 365;
                break;
        }
        return interval;
    }
}
