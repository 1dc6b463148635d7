package com.lanbero.gamesdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnDownloadListener;
import com.lanbero.gamesdk.common.request.RequestServerManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Storage, JSON, ids, request signing and small helpers shared by the plugins. Storage is the
 * SharedPreferences of the SDK's activity (AppSDK.getActContext()) unless a context is given.
 */
public class Utils {

    /** Preference key (in the main file) of the time the in-app review was last asked for. */
    public static final String COMMENT_KEY = "comment_time";

    private static final String PREFS = "gamesdk";
    private static final String STORE_PREFS = "gamesdk_store";
    private static final String AF_PREFS = "gamesdk_af";
    private static final String PUSH_PREFS = "gamesdk_push";
    private static final String OBJECT_PREFS = "gamesdk_objects";

    /** Numbers inside maps read as Long when whole, else Double. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type MAP_TYPE = new TypeToken<HashMap<String, Object>>() {
    }.getType();

    // ---------------------------------------------------------------- storage

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(String name) {
        return prefs(AppSDK.getInstance().getActContext(), name);
    }

    public static String getPreString(String key) {
        return prefs(PREFS).getString(key, "");
    }

    public static void putPreString(String key, String value) {
        prefs(PREFS).edit().putString(key, value).apply();
    }

    public static boolean getPreBoolean(String key, boolean defValue) {
        return prefs(PREFS).getBoolean(key, defValue);
    }

    public static void putPreBoolean(String key, boolean value) {
        prefs(PREFS).edit().putBoolean(key, value).apply();
    }

    /** 0 when nothing is stored. */
    public static long getPreLong(String key) {
        return prefs(PREFS).getLong(key, 0L);
    }

    public static void putPreLong(String key, long value) {
        prefs(PREFS).edit().putLong(key, value).apply();
    }

    public static String getStorePreString(String key) {
        return prefs(STORE_PREFS).getString(key, "");
    }

    public static void putStorePreString(String key, String value) {
        prefs(STORE_PREFS).edit().putString(key, value).apply();
    }

    public static boolean getAFBoolean(String key, boolean defValue) {
        return prefs(AF_PREFS).getBoolean(key, defValue);
    }

    public static void putAFBoolean(String key, boolean value) {
        prefs(AF_PREFS).edit().putBoolean(key, value).apply();
    }

    /** Local push templates: JSON of template id to request code. */
    public static String getPushString(Context context) {
        return prefs(context, PUSH_PREFS).getString("templates", "");
    }

    public static void putPushString(Context context, String value) {
        prefs(context, PUSH_PREFS).edit().putString("templates", value).apply();
    }

    /** Request codes of an older push version, cancelled at game init. */
    public static String getOlderPushString(Context context) {
        return prefs(context, PUSH_PREFS).getString("older_templates", "");
    }

    public static void putOlderPushString(Context context, String value) {
        prefs(context, PUSH_PREFS).edit().putString("older_templates", value).apply();
    }

    /** Time (seconds) the last local push was delivered. */
    public static void putPushClickString(Context context, String value) {
        prefs(context, PUSH_PREFS).edit().putString("click_time", value).apply();
    }

    /** The object stored under key (as JSON), or null when there is none or it can't be read. */
    public static <T> T getObjectByKey(String key, Class<T> type) {
        String json = prefs(OBJECT_PREFS).getString(key, null);
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void setObjectByKey(String key, Object value) {
        prefs(OBJECT_PREFS).edit().putString(key, GSON.toJson(value)).apply();
    }

    public static void removeObjectByKey(String key) {
        prefs(OBJECT_PREFS).edit().remove(key).apply();
    }

    // ---------------------------------------------------------------- JSON

    public static String mapToJson(Map<String, ?> map) {
        return GSON.toJson(map);
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object's JSON fields as a map (null for null). */
    public static Map<String, Object> objectToMap(Object object) {
        return GSON.fromJson(GSON.toJsonTree(object), MAP_TYPE);
    }

    public static Map<String, Object> jsonObjToMap(JSONObject jsonObject) {
        return jsonObject == null ? null : GSON.fromJson(jsonObject.toString(), MAP_TYPE);
    }

    /** A flat JSON object of whole numbers, e.g. {"a":10}; empty or bad text gives an empty map. */
    public static Map<String, Integer> simpleJsonStrToMap(String json) {
        Map<String, Integer> map = null;
        try {
            map = GSON.fromJson(json, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        } catch (RuntimeException ignored) {
        }
        return map == null ? new HashMap<>() : map;
    }

    // ---------------------------------------------------------------- requests

    /** A new map of the common request parameters. */
    public static Map<String, Object> getCommonParams() {
        return getCommonParams(null);
    }

    /** A copy of params (may be null) with the common request parameters added. */
    public static Map<String, Object> getCommonParams(Map<String, Object> params) {
        return RequestServerManager.getCommonParams(params == null ? new HashMap<>() : new HashMap<>(params));
    }

    /**
     * path + "?gameId=..&timestamp=..&sign=..", the sign being the MD5 of "k1=v1&k2=v2&..&timestamp=ts"
     * over the String, Number and Boolean values of params, keys sorted (timestamp in seconds).
     */
    public static String signUrl(String path, Map<String, ?> params) {
        long timestamp = System.currentTimeMillis() / 1000;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                text.append(entry.getKey()).append('=').append(value).append('&');
            }
        }
        text.append("timestamp=").append(timestamp);
        return path + (path.contains("?") ? "&" : "?")
                + "gameId=" + Uri.encode(String.valueOf(AppSDK.getInstance().getAppSDKConfig().GameID))
                + "&timestamp=" + timestamp + "&sign=" + stringToMd5(text.toString());
    }

    /** Standard Base64 (no line breaks) of the UTF-8 bytes. */
    public static String encodeBase64(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The inner coding of login bodies: the same Base64 as encodeBase64. */
    public static String codeBase64(String text) {
        return encodeBase64(text);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String stringToMd5(String text) {
        return hex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Downloads url into dir/name over the HTTP layer. With an md5, a file that does not match is
     * deleted and reported through onError instead of onComplete.
     */
    public static void downloadFile(String url, String dir, String name, final String md5, final OnDownloadListener listener) {
        EasyHttp.download(url, new File(dir, name), TextUtils.isEmpty(md5) ? listener : new OnDownloadListener() {
            @Override
            public void onStart(File file) {
                listener.onStart(file);
            }

            @Override
            public void onByte(File file, long writeByte, long totalByte) {
                listener.onByte(file, writeByte, totalByte);
            }

            @Override
            public void onProgress(File file, int progress) {
                listener.onProgress(file, progress);
            }

            @Override
            public void onError(File file, Exception e) {
                listener.onError(file, e);
            }

            @Override
            public void onComplete(File file) {
                if (md5.equalsIgnoreCase(fileMd5(file))) {
                    listener.onComplete(file);
                } else {
                    file.delete();
                    listener.onError(file, new IOException("md5 mismatch: " + file));
                }
            }

            @Override
            public void onEnd(File file) {
                listener.onEnd(file);
            }
        });
    }

    private static String fileMd5(File file) {
        MessageDigest md5 = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, n);
            }
            return hex(md5.digest());
        } catch (IOException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- ids and device

    /** Settings.Secure.ANDROID_ID of the SDK's activity, "" when there is none. */
    public static String getAndroidID() {
        return androidId(AppSDK.getInstance().getActContext());
    }

    private static String androidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The device id of the SDK's activity (see getUniqueDeviceId). */
    public static String getDeviceID() {
        return getUniqueDeviceId(AppSDK.getInstance().getActContext());
    }

    /** ANDROID_ID, or a random id kept in the preferences when the device gives none. */
    public static String getUniqueDeviceId(Context context) {
        String id = androidId(context);
        return TextUtils.isEmpty(id) ? storedId(context, "device_id") : id;
    }

    private static String storedId(Context context, String key) {
        SharedPreferences prefs = prefs(context, PREFS);
        String id = prefs.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /** The visitor's device id: the stored one, else a new random one that is stored. */
    public static String createUDID() {
        return storedId(AppSDK.getInstance().getActContext(), "udid");
    }

    /** The stored visitor id, "" when there is none. */
    public static String getUDID() {
        return prefs(PREFS).getString("udid", "");
    }

    public static void removeUDID() {
        prefs(PREFS).edit().remove("udid").apply();
    }

    public static Map<String, Object> getUniqueIDsMap(Context context) {
        Map<String, Object> ids = new HashMap<>();
        String gaid = AppSDK.getInstance().getAppSDKConfig().GAID;
        ids.put("androidId", androidId(context));
        ids.put("deviceId", getUniqueDeviceId(context));
        ids.put("gaid", gaid == null ? "" : gaid);
        return ids;
    }

    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("os", "Android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("language", getSysLanguage());
        return info;
    }

    /** "WIFI", "MOBILE" or "OTHER" for the active network; "NULL" without one, "UNKNOWN" when not readable. */
    @SuppressWarnings("deprecation")
    public static String getNetWorkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NULL";
            }
            int type = info.getType();
            return type == ConnectivityManager.TYPE_WIFI ? "WIFI" : type == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
        } catch (RuntimeException e) {
            return "UNKNOWN";
        }
    }

    /** The mobile network operator's name, "" when unknown. */
    public static String getProvidersName() {
        try {
            TelephonyManager tm = (TelephonyManager) AppSDK.getInstance().getActContext().getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSysLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reads the Google advertising id in the background, by reflection, into the config's GAID
     * when Play services' AdvertisingIdClient is in the app.
     */
    public static void setGaId(final Context context) {
        final String client = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        if (!isSupportClass(client)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object info = Class.forName(client).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    String id = (String) info.getClass().getMethod("getId").invoke(info);
                    if (id != null) {
                        AppSDK.getInstance().getAppSDKConfig().GAID = id;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static boolean isSupportClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Shows msg as a short toast on the UI thread of the SDK's activity. */
    public static void showToast(final String msg) {
        final Activity activity = AppSDK.getInstance().getActContext();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
