/*
 * Offers only a message constructor.
 */
package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client's DatabaseException.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
