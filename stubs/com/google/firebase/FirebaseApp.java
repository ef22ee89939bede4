/* Stand-in for Firebase (com.google.firebase): the Firebase services are not available here. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private FirebaseApp() {
    }

    /**
     * Returns a new object on each call and reads no options from the context, unlike Firebase.
     */
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
