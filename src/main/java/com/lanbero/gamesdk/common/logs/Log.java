/*
 * Fans each debug line out to every added adapter.
 */
package com.lanbero.gamesdk.common.logs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's debug log: silent until an adapter is added (AppSDK.configLogcat).
 */
public final class Log {
    /**
     * Copy-on-write, so d can iterate while another thread adds an adapter.
     */
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Log() {
    }

    /**
     * Adding one adapter twice prints each line twice.
     */
    public static void addLogAdapter(LogAdapter adapter) {
        if (adapter != null) {
            adapters.add(adapter);
        }
    }

    public static void d(String tag, String msg) {
        for (LogAdapter adapter : adapters) {
            adapter.d(tag, msg);
        }
    }
}
