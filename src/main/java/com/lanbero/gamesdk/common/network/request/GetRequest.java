package com.lanbero.gamesdk.common.network.request;

import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;

/**
 * A GET: the api object's fields go in the query.
 */
public class GetRequest extends BaseRequest {

    public GetRequest(ActivityLifecycle lifecycle) {
        super(lifecycle, false);
    }
}
