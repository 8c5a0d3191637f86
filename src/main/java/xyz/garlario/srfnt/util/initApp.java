/*
 * Startup screen that blocks the app when a VPN is active and a stored switch asks for that;
 * otherwise it fetches the app configuration from the API. A successful response is parsed as
 * JSON, saved through SettingsStore, and then decides the next screen. On a version mismatch that
 * is the new-version screen or the main screen, the maintenance screen when "maintenance" is
 * "yes", and otherwise the main screen. A response that cannot be handled opens a dialog leading
 * to the system settings page, and a request error opens a dialog offering offline mode or a
 * retry.
 */
package xyz.garlario.srfnt.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import config.ApiConfig;

import app.ui.DownloadHelper;
import app.ui.SettingsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Objects;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.DownAct;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.LoginEmailAct;
import xyz.garlario.srfnt.activity.MainAct;
import xyz.garlario.srfnt.activity.NewVerAct;
import xyz.garlario.srfnt.activity.PlayerAct;
import xyz.garlario.srfnt.activity.SearchAct;

public class initApp extends AppCompatActivity {

    /**
     * Settings are saved before any key is checked, so they are stored even when a later lookup
     * fails. A body that is not a JSON object, or a missing "version" or "maintenance" key, throws
     * up to the catch in onSuccess.
     */
    private void handleAppConfig(String body) {
        HashMap<String, Object> config =
                new Gson().fromJson(body, new TypeToken<HashMap<String, Object>>() {}.getType());

        new SettingsStore(getApplicationContext(), config).saveAllSettings();

        Intent intent;
        // The version is compared as a string. Gson reads a bare JSON number as a Double, so a
        // numeric version 2 becomes "2.0" and must equal the app_v string exactly.
        if (!Objects.requireNonNull(config.get("version")).toString().equals(getString(R.string.app_v))) {
            // On a mismatch, "m" equal to exactly "no" opens the new-version screen; any other
            // value goes to the main screen, and maintenance is not checked on this path.
            if (getSharedPreferences("m", MODE_PRIVATE).getString("m", "").equals("no")) {
                intent = new Intent()
                        .setClass(getApplicationContext(), NewVerAct.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            } else {
                intent = new Intent()
                        .setClass(getApplicationContext(), MainAct.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } else if (!Objects.requireNonNull(config.get("maintenance")).toString().equals("yes")) {
            intent = new Intent()
                    .setClass(getApplicationContext(), MainAct.class);

            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            // A missing main_title or main_message throws before any screen starts.
            intent = new Intent()
                    .putExtra("title", Objects.requireNonNull(config.get("main_title")).toString())
                    .putExtra("message", Objects.requireNonNull(config.get("main_message")).toString())
                    .setClass(getApplicationContext(), DownAct.class);

            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
        // Runs after every branch, so this screen leaves the back stack once the next one starts.
        finish();
    }

    /**
     * Back opens the home screen instead of closing this one; a failure to start the home intent
     * is ignored.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception ignored) { }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_main);
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean vpnActive = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, and a single one with VPN transport is enough to set the flag.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                vpnActive = true;
            }
        }
        // A VPN alone does not block the app: preference "v_switch" in file "s" must also be
        // exactly "active".
        if (vpnActive && getSharedPreferences("s", MODE_PRIVATE).getString("v_switch", "").equals("active")) {
            // REORDER_TO_FRONT brings an existing instance of the down screen forward instead of
            // stacking a new one.
            startActivity(
                    new Intent(this, DownAct.class)
                            .putExtra("title", getString(R.string.title_vpn_not_allowed))
                            .putExtra("message", getString(R.string.message_vpn_not_allowed))
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            );
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        } else {
            // The API key is assembled from parts kept in several classes
            new ApiRequestBuilder(this)
                    .withHeader("x-api-key", InfoAct.token + SearchAct.secondaryCode + PlayerAct.apiKeyPart + GPickerAct.appSalt + ApiConfig.keyPart + LoginEmailAct.keyPart + MediaUtils.baseUrl + FragmentAct.sessionTag + SearchAct.primaryCode + DownloadHelper.token)
                    .withHeader("type", getString(R.string.app_type))
                    .send("GET", "https://backend.example/api/app/creds/", new ApiRequestBuilder.ResponseCallback() {
                        // Called on the UI thread for 2xx responses only, with the body already
                        // trimmed.
                        @Override
                        public void onSuccess(int code, String body) {
                            try {
                                handleAppConfig(body);
                            } catch (Exception e) {
                                // The dialog cannot be cancelled, so its only way out is the
                                // clear-data button, which opens this app's system details page
                                // while this screen stays behind it.
                                new MessageDialog(initApp.this)
                                        .setTitle(initApp.this.getString(R.string.clear_data_title))
                                        .setMessage(initApp.this.getString(R.string.clear_data_message))
                                        .setNeutralButton(initApp.this.getString(R.string.clear_data), this::openAppSettings)
                                        .setCancelable(false).show();
                            }
                        }

                        private void openAppSettings() {
                            startActivity(
                                    new Intent()
                                            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.fromParts("package", getPackageName(), null))
                            );
                        }

                        @Override
                        public void onError(int code, String message) {
                            // Any non-2xx code and any network failure end up here alike; neither
                            // the code nor the message is shown.
                            new MessageDialog(initApp.this)
                                    .setTitle(initApp.this.getString(R.string.offline_mode_title))
                                    .setMessage(initApp.this.getString(R.string.offline_mode_message))
                                    .setPositiveButton(initApp.this.getString(R.string.okay), this::openOfflineMode)
                                    .setNeutralButton(initApp.this.getString(R.string.retry), this::retryApp)
                                    .setCancelable(false).show();
                        }

                        // Restarts by launching a fresh initApp and finishing this one, so the VPN
                        // check and the request run again in its onStart.
                        private void retryApp() {
                            startActivity(
                                    new Intent()
                                            .setClass(getApplicationContext(), initApp.class)
                            );
                            overridePendingTransition(0, 0);
                            finish();
                        }

                        // Offline mode passes "offline" = "yes" to FragmentAct; no configuration
                        // is fetched or saved on this path.
                        private void openOfflineMode() {
                            startActivity(
                                    new Intent()
                                            .putExtra("offline", "yes")
                                            .setClass(getApplicationContext(), FragmentAct.class)
                            );
                            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                            finish();
                        }
                    });
        }
    }
}
