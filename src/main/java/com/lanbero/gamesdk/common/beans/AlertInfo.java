package com.lanbero.gamesdk.common.beans;

/**
 * The anti-addiction alert shown to the player.
 */
public class AlertInfo {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
