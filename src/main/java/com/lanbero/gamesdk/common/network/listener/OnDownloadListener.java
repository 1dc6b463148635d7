package com.lanbero.gamesdk.common.network.listener;

import java.io.File;

/**
 * A download's callbacks, in this order: onStart, onByte (each giving onProgress) while the file
 * is written, onComplete or onError, onEnd.
 */
public interface OnDownloadListener {

    void onStart(File file);

    default void onByte(File file, long writeByte, long totalByte) {
        DownloadByteHelper.notifyByte(this, file, writeByte, totalByte);
    }

    void onProgress(File file, int progress);

    void onError(File file, Exception e);

    void onComplete(File file);

    void onEnd(File file);
}
