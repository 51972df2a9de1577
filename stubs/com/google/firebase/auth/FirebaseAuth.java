// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served): signs in the account named by a Google ID token and keeps it in memory until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * The ID token is a JWT (header.payload.signature); its payload, Base64url JSON, carries the
     * account's "email". A token without one fails the task and leaves the current user as it is.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email;
        try {
            email = emailOf(credential.getIdToken());
        } catch (FirebaseException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            currentUser = new FirebaseUser(email);
        }
        return Tasks.forResult(new AuthResult());
    }

    private static String emailOf(String idToken) throws FirebaseException {
        String[] parts = idToken.split("\\.");
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            String email = new JSONObject(payload).optString("email", "");
            if (email.isEmpty()) {
                throw new FirebaseException("The ID token carries no e-mail");
            }
            return email;
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException | JSONException e) {
            throw new FirebaseException("The ID token's payload can't be read", e);
        }
    }
}
