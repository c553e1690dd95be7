// Stand-in for Firebase's instance id (the push service): only the sign-out call that logout makes.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() throws IOException {
    }
}
