package com.lanbero.gamesdk.common.beans;

/**
 * A user's real-name state, answered by the name check and the real-name authentication.
 * birthday is "yyyy-MM-dd" or null.
 */
public class CheckRealNameData {

    private boolean realName;
    private String birthday;

    public String getBirthday() {
        return birthday;
    }
}
