package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.content.res.Resources;

import com.lanbero.gamesdk.common.AppSDK;

/**
 * Messages for the SDK's codes (res/values/codes.xml, named "sdk_code_" + code) and strings by
 * resource id.
 */
public class StrUtils {

    /**
     * A resource id (R.string...) gives that string; any other number is an SDK code and gives its
     * message, or "code N" when the code has none or no activity is set yet.
     */
    public static String getString(int code) {
        Context context = AppSDK.getInstance().getActContext();
        if (context != null) {
            try {
                int id = code > 0x7f000000 ? code
                        : context.getResources().getIdentifier("sdk_code_" + code, "string", context.getPackageName());
                if (id != 0) {
                    return context.getString(id);
                }
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return "code " + code;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
