package com.lanbero.gamesdk.common.utils.loading;

/**
 * A view that shows progress out of a maximum.
 */
public interface Determinate {

    void setMax(int max);

    void setProgress(int progress);
}
