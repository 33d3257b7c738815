// Stand-in for Firebase Auth, a sign-in service not rebuilt here: one signed-in user whose uid it makes itself.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final FirebaseUser currentUser = new FirebaseUser();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * This stub never returns null, unlike Firebase Auth, which returns null when no one is signed
     * in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
