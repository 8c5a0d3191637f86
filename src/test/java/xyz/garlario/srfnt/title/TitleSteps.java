package xyz.garlario.srfnt.title;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;

/** Test support: the steps from the tabs screen to a title page and a player, as a user takes them. */
final class TitleSteps {
    private TitleSteps() { }

    /**
     * Like AppStart.waitFor, but the emulated clock runs too (50 ms a step), for what is posted
     * with a delay: the ad helper's 500 ms, the players' loopers, their retries.
     */
    static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper one task at a time until the condition holds, so a test can act in between. */
    static boolean stepUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return false;
                }
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return true;
    }

    /** The next activity the app asks for, built (setup) with its controller; null when it asks for none. */
    static ActivityController<? extends Activity> next() throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The next intent the app started, once it starts one. */
    static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The first view under root of the given id whose TextView child of id text reads label. */
    static View find(View root, int id, int text, String label) {
        if (root.getId() == id) {
            TextView t = root.findViewById(text);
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

    /** find(), once the view is there. */
    static View await(View root, int id, int text, String label) {
        View[] hit = new View[1];
        AppStart.waitFor(() -> (hit[0] = find(root, id, text, label)) != null);
        return hit[0];
    }

    /** Taps the title's poster on the home rows, then View info in its quick view; waits for the page to load. */
    @SuppressWarnings("unchecked")
    static ActivityController<InfoAct> open(Activity tabs, String title) throws Exception {
        await(tabs.getWindow().getDecorView(), R.id.base, R.id.textView11, title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_content).performClick();
        ActivityController<InfoAct> info = (ActivityController<InfoAct>) next();
        AppStart.waitFor(() -> info.get().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return info;
    }

    /** The texts shown in a dialog. */
    static List<String> texts(Dialog dialog) {
        return AppStart.texts(dialog.getWindow().getDecorView());
    }

    /** The latest dialog, once it shows the given text. */
    static Dialog dialogWith(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog, once it holds a view of the given id. */
    static Dialog dialogHaving(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The "data" extra of a player intent. */
    static Map<String, Object> data(Intent player) {
        return new Gson().fromJson(player.getStringExtra("data"), new TypeToken<Map<String, Object>>() {}.getType());
    }

    static Player player(Activity act) {
        return ((PlayerView) act.findViewById(R.id.player_view)).getPlayer();
    }

    /** The stored continue-watching record (the stand-in's reply to the last PUT). */
    static String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wtc_saver", 0).getString("wtc_saver", "");
    }
}
