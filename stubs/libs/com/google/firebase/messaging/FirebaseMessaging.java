// Stand-in for Firebase Messaging (the push service): only the sign-out call that logout makes.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
