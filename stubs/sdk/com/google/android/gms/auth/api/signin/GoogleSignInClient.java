// Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin.GoogleSignInClient): plain.
// The sign-in Intent is answered by the device's sign-in screen (action com.google.android.gms.auth.GOOGLE_SIGN_IN).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Forgets the last signed-in account; always succeeds. */
    public Task<Void> signOut() {
        if (GoogleSignIn.appContext != null) {
            GoogleSignIn.prefs(GoogleSignIn.appContext).edit().clear().apply();
        }
        return Tasks.forResult(null);
    }
}
