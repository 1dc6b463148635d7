package com.lanbero.gamesdk.common.utils.loading;

/**
 * A view that animates without a known amount of progress.
 */
public interface Indeterminate {

    /**
     * 1 is the normal speed, 2 twice as fast.
     */
    void setAnimationSpeed(float scale);
}
