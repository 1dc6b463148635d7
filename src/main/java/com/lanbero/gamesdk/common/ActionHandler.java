package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * The host's handler: every reply the SDK sends to the game arrives here.
 */
public interface ActionHandler {
    void onAction(Action act);
}
