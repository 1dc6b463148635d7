// Stand-in for Google sign-in's GoogleSignInAccount (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String id;
    private final String displayName;

    GoogleSignInAccount(String idToken, String id, String displayName) {
        this.idToken = idToken;
        this.id = id;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
