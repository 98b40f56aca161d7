/*
 * Stand-in for Firebase Instance ID (the sign-in/messaging service is not rebuilt here): there is
 * no instance id to delete.
 */
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public void deleteInstanceId() throws IOException {
    }
}
