/*
 * Shows a new-version screen whose update button opens a download link and, when no app can handle
 * that link, shows a dialog with the URL and a copy button. On creation it reads URLs from the
 * "website" preferences, chooses the button's action from the app_type string resource, and sets
 * the title from the "update" value in the "s" preferences. The clicks, the dialog and the copy
 * action all read the downloadUrl field set there.
 */
package xyz.garlario.srfnt.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.MessageDialog;

public class NewVerAct extends AppCompatActivity {
    public static String defaultTag = "aijiwoj%@F";

    /**
     * Filled in onCreate before any listener can fire, and stays empty if the preference is
     * missing.
     */
    private String downloadUrl = "";

    private void openWebsiteApk(SharedPreferences sp, View v) {
        try {
            // The "website" value is read at click time, so the link reflects the preference as
            // stored then, with "/apk" appended.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sp.getString("website", "") + "/apk")));
        } catch (ActivityNotFoundException e) {
            showUpdateDialog();
        }
    }

    private void openPlayStore(SharedPreferences sp, View v) {
        try {
            // A non-empty gplay_link takes priority; otherwise the stored download URL is opened.
            if (!sp.getString("gplay_link", "").equals(""))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sp.getString("gplay_link", ""))));
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        } catch (ActivityNotFoundException e) {
            showUpdateDialog();
        }
    }

    private void goToMain(View v) {
        startActivity(new Intent().setClass(getApplicationContext(), MainAct.class));
        // Zero for both animations makes the switch to the main screen instant.
        overridePendingTransition(0, 0);
    }

    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clipboard", downloadUrl);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_LONG).show();
    }

    // Fallback when no app can open the link: show it so the user can copy it
    private void showUpdateDialog() {
        new MessageDialog(this)
                .setTitle(getString(R.string.update_now))
                .setMessage("Please go to " + downloadUrl + " to update.")
                .setNeutralButton(getString(R.string.copy_link), this::copyLink)
                .show();
    }

    // Leaving this screen sends the user to the home screen
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_ver);
        LinearLayout later = findViewById(R.id.later);
        TextView title = findViewById(R.id.title);

        // The same preferences object is captured by both click listeners, so later reads go to
        // this file.
        SharedPreferences sp = getSharedPreferences("website", MODE_PRIVATE);
        downloadUrl = sp.getString("website_app_download", "");

        // Only the exact value "pro" selects the website APK path; any other value uses the store
        // link.
        if (getString(R.string.app_type).equals("pro"))
            findViewById(R.id.update).setOnClickListener(v -> openWebsiteApk(sp, v));
        else
            findViewById(R.id.update).setOnClickListener(v -> openPlayStore(sp, v));

        SharedPreferences settingsPrefs = getSharedPreferences("s", MODE_PRIVATE);

        // An optional update can be skipped via the "later" button
        if (settingsPrefs.getString("update", "").equals("opt")) {
            title.setText(getString(R.string.update_title_optional));
            later.setOnClickListener(this::goToMain);
            later.setVisibility(View.VISIBLE);
        } else
            title.setText(getString(R.string.update_title_required));
    }
}
