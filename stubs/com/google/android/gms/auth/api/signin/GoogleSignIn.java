/*
 * Stand-in for Google sign-in (GoogleSignIn). No Google account is involved: whoever answers the
 * sign-in intent (the example host or a test) puts the account in the result intent under the
 * EXTRA_ID_TOKEN, EXTRA_ID and EXTRA_DISPLAY_NAME keys. A result without EXTRA_ID_TOKEN (or no
 * result intent) reads as a cancelled sign-in: ApiException with status SIGN_IN_CANCELLED.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "standin.google.signin.SIGN_IN";
    /** In the sign-in intent: the client id given to requestIdToken. */
    public static final String EXTRA_CLIENT_ID = "standin.google.signin.CLIENT_ID";
    public static final String EXTRA_ID_TOKEN = "standin.google.signin.ID_TOKEN";
    public static final String EXTRA_ID = "standin.google.signin.ID";
    public static final String EXTRA_DISPLAY_NAME = "standin.google.signin.DISPLAY_NAME";
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID_TOKEN)) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "no account in the sign-in result"));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}
