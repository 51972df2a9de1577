// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth is not served): makes a credential from a Google ID token.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** Only the ID token is kept: it names the account; the access token carries no e-mail. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
