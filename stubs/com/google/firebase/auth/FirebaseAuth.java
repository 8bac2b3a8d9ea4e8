/*
 * The signed-in user comes from a system property, with no real sign-in.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (not served here), which is not rebuilt: the signed-in user's
 * uid is the system property firebase.auth.uid, and there is none when it is unset.
 */
public class FirebaseAuth {

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("firebase.auth.uid");
        return uid == null ? null : new FirebaseUser(uid);
    }
}
