/*
 * Helpers the title tests share to reach a title page, find dialogs and read the user's record,
 * all acting from the test thread on Robolectric's main looper. Most of them wait through
 * AppStart.waitFor. Stepping the looper one task at a time instead lets a test act between the
 * app's own steps, as when the server is stopped mid-check.
 */
package xyz.garlario.srfnt.title;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;

/** Test support: the steps from the tabs screen to a title page and a player, as a user takes them. */
final class TitleSteps {
    private TitleSteps() { }

    /** Runs the main looper one task at a time until the condition holds, so a test can act in between. */
    static boolean stepUntil(BooleanSupplier condition) {
        // Gives up after 20 seconds of wall-clock time and returns false rather than throwing, so
        // callers assert on the result; an interrupted sleep also returns false.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // An idle looper has nothing to run, so the loop sleeps 10 ms for background threads
            // to post work. Otherwise it runs exactly one task and checks the condition again,
            // stopping right after the task that made it true.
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

    /** Taps the title's poster on the home rows, then View info in its quick view; waits for the page to load. */
    @SuppressWarnings("unchecked")
    static ActivityController<InfoAct> open(Activity tabs, String title) throws Exception {
        // Flows.openTitle's controller is narrowed to InfoAct by a cast that erasure leaves
        // unchecked at runtime.
        ActivityController<InfoAct> info = (ActivityController<InfoAct>) Flows.openTitle(tabs, title);
        // The content view turning visible marks the page as loaded.
        AppStart.waitFor(() -> info.get().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return info;
    }

    /** The first entry of a list ("cw", "wl") in the user's record. */
    static Map<?, ?> firstEntry(String list) {
        // Gson turns the JSON record into a Map with Lists for arrays, keeping string values as
        // stored. A missing list throws NullPointerException, and an empty one throws
        // IndexOutOfBoundsException.
        return (Map<?, ?>) ((List<?>) new Gson().fromJson(Flows.record(), Map.class).get(list)).get(0);
    }

    /** The latest dialog, once it holds a view of the given id. */
    static Dialog dialogHaving(int id) {
        // The null check comes first because no dialog may have been shown yet.
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }
}
