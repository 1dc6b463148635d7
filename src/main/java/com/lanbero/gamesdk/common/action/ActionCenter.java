package com.lanbero.gamesdk.common.action;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanbero.gamesdk.common.AppSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes actions by name to the registered responses, and replies to the host.
 */
public class ActionCenter {
    private static final ActionCenter instance = new ActionCenter();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, List<ActionResponse>> responses = new HashMap<>();
    private final List<ActivityCallback> callbacks = new ArrayList<>();

    private ActionCenter() {
    }

    public static ActionCenter getInstance() {
        return instance;
    }

    /**
     * A response registered twice under one name is kept once; a null response is ignored.
     */
    public synchronized void addAction(String name, ActionResponse response) {
        if (name == null || response == null) {
            return;
        }
        List<ActionResponse> list = responses.get(name);
        if (list == null) {
            list = new ArrayList<>();
            responses.put(name, list);
        }
        if (!list.contains(response)) {
            list.add(response);
        }
        if (response instanceof ActivityCallback && !callbacks.contains(response)) {
            callbacks.add((ActivityCallback) response);
        }
    }

    private synchronized List<ActionResponse> responsesOf(String name) {
        List<ActionResponse> list = responses.get(name);
        return list == null ? new ArrayList<ActionResponse>() : new ArrayList<>(list);
    }

    /**
     * tag 2 (from the game) reaches onAction of the responses under the action's name; tag 1 (from
     * native code) reaches onNativeAction of those under "native-" + name, as a copy named so (the
     * plugins switch on that name).
     */
    public void dispatchActionToResponses(Action act) {
        if (act == null || act.action == null) {
            return;
        }
        if (act.tag == 2) {
            for (ActionResponse r : responsesOf(act.action)) {
                r.onAction(act);
            }
        } else if (act.tag == 1) {
            Action nativeAct = new Action("native-" + act.action, act.tag, act.extra);
            nativeAct.meta = act.meta;
            deliverNative(nativeAct.action, nativeAct);
        }
    }

    /**
     * Delivers the action to onNativeAction of the responses under its own name.
     */
    public void dispatchActionToNatvieResponses(Action act) {
        if (act != null && act.action != null) {
            deliverNative(act.action, act);
        }
    }

    private void deliverNative(String name, Action act) {
        for (ActionResponse r : responsesOf(name)) {
            r.onNativeAction(act);
        }
    }

    public void responseActionToCaller(Action act) {
        AppSDK.getInstance().onActionCallback(act);
    }

    /**
     * Every registered response that is an ActivityCallback, once, in registration order.
     */
    public synchronized List<ActivityCallback> getAllCallbacks() {
        return new ArrayList<>(callbacks);
    }

    public String actionToMessage(Action act) {
        return gson.toJson(act);
    }

    public String actionToEgretMessage(Action act) {
        return actionToMessage(act);
    }
}
