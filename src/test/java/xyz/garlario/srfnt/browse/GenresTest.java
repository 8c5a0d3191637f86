/*
 * Robolectric tests of genre browsing against a StandInServer. They follow the genres tab from its
 * pick prompt to six cached rows, and the tile screen opening a genre. They cover the genre list's
 * cache, layout toggle, refresh and quick view, and the record-based path chosen by gc_switch.
 * Each test attaches the server and stops it in finally, and uses failing or late so that later
 * requests fail or answer after their screen is gone.
 */
package xyz.garlario.srfnt.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xyz.garlario.srfnt.Flows.find;
import static xyz.garlario.srfnt.Flows.prefs;
import static xyz.garlario.srfnt.Flows.pull;
import static xyz.garlario.srfnt.Flows.shows;
import static xyz.garlario.srfnt.Flows.texts;
import static xyz.garlario.srfnt.Flows.toasted;
import static xyz.garlario.srfnt.browse.BrowseSteps.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.genres.GenreListFragment;
import app.genres.HomeFragment;
import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.CategAct;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GenreAct;

/** The genres tab, the genre tiles and a genre's list. */
@RunWith(RobolectricTestRunner.class)
public class GenresTest {

    /** CategAct as HomeFragment and GenreListFragment start it for a genre. */
    private static CategAct categ(String genre) {
        // setClass is needed because the intent otherwise carries only an action. setup() runs the
        // activity through create, start and resume, so the list is loading when this returns.
        return Robolectric.buildActivity(CategAct.class, new Intent(Intent.ACTION_VIEW).putExtra("genre", genre)
                .setClass(RuntimeEnvironment.getApplication(), CategAct.class)).setup().get();
    }

    @Test
    public void genresTabAsksForPicksShowsTheSixRowsAndItsTilesOpenTheirGenre() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // With no genres picked yet, the tab shows the pick prompt and hides its swipe
            // refresh.
            View prompt = tab(AppStart.startToHome(name -> { }), R.id.genres, GenreListFragment.class);
            assertEquals(View.VISIBLE, prompt.findViewById(R.id.pick).getVisibility());
            assertEquals(View.GONE, prompt.findViewById(R.id.refresh).getVisibility());
            prompt.findViewById(R.id.pickBtn).performClick();
            // The chooser's randomize button picks the genres, and the next activity is the tabs
            // screen again.
            AppStart.next().findViewById(R.id.randomize).performClick();

            View tab = tab(AppStart.next(), R.id.genres, GenreListFragment.class);
            RecyclerView rows = tab.findViewById(R.id.content);
            assertTrue(AppStart.waitFor(() -> rows.getAdapter().getItemCount() == 6));
            assertEquals(View.VISIBLE, tab.findViewById(R.id.above).getVisibility());
            for (int i = 1; i <= 6; i++) {
                // The picks are kept as categ_title1 to categ_title6. Each row is cached in the
                // "g" prefs under the lowercased name, so a genre "Sci-Fi" would sit under
                // "sci-fi".
                String genre = prefs("categ").getString("categ_title" + i, "");
                assertTrue(genre, AppStart.texts(rows).contains(genre) && prefs("g").contains(genre.toLowerCase()));
            }
            SwipeRefreshLayout refresh = tab.findViewById(R.id.refresh);
            // A pull reloads the rows, which stay six, and the spinner is stopped afterwards.
            pull(refresh);
            assertFalse(refresh.isRefreshing());
            assertEquals(6, rows.getAdapter().getItemCount());

            tab.findViewById(R.id.genres).performClick();
            RecyclerView tiles = ((GenreAct) AppStart.next()).findViewById(R.id.recyclerview1);
            assertEquals(23, tiles.getAdapter().getItemCount());
            // find picks the card whose textview49 reads "Comedy". Tapping it starts CategAct with
            // that text as the "genre" extra.
            find(tiles, R.id.cardview1, R.id.textview49, "Comedy").performClick();
            Activity categ = AppStart.next();
            assertEquals("Comedy", categ.getIntent().getStringExtra("genre"));
            assertTrue(shows(categ, "The Paper Fox"));

            // Every genre request failing: both tabs end their loading and say so.
            failing(server, request -> request.header("genre") != null);
            // Only requests carrying a "genre" header fail, and a fresh FragmentAct loads both
            // tabs through that client.
            FragmentAct down = Robolectric.buildActivity(FragmentAct.class).setup().get();
            View failed = tab(down, R.id.genres, GenreListFragment.class);
            assertTrue(toasted(R.string.error_try_again));
            // A failed load must hide the loading view on both tabs rather than leave it spinning.
            assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());
            assertEquals(View.VISIBLE, failed.findViewById(R.id.above).getVisibility());
            assertEquals(View.GONE, tab(down, R.id.home, HomeFragment.class).findViewById(R.id.loading).getVisibility());

            // The screen is left before the rows come: their late answers are dropped.
            OkHttpClient late = late(server);
            // The new client replaces the failing one, so requests succeed again but each answers
            // half a second late.
            ActivityController<FragmentAct> left = Robolectric.buildActivity(FragmentAct.class).setup();
            tab(left.get(), R.id.genres, GenreListFragment.class);
            left.pause().stop().destroy();
            // The test waits until the dispatcher has no running or queued call, so every late
            // answer has arrived at the destroyed screen. The next call then gives the callbacks
            // of those answers a turn, and the test fails only if one throws.
            AppStart.waitFor(() -> late.dispatcher().runningCallsCount() + late.dispatcher().queuedCallsCount() == 0);
            AppStart.waitFor(() -> true);
        } finally {
            server.stop();
        }
    }

    @Test
    public void genreListFromTheApiIsCachedCountedToggledRefreshedAndTapped() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            AppStart.route(FragmentAct.class, name -> { });
            CategAct categ = categ("Adventure");
            // The header shows the genre and "(1 titles)", and each item shows its title and a
            // "year - genres" line. Loading the list also caches it under "adventure" in the "g"
            // prefs.
            assertTrue(shows(categ, "Adventure", "(1 titles)", "Last Train West", "2019 - Western Adventure"));
            assertTrue(prefs("g").getString("adventure", "").contains("Last Train West"));

            // The prefer button stores "true" in the "pref" prefs, and the list becomes a
            // three-column grid.
            categ.findViewById(R.id.prefer).performClick();
            assertEquals("true", prefs("pref").getString("pref", ""));
            RecyclerView list = categ.findViewById(R.id.recyclerview1);
            assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
            // The first child may not be bound yet, so the test waits for its textView15 before
            // tapping.
            AppStart.waitFor(() -> list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.textView15) != null);
            list.getChildAt(0).findViewById(R.id.base).performClick();
            assertTrue(dialog().isShowing() && texts(dialog()).get(0).equals("Last Train West"));

            failing(server, request -> true);
            // With every request failing, a second screen for the same genre still shows the
            // cached list, in the grid the saved preference asks for.
            CategAct cached = categ("Adventure");
            assertTrue(shows(cached, "(1 titles)", "Last Train West"));
            assertTrue(((RecyclerView) cached.findViewById(R.id.recyclerview1)).getLayoutManager() instanceof GridLayoutManager);

            failing(server, request -> false);
            SwipeRefreshLayout refresh = cached.findViewById(R.id.refresh);
            pull(refresh);
            assertTrue(AppStart.waitFor(() -> !refresh.isRefreshing()));
            assertFalse(cached.isFinishing());
            failing(server, request -> true);
            // A pull that fails closes the screen with the no-data toast, even though the cached
            // list was showing.
            pull(refresh);
            assertTrue(AppStart.waitFor(cached::isFinishing) && toasted(R.string.no_data_title));
        } finally {
            server.stop();
        }
    }

    @Test
    public void genreListFromItsRecordWhenSwitchedToDbAndAFailedLoadCloses() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // With gc_switch "db", the list is read from the genre's record.
            server.setConfig("gc_switch", "db");
            AppStart.route(FragmentAct.class, name -> { });
            assertTrue(shows(categ("Sci-Fi"), "Sci-Fi", "(1 titles)", "Iron Meridian"));

            // Failing only the genre record paths leaves the load with no data, which ends the
            // screen with the same toast.
            failing(server, request -> request.url().encodedPath().startsWith("/v3/b/genre-"));
            CategAct failed = categ("Western");
            assertTrue(AppStart.waitFor(failed::isFinishing) && toasted(R.string.no_data_title));
        } finally {
            server.stop();
        }
    }
}
