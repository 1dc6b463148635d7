/*
 * Declares one listener method that is handed an Action.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

public interface ActionCallback {
    void onActionCallback(Action act);
}
