package com.lanbero.gamesdk.common.utils.notchtools.core;

/**
 * What is known of the screen's notch: its height in pixels, 0 without one.
 */
public class NotchProperty {
    private final int notchHeight;

    public NotchProperty(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    public int geNotchHeight() {
        return notchHeight;
    }
}
