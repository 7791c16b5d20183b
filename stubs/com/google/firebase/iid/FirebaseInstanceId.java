/*
 * Stand-in for Firebase instance ids (com.google.firebase.iid): without Google's servers the app
 * has no token, so getToken answers null, as Firebase does before a token is issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Never fails here, while Firebase's throws IllegalStateException when no default FirebaseApp
     * is initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
