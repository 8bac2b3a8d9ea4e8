/*
 * Declares the same two callbacks as the library's interface.
 */
package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client's ValueEventListener.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
