/*
 * Has no code or message to report, only a fixed exception text.
 */
package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The stand-in reads a local
 * file and cancels no listener, so it raises none.
 */
public class DatabaseError {

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error");
    }
}
