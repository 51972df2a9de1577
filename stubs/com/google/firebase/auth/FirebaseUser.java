// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served): the signed-in account, known by its e-mail.
package com.google.firebase.auth;

public final class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
