/*
 * Receives the NotchProperty that NotchTools reports after the window is attached.
 */
package com.lanbero.gamesdk.common.utils.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty property);
}
