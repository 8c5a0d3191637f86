/*
 * Robolectric tests of the two lists kept in a signed-in user's record. Continue watching is
 * filled through ContinueWatching and shown as a home row after a restart. The watchlist is
 * toggled from quick views, the title page and WatchlistLoader. The tests cover progress text,
 * removal through a PUT and its rollback, entries without a page, the cwl_limit cap, and quick
 * views reading the record when shown.
 */
package xyz.garlario.srfnt.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.garlario.srfnt.Flows.find;
import static xyz.garlario.srfnt.Flows.openTitle;
import static xyz.garlario.srfnt.Flows.prefs;
import static xyz.garlario.srfnt.Flows.pull;
import static xyz.garlario.srfnt.Flows.record;
import static xyz.garlario.srfnt.Flows.tapPoster;
import static xyz.garlario.srfnt.Flows.texts;
import static xyz.garlario.srfnt.Flows.toasted;
import static xyz.garlario.srfnt.browse.BrowseSteps.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.genres.WatchlistFragment;
import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.util.ContinueWatching;
import xyz.garlario.srfnt.util.WatchlistLoader;

/** The user's lists kept in the record: continue watching and the watchlist. */
@RunWith(RobolectricTestRunner.class)
public class RecordListsTest {

    /** Keeps the entries the way PlayerAct does, then starts the app again: the row comes from the user record. */
    private static Activity homeWith(Activity tabs, String... titleUrlType) throws Exception {
        // Arguments come as title, url, type triples, and a length not divisible by three throws
        // ArrayIndexOutOfBoundsException. Each entry is waited into the record before the next, so
        // the row keeps the argument order.
        for (int i = 0; i < titleUrlType.length; i += 3) {
            String title = titleUrlType[i];
            new ContinueWatching(tabs).setKey(title).addEntry(entry(title, titleUrlType[i + 1], titleUrlType[i + 2]));
            assertTrue(AppStart.waitFor(() -> record().contains(title)));
        }
        // Clearing "wtc_saver" makes the restarted home read the row from the record, and the row
        // counts as ready once its layout turns visible.
        prefs("wtc_saver").edit().clear().commit();
        Activity home = AppStart.startToHome(name -> { });
        assertTrue(AppStart.waitFor(() -> home.findViewById(R.id.cw_layout).getVisibility() == View.VISIBLE));
        return home;
    }

    private static void assertRow(Activity home, String... titles) {
        List<String> expected = Arrays.asList(titles);
        // The wait's result is ignored, so the assertEquals after it is what reports both lists
        // when the row never matches.
        AppStart.waitFor(() -> AppStart.texts(home.findViewById(R.id.cw_categ)).equals(expected));
        assertEquals(expected, AppStart.texts(home.findViewById(R.id.cw_categ)));
    }

    private static Dialog open(Activity home, String title) {
        // The card is the one whose textView11 shows the title inside the continue-watching row,
        // and the dialog it opens becomes the latest.
        find(home.findViewById(R.id.cw_categ), R.id.base, R.id.textView11, title).performClick();
        return dialog();
    }

    private static void remove(Activity home, String title) {
        open(home, title).findViewById(R.id.remove).performClick();
        // Remove asks first: the prompt carries the remove_cw text, and its positive button
        // confirms.
        assertTrue(texts(dialog()).contains(home.getString(R.string.remove_cw)));
        dialog().findViewById(R.id.positive_text).performClick();
    }

    @Test
    public void rowFromTheRecordShowsProgressOpensInfoAndRemovesThroughThePut() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = Flows.signUp("watcher@example.com", "password1");
            Activity home = homeWith(tabs, "Harbor Lights", "harbor-lights.html", "movie",
                    "Iron Meridian", "iron-meridian.html", "movie", "Starfall Academy", "starfall-academy.html", "tv");
            assertRow(home, "Harbor Lights", "Iron Meridian", "Starfall Academy");

            // Position "3725000" ms is 3725 s, or 1 h 2 min 5 s, and duration "6240000" ms is 1 h
            // 44 min, hence "01:02:05 / 01:44:00". The stored episode "1" shows as 2.
            assertEquals(Arrays.asList("Starfall Academy", home.getString(R.string.progress) + ": 01:02:05 / 01:44:00",
                    home.getString(R.string.current_episode) + ": 2"), texts(open(home, "Starfall Academy")).subList(0, 3));
            dialog().findViewById(R.id.info).performClick();
            // Info opens the title page, with the entry's relative poster and url made absolute
            // from the server base.
            assertEquals(Map.of("title", "Starfall Academy", "poster", server.baseUrl() + "/cdn/posters/starfall-academy.png",
                    "url", server.baseUrl() + "/site/title/starfall-academy.html"), data(AppStart.next()));

            remove(home, "Harbor Lights");
            // Each removal reaches the record, and the row drops that title while keeping the
            // others in order.
            assertTrue(AppStart.waitFor(() -> !record().contains("Harbor Lights")));
            assertRow(home, "Iron Meridian", "Starfall Academy");
            remove(home, "Iron Meridian");
            assertTrue(AppStart.waitFor(() -> !record().contains("Iron Meridian")));
            assertTrue(record(), record().contains("Starfall Academy"));
            assertRow(home, "Starfall Academy");
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedPutPutsTheEntryBackAndAnOldEntryWithoutUrlOffersOnlyRemoval() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = Flows.signUp("old.entry@example.com", "password1");
            Activity home = homeWith(tabs, "Harbor Lights", "", "movie", "Iron Meridian", "iron-meridian.html", "movie");

            failing(server, request -> request.method().equals("PUT"));
            // With PUTs failing, the removal fails: the error toast shows, Iron Meridian returns
            // to its place in the row, and the record still holds it.
            remove(home, "Iron Meridian");
            assertTrue(toasted(R.string.error_updating_continue_watching));
            assertRow(home, "Harbor Lights", "Iron Meridian");
            assertTrue(record().contains("Iron Meridian"));

            failing(server, request -> false);
            // Harbor Lights was kept with an empty url, so info starts no activity and shows the
            // old-version message. Confirming that message removes the entry.
            open(home, "Harbor Lights").findViewById(R.id.info).performClick();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertTrue(texts(dialog()).contains(home.getString(R.string.incompatible_old_version_cw_message)));
            dialog().findViewById(R.id.positive_text).performClick();
            assertTrue(AppStart.waitFor(() -> !record().contains("Harbor Lights")));
            assertRow(home, "Iron Meridian");
        } finally {
            server.stop();
        }
    }

    @Test
    public void cwlLimitIsTheNumberOfTitlesKept() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // A cwl_limit of "2" caps how many distinct titles are kept.
            server.setConfig("cwl_limit", "2");
            Activity tabs = Flows.signUp("limit@example.com", "password1");
            // Each step waits until the record changes. Re-adding Harbor Lights moves it after
            // Iron Meridian, as the pattern below checks, and the count stays at two.
            for (String title : new String[]{"Harbor Lights", "Iron Meridian", "Harbor Lights"}) {
                String before = record();
                new ContinueWatching(tabs).setKey(title).addEntry(entry(title, "t.html", "movie"));
                assertTrue(title, AppStart.waitFor(() -> !record().equals(before)));
            }
            String full = record();
            assertTrue(full, full.matches(".*Iron Meridian.*Harbor Lights.*"));

            // A third distinct title is refused with the cw_limit toast. The record must equal the
            // earlier one, which is compared only after any write has had a turn.
            new ContinueWatching(tabs).setKey("The Paper Fox").addEntry(entry("The Paper Fox", "t.html", "movie"));
            assertEquals(tabs.getString(R.string.cw_limit), ShadowToast.getTextOfLatestToast());
            AppStart.waitFor(() -> true);
            assertEquals(full, record());
        } finally {
            server.stop();
        }
    }

    /** An old watchlist entry kept without its page: share in its quick view shows no code, and the app goes on. */
    @Test
    public void oldWatchlistEntryWithoutPageSharesNoCode() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = Flows.signUp("old.wl@example.com", "password1");
            // A watchlist entry with an empty poster and url goes straight into the record.
            new WatchlistLoader(tabs).setTitle("Harbor Lights").setPoster("").setUrl("").toggle();
            assertTrue(AppStart.waitFor(() -> record().contains("Harbor Lights")));
            RecyclerView grid = tab(tabs, R.id.wl, WatchlistFragment.class).findViewById(R.id.recyclerview1);
            assertTrue(AppStart.waitFor(() -> grid.getChildCount() == 1));
            grid.getChildAt(0).findViewById(R.id.base).performClick();
            dialog().findViewById(R.id.share).performClick();
            // Share shows no view with the qr id, and the test carries on without a crash.
            assertNull(dialog().findViewById(R.id.qr));
        } finally {
            server.stop();
        }
    }

    /** The poster card of the title in the home row of that name, once it is shown. */
    private static View card(View root, String row, String title) {
        // The array carries the card out of the lambda, which cannot assign a local. hit[0] stays
        // null if the row or the title never appears.
        View[] hit = new View[1];
        AppStart.waitFor(() -> {
            View label = find(root, R.id.title, R.id.title, row);
            // The label's grandparent is the whole row, so the search stays inside that row and
            // the same title in two rows yields two different cards.
            return label != null && (hit[0] = find((View) label.getParent().getParent(), R.id.base, R.id.textView11, title)) != null;
        });
        return hit[0];
    }

    @Test
    public void eachQuickViewShowsTheWatchlistAsTheRecordHoldsItWhenShown() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = Flows.signUp("two.cards@example.com", "password1");
            View root = tabs.getWindow().getDecorView();
            View shows = card(root, "TV Shows", "Starfall Academy"), anime = card(root, "Anime", "Starfall Academy");
            shows.performClick();
            dialog().findViewById(R.id.add_wl).performClick();
            assertTrue(toasted(R.string.added_wl));

            // The other card's sheet already offers removal, so the sheet reflects the record at
            // the time it opens.
            anime.performClick();
            assertTrue(texts(dialog()).contains(tabs.getString(R.string.remove_from_wl)));
            dialog().findViewById(R.id.add_wl).performClick();
            assertTrue(toasted(R.string.removed));
            assertFalse(record(), record().contains("Starfall Academy"));
            // After the removal through the Anime card, the TV Shows card offers adding again.
            shows.performClick();
            assertTrue(texts(dialog()).contains(tabs.getString(R.string.add_to_wl)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void watchlistKeptInTheRecordFromTheQuickViewAndTheTitlePage() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = Flows.signUp("lists@example.com", "password1");
            View root = tabs.getWindow().getDecorView();

            // With PUTs failing, adding from the sheet shows the error toast and nothing reaches
            // the record.
            failing(server, request -> request.method().equals("PUT"));
            tapPoster(root, "The Paper Fox");
            Dialog sheet = dialog();
            assertTrue(texts(sheet).contains(tabs.getString(R.string.add_to_wl)));
            sheet.findViewById(R.id.add_wl).performClick();
            assertTrue(toasted(R.string.error_adding_watchlist));
            assertFalse(record().contains("The Paper Fox"));

            failing(server, request -> false);
            // This advances the main looper's clock by two seconds, running tasks due in that
            // time, before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            tapPoster(root, "The Paper Fox");
            // The earlier sheet reference is used again. After a successful add, its button reads
            // remove_from_wl.
            sheet.findViewById(R.id.add_wl).performClick();
            assertTrue(toasted(R.string.added_wl));
            assertTrue(texts(sheet).contains(tabs.getString(R.string.remove_from_wl)));
            // The record keeps the poster and url relative, the form the title page turns into
            // absolute links.
            assertTrue(record(), record().contains(
                    "{\"title\":\"The Paper Fox\",\"poster\":\"posters/the-paper-fox.png\",\"url\":\"the-paper-fox.html\"}"));

            InfoAct info = (InfoAct) openTitle(tabs, "Harbor Lights").get();
            // The title page shows its watchlist button only once loaded, and one tap adds Harbor
            // Lights to the record.
            assertTrue(AppStart.waitFor(() -> info.findViewById(R.id.wl).getVisibility() == View.VISIBLE));
            info.findViewById(R.id.wl).performClick();
            assertTrue(AppStart.waitFor(() -> record().contains("Harbor Lights")));

            prefs("wtc_saver").edit().clear().commit();
            // After a restart that reads the record, the tab shows both titles in a three-column
            // grid and a banner with one child.
            Activity again = AppStart.startToHome(name -> { });
            View tab = tab(again, R.id.wl, WatchlistFragment.class);
            RecyclerView grid = tab.findViewById(R.id.recyclerview1);
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertTrue(AppStart.waitFor(() -> grid.getChildCount() == 2));
            ViewGroup banner = tab.findViewById(R.id.vungle_banner);
            assertTrue(AppStart.waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 1));

            // The first card is The Paper Fox, the earlier addition. Removing it from the sheet
            // and pulling leaves one card.
            grid.getChildAt(0).findViewById(R.id.base).performClick();
            assertEquals(Arrays.asList("The Paper Fox", again.getString(R.string.view_info), again.getString(R.string.remove_from_wl)),
                    texts(dialog()).subList(0, 3));
            dialog().findViewById(R.id.add_wl).performClick();
            assertTrue(toasted(R.string.removed));
            assertFalse(record().contains("The Paper Fox"));
            pull(tab.findViewById(R.id.refresh));
            assertTrue(AppStart.waitFor(() -> grid.getChildCount() == 1 && !((SwipeRefreshLayout) tab.findViewById(R.id.refresh)).isRefreshing()));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The title page opened before the restart still toggles, so this tap removes Harbor
            // Lights. The next pull then shows the empty notice and hides the grid.
            info.findViewById(R.id.wl).performClick();
            assertTrue(AppStart.waitFor(() -> !record().contains("Harbor Lights")));
            pull(tab.findViewById(R.id.refresh));
            assertEquals(View.VISIBLE, tab.findViewById(R.id.no_watchlist).getVisibility());
            assertEquals(View.GONE, grid.getVisibility());
        } finally {
            server.stop();
        }
    }
}
