package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.HTLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own events: each becomes an HTLog handed to the "native-htlog" handler
 * (LogActionResponse), which queues it for upload.
 */
public class HTLogUtils {

    /** "pay_state" values of the Google pay steps. */
    public static final String HTEventPay_Step = "pay_step";
    public static final String HTEventPay_Step_UpLoad = "pay_step_upload";

    /** Logs from the SDK itself; a game's own logs default to 2 (LogActionResponse). */
    private static final int SDK_LOG_TYPE = 1;

    /**
     * A "track" event: property from the first map, extra from the second (both copied, as the
     * upload adds its device fields to extra).
     */
    public static void htLogEvent(String eventName, Map<String, ?> property, Map<String, ?> extra) {
        send("track", eventName, property, extra);
    }

    /** Adds value to the user's numeric property key. */
    public static void htLogAddUserProperty(String key, Object value) {
        send("user_add", key, userProperty(key, value), null);
    }

    /** Sets the user's property key to value. */
    public static void htLogSetUserProperty(String key, Object value) {
        send("user_set", key, userProperty(key, value), null);
    }

    private static Map<String, Object> userProperty(String key, Object value) {
        Map<String, Object> property = new HashMap<>();
        property.put(key, value);
        return property;
    }

    private static void send(String eventType, String eventName, Map<String, ?> property, Map<String, ?> extra) {
        HTLog log = new HTLog();
        log.eventType = eventType;
        log.eventName = eventName;
        log.logType = SDK_LOG_TYPE;
        log.property = property == null ? new HashMap<>() : new HashMap<>(property);
        log.extra = extra == null ? new HashMap<>() : new HashMap<>(extra);
        Map<String, Object> map = new HashMap<>();
        map.put("htlog", log);
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("native-htlog", 1, map));
    }
}
