/*
 * Premium upgrade screen that, depending on a stored "sus" flag, either shows arrow views with
 * placeholder click handlers or routes both plan buttons to an email-based purchase request. The
 * contact path runs from a plan click through contactSupport, which checks the stored login
 * status, into sendEmail, which builds a mailto intent from values in the "login" and "web"
 * preferences. The loginPrefs field is shared by these methods and is only valid after onCreate
 * assigns it.
 */
package xyz.garlario.srfnt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import xyz.garlario.srfnt.R;

public class PremAct extends AppCompatActivity {

    /**
     * Handle to the "login" preferences, read for "type", "status", "userId" and "userEmail"; null
     * until onCreate runs.
     */
    SharedPreferences loginPrefs;

    /**
     * Builds a prefilled mailto request whose body carries the user's identifiers, so the reply
     * can be matched to the account, then launches an email app.
     */
    private void sendEmail(String[] email) {
        Intent sendto;
        // The login type picks the body template: "email" embeds only the user id, while "google"
        // embeds the stored email and then the id on separate lines.
        switch (Objects.requireNonNull(loginPrefs.getString("type", ""))) {
            case "email":
                try {
                    sendto = new Intent(Intent.ACTION_SENDTO)
                            .setData(Uri.parse("mailto:"))
                            .putExtra(Intent.EXTRA_EMAIL, email)
                            .putExtra(Intent.EXTRA_SUBJECT, "GET SURFNET PREMIUM")
                            .putExtra(Intent.EXTRA_TEXT, ("*Note: You will receive an automated reply to checkout after sending this email. Once purchased, your account will be upgraded to Premium.*\n\n" +
                                    "\n" +
                                    "\n" +
                                    "Please do not delete or edit the message below this line.\n" +
                                    "--------------------------------------------------\n" +
                                    "userId\n" +
                                    "--------------------------------------------------\n" +
                                    "Please do not delete or edit the message above this line.").replace("userId", loginPrefs.getString("userId", "")));
                    // Breaking here leaves sendto assigned for the launch below, and each catch
                    // returns, so no case falls through into the next.
                    break;
                } catch (Exception ignored) {
                    Toast.makeText(PremAct.this, "Contact our sales team today at sales-team@shop.example!", Toast.LENGTH_LONG).show();
                    return;
                }
            case "google":
                try {
                    sendto = new Intent(Intent.ACTION_SENDTO)
                            .setData(Uri.parse("mailto:"))
                            .putExtra(Intent.EXTRA_EMAIL, email)
                            .putExtra(Intent.EXTRA_SUBJECT, "GET SURFNET PREMIUM")
                            .putExtra(Intent.EXTRA_TEXT, ("*Note: You will receive an automated reply to checkout after sending this email. Once purchased, your account will be upgraded to Premium.*\n\n" +
                                    "\n" +
                                    "\n" +
                                    "Please do not delete or edit the message below this line.\n" +
                                    "--------------------------------------------------\n" +
                                    "userEmail\n" +
                                    "userId\n" +
                                    "--------------------------------------------------\n" +
                                    "Please do not delete or edit the message above this line.").replace("userEmail", loginPrefs.getString("userEmail", "")).replace("userId", loginPrefs.getString("userId", "")));
                    break;
                } catch (Exception ignored) {
                    Toast.makeText(PremAct.this, "Contact our sales team today at sales-team@shop.example!", Toast.LENGTH_LONG).show();
                    return;
                }
            // Any other login type, including a missing one (read as ""), leaves without an intent
            // or any message to the user.
            default:
                return;
        }
        // startActivity throws when no installed app handles mailto, and that case shows the sales
        // contact toast instead of crashing.
        try {
            startActivity(sendto);
        } catch (Exception ignored) {
            Toast.makeText(PremAct.this, "Contact our sales team today at sales-team@shop.example!", Toast.LENGTH_LONG).show();
        }
    }

    private void goBack(View view) {
        finish();
    }

    private static void onOneTimeClicked(View view) {

    }

    private static void onMonthlyClicked(View view) {

    }

    private void onOneTimeContactClicked(View view) {
        contactSupport();
    }

    private void onMonthlyContactClicked(View view) {
        contactSupport();
    }

    private void openExchangeRate(View view) {
        //noinspection SpellCheckingInspection
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=2.39+USD+exchange+rate")));
    }

    /**
     * Only a logged-in user (status exactly "yes") gets the email; the recipient is the "support"
     * value from the "web" preferences, an empty string if it was never stored.
     */
    private void contactSupport() {
        if (loginPrefs.getString("status", "").equals("yes"))
            sendEmail(new String[]{getSharedPreferences("web", MODE_PRIVATE).getString("support", "")});
        else
            Toast.makeText(PremAct.this, getString(R.string.need_login), Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_prem);
        // Must be assigned before the listeners are attached, since contactSupport and sendEmail
        // dereference it on click.
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);

        findViewById(R.id.back).setOnClickListener(this::goBack);

        // Only the exact value "no" takes this branch; a missing flag reads as "" and falls to the
        // contact-by-email setup.
        if (getSharedPreferences("sus", MODE_PRIVATE).getString("sus", "").equals("no")) {
            findViewById(R.id.arrow_1).setVisibility(View.VISIBLE);
            findViewById(R.id.arrow_2).setVisibility(View.VISIBLE);
            findViewById(R.id.one_time).setOnClickListener(PremAct::onOneTimeClicked);
            findViewById(R.id.monthly).setOnClickListener(PremAct::onMonthlyClicked);
            // In this branch the exchange-rate view is hidden, so it needs no click listener.
            findViewById(R.id.exchange_rate).setVisibility(View.GONE);
        } else {
            // Both plan buttons lead to the same contactSupport flow; the email does not record
            // which plan was chosen.
            findViewById(R.id.one_time).setOnClickListener(this::onOneTimeContactClicked);
            findViewById(R.id.monthly).setOnClickListener(this::onMonthlyContactClicked);
            // The exchange-rate view opens a web search for the currency conversion of the listed
            // price.
            findViewById(R.id.exchange_rate).setOnClickListener(this::openExchangeRate);
        }

    }
}
