/*
 * Collects an email and password, checks them locally, and sends either a login or an
 * account-creation request to the same login endpoint; the two requests differ only in the "type"
 * header and in the message shown when the server rejects them. Both paths share one loading
 * dialog and the "login" preferences. On success they mark the user as logged in, store a record
 * address built from the server's "response" value, and hand over to MainAct, which reads those
 * preferences. The pressed button stays disabled while a request runs and is re-enabled on every
 * failure path, so each button sends one request at a time.
 */
package xyz.garlario.srfnt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import config.ApiConfig;

import app.genres.GenreListFragment;

import app.ui.NetworkChecker;
import app.ui.DownloadHelper;

import java.util.HashMap;
import java.util.Objects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.ApiRequestBuilder;
import xyz.garlario.srfnt.util.ClickDebouncer;
import xyz.garlario.srfnt.util.MediaUtils;
import xyz.garlario.srfnt.util.MessageDialog;

public class LoginEmailAct extends AppCompatActivity {
    /**
     * Built once in onCreate and reused by both request paths; every callback branch dismisses it,
     * because the user cannot close it while it is non-cancelable.
     */
    private AlertDialog loadingDialog;
    private EditText emailEditText, passwordEditText;
    /**
     * Shared "login" file; MainAct reads "status" and "bin" from it, so the keys written in the
     * success branches must keep these names.
     */
    private SharedPreferences loginPrefs;
    public static String keyPart = "f4m34@cdj";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_email);

        // The dialog gets a transparent window background so only the inflated loading layout is
        // visible, and it cannot be cancelled, which keeps the user from acting while a request is
        // pending.
        loadingDialog = new AlertDialog.Builder(this).create();
        View loading = getLayoutInflater().inflate(R.layout.layout_loading_cw, null);
        loadingDialog.setView(loading);
        Window window = loadingDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(false);

        emailEditText = findViewById(R.id.email_edittext);
        passwordEditText = findViewById(R.id.password_edittext);
        TextView login = findViewById(R.id.login);
        TextView create = findViewById(R.id.create);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);

        findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));
        // Login and create go through ClickDebouncer, while back uses a plain listener.
        new ClickDebouncer(this, login, v -> onLoginClick(v));
        new ClickDebouncer(this, create, v -> onCreateClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onLoginClick(View v) {
        // Runs before the connectivity check, so the fields are toggled even when the request is
        // never sent.
        refreshFields();
        if (new NetworkChecker(this).isConnected()) {
            loginWithEmail(v);
        } else showMessageDialog(getString(R.string.no_internet_connection), "");
    }

    private void onCreateClick(View v) {
        refreshFields();
        if (new NetworkChecker(this).isConnected()) {
            createEmailAccount(v);
        } else showMessageDialog(getString(R.string.no_internet_connection), "");
    }

    /**
     * Turns each field off and back on, leaving both enabled; both click handlers call it first so
     * they start from the same field state.
     */
    private void refreshFields() {
        emailEditText.setEnabled(false);
        emailEditText.setEnabled(true);
        passwordEditText.setEnabled(false);
        passwordEditText.setEnabled(true);
    }

    private void loginWithEmail(View v) {
        // The email is trimmed and written back, so the field shows exactly what is sent. The
        // cursor is moved to the end because setText resets it. The password is not trimmed, so a
        // leading or trailing space makes validation fail.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        emailEditText.setText(email);
        emailEditText.setSelection(email.length());
        // Validation happens before the button is disabled or the dialog shown, so rejected input
        // leaves the screen fully usable and sends nothing.
        if (!isValidEmail(email) || !isValidPassword(password)) {
            showMessageDialog(getString(R.string.invalid_email_pass), "");
            return;
        }

        v.setEnabled(false);
        loadingDialog.show();
        // API key assembled from parts kept in several classes
        new ApiRequestBuilder(this).withHeader("x-api-key", PlayerAct.apiKeyPart + ApiConfig.keyPart + InfoAct.token + GenreListFragment.loginKey + DownloadHelper.token + FragmentAct.sessionTag + MediaUtils.baseUrl + SearchAct.primaryCode + GPickerAct.appSalt + SearchAct.secondaryCode).withHeader("type", "login_email").withHeader("user-id", email).withHeader("param", password)
                .send("GET", "https://www.login-api.example/api/app/login/", new ApiRequestBuilder.ResponseCallback() {
                    @Override
                    public void onSuccess(int status_code, String body) {
                        // Gson parses the body into a plain map. If "success" is absent,
                        // requireNonNull throws instead of taking the else branch.
                        HashMap<String, Object> response = new Gson().fromJson(body, new TypeToken<HashMap<String, Object>>(){}.getType());
                        // toString followed by parseBoolean accepts both a JSON true and the
                        // string "true"; any other value counts as failure.
                        if (Boolean.parseBoolean(Objects.requireNonNull(response.get("success")).toString())) {
                            loadingDialog.dismiss();
                            // "pick_genres" is reset to "no". The record address is the fixed
                            // prefix plus the server's "response" value; for example, a response
                            // of "abc" gives the prefix followed by "abc". The email is stored as
                            // both "userId" and "userEmail".
                            loginPrefs.edit().putString("status", "yes").putString("pick_genres", "no").putString("type", "email").putString("bin", "https://api.jsonbin.io/v3/b/" + Objects.requireNonNull(response.get("response"))).putString("userId", email).putString("userEmail", email).apply();
                            startActivity(new Intent().setClass(getApplicationContext(), MainAct.class));
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            // Re-enabling the button is needed only on failure paths; on success
                            // the activity finishes.
                            v.setEnabled(true);
                            loadingDialog.dismiss();
                            showMessageDialog(getString(R.string.invalid_email_pass), "");
                        }
                    }

                    @Override
                    public void onError(int status_code, String error_body) {
                        v.setEnabled(true);
                        loadingDialog.dismiss();
                        showMessageDialog(getString(R.string.an_error_occurred), "");
                    }
                });
    }

    /**
     * An empty message shows a dialog with only the title and the okay button.
     */
    private void showMessageDialog(String title, String message) {
        MessageDialog dialog = new MessageDialog(this).setTitle(title).setNeutralButton(getString(R.string.okay), null);
        if (!message.isEmpty()) {
            dialog.setMessage(message);
        }
        dialog.show();
    }

    /**
     * Follows the same steps as loginWithEmail but sends type "create_email". A rejection shows
     * the "try another email" title and message, not the invalid-credentials text.
     */
    private void createEmailAccount(View v) {
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        emailEditText.setText(email);
        emailEditText.setSelection(email.length());
        if (!isValidEmail(email) || !isValidPassword(password)) {
            showMessageDialog(getString(R.string.invalid_email_pass), "");
            return;
        }

        v.setEnabled(false);
        loadingDialog.show();
        // API key assembled from parts kept in several classes
        new ApiRequestBuilder(this).withHeader("x-api-key", PlayerAct.apiKeyPart + ApiConfig.keyPart + InfoAct.token + GenreListFragment.loginKey + DownloadHelper.token + FragmentAct.sessionTag + MediaUtils.baseUrl + SearchAct.primaryCode + GPickerAct.appSalt + SearchAct.secondaryCode).withHeader("type", "create_email").withHeader("user-id", email).withHeader("param", password)
                .send("GET", "https://www.login-api.example/api/app/login/", new ApiRequestBuilder.ResponseCallback() {
                    @Override
                    public void onSuccess(int status_code, String body) {
                        HashMap<String, Object> response = new Gson().fromJson(body, new TypeToken<HashMap<String, Object>>(){}.getType());
                        if (Boolean.parseBoolean(Objects.requireNonNull(response.get("success")).toString())) {
                            loadingDialog.dismiss();
                            loginPrefs.edit().putString("status", "yes").putString("pick_genres", "no").putString("type", "email").putString("bin", "https://api.jsonbin.io/v3/b/" + Objects.requireNonNull(response.get("response"))).putString("userId", email).putString("userEmail", email).apply();
                            startActivity(new Intent().setClass(getApplicationContext(), MainAct.class));
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            v.setEnabled(true);
                            loadingDialog.dismiss();
                            // The server rejecting a creation request is shown as the email being
                            // unusable, not as invalid input.
                            showMessageDialog(getString(R.string.try_other_email_title), getString(R.string.try_other_email_message));
                        }
                    }

                    @Override
                    public void onError(int status_code, String error_body) {
                        v.setEnabled(true);
                        loadingDialog.dismiss();
                        showMessageDialog(getString(R.string.an_error_occurred), "");
                    }
                });
    }

    private boolean isValidEmail(String email) {
        String PATTERN = "^[-0-9a-zA-Z.+_]+@[-0-9a-zA-Z.+_]+\\.[a-zA-Z]{2,}";
        return email.matches(PATTERN);
    }

    private boolean isValidPassword(String input) {
        // Length must be 8 to 100 characters inclusive; "abc1234" (7) fails, "abc12345" (8)
        // passes.
        if (input.length() < 8 || input.length() > 100) {
            return false;
        }
        for (char c : input.toCharArray()) {
            // Only letters and digits are allowed, so "abc 1234" and "abc-1234" fail.
            // Character.isLetterOrDigit also accepts non-ASCII letters such as 'é'.
            if (!Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }
}
