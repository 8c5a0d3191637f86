/*
 * Shared helpers for the account tests. They provide the StandIn JUnit rule that attaches a
 * StandInServer per test, navigation from launch to the tabs and account screens, and lookups of
 * dialogs and started Intents through Robolectric shadows. forgetStarted works together with click
 * and started: clearing the application's queue first means the Intent returned was started
 * afterwards. dialog and tap poll through AppStart.waitFor, while showing checks only once, so an
 * absence check needs the looper run first. record uses OkHttp with the server's interceptor to
 * read or replace the user's record without going through the app.
 */
package xyz.garlario.srfnt.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.AccAct;
import xyz.garlario.srfnt.activity.FragmentAct;

/** Test support for the account tests: the stand-in, dialogs and started Intents. */
final class Steps {
    /**
     * Only static helpers, so no instances are made.
     */
    private Steps() { }

    /** The stand-in, started fresh and attached for each test, stopped after it. */
    static final class StandIn extends ExternalResource {
        /**
         * Null until before() runs, and replaced by restart, so tests must read app.server again
         * rather than keep an old reference.
         */
        StandInServer server;

        @Override
        protected void before() throws Exception {
            server = AppStart.attach();
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** A fresh stand-in in place of this one, which forgets every user. */
        void restart() throws Exception {
            // The old server is stopped before the new one is attached. The new one starts with no
            // users, which StartRouteTest uses to make a signed-up user's record missing.
            server.stop();
            server = AppStart.attach();
        }
    }

    /** From the launcher to the tabs screen. */
    static FragmentAct tabs() throws Exception {
        return (FragmentAct) AppStart.route(FragmentAct.class, n -> { });
    }

    static AccAct openAccount(Activity tabs) throws Exception {
        // Clears earlier started Intents so that the screen taken next is the one the account menu
        // item starts.
        forgetStarted();
        shadowOf(tabs).clickMenuItem(R.id.account);
        return (AccAct) AppStart.next();
    }

    /** Clicks a view; the Intent it started, or null. */
    static Intent click(Activity screen, int id) {
        // Clearing first means a null result shows that the click started nothing.
        forgetStarted();
        screen.findViewById(id).performClick();
        return started();
    }

    /** The screen an Intent opens. */
    static String target(Intent intent) {
        // The greedy pattern removes everything up to the last dot, so ".activity.MainAct" becomes
        // "MainAct". A null Intent or component throws.
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for a shown dialog that shows the text; null after 20 s. */
    static Dialog dialog(String text) {
        // A one-element array lets the lambda store its result. Later matches overwrite earlier
        // ones, so the last matching shown dialog is returned.
        Dialog[] found = new Dialog[1];
        AppStart.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (Flows.showing(d, text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks a view of the dialog that shows the text. */
    static void tap(String text, int id) {
        // Throws NullPointerException, failing the test, if no dialog shows the text or it has no
        // view with that id.
        dialog(text).findViewById(id).performClick();
    }

    /** The text on the clipboard. */
    static String clip() {
        // Reads the first item of the primary clip, and throws if the clipboard is empty.
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Whether a shown dialog shows the text now. */
    static boolean showing(String text) {
        // Checks only once and does not wait, unlike dialog.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> Flows.showing(d, text));
    }

    /** Forgets the Intents started so far. */
    static void forgetStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The Intent started last, once the looper ran. */
    static Intent started() {
        // The condition holds at once, so the call is there for the looper run named in the doc
        // comment and not to wait for anything.
        AppStart.waitFor(() -> true);
        // Takes an Intent from the application's started queue, or null when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the screen of an Intent the app started. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Reads (body null) or replaces the signed-in user's record on the stand-in, as another device would. */
    static String record(StandInServer server, String body) throws Exception {
        // The URL is the saved bin, so a user must be signed in. An empty bin gives no usable URL
        // and the request cannot be built.
        Request.Builder request = new Request.Builder().url(Flows.prefs("login").getString("bin", ""))
                .header("X-Master-Key", "standin-master-key").header("X-Bin-Meta", "false");
        // A body turns the call into a PUT. Without one the builder's default GET only reads the
        // record.
        if (body != null) request.put(RequestBody.create(body, MediaType.get("application/json")));
        // The server's interceptor answers the call, and try-with-resources closes the response
        // after the body is read.
        try (Response answer = new OkHttpClient.Builder().addInterceptor(server.interceptor()).build()
                .newCall(request.build()).execute()) {
            return answer.body().string();
        }
    }
}
