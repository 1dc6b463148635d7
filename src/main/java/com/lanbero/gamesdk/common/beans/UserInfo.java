package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in user ("combUser"), cached under "userinfo" and handed to the game as a map.
 * timestamp is the login time (seconds) that the login check compares.
 */
public class UserInfo {

    private String uniqueId;
    private String nickName;
    private String token;
    private long timestamp;

    public String getUniqueId() {
        return uniqueId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
