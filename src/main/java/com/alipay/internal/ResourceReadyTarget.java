/*
 * Sized target that, once its load request reports complete, posts itself to the main thread and
 * there passes itself to requestManager.r. Instances are built only through the static of factory
 * and share one main-looper Handler.
 */
package com.alipay.internal;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ResourceReadyTarget<Z> extends SizedTarget<Z> {
    private static final int MESSAGE_RELEASE = 1;
    /**
     * Shared by all instances and bound to the main looper, so releases run on the main thread
     * whichever thread posted them. Messages with any other what value return false and are left
     * unhandled.
     */
    private static final Handler MAIN_HANDLER =
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MESSAGE_RELEASE) {
                        ResourceReadyTarget target = (ResourceReadyTarget) msg.obj;
                        target.releaseTarget();
                        return true;
                    }
                    return false;
                }
            });
    private final com.bumptech.glide.m requestManager;

    public static <Z> ResourceReadyTarget<Z> of(com.bumptech.glide.m requestManager, int width, int height) {
        return new ResourceReadyTarget<>(requestManager, width, height);
    }

    private ResourceReadyTarget(com.bumptech.glide.m requestManager, int width, int height) {
        super(width, height);
        this.requestManager = requestManager;
    }

    void releaseTarget() {
        requestManager.r(this);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Do nothing.
    }

    /**
     * Does nothing when there is no request or the request is not complete. Otherwise it queues
     * MESSAGE_RELEASE with this target as its payload.
     */
    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable ResourceTransition<? super Z> glideAnimation) {
        LoadRequest request = getRequest();
        if (request == null || !request.isComplete()) {
            return;
        }

        // Release on the main thread once the request has completed.
        MAIN_HANDLER.obtainMessage(MESSAGE_RELEASE, this).sendToTarget();
    }
}
