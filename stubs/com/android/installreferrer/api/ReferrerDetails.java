// Stand-in for the Play install referrer's ReferrerDetails (see InstallReferrerClient).
package com.android.installreferrer.api;

public class ReferrerDetails {
    /** The referrer every install has here: an organic install from the store. */
    public static final String STAND_IN_REFERRER = "utm_source=google-play&utm_medium=organic";

    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
