/*
 * Decides where the app goes after launch or login. On every start it checks connectivity and the
 * stored login status. For a logged-in user it fetches the record at the stored "bin" address
 * using the stored key, tracks the "p" field in the "pre" preferences, and caches the record under
 * "wtc_saver". If the record still holds old link formats, it is rewritten and sent back with PUT
 * before caching. Every successful path ends in openFragment, which opens FragmentAct and finishes
 * this screen; being offline or a failed request offers an offline mode instead.
 */
package xyz.garlario.srfnt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.NetworkChecker;

import java.util.HashMap;
import java.util.Objects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.ApiRequestBuilder;
import xyz.garlario.srfnt.util.MessageDialog;

public class MainAct extends AppCompatActivity {
    /**
     * "pre" tracks the "p" field and its status, "key" holds the request key, "s" holds settings,
     * "login" holds the login state and record address, and "wtc_saver" caches the record.
     */
    private SharedPreferences prePrefs, settingsPrefs, keyPrefs, wtcSaverPrefs, loginPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        prePrefs = getSharedPreferences("pre", MODE_PRIVATE);
        keyPrefs = getSharedPreferences("key", MODE_PRIVATE);
        settingsPrefs = getSharedPreferences("s", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        wtcSaverPrefs = getSharedPreferences("wtc_saver", MODE_PRIVATE);
    }

    /**
     * Runs every time the screen becomes visible, not only on creation, so the connectivity and
     * login checks repeat each time the user returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (new NetworkChecker(this).isConnected()) {
            if (loginPrefs.getString("status", "no").equals("yes")) {
                fetchUserData();
            } else {
                openFragment();
            }
        } else {
            showOfflineDialog();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back sends the user to the home screen instead of finishing this activity; any
            // exception from starting it is ignored.
            Intent startHome = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startHome);
        } catch (Exception ignored) {
        }
    }

    private void fetchUserData() {
        // The response body is treated as the record itself, which is why "p" is looked up at the
        // top level of the parsed map.
        new ApiRequestBuilder(this).withHeader("X-Master-Key", keyPrefs.getString("key", "")).withHeader("X-Bin-Meta", "false").send("GET", loginPrefs.getString("bin", ""), new ApiRequestBuilder.ResponseCallback() {
                    @Override
                    public void onSuccess(int status_code, String body) {
                        HashMap<String, Object> response = new Gson().fromJson(body, new TypeToken<HashMap<String, Object>>(){}.getType());
                        // Status changes: an empty "log" means "new", and a stored "log" that
                        // differs from p means "adjusted"; an unchanged p leaves the status alone.
                        // Example: log "" and p "x" gives new, and log becomes "x"; a later p "y"
                        // gives adjusted.
                        if (response.containsKey("p")) {
                            if (prePrefs.getString("log", "").equals("")) {
                                prePrefs.edit().putString("status", "new").apply();
                            } else if (!prePrefs.getString("log", "").equals(Objects.requireNonNull(response.get("p")).toString())) {
                                prePrefs.edit().putString("status", "adjusted").apply();
                            }
                            prePrefs.edit().putString("p", Objects.requireNonNull(response.get("p")).toString()).apply();
                            prePrefs.edit().putString("log", Objects.requireNonNull(response.get("p")).toString()).apply();
                            settingsPrefs.edit().putString("ad", "no").apply();
                        } else {
                            // "expired" is written only when a previous "log" existed; clearing
                            // "log" right after means the next fetch without p leaves the status
                            // untouched.
                            if (!prePrefs.getString("log", "").equals("")) {
                                prePrefs.edit().putString("status", "expired").apply();
                            }
                            prePrefs.edit().putString("log", "").apply();
                        }
                        // HTML escaping is turned off so Gson writes characters like '=' and '&'
                        // literally and the contains checks below can match them.
                        String recordJson = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
                        // Data still holding old link formats is cleaned and uploaded again
                        if ((recordJson.contains("watchlist_link_watch/") || recordJson.contains("watchlist_link_https://allzer.com/movie/") || recordJson.contains("\\\"link\\\":\\\"watch/") || recordJson.contains("https://allzer.com/movie/") || recordJson.contains("https://wat32.tv/watch/"))) {
                            uploadUserData(sanitizeLinks(response));
                        } else {
                            // The cache is written only on this path; the upload path caches the
                            // server's returned record instead.
                            wtcSaverPrefs.edit().putString("wtc_saver", recordJson).apply();
                            openFragment();
                        }
                    }

                    @Override
                    public void onError(int status_code, String error_body) {
                        // Retry calls fetchUserData again. The offline choice opens FragmentAct
                        // with "offline" set to "yes" but does not finish this activity.
                        new MessageDialog(MainAct.this).setTitle(getString(R.string.an_error_occurred)).

                                setMessage(getString(R.string.an_error_message)).

                                setPositiveButton(getString(R.string.retry), () -> fetchUserData()).

                                setNeutralButton(getString(R.string.offline_mode_select), () -> MainAct.this.startActivity(new Intent().putExtra("offline", "yes").setClass(MainAct.this.getApplicationContext(), FragmentAct.class))).

                                setCancelable(false).

                                show();
                    }
                }

        );
    }

    /**
     * Shown when there is no connection. Okay enters offline mode; retry restarts this activity so
     * onStart checks again.
     */
    private void showOfflineDialog() {
        new MessageDialog(this).

                setTitle(getString(R.string.offline_mode_title)).

                setMessage(getString(R.string.offline_mode_message)).

                setPositiveButton(getString(R.string.okay), () -> openOfflineMode()).

                setNeutralButton(getString(R.string.retry), () -> restartMain()).

                setCancelable(false).

                show();
    }

    /**
     * Does not finish this activity, unlike openFragment.
     */
    private void openOfflineMode() {
        startActivity(new Intent().putExtra("offline", "yes").setClass(getApplicationContext(), FragmentAct.class));
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    /**
     * Starting a fresh instance and finishing this one makes the connectivity and login checks run
     * again from the start.
     */
    private void restartMain() {
        startActivity(new Intent().setClass(getApplicationContext(), MainAct.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The "g" preferences are cleared every time this runs while "clear_g" is "yes", because the
     * flag is never reset here.
     */
    private void openFragment() {
        if (settingsPrefs.getString("clear_g", "").equals("yes")) {
            SharedPreferences gPref = getSharedPreferences("g", MODE_PRIVATE);
            gPref.edit().clear().apply();
        }

        startActivity(new Intent().setClass(getApplicationContext(), FragmentAct.class));
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    // Strips old link prefixes from the data and parses it again
    private HashMap<String, Object> sanitizeLinks(HashMap<String, Object> response) {
        String recordJson = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
        if (recordJson.contains("watchlist_link_https://allzer.com/movie/")) {
            recordJson = recordJson.replace("watchlist_link_https://allzer.com/movie/", "watchlist_link_");
        }

        if (recordJson.contains("watchlist_link_watch/")) {
            recordJson = recordJson.replace("watchlist_link_watch/", "watchlist_link_");
        }

        if (recordJson.contains("\\\"link\\\":\\\"watch/")) {
            recordJson = recordJson.replace("\\\"link\\\":\\\"watch/", "\\\"link\\\":\\\"");
        }

        if (recordJson.contains("https://allzer.com/movie/")) {
            recordJson = recordJson.replace("https://allzer.com/movie/", "");
        }

        if (recordJson.contains("https://wat32.tv/watch/")) {
            recordJson = recordJson.replace("https://wat32.tv/watch/", "");
        }

        // The result is a fresh map parsed from the rewritten text; it is the only thing
        // uploadUserData sends.
        return new Gson().fromJson(recordJson, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }


    /**
     * Replaces the whole record at the stored address with PUT. Retry resends the same sanitized
     * record without fetching again.
     */
    private void uploadUserData(HashMap<String, Object> record) {
        new ApiRequestBuilder(this).withHeader("X-Master-Key", keyPrefs.getString("key", "")).withHeader("Content-Type", "application/json").withBody("application/json", record).send("PUT", loginPrefs.getString("bin", ""), new ApiRequestBuilder.ResponseCallback() {
                    @Override
                    public void onSuccess(int status_code, String body) {
                        HashMap<String, Object> response = new Gson().fromJson(body, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        // Caches the "record" field of the server's reply rather than the map that
                        // was sent, so the cache reflects what the server stored.
                        wtcSaverPrefs.edit().putString("wtc_saver", new GsonBuilder().disableHtmlEscaping().create().toJson(response.get("record"))).apply();
                        openFragment();
                    }

                    @Override
                    public void onError(int status_code, String error_body) {
                        new MessageDialog(MainAct.this).setTitle(getString(R.string.an_error_occurred)).

                                setMessage(getString(R.string.an_error_message)).

                                setPositiveButton(getString(R.string.retry), () -> uploadUserData(record)).

                                setNeutralButton(getString(R.string.offline_mode_select), () -> MainAct.this.startActivity(new Intent().putExtra("offline", "yes").setClass(MainAct.this.getApplicationContext(), FragmentAct.class))).

                                setCancelable(false).

                                show();
                    }
                }
        );
    }
}
