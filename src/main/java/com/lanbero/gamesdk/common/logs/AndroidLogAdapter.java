/*
 * Sends each Log line to logcat at debug level, passing a null message as "null".
 */
package com.lanbero.gamesdk.common.logs;

/**
 * Prints to logcat.
 */
public class AndroidLogAdapter implements LogAdapter {
    @Override
    public void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
