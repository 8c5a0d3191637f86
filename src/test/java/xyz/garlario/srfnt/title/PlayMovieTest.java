/*
 * Checks movie playback under Robolectric in two runs. The first signs up, passes the stream check
 * and an ad with the reward flag on into the player, and lets the stream end. It then leaves the
 * player, reads the saved place from continue watching, and reopens the title page to see Resume
 * and a player that seeks to that place. The second stops the test server between resolving the
 * source and checking the stream, so the check offers only playing anyway. The player then shows
 * an error dialog whose OK closes it. Both plays in the first run go through the check helper.
 */
package xyz.garlario.srfnt.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.garlario.srfnt.Flows.textOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.vungle.warren.Vungle;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.PlayerAct;

/** Issue 6 jobs 2 and 4: a movie from its title page through the stream check and the ad to the player, and back. */
@RunWith(RobolectricTestRunner.class)
public class PlayMovieTest {

    /** Taps Play on the title page and waits for the stream check's answer. */
    private static Dialog check(InfoAct info, String answer) {
        // The answer dialog is found by its text: the Playing string, a space, then the check's
        // answer, such as the possible string.
        info.findViewById(R.id.play).performClick();
        return Flows.dialogWith(info.getString(R.string.playing) + " " + answer);
    }

    @Test
    public void moviePlaysAfterTheCheckAndTheAdThenResumesFromTheSavedPlace() throws Exception {
        StandInServer server = AppStart.attach();
        // The ad library's reward flag is static and outlives this test, so it is switched on
        // before the flow and off again in finally; while on, every ad play reports onAdRewarded.
        Vungle.setRewardedForTest(true);
        try {
            Activity tabs = Flows.signUp("movie@surf.test", "password1");
            InfoAct info = TitleSteps.open(tabs, "Harbor Lights").get();
            // An unwatched title shows Play; once a place is saved the button reads Resume.
            assertEquals(info.getString(R.string.play), textOf(info, R.id.str_play));
            Dialog check = check(info, info.getString(R.string.possible));
            // A reachable stream hides the play-anyway button and leaves only now.
            assertEquals(View.GONE, check.findViewById(R.id.anyway).getVisibility());
            check.findViewById(R.id.now).performClick();

            // A controller rather than the bare activity is taken, because the test must drive the
            // player through pause, stop and destroy itself.
            ActivityController<? extends Activity> first = AppStart.nextController();
            assertTrue(first.get() instanceof PlayerAct);
            assertEquals(info.getString(R.string.play_startup), ShadowToast.getTextOfLatestToast());
            Map<String, Object> data = Flows.data(first.get().getIntent());
            assertEquals("movie", data.get("type"));
            assertEquals("Harbor Lights", data.get("title"));
            // The intent carries the full page URL, while the record keeps only the page name
            // harbor-lights.html.
            assertEquals(server.baseUrl() + "/site/title/harbor-lights.html", data.get("url"));
            assertEquals(server.baseUrl() + "/media/harbor-lights.mp4", data.get("video"));
            // No seekTo on a first play.
            assertNull(data.get("seekTo"));

            // the stream plays (under Robolectric its sound is written out at once, so it ends at
            // once) and leaving the player keeps the place in continue watching
            assertTrue(AppStart.waitFor(() -> Flows.player(first.get()).getPlaybackState() == Player.STATE_ENDED));
            // Under Robolectric a tap on back does not run the player's lifecycle by itself. The
            // controller is therefore moved through pause, stop and destroy, and the place is then
            // saved in the background.
            first.get().findViewById(R.id.back).performClick();
            first.pause().stop().destroy();
            assertTrue(AppStart.waitFor(() -> Flows.record().contains("Harbor Lights")));
            Map<?, ?> entry = TitleSteps.firstEntry("cw");
            assertEquals("harbor-lights.html", entry.get("url"));
            assertEquals("posters/harbor-lights.png", entry.get("poster"));
            assertEquals("movie", entry.get("type"));
            // The stream played to its end, so the saved position equals the duration: both are
            // 5000 and stored as strings.
            assertEquals("5000", entry.get("duration"));
            assertEquals("5000", entry.get("position"));

            // the title page opened again offers Resume and the player starts from the place
            info.finish();
            InfoAct again = TitleSteps.open(tabs, "Harbor Lights").get();
            assertEquals(again.getString(R.string.resume), textOf(again, R.id.str_play));
            check(again, again.getString(R.string.possible)).findViewById(R.id.now).performClick();
            Activity second = AppStart.next();
            // The saved position is passed on unchanged as seekTo.
            assertEquals("5000", Flows.data(second.getIntent()).get("seekTo"));
            // ExoPlayer positions are in milliseconds, so the player has moved five seconds in, to
            // the saved place.
            assertTrue(AppStart.waitFor(() -> Flows.player(second).getCurrentPosition() == 5000));
        } finally {
            Vungle.setRewardedForTest(false);
            server.stop();
        }
    }

    @Test
    public void unreachableStreamIsReportedAndPlayingAnywayEndsInTheErrorDialog() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // Reaches the home tabs with a no-op step, without the sign-up the first test does.
            Activity tabs = AppStart.startToHome(n -> { });
            InfoAct info = TitleSteps.open(tabs, "Harbor Lights").get();
            // Play is tapped directly rather than through the check helper, because the server
            // must be stopped partway through.
            info.findViewById(R.id.play).performClick();
            // the source is resolved; the stream goes away before the check reads it
            assertTrue(TitleSteps.stepUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.now) != null));
            server.stop();
            Dialog check = Flows.dialogWith(info.getString(R.string.playing) + " " + info.getString(R.string.may_not_be_possible));
            // The failed check swaps the buttons: anyway appears and now is hidden.
            assertEquals(View.VISIBLE, check.findViewById(R.id.anyway).getVisibility());
            assertEquals(View.GONE, check.findViewById(R.id.now).getVisibility());

            check.findViewById(R.id.anyway).performClick();
            Activity player = AppStart.next();
            Dialog error = Flows.dialogWith(player.getString(R.string.retry_infoandplay_title));
            // Flows.texts gives the dialog's texts in order: title, message, then the OK button.
            assertEquals(List.of(player.getString(R.string.retry_infoandplay_title), player.getString(R.string.an_error_occurred),
                    player.getString(R.string.okay)), Flows.texts(error));
            // The player stays open behind the error until OK, the neutral_text view, is tapped;
            // only then does it finish.
            assertFalse(player.isFinishing());
            error.findViewById(R.id.neutral_text).performClick();
            assertTrue(player.isFinishing());
        } finally {
            server.stop();
        }
    }
}
