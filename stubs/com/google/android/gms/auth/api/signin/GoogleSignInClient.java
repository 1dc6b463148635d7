// Stand-in for Google sign-in's GoogleSignInClient (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** An intent with action GoogleSignIn.ACTION_SIGN_IN and the requested client id. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId);
    }

    /** No account is kept here, so signing out only completes. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
