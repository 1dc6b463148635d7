/*
 * Keeps one instance per plugin class in a static registry, and gives plugins helpers that wrap a
 * result into an Action with an ActionMeta. Subclasses implement the three abstract hooks. Replies
 * go either up to the host or back through ActionCenter to native listeners.
 */
package com.lanbero.gamesdk.common.action;

import com.lanbero.gamesdk.common.utils.StrUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every plugin: one instance per class, registered by name in ActionCenter.
 * replyAction* answer the host (AppSDK.onActionCallback); replyActionToNative* go to the
 * onNativeAction of the responses registered under the action's own name.
 */
public abstract class ActionResponse {
    /**
     * Keyed by runtime class and filled by the constructor itself, so a direct new and getInstance
     * share one slot.
     */
    private static final Map<Class<?>, ActionResponse> instances = new HashMap<>();

    public static class SingletonException extends Exception {
        public SingletonException(String message) {
            super(message);
        }
    }

    /**
     * Throws SingletonException when an instance of the same class already exists.
     */
    public ActionResponse() throws SingletonException {
        // Locks the same map as getInstance. The lock is reentrant, so the constructor run from
        // getInstance can take it again.
        synchronized (instances) {
            if (instances.containsKey(getClass())) {
                throw new SingletonException(getClass().getName() + " already has an instance");
            }
            instances.put(getClass(), this);
        }
    }

    /**
     * Returns the one instance of cls, creating it on the first call.
     */
    public static <T extends ActionResponse> T getInstance(Class<T> cls) {
        synchronized (instances) {
            ActionResponse r = instances.get(cls);
            if (r == null) {
                try {
                    Constructor<T> ctor = cls.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    r = ctor.newInstance();
                } catch (ReflectiveOperationException e) {
                    // A subclass constructor that fails after the base constructor ran leaves its
                    // entry behind. Removing it lets a later call try again.
                    instances.remove(cls);
                    throw new IllegalStateException("cannot create " + cls.getName(), e);
                }
            }
            // The cast cannot fail, since entries are keyed by their own class. Creating the
            // instance does not call registerAction; the caller does that.
            return cls.cast(r);
        }
    }

    public abstract void registerAction();

    public abstract void onAction(Action act);

    public abstract void onNativeAction(Action act);

    private static Action build(String action, int tag, Map<String, Object> extra, int code, String msg) {
        Action act = new Action(action, tag, extra);
        act.meta = new Action.ActionMeta(code, msg);
        return act;
    }

    public void replyAction(Action act) {
        ActionCenter.getInstance().responseActionToCaller(act);
    }

    public void replyAction(String action, int tag, Map<String, Object> extra) {
        replyAction(new Action(action, tag, extra));
    }

    public void replyActionSuccess(String action, int tag) {
        replyActionSuccess(action, tag, null);
    }

    public void replyActionSuccess(String action, int tag, Map<String, Object> extra) {
        // Success always carries code 0 and the message StrUtils gives for 0.
        replyAction(build(action, tag, extra, 0, StrUtils.getString(0)));
    }

    /**
     * Carries no extra; the meta holds the given code and message.
     */
    public void replyActionError(String action, int tag, int code, String msg) {
        replyAction(build(action, tag, null, code, msg));
    }

    /**
     * Delivered under the action's name as given, with no "native-" prefix. The name must match a
     * registration, or no one receives it.
     */
    public void replyActionToNative(Action act) {
        ActionCenter.getInstance().dispatchActionToNatvieResponses(act);
    }

    public void replyActionToNative(String action, int tag, Map<String, Object> extra) {
        replyActionToNative(new Action(action, tag, extra));
    }

    public void replyActionNativeSuccess(String action, int tag) {
        replyActionNativeSuccess(action, tag, null);
    }

    public void replyActionNativeSuccess(String action, int tag, Map<String, Object> extra) {
        replyActionToNative(build(action, tag, extra, 0, StrUtils.getString(0)));
    }

    public void replyActionErrorToNative(String action, int tag, int code, String msg) {
        replyActionErrorToNative(action, tag, code, msg, null);
    }

    public void replyActionErrorToNative(String action, int tag, int code, String msg, Map<String, Object> extra) {
        replyActionToNative(build(action, tag, extra, code, msg));
    }
}
