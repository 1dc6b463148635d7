/*
 * Holds login UI switches and one public flag, all mutable.
 */
package com.lanbero.gamesdk.common.config;

public class LoginConfig {
    /** True when the AppsFlyer conversion data is still to be logged ("af_test"). */
    public boolean shouldUpLoadInfo;
    private boolean dialogHiddenClose;
    /**
     * Starts true, so the other login options show unless turned off. dialogHiddenClose starts
     * false.
     */
    private boolean showOtherLoginView = true;

    public boolean isDialogHiddenClose() {
        return dialogHiddenClose;
    }

    public void setDialogHiddenClose(boolean dialogHiddenClose) {
        this.dialogHiddenClose = dialogHiddenClose;
    }

    public boolean isShowOtherLoginView() {
        return showOtherLoginView;
    }

    public void setShowOtherLoginView(boolean showOtherLoginView) {
        this.showOtherLoginView = showOtherLoginView;
    }
}
