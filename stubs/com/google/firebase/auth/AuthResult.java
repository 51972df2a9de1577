// Stand-in for Firebase Auth's AuthResult (firebase-auth is not served): the outcome of a successful sign-in.
package com.google.firebase.auth;

public final class AuthResult {

    AuthResult() {
    }
}
