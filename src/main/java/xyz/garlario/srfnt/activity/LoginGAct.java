/*
 * Offers two ways in: Google sign-in, or opening the email screen. The Google path goes button,
 * then the sign-in intent, then onActivityResult, then loginWithGoogle, then the login endpoint;
 * on success it writes the same "login" preferences as the email screen and opens MainAct.
 * onGoogleClick disables the button and shows the loading dialog, and every later failure or
 * cancel branch undoes both. On creation it may also show the announcement for non-users, which is
 * stored in the "nn" preferences and tracked in "ann".
 */
package xyz.garlario.srfnt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.snackbar.Snackbar;

import config.ApiConfig;

import app.genres.GenreListFragment;

import app.ui.AnnouncementDialog;
import app.ui.NetworkChecker;
import app.ui.DownloadHelper;

import java.util.HashMap;
import java.util.Objects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.ApiRequestBuilder;
import xyz.garlario.srfnt.util.MediaUtils;

public class LoginGAct extends AppCompatActivity {
    private LinearLayout googleButton;
    private SharedPreferences loginPrefs;
    /**
     * Requests the email scope because loginWithGoogle sends the account email as a header.
     */
    GoogleSignInClient signInClient;
    private AlertDialog loadingDialog;
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results with any
     * other code.
     */
    private final int signInRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_g);

        TextView back = findViewById(R.id.back);
        // "nn" supplies the announcement text ("ann_nonuser") and its stay flag; "ann" remembers
        // the last text that was shown.
        SharedPreferences nnPref = getSharedPreferences("nn", MODE_PRIVATE);
        SharedPreferences annPref = getSharedPreferences("ann", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);

        googleButton = findViewById(R.id.with_google);
        loadingDialog = new AlertDialog.Builder(this).create();
        View loading = getLayoutInflater().inflate(R.layout.layout_loading_cw, null);
        loadingDialog.setView(loading);
        Window window = loadingDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(false);

        back.setOnClickListener(v -> onBackClick(v));
        googleButton.setOnClickListener(v -> onGoogleClick(v));
        findViewById(R.id.with_email).setOnClickListener(v -> onEmailClick(v));
        signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        // Shows the announcement for non-users when it is new or marked to stay
        if (!annPref.getString("ann", "").equals(nnPref.getString("ann_nonuser", "")) && !nnPref.getString("ann_nonuser", "").equals("")) {
            // First branch: the text is non-empty and differs from the last one shown. Example:
            // ann = "A" and ann_nonuser = "B" stores "B" and shows it; on the next launch both are
            // "B", so it shows again only if "ann_nonuser_stay" is "yes".
            annPref.edit().putString("ann", nnPref.getString("ann_nonuser", "")).apply();
            new AnnouncementDialog(nnPref.getString("ann_nonuser", ""), this);
        } else if (nnPref.getString("ann_nonuser_stay", "").equals("yes") && !nnPref.getString("ann_nonuser", "").equals("")) {
            annPref.edit().putString("ann", nnPref.getString("ann_nonuser", "")).apply();
            new AnnouncementDialog(nnPref.getString("ann_nonuser", ""), this);
        }
    }

    /**
     * The system back key closes the screen with no animation, while the on-screen back button in
     * onBackClick fades.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void onBackClick(View v) {
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    private void onGoogleClick(View v) {
        if (new NetworkChecker(this).isConnected()) {
            // The button is disabled and the dialog shown before the sign-in screen opens;
            // onActivityResult or the request callbacks must restore both.
            v.setEnabled(false);
            loadingDialog.show();
            startActivityForResult(signInClient.getSignInIntent(), signInRequestCode);
        } else showSnackbar(getString(R.string.no_internet_connection));
    }

    private void onEmailClick(View v) {
        if (new NetworkChecker(this).isConnected()) {
            // The email screen opens on top without finishing this one, so back from it returns
            // here.
            startActivity(new Intent().setClass(this, LoginEmailAct.class));
        } else showSnackbar(getString(R.string.no_internet_connection));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            // A cancelled sign-in restores the button silently; only real failures show a
            // snackbar.
            if (resultCode != RESULT_CANCELED) {
                if (data != null) {
                    try {
                        // getResult throws ApiException when sign-in failed; the catch treats that
                        // like any other error.
                        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                        if (account != null) {
                            String id = Objects.requireNonNull(account.getId());
                            String email = Objects.requireNonNull(account.getEmail());
                            loginWithGoogle(id, email);
                        } else {
                            googleButton.setEnabled(true);
                            loadingDialog.dismiss();
                            showSnackbar(getString(R.string.an_error_occurred));
                        }
                    } catch (ApiException ignored) {
                        googleButton.setEnabled(true);
                        loadingDialog.dismiss();
                        showSnackbar(getString(R.string.an_error_occurred));
                    }
                } else {
                    googleButton.setEnabled(true);
                    loadingDialog.dismiss();
                    showSnackbar(getString(R.string.an_error_occurred));
                }
            } else {
                googleButton.setEnabled(true);
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends type "google", with the account id as "user-id" and the email as "param", to the same
     * endpoint the email screen uses.
     */
    private void loginWithGoogle(String id, String email) {
        // API key assembled from parts kept in several classes
        new ApiRequestBuilder(this).withHeader("x-api-key", PlayerAct.apiKeyPart + ApiConfig.keyPart + InfoAct.token + GenreListFragment.loginKey + DownloadHelper.token + FragmentAct.sessionTag + MediaUtils.baseUrl + SearchAct.primaryCode + GPickerAct.appSalt + SearchAct.secondaryCode).withHeader("type", "google").withHeader("user-id", id).withHeader("param", email)
                .send("GET", "https://www.login-api.example/api/app/login/", new ApiRequestBuilder.ResponseCallback() {
                    @Override
                    public void onSuccess(int status_code, String body) {
                        HashMap<String, Object> response = new Gson().fromJson(body, new TypeToken<HashMap<String, Object>>(){}.getType());
                        if (Boolean.parseBoolean(Objects.requireNonNull(response.get("success")).toString())) {
                            loadingDialog.dismiss();
                            // Unlike the email screens, this branch does not write "pick_genres".
                            // It stores the Google id as "userId" and the email separately as
                            // "userEmail".
                            loginPrefs.edit().putString("status", "yes").putString("type", "google").putString("bin", "https://api.jsonbin.io/v3/b/" + response.get("response").toString()).putString("userId", id).putString("userEmail", email).apply();
                            startActivity(new Intent().setClass(getApplicationContext(), MainAct.class));
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            // The server refusing the login shows the same generic error as a
                            // failed request.
                            googleButton.setEnabled(true);
                            loadingDialog.dismiss();
                            showSnackbar(getString(R.string.an_error_occurred));
                        }
                    }

                    @Override
                    public void onError(int status_code, String error_body) {
                        googleButton.setEnabled(true);
                        loadingDialog.dismiss();
                        showSnackbar(getString(R.string.an_error_occurred));
                    }
                });
    }

    /**
     * Anchored to the view with id main in act_login_g.
     */
    private void showSnackbar(String msg) {
        Snackbar.make(findViewById(R.id.main), msg, Snackbar.LENGTH_SHORT).show();
    }
}
