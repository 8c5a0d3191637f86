/*
 * Static helpers that Robolectric tests use to drive the app's screens and read their state. Most
 * waiting goes through AppStart.waitFor, so a helper answers once its condition holds or the wait
 * gives up. The screen-reading helpers walk a window's decor view, and the dialog and toast
 * helpers read Robolectric's records of the latest one shown, so they see only the most recent.
 * signUp requires the app to be attached to the StandInServer first.
 */
package xyz.garlario.srfnt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.LoginEmailAct;

/** Test support: the steps that many tests take through the app's own screens. */
public final class Flows {
    /**
     * Private so the class serves only as a namespace.
     */
    private Flows() { }

    /** Fills in LoginEmailAct and taps the given button (R.id.login or R.id.create). */
    public static LoginEmailAct submitLogin(String email, String password, int button) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginEmailAct login = Robolectric.buildActivity(LoginEmailAct.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(button).performClick();
        return login;
    }

    /**
     * With the app attached to the stand-in: starts the app once (the config is saved), creates an
     * account through LoginEmailAct and follows MainAct to the tabs screen, which it returns.
     */
    public static Activity signUp(String email, String password) throws Exception {
        // Runs the launch route to the tabs once, ignoring each screen name, so the config is
        // saved before the account is made.
        AppStart.route(FragmentAct.class, name -> { });
        submitLogin(email, password, R.id.create);
        // Follows the activities started after sign-up until a FragmentAct is reached.
        return AppStart.follow(AppStart.next(), FragmentAct.class, name -> { });
    }

    public static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, the mode the app opens these files with.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The user's record as the app keeps it (replaced only by the server's answers, e.g. to the last PUT). */
    public static String record() {
        // Empty when no record has been stored.
        return prefs("wtc_saver").getString("wtc_saver", "");
    }

    /** The device loses its network. */
    public static void noNetwork() {
        // With a null active network, NetworkChecker.isConnected reports false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** The text of the TextView of that id under root. */
    public static String textOf(View root, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if no
        // view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of that id on the screen. */
    public static String textOf(Activity screen, int id) {
        // The decor view covers the whole window, not only the content view.
        return textOf(screen.getWindow().getDecorView(), id);
    }

    /** The first view of the given id under root whose TextView of id text reads label; null if none. */
    public static View find(View root, int id, int text, String label) {
        // Depth-first in pre-order: a matching root wins over its children, and the children are
        // tried in layout order.
        if (root.getId() == id) {
            TextView t = root.findViewById(text);
            // The label view is looked up under the candidate itself, so each card is checked by
            // its own text.
            if (t != null && label.equals(t.getText().toString())) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), id, text, label);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** find(), once the view is there; null after 20 s. */
    public static View await(View root, int id, int text, String label) {
        View[] hit = new View[1];
        // The assignment inside the condition keeps each result, so the caller gets the view from
        // the check that succeeded.
        AppStart.waitFor(() -> (hit[0] = find(root, id, text, label)) != null);
        return hit[0];
    }

    /** Waits until a poster card of that title is shown, and taps it. */
    public static void tapPoster(View root, String title) {
        View card = await(root, R.id.base, R.id.textView11, title);
        // Fails with the title as its message if no card appeared in time.
        assertTrue(title, card != null);
        card.performClick();
    }

    /** Taps "view info" in the quick view shown last; the title page it opens, with its controller. */
    public static ActivityController<? extends Activity> viewInfo() throws ClassNotFoundException {
        // The latest dialog must be the quick view that the poster tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_content).performClick();
        // Returns the controller of the activity the tap started, so the test can drive its
        // lifecycle.
        return AppStart.nextController();
    }

    /** From the tabs: the title's poster on the home rows, then "view info" in its quick view. */
    public static ActivityController<? extends Activity> openTitle(Activity tabs, String title) throws ClassNotFoundException {
        tapPoster(tabs.getWindow().getDecorView(), title);
        return viewInfo();
    }

    /** Waits until the screen shows all these texts. */
    public static boolean shows(Activity screen, String... texts) {
        // containsAll ignores order and any extra texts; each given text must equal one shown text
        // exactly.
        return AppStart.waitFor(() -> AppStart.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
    }

    /** Waits until the latest toast reads that string. */
    public static boolean toasted(int text) {
        // Compares against the resolved string, so the toast must match it exactly.
        return AppStart.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts shown in a dialog. */
    public static List<String> texts(Dialog dialog) {
        return AppStart.texts(dialog.getWindow().getDecorView());
    }

    /** Whether the dialog is showing and shows the text. */
    public static boolean showing(Dialog dialog, String text) {
        // Null-safe, so it can be polled before any dialog exists.
        return dialog != null && dialog.isShowing() && texts(dialog).contains(text);
    }

    /** The dialog shown last, once it is showing and shows the text. */
    public static Dialog dialogWith(String text) {
        // The return reads the latest dialog again, and after a timed-out wait it may not show the
        // text.
        AppStart.waitFor(() -> showing(ShadowDialog.getLatestDialog(), text));
        return ShadowDialog.getLatestDialog();
    }

    /** Pulls to refresh: runs the listener that the layout calls when the user pulls. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // The private listener field is read by reflection, because the layout has no public way
        // to fire it; a renamed field throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The "data" extra of an Intent (a title page's poster, title, url; a player's stream). */
    public static Map<String, Object> data(Intent intent) {
        // Numbers in the returned map come back as doubles.
        return new Gson().fromJson(intent.getStringExtra("data"), new TypeToken<Map<String, Object>>() {}.getType());
    }

    /** The player of a player screen. */
    public static Player player(Activity screen) {
        // Null if no player is attached to the view.
        return ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }
}
