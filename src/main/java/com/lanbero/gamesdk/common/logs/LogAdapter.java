package com.lanbero.gamesdk.common.logs;

/**
 * Where Log's lines go.
 */
public interface LogAdapter {
    void d(String tag, String msg);
}
