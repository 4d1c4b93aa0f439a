/*
 * Stand-in for Firebase's instance id: getToken() gives this install's token, made once at random
 * and kept while the app runs. No Firebase server is asked.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes)
                hex.append(String.format("%02x", b));
            token = hex.toString();
        }
        return token;
    }
}
