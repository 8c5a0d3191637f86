/*
 * Walks a signed-up user under Robolectric from a series' title page, through the episode sheet
 * and the one-time note, into the player. It then follows the player as it hands over to episode 2
 * and checks what the record keeps in continue watching. The sheet helper runs twice, before and
 * after watching, and returns the sheet window's decor view so later lookups search the whole
 * dialog. The page controller is paused while the player runs and resumed afterwards, and only
 * then does its play button show where to resume. The test server is stopped in finally so a
 * failed assertion does not leave it running.
 */
package xyz.garlario.srfnt.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.garlario.srfnt.Flows.textOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;

/**
 * Issue 6 jobs 3 and 4: an episode from the show's page through its sheet and the note to the
 * player, which goes on to the next episode and keeps it in continue watching, where the page
 * resumes it. Under Robolectric a stream's sound is written out at once, so an episode ends at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayEpisodeTest {

    /** Taps the page's play button and waits for the episode sheet to offer play. */
    private static View sheet(InfoAct info, String title) {
        // ShadowDialog hands back whichever dialog was shown last, so the title assertion proves
        // it is this sheet and not an earlier dialog. The play area becomes visible only once the
        // sheet has loaded, hence the wait before returning.
        info.findViewById(R.id.play).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(title, textOf(sheet.getWindow().getDecorView(), R.id.title));
        assertTrue(AppStart.waitFor(() -> sheet.findViewById(R.id.play_layout).getVisibility() == View.VISIBLE));
        return sheet.getWindow().getDecorView();
    }

    @Test
    public void episodeSheetPlaysTheEpisodeThePlayerGoesOnAndThePageResumesThere() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            Activity tabs = Flows.signUp("shows@surf.test", "password1");
            ActivityController<InfoAct> page = TitleSteps.open(tabs, "Starfall Academy");
            InfoAct info = page.get();
            View sheet = sheet(info, "Play Episode 1");
            // With nothing watched the sheet's button reads Play; after the player has run it
            // reads Resume instead.
            assertEquals(info.getString(R.string.play), textOf(sheet, R.id.str_play_ep));
            // containsAll ignores order and any other texts, so the sheet only has to name this
            // source, mirror and quality somewhere.
            assertTrue(AppStart.texts(sheet).containsAll(List.of("External Sources", "Mirror One", "HD")));

            sheet.findViewById(R.id.play).performClick();
            // On this first play a note holding the again view appears; choosing don't show again
            // is why the resumed play later goes straight to the player.
            TitleSteps.dialogHaving(R.id.again).findViewById(R.id.again).performClick(); // don't show again
            // The controller moves the page's lifecycle only when told, so it is paused here as
            // leaving for the player would, and resumed further down.
            page.pause();
            Activity first = AppStart.next();
            Map<String, Object> data = Flows.data(first.getIntent());
            assertEquals("tv", data.get("type"));
            assertEquals("Starfall Academy", data.get("title"));
            assertEquals("Episode 1", data.get("episode"));
            // episode_int is zero-based (Episode 1 gives 0) and comes back as a Double, so the
            // expected value must be 0.0; an Integer 0 would not equal it. The season, by
            // contrast, arrives as the string "1".
            assertEquals(0.0, data.get("episode_int"));
            assertEquals("1", data.get("season"));
            assertEquals(server.baseUrl() + "/media/starfall-academy-ep1.mp4", data.get("video"));
            // Three episode entries for this show travel with the first episode.
            assertEquals(3, ((List<?>) data.get("episodes_map")).size());
            // No seekTo is sent when the episode has not been watched.
            assertNull(data.get("seekTo"));

            // at its end the player opens the next episode through EpisodePlayer and closes
            Intent next = AppStart.nextIntent();
            // The stream ended at once, so by now the first player has started episode 2 and is
            // finishing, with its caption already reading Episode 2.
            assertTrue(first.isFinishing());
            assertEquals("Episode 2", textOf(first.getWindow().getDecorView(), R.id.cc_view));
            data = Flows.data(next);
            assertEquals("Episode 2", data.get("episode"));
            // Episode 2 is index 1.
            assertEquals(1.0, data.get("episode_int"));
            assertEquals(server.baseUrl() + "/media/starfall-academy-ep2.mp4", data.get("video"));
            // The record is saved in the background, so the test waits for the title to appear in
            // its raw text before reading the first continue-watching entry.
            assertTrue(AppStart.waitFor(() -> Flows.record().contains("Starfall Academy")));
            Map<?, ?> entry = TitleSteps.firstEntry("cw");
            assertEquals("tv", entry.get("type"));
            assertEquals("starfall-academy.html", entry.get("url"));
            // The entry keeps the zero-based index as a string: "1" for Episode 2, matching
            // episode_int 1.0, with position "0" as the saved place.
            assertEquals("1", entry.get("episode"));
            assertEquals("0", entry.get("position"));

            // back on the page: resume at the second episode, without the note
            page.resume();
            // The page button joins the resume string with the one-based episode: entry episode
            // "1" plus one gives EP2.
            assertEquals(info.getString(R.string.resume) + " EP2", textOf(info.getWindow().getDecorView(), R.id.str_play));
            sheet = sheet(info, "Play Episode 2");
            // The same sheet now offers Resume for Episode 2.
            assertEquals(info.getString(R.string.resume), textOf(sheet, R.id.str_play_ep));
            sheet.findViewById(R.id.play).performClick();
            // No note dialog comes between the tap and the player this time.
            data = Flows.data(AppStart.nextIntent());
            assertEquals(1.0, data.get("episode_int"));
            // A resumed play sends seekTo, here the saved position "0", where the first play sent
            // none.
            assertEquals("0", data.get("seekTo"));
        } finally {
            server.stop();
        }
    }
}
