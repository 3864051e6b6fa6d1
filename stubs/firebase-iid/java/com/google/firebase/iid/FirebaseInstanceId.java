// Stand-in (stub) for Firebase's instance-id client: Google's instance-id token service can't be
// reached offline, so this plain class hands out a random token of its own. Only the members the
// app calls: getInstance(), deleteInstanceId(), getToken(senderId, scope).
package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Forgets the current token; the next getToken gives a fresh one. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }

    /** The token of this installation, made at random when there is none. */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (token == null) {
            StringBuilder b = new StringBuilder(senderId == null ? "" : senderId).append(':');
            for (int i = 0; i < 32; i++) b.append(Character.forDigit(random.nextInt(16), 16));
            token = b.toString();
        }
        return token;
    }
}
