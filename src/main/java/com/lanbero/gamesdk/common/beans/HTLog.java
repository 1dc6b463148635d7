package com.lanbero.gamesdk.common.beans;

import java.util.Map;

/**
 * One log of the log upload. timestamp is in milliseconds.
 */
public class HTLog {

    public String logId;
    public long timestamp;
    public String eventType;
    public String eventName;
    public int logType;
    public Map<String, Object> property;
    public Map<String, Object> extra;
}
