/* Stand-in for Firebase (com.google.firebase): the Firebase services are not available here. */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** There is no token to delete here. */
    public void deleteToken() {
    }
}
