package com.lanbero.gamesdk.common.network.listener;

import java.io.File;

/**
 * The default body of OnDownloadListener.onByte.
 */
public final class DownloadByteHelper {

    private DownloadByteHelper() {
    }

    /** Bytes written so far out of the total give the percent; an unknown total (< 1) gives 0. */
    public static void notifyByte(OnDownloadListener listener, File file, long writeByte, long totalByte) {
        listener.onProgress(file, totalByte > 0 ? (int) (writeByte * 100 / totalByte) : 0);
    }
}
