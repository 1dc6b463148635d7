package com.lanbero.gamesdk.common.network.listener;

import java.io.File;

/**
 * A download's callbacks, in this order: onStart, onByte (each giving onProgress) while the file
 * is written, onComplete or onError, onEnd.
 */
public interface OnDownloadListener {

    void onStart(File file);

    /** Bytes written so far out of the total give the percent; an unknown total (< 1) gives 0. */
    default void onByte(File file, long writeByte, long totalByte) {
        onProgress(file, totalByte > 0 ? (int) (writeByte * 100 / totalByte) : 0);
    }

    void onProgress(File file, int progress);

    void onError(File file, Exception e);

    void onComplete(File file);

    void onEnd(File file);
}
