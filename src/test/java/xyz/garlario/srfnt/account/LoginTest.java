/*
 * Drives the log-in screens under Robolectric against the StandInServer held by the StandIn rule,
 * covering e-mail sign-up and log-in, their error dialogs, and Google sign-in and sign-out. Each
 * test reaches a login screen through openLogin or Flows.submitLogin. It then checks the screens
 * returned by AppStart.next in the order they open, and the "login" preferences the app writes.
 * Dialogs are closed with close, which also runs the main looper for 1000 ms so the next click is
 * not dropped by the anti_spam delay, whose config value StartRouteTest expects to be saved as
 * "1000".
 */
package xyz.garlario.srfnt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.garlario.srfnt.Flows.prefs;
import static xyz.garlario.srfnt.account.Steps.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.LoginEmailAct;
import xyz.garlario.srfnt.activity.LoginGAct;
import xyz.garlario.srfnt.activity.MainAct;
import xyz.garlario.srfnt.util.initApp;

/** Jobs 5 and 6: e-mail and Google log-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit runs the rule's before() and after() around every test, so each test gets its own
     * server and app.server is only usable inside a test.
     */
    @Rule public final Steps.StandIn app = new Steps.StandIn();

    /** The account screen's login button, then LoginGAct. */
    private static LoginGAct openLogin() throws Exception {
        // Steps.tabs launches through to the tabs screen and openAccount opens the account screen
        // from its menu. With nobody signed in, signout_login is expected to lead to LoginGAct.
        Steps.openAccount(Steps.tabs()).findViewById(R.id.signout_login).performClick();
        // The cast throws ClassCastException if the next screen is anything else, which fails the
        // test at this point.
        return (LoginGAct) AppStart.next();
    }

    /**
     * Overwrites both fields of whichever login screen is passed. The first e-mail test passes an
     * address padded with spaces and then expects userId to be saved without them.
     */
    private static void fill(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
    }

    /** Closes the dialog with that title, then lets the config's anti_spam delay pass. */
    private static void close(String title) {
        Steps.tap(title, R.id.neutral_text);
        // Idling for less than the saved anti_spam value would leave the next click inside the
        // delay, where the second test shows that a click is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void emailCreateFromTheAccountScreenThenLoginOpenMain() throws Exception {
        // The with_email button on LoginGAct is expected to open the e-mail screen that fill and
        // the create and login buttons work on.
        openLogin().findViewById(R.id.with_email).performClick();
        Activity login = AppStart.next();
        fill(login, " new@surf.test ", "password1");
        login.findViewById(R.id.create).performClick();
        // A successful sign-up opens MainAct and then FragmentAct, and both are taken from
        // AppStart.next in that order.
        assertTrue(AppStart.next() instanceof MainAct);
        String bin = prefs("login").getString("bin", "");
        // The saved bin must be longer than the fixed URL prefix, so a record id was appended to
        // it.
        assertTrue(bin, bin.length() > "https://api.jsonbin.io/v3/b/".length());
        assertEquals("new@surf.test", prefs("login").getString("userId", ""));
        assertEquals("email", prefs("login").getString("type", ""));
        assertTrue(AppStart.next() instanceof FragmentAct);

        // Clearing the saved login forces the login path to find the existing account, and the
        // next asserts expect it to return the same bin that sign-up created.
        prefs("login").edit().clear().apply();
        Flows.submitLogin("new@surf.test", "password1", R.id.login);
        assertTrue(AppStart.next() instanceof MainAct);
        assertEquals(bin, prefs("login").getString("bin", ""));
        assertEquals("yes", prefs("login").getString("status", ""));
        assertTrue(AppStart.next() instanceof FragmentAct);

        // The address is accepted and leads to MainAct, so the address check allows top-level
        // domains longer than four letters.
        Flows.submitLogin("long@surf.example", "password1", R.id.create); // a top-level domain longer than four letters
        assertTrue(AppStart.next() instanceof MainAct);
    }

    @Test
    public void emailChecksWrongPasswordTakenOfflineAndAntiSpam() throws Exception {
        // Launching to the tabs screen first saves the config, including anti_spam, before any
        // e-mail screen is used.
        Steps.tabs();
        Flows.submitLogin("taken@surf.test", "password1", R.id.create);
        assertTrue(AppStart.next() instanceof MainAct);

        String invalid = text(R.string.invalid_email_pass);
        // An address with no top-level domain is expected to get the invalid e-mail or password
        // dialog.
        LoginEmailAct login = Flows.submitLogin("taken@surf", "password1", R.id.login);
        Steps.tap(invalid, R.id.neutral_text);
        // The click comes right after the dialog closes, with no looper time, so it falls inside
        // the anti_spam delay and no new dialog appears.
        login.findViewById(R.id.login).performClick(); // within anti_spam: ignored
        assertFalse(Steps.showing(invalid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A short password and a wrong password each get the same invalid dialog, and close waits
        // out the delay after each one.
        fill(login, "taken@surf.test", "short1");
        login.findViewById(R.id.login).performClick();
        close(invalid);
        fill(login, "taken@surf.test", "password2");
        login.findViewById(R.id.login).performClick();
        close(invalid);
        // Creating an account with an address that is already taken shows the try-another-e-mail
        // dialog.
        login.findViewById(R.id.create).performClick();
        close(text(R.string.try_other_email_title));

        // With the network off, even correct credentials end at the no-connection dialog.
        Flows.noNetwork();
        fill(login, "taken@surf.test", "password1");
        login.findViewById(R.id.login).performClick();
        close(text(R.string.no_internet_connection));
    }

    @Test
    public void googleSignInLogsInAndSignsOutFromTheAccountScreen() throws Exception {
        LoginGAct login = openLogin();
        // This dialog is expected when LoginGAct opens, and its back view is clicked before the
        // Google button is used.
        Steps.tap("Sign in to keep a watchlist and continue watching.", R.id.back);
        login.findViewById(R.id.with_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // Clearing earlier started Intents means the screens taken after the result are only those
        // the sign-in result starts.
        Steps.forgetStarted();
        // The result carries id, email and photo extras. The test expects id to become the saved
        // userId and the type to become "google".
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-1001")
                .putExtra("email", "g@surf.test").putExtra("photo", app.server.baseUrl() + "/cdn/photo.png"));
        assertTrue(AppStart.next() instanceof MainAct);
        assertEquals("google", prefs("login").getString("type", ""));
        assertEquals("g-1001", prefs("login").getString("userId", ""));
        Activity tabs = AppStart.next();
        assertTrue(tabs instanceof FragmentAct);

        Activity acc = Steps.openAccount(tabs);
        // Signing out from the account screen restarts at initApp, clears the GoogleSignIn account
        // and sets status to "no".
        assertEquals("initApp", Steps.target(Steps.click(acc, R.id.signout_login)));
        assertNull(GoogleSignIn.getLastSignedInAccount(acc));
        assertEquals("no", prefs("login").getString("status", ""));

        // Status is set back to "yes" while GoogleSignIn has no account; the account screen is
        // still expected to show the e-mail saved at sign-in.
        prefs("login").edit().putString("status", "yes").apply(); // a Google login whose sign-in data is gone
        assertEquals("g@surf.test", Flows.textOf(Steps.openAccount(tabs), R.id.email));
    }

    @Test
    public void googleSignInCancelledOrFailedGivesTheButtonBack() throws Exception {
        LoginGAct login = openLogin();
        login.findViewById(R.id.with_google).performClick();
        // The Google button stays disabled while the sign-in request is pending.
        assertFalse(login.findViewById(R.id.with_google).isEnabled());
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(login.findViewById(R.id.with_google).isEnabled());

        login.findViewById(R.id.with_google).performClick();
        // An OK result with an empty Intent is treated as a failure: the button is enabled again
        // and the error text is shown.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(login.findViewById(R.id.with_google).isEnabled());
        assertTrue(Flows.shows(login, text(R.string.an_error_occurred)));
    }
}
