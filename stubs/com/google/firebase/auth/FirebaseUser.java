// Stand-in for Firebase Auth, a sign-in service not rebuilt here: one signed-in user whose uid it makes itself.
package com.google.firebase.auth;

import java.security.SecureRandom;

public class FirebaseUser {
    private static final String LETTERS_AND_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final String uid;

    /**
     * This stub makes a new random uid on each run, unlike Firebase, where the uid stays with the
     * account.
     */
    FirebaseUser() {
        SecureRandom random = new SecureRandom();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(LETTERS_AND_DIGITS.charAt(random.nextInt(LETTERS_AND_DIGITS.length())));
        }
        this.uid = uid.toString();
    }

    public String getUid() {
        return uid;
    }
}
