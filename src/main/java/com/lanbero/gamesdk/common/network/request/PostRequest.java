package com.lanbero.gamesdk.common.network.request;

import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;

/**
 * A POST: json(...), body(...), or else the api object's fields as the body.
 */
public class PostRequest extends BaseRequest {

    public PostRequest(ActivityLifecycle lifecycle) {
        super(lifecycle, true);
    }
}
