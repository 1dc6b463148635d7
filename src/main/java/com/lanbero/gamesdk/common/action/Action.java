package com.lanbero.gamesdk.common.action;

import java.util.Map;

/**
 * One message between the game and the SDK, e.g. {"action":"user-tokenlogin","extra":{...}}.
 * tag 1: sent from native code, tag 2: sent from the game.
 */
public class Action {
    public String action;
    public int tag;
    public Map<String, Object> extra;
    public ActionMeta meta;

    public Action() {
    }

    public Action(String action, int tag) {
        this(action, tag, null);
    }

    public Action(String action, int tag, Map<String, Object> extra) {
        this.action = action;
        this.tag = tag;
        this.extra = extra;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public static class ActionMeta {
        public int errCode;
        public String errMsg;

        public ActionMeta() {
        }

        public ActionMeta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
