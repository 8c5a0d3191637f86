/*
 * Drives the search screen end to end under Robolectric, against the server that AppStart.attach
 * starts and each test stops in its finally block. Every test reaches SearchAct through openSearch
 * or a title page, types queries with search, and reads the outcome through results, which waits
 * for the screen to settle before listing titles. The tests cover merged text results and the
 * layout toggle, the empty and offline cases, voice input, genre tiles, QR scanning with its
 * camera permission, and the automatic search a title page asks for. scanner drains the activities
 * started for a result, so each call sees only those started since the previous call.
 */
package xyz.garlario.srfnt.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.garlario.srfnt.Flows.await;
import static xyz.garlario.srfnt.Flows.find;
import static xyz.garlario.srfnt.Flows.noNetwork;
import static xyz.garlario.srfnt.Flows.openTitle;
import static xyz.garlario.srfnt.Flows.prefs;
import static xyz.garlario.srfnt.Flows.shows;
import static xyz.garlario.srfnt.Flows.texts;
import static xyz.garlario.srfnt.Flows.viewInfo;
import static xyz.garlario.srfnt.browse.BrowseSteps.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.SearchAct;
import xyz.garlario.srfnt.util.Capture;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The five titles the server's search answers can contain; the broad query in the first test
     * must yield exactly these.
     */
    private static final List<String> ALL = Arrays.asList("Harbor Lights", "Iron Meridian", "The Paper Fox", "Last Train West", "Starfall Academy");

    /** From the tabs' search icon. */
    private static SearchAct openSearch() throws Exception {
        // Starts at home with a no-op callback and taps the search item in the tabs' menu;
        // AppStart.next then returns the screen that tap started.
        shadowOf(AppStart.startToHome(name -> { })).clickMenuItem(R.id.search);
        return (SearchAct) AppStart.next();
    }

    private static void search(SearchAct search, String text) {
        EditText field = search.findViewById(R.id.edittext1);
        field.setText(text);
        // Firing the keyboard's search action sends the query through the same editor-action path
        // a real key press takes.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits until the search has ended with that many results; the titles shown. */
    private static List<String> results(SearchAct search, int count) {
        RecyclerView list = search.findViewById(R.id.recyclerview1);
        // The result is final only when the count matches, the end icon has turned to "clear", the
        // spinner is gone and no layout is pending; checking the count alone could catch an
        // earlier query's list before its rows are bound.
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == count && "clear".equals(search.findViewById(R.id.endIcon).getTag())
                && search.findViewById(R.id.loading).getVisibility() == View.GONE && !list.isLayoutRequested());
        // The value waitFor returns is ignored here, so this assertion is what fails if the wait
        // ran out.
        assertEquals(count, list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        // Reads only the rows now laid out, each row's first text being its title, so the list can
        // be shorter than count.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(AppStart.texts(list.getChildAt(i)).get(0));
        return titles;
    }

    /** The scanner screen started for a result, if any (other started screens are dropped). */
    private static IntentForResult scanner(SearchAct search) {
        IntentForResult started;
        // Each call removes intents from the queue; screens other than Capture are dropped on the
        // way, and null comes back once the queue is empty.
        while ((started = shadowOf(search).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(Capture.class.getName())) return started;
        }
        return null;
    }

    @Test
    public void textSearchJoinsTwoPagesInOneListTogglesAndClears() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            SearchAct search = openSearch();
            assertEquals(View.VISIBLE, search.findViewById(R.id.genre_search_la).getVisibility());
            assertEquals(23, ((RecyclerView) search.findViewById(R.id.genre_search)).getAdapter().getItemCount());

            search(search, "meridian");
            Thread.sleep(500); // its answers come in while the user searches again
            // The padded single letter matches all five titles; the late "meridian" answers must
            // not replace this list, so five results rather than one show the later query wins.
            search(search, " A ");
            assertTrue(ALL.containsAll(results(search, 5)));

            // Toggling the layout stores "true" under "pref" and rebinds the rows with a layout
            // that has textView15, which the wait below looks for.
            search.findViewById(R.id.prefer).performClick();
            assertEquals("true", prefs("pref").getString("pref", ""));
            RecyclerView list = search.findViewById(R.id.recyclerview1);
            assertTrue(AppStart.waitFor(() -> list.getChildCount() == 5 && list.getChildAt(0).findViewById(R.id.textView15) != null));
            assertEquals(new HashSet<>(ALL), new HashSet<>(results(search, 5)));
            list.getChildAt(0).findViewById(R.id.base).performClick();
            // Tapping a row's base opens a dialog whose first text is that row's title.
            assertEquals(AppStart.texts(list.getChildAt(0)).get(0), texts(dialog()).get(0));

            // With results showing, the end icon clears: the list empties, the icon turns back to
            // the microphone and the genre panel returns.
            search.findViewById(R.id.endIcon).performClick();
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals("mic", search.findViewById(R.id.endIcon).getTag());
            assertEquals(View.VISIBLE, search.findViewById(R.id.genre_search_la).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void noResultDialogFallbackWhenTheLookupFailsAndOfflineSnackbar() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            SearchAct search = openSearch();
            search(search, "nothing like this");
            results(search, 0);
            Dialog none = dialog();
            assertTrue(none.isShowing() && texts(none).contains(search.getString(R.string.no_data)));
            none.findViewById(R.id.neutral_text).performClick();

            // Requests whose path ends in "/ttl/" now fail, yet "meridian" still finds its title,
            // so the screen has another way to get results.
            failing(server, request -> request.url().encodedPath().endsWith("/ttl/"));
            search(search, "meridian");
            assertEquals(Arrays.asList("Iron Meridian"), results(search, 1));

            // Offline, the screen shows the no-connection message and keeps the previous single
            // result instead of clearing it.
            noNetwork();
            search(search, "harbor");
            assertTrue(shows(search, search.getString(R.string.no_internet_connection)));
            assertEquals(Arrays.asList("Iron Meridian"), results(search, 1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void voiceResultGenreTileAndScannedCodeOpenTheirScreens() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            SearchAct search = openSearch();
            // With the tag on "mic", the end icon starts speech recognition for a result; the
            // first candidate, "starfall", is the one searched.
            search.findViewById(R.id.endIcon).performClick();
            shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("starfall", "star fall"))));
            assertEquals(Arrays.asList("Starfall Academy"), results(search, 1));
            search.findViewById(R.id.endIcon).performClick();

            find(search.findViewById(R.id.genre_search), R.id.cardview1, R.id.textview49, "Animation").performClick();
            assertEquals("Animation", AppStart.next().getIntent().getStringExtra("genre"));

            search.findViewById(R.id.scan).performClick();
            // The first scan goes through a dialog and asks for the camera; a denial under request
            // code 2 starts no scanner and shows a toast instead.
            dialog().findViewById(R.id.scan_btn).performClick();
            assertEquals(Manifest.permission.CAMERA, shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
            search.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(scanner(search));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("camera permission"));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // Once the permission is held, the scan button starts Capture directly, asking it for
            // QR codes only.
            search.findViewById(R.id.scan).performClick();
            IntentForResult scan = scanner(search);
            assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
            // A "search-surfnet:" code carries a title slug: the screen shows a "QR Search" dialog
            // and opens the info screen on that slug's page, /site/title/the-paper-fox.html here.
            shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "search-surfnet:the-paper-fox"));
            assertEquals("QR Search", texts(dialog()).get(0));
            Activity info = viewInfo().get();
            assertEquals(server.baseUrl() + "/site/title/the-paper-fox.html", data(info).get("url"));
            assertTrue(shows(info, "The Paper Fox"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void titlePageOfAShowSearchesItsSeasons() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = AppStart.startToHome(name -> { });
            Activity info = openTitle(tabs, "Starfall Academy").get();
            assertTrue(shows(info, info.getString(R.string.seasons)));
            // The mini button starts SearchAct with the show's title in "auto_search", and the
            // screen searches for it without any typing.
            info.findViewById(R.id.mini).performClick();
            ActivityController<? extends Activity> started = AppStart.nextController();
            SearchAct search = (SearchAct) started.get();
            assertEquals("Starfall Academy", search.getIntent().getStringExtra("auto_search"));
            assertEquals(Arrays.asList("Starfall Academy"), results(search, 1));

            search.findViewById(R.id.endIcon).performClick();
            // await, unlike find, waits for the tile to appear, since the genre panel only returns
            // after the clear.
            await(search.findViewById(R.id.genre_search), R.id.cardview1, R.id.textview49, "Animation").performClick();
            AppStart.next();
            // The controller replays the return to the foreground; an empty list and the
            // microphone icon show auto_search was not run again.
            started.pause().stop().restart().resume(); // back from the genre: no second search
            assertEquals("mic", search.findViewById(R.id.endIcon).getTag());
            assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerview1)).getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }
}
