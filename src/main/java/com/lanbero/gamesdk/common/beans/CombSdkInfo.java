/*
 * Holds the per-user SDK state as a mutable bean, with a getter and setter for each field.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The user's SDK state ("combSdkInfo"), cached under "sdk_info". birthday is "yyyy-MM-dd" or null.
 */
public class CombSdkInfo {

    private String uniqueId;
    /**
     * The field name keeps the "is" prefix, so JSON under "isNewUser" fills it.
     */
    private boolean isNewUser;
    private String loginTp;
    private String originalChannel;
    /**
     * Defaults to false when the data lacks it.
     */
    private boolean realName;
    /**
     * Stored as the raw string; no date parsing happens here.
     */
    private String birthday;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    /**
     * Returns the same field as isNewUser under a second name, pairing with setIsNewUser.
     */
    public boolean getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getLoginTp() {
        return loginTp;
    }

    public void setLoginTp(String loginTp) {
        this.loginTp = loginTp;
    }

    public String getOriginalChannel() {
        return originalChannel;
    }

    public void setOriginalChannel(String originalChannel) {
        this.originalChannel = originalChannel;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
