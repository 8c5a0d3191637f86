// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): plain, no Google service is reached.
// The account comes from the result Intent the device's sign-in screen returns (extras "id", "email",
// "photo"); the last one signed in is kept in the app's preferences until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null);
        if (id == null) return null;
        String photo = prefs.getString("photo", null);
        return new GoogleSignInAccount(id, prefs.getString("email", null), photo == null ? null : Uri.parse(photo));
    }

    /** Fails with ApiException 12500 (sign-in failed) when the Intent carries no account id. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) return Tasks.forException(new ApiException(12500));
        String email = data.getStringExtra("email");
        String photo = data.getStringExtra("photo");
        // The account is kept only when getClient ran earlier, since that sets appContext; with
        // Play services, a successful sign-in is also returned later by getLastSignedInAccount.
        if (appContext != null) {
            prefs(appContext).edit().putString("id", id).putString("email", email).putString("photo", photo).apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(id, email, photo == null ? null : Uri.parse(photo)));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
