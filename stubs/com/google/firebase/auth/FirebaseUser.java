/*
 * Email verification comes from a property, and reload completes at once without refreshing
 * anything from the server.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication's signed-in user: the email counts as verified when the system
 * property firebase.auth.email_verified is "true".
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return Boolean.getBoolean("firebase.auth.email_verified");
    }

    public Task<Void> reload() {
        return Tasks.forResult(null);
    }
}
