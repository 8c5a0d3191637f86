/*
 * Robolectric tests of the home tab against a StandInServer. They cover the seven rows with their
 * cache, refresh and "more" links, and a signed-out user's quick view sheet with its share code,
 * trailer search and title page. They also check the sheet's offline behaviour, the startup ad
 * with no ad delay, and removal from a continue-watching row holding entries without a url. Quick
 * views are read through the latest shown dialog.
 */
package xyz.garlario.srfnt.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.garlario.srfnt.Flows.find;
import static xyz.garlario.srfnt.Flows.noNetwork;
import static xyz.garlario.srfnt.Flows.openTitle;
import static xyz.garlario.srfnt.Flows.prefs;
import static xyz.garlario.srfnt.Flows.pull;
import static xyz.garlario.srfnt.Flows.record;
import static xyz.garlario.srfnt.Flows.shows;
import static xyz.garlario.srfnt.Flows.tapPoster;
import static xyz.garlario.srfnt.Flows.texts;
import static xyz.garlario.srfnt.Flows.toasted;
import static xyz.garlario.srfnt.browse.BrowseSteps.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.genres.WatchlistFragment;
import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.ContinueWatching;

/** The home rows, the quick view of a poster (not logged in) and the continue-watching row's old entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeRowsLoadCachedWithPostersRefreshOpenMoreAndQuickViewNotLoggedIn() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = AppStart.startToHome(name -> { });
            View root = tabs.getWindow().getDecorView();
            RecyclerView rows = tabs.findViewById(R.id.content);
            // Seven rows load, and their answers are cached in the "g" prefs with one key per
            // lowercased section name.
            assertTrue(AppStart.waitFor(() -> rows.getAdapter().getItemCount() == 7));
            assertEquals(new HashSet<>(Arrays.asList("recently added", "latest", "movies", "tv shows", "asian dramas", "cartoons", "anime")),
                    prefs("g").getAll().keySet());
            // Each cached value is the row's JSON, so a title appears as a "title" field.
            assertTrue(prefs("g").getString("tv shows", "").contains("\"title\":\"Starfall Academy\""));
            List<String> sections = Arrays.asList("Recently Added", "Latest", "Movies", "TV Shows", "Asian Dramas", "Cartoons", "Anime");
            assertTrue(AppStart.texts(root).containsAll(sections));
            ImageView poster = find(root, R.id.base, R.id.textView11, "The Paper Fox").findViewById(R.id.imageView7);
            // Posters arrive after the rows, so the drawable is polled for.
            assertTrue(AppStart.waitFor(() -> poster.getDrawable() != null));

            SwipeRefreshLayout refresh = tabs.findViewById(R.id.refresh);
            // After a pull the count and headings are unchanged, so a refresh replaces the rows
            // rather than adding to them.
            pull(refresh);
            AppStart.waitFor(() -> true);
            assertFalse(refresh.isRefreshing());
            assertEquals(7, rows.getAdapter().getItemCount());
            assertTrue(AppStart.texts(root).containsAll(sections));

            // The Anime heading is found by its text. Its parent holds that row's "more" button,
            // which opens CategAct for the genre.
            View anime = find(root, R.id.title, R.id.title, "Anime");
            ((View) anime.getParent()).findViewById(R.id.more).performClick();
            Activity categ = AppStart.next();
            assertEquals("Anime", categ.getIntent().getStringExtra("genre"));
            assertTrue(shows(categ, "Anime", "(1 titles)", "Starfall Academy"));

            tapPoster(root, "Harbor Lights");
            assertTrue(dialog().isShowing());
            assertEquals(Arrays.asList("Harbor Lights", "2021 - Drama, Romance"), texts(dialog()).subList(0, 2));

            // Signed out, the watchlist tab shows its login notice and keeps its swipe refresh
            // disabled.
            View watchlist = tab(tabs, R.id.wl, WatchlistFragment.class);
            assertEquals(View.VISIBLE, watchlist.findViewById(R.id.not_login).getVisibility());
            assertFalse(watchlist.findViewById(R.id.refresh).isEnabled());
        } finally {
            server.stop();
        }
    }

    /** With no delay between ads set, the startup ad still plays once and reports itself. */
    @Test
    public void startupAdWithoutADelayStillReportsItself() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // An empty a_per_min means no delay between ads, yet the startup ad's toast must still
            // appear.
            server.setConfig("a_per_min", "");
            AppStart.startToHome(name -> { });
            assertTrue(toasted(R.string.ot_startup_ad));
        } finally {
            server.stop();
        }
    }

    /** An entry kept by an old version (no url) that moved up after a removal is the one its prompt removes. */
    @Test
    public void oldContinueWatchingEntryThatMovedUpIsTheOneRemoved() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = Flows.signUp("moved.up@example.com", "password1");
            // Iron Meridian is kept with its url and Harbor Lights with an empty one. Each add is
            // waited into the record before the next step.
            for (String[] e : new String[][]{{"Iron Meridian", "iron-meridian.html"}, {"Harbor Lights", ""}}) {
                new ContinueWatching(tabs).setKey(e[0]).addEntry(entry(e[0], e[1], "movie"));
                assertTrue(AppStart.waitFor(() -> record().contains(e[0])));
            }
            // Clearing "wtc_saver" makes the restarted home build the row from the record.
            prefs("wtc_saver").edit().clear().commit();
            View row = AppStart.startToHome(name -> { }).findViewById(R.id.cw_categ);
            assertTrue(AppStart.waitFor(() -> find(row, R.id.base, R.id.textView11, "Harbor Lights") != null));
            // Removing Iron Meridian moves Harbor Lights up in the row. The later prompt must
            // still act on Harbor Lights.
            find(row, R.id.base, R.id.textView11, "Iron Meridian").performClick();
            dialog().findViewById(R.id.remove).performClick();
            dialog().findViewById(R.id.positive_text).performClick();
            assertTrue(AppStart.waitFor(() -> AppStart.texts(row).equals(List.of("Harbor Lights"))));

            find(row, R.id.base, R.id.textView11, "Harbor Lights").performClick();
            // Harbor Lights has no url, so its info button leads to a removal prompt; confirming
            // empties both the row and the record.
            dialog().findViewById(R.id.info).performClick();
            dialog().findViewById(R.id.positive_text).performClick();
            assertTrue(AppStart.waitFor(() -> !record().contains("Harbor Lights") && AppStart.texts(row).isEmpty()));
        } finally {
            server.stop();
        }
    }

    /**
     * Native graphics give the QR bitmap real pixels, which the decode below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quickViewSummaryViewContentQrShareAndTrailer() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = AppStart.startToHome(name -> { });
            View root = tabs.getWindow().getDecorView();
            tapPoster(root, "The Paper Fox");
            Dialog sheet = dialog();
            assertEquals(Arrays.asList("The Paper Fox", "2020 - Animation, Family", tabs.getString(R.string.view_info)), texts(sheet).subList(0, 3));
            assertEquals(View.GONE, sheet.findViewById(R.id.add_wl).getVisibility());

            // Share closes the sheet and opens a dialog holding the QR image.
            sheet.findViewById(R.id.share).performClick();
            assertFalse(sheet.isShowing());
            Bitmap qr = ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.qr)).getDrawable()).getBitmap();
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            // getPixels fills the array row by row, with the width as stride, which is the layout
            // RGBLuminanceSource reads before ZXing decodes the text.
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            assertEquals("search-surfnet:the-paper-fox", new MultiFormatReader().decode(new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

            tapPoster(root, "The Paper Fox");
            dialog().findViewById(R.id.watch_trailer).performClick();
            // The trailer button starts a view intent searching for the title plus "trailer", with
            // spaces encoded as %20.
            Intent trailer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, trailer.getAction());
            assertEquals("https://m.youtube.com/results?search_query=The%20Paper%20Fox%20trailer", trailer.getDataString());

            // The title page gets absolute links: the server base plus "/cdn/posters/" for the
            // poster and "/site/title/" for the page. The record keeps the same two values
            // relative.
            assertEquals(Map.of("title", "The Paper Fox", "poster", server.baseUrl() + "/cdn/posters/the-paper-fox.png",
                    "url", server.baseUrl() + "/site/title/the-paper-fox.html"), data(openTitle(tabs, "The Paper Fox").get()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void quickViewOfflineGivesItsToastInsteadOfTheSheetOrTheTitlePage() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = AppStart.startToHome(name -> { });
            tapPoster(tabs.getWindow().getDecorView(), "Harbor Lights");
            Dialog sheet = dialog();
            // The network goes away only after the sheet is open, so the sheet's own button meets
            // the offline state.
            noNetwork();
            // View content closes the sheet, shows the no-connection toast and starts no activity.
            sheet.findViewById(R.id.view_content).performClick();
            assertFalse(sheet.isShowing());
            assertEquals(tabs.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            int toasts = ShadowToast.shownToastCount();
            // A second tap while offline adds exactly one toast and shows no sheet. The latest
            // dialog is still the first sheet, so no new dialog was built.
            tapPoster(tabs.getWindow().getDecorView(), "Harbor Lights");
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertFalse(sheet.isShowing());
            assertEquals(sheet, dialog());
        } finally {
            server.stop();
        }
    }
}
