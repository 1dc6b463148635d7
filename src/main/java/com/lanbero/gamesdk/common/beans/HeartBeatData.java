package com.lanbero.gamesdk.common.beans;

/**
 * The anti-addiction ping answer: the next ping after delay seconds, or an alert to show.
 */
public class HeartBeatData {

    private int delay;
    private AlertInfo alertInfo;

    public int getDelay() {
        return delay;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }
}
