/*
 * Robolectric tests of OfflinePlayerAct, always launched through open(). open() builds the same
 * Intent shape as the downloads tab: a Gson-serialised map holding "video" and "title" in the
 * extra "data". shown keeps the ActivityController so a test can drive the lifecycle down to
 * destroy. Gestures are synthesised by pinch(), and subtitle files are served by registering
 * streams on the shadow ContentResolver and returning them through receiveResult. showsCueAt()
 * pauses and seeks before polling the cue view. Subtitle style and the last picked file outlive
 * the activity, so several tests finish one player and open another to check what came back.
 */
package xyz.garlario.srfnt.downloads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;

/** Job 8: the offline player. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayerTest {
    /**
     * Used for resources, display metrics, fonts and the shadow ContentResolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the most recently opened player's controller is kept; each open() replaces it.
     */
    private ActivityController<OfflinePlayerAct> shown;

    /** Opens the player with the Intent DownloadsFragment builds for a tapped file. */
    private OfflinePlayerAct open(File video, String title) {
        // Gson turns the map into a JSON object with the two string values, which is what the
        // player parses from "data".
        HashMap<String, String> data = new HashMap<>();
        data.put("video", video.getPath());
        data.put("title", title);
        shown = Robolectric.buildActivity(OfflinePlayerAct.class,
                new Intent().putExtra("data", new Gson().toJson(data)).setClass(app, OfflinePlayerAct.class)).setup();
        return shown.get();
    }

    private OfflinePlayerAct openMovie() throws Exception {
        // The player test later asserts a 5000 ms duration for this file.
        return open(DownloadSteps.video(new File(DownloadSteps.folder(), "Harbor_Lights[FromSurfNetApp].mp4"), 5), "Harbor_Lights.mp4");
    }

    /** Two fingers put down 'from' apart, moved 'to' and 'last' apart, lifted: the detector goes by the last move. */
    private static void pinch(OfflinePlayerAct screen, float from, float to, float last) {
        // Shifting 1 into the pointer-index bits makes the POINTER_DOWN and POINTER_UP actions
        // below refer to pointer index 1, the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Each step is {action, finger spacing}. A spacing of 0 marks a one-finger event, so the
        // first DOWN and the last UP carry a single pointer.
        float[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_POINTER_DOWN | second, from}, {MotionEvent.ACTION_MOVE, to},
                {MotionEvent.ACTION_MOVE, last}, {MotionEvent.ACTION_POINTER_UP | second, last}, {MotionEvent.ACTION_UP, 0}};
        // Each event is stamped 20 ms after the one before, starting at the down time, so the
        // detector sees events in time order.
        long down = SystemClock.uptimeMillis(), t = down;
        for (float[] step : steps) {
            int count = step[1] == 0 ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[i] = new MotionEvent.PointerCoords();
                // The first finger stays at x=100 and the second sits spacing pixels to its right,
                // so the spacing is the finger distance. For example, pinch(300, 600, 700) puts
                // the second finger at 400, then 700, then 800.
                at[i].x = 100 + i * step[1];
                at[i].y = 300;
            }
            // Arguments after the coordinates are meta state, button state, x and y precision (1),
            // device id, edge flags, source and flags. Dispatching through the activity lets its
            // own touch handling see the gesture.
            screen.dispatchTouchEvent(MotionEvent.obtain(down, t += 20, (int) step[0], count, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** Plays the file under its title; the lock holds the rotation; a spread zooms, a pinch fits; back releases the player. */
    @Test
    public void playsTheFileWithItsTitleLocksAndZooms() throws Exception {
        OfflinePlayerAct screen = openMovie();
        assertEquals("Harbor_Lights.mp4", Flows.textOf(screen, R.id.title));
        // A position above zero shows playback actually started.
        assertTrue(AppStart.waitFor(() -> Flows.player(screen).getCurrentPosition() > 0));
        assertEquals(5000, Flows.player(screen).getDuration());
        // The loading indicator has to be hidden once the file is ready.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // The lock button toggles between a fixed orientation and sensor landscape.
        screen.findViewById(R.id.lock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, screen.getRequestedOrientation());
        screen.findViewById(R.id.lock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());

        PlayerView view = screen.findViewById(R.id.player_view);
        pinch(screen, 300, 600, 700);
        // 4 is the ExoPlayer resize mode ZOOM; the fingers spread from 300 to 700 apart.
        assertEquals(4, view.getResizeMode());
        pinch(screen, 700, 400, 300);
        // 0 is the resize mode FIT; the fingers closed from 700 to 300 apart.
        assertEquals(0, view.getResizeMode());

        screen.findViewById(R.id.back).performClick();
        // After the back button, the controller is driven through pause, stop and destroy; the
        // player object must then report STATE_IDLE.
        shown.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, Flows.player(screen).getPlaybackState());
    }

    /** Size, colour and font chosen in the subtitle settings are kept and come back in the next player. */
    @Test
    public void subtitleStyleIsSavedAndRestored() throws Exception {
        OfflinePlayerAct first = openMovie();
        // Each dialog is found as the latest one, so the menu must be opened before its custom
        // entry is clicked.
        first.findViewById(R.id.cc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.s_plus).performClick();
        settings.findViewById(R.id.c_yellow).performClick();
        settings.findViewById(R.id.style_italic).performClick();
        // After one press of the plus button the size label reads 18, the value the next player
        // has to bring back.
        assertEquals("18", ((TextView) settings.findViewById(R.id.s_view)).getText().toString());
        // finish() alone does not move the controller through pause or destroy, so what the next
        // player reads must already have been stored when the buttons were tapped.
        first.finish();

        OfflinePlayerAct next = openMovie();
        TextView cues = next.findViewById(R.id.cc_view);
        // 18 sp is converted to pixels with the same display metrics; 0.01 allows for float
        // rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics()), cues.getTextSize(), 0.01);
        assertEquals(Color.YELLOW, cues.getCurrentTextColor());
        // assertSame requires the very Typeface instance that ResourcesCompat.getFont returns for
        // the italic font.
        assertSame(ResourcesCompat.getFont(app, R.font.roboto_italic), cues.getTypeface());
        next.findViewById(R.id.cc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom).performClick();
        // The restored size also has to appear in the settings dialog, not only on the cue view.
        assertEquals("18", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.s_view)).getText().toString());
    }

    /** A saved font comes back on its own, with no colour saved. */
    @Test
    public void savedFontComesBackWithoutASavedColour() throws Exception {
        OfflinePlayerAct first = openMovie();
        first.findViewById(R.id.cc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom).performClick();
        // Only the font is chosen here; no colour is ever picked in this player.
        ShadowDialog.getLatestDialog().findViewById(R.id.style_bold).performClick();
        first.finish();

        TextView cues = openMovie().findViewById(R.id.cc_view);
        assertSame(ResourcesCompat.getFont(app, R.font.roboto_bold), cues.getTypeface());
    }

    /** Waits until the cue view shows the text, the player paused at the given millisecond. */
    private static boolean showsCueAt(OfflinePlayerAct screen, long at, String text) {
        // Pausing before the seek keeps the position at the given millisecond while the wait
        // polls.
        Flows.player(screen).pause();
        Flows.player(screen).seekTo(at);
        TextView cues = screen.findViewById(R.id.cc_view);
        // contentEquals compares the cue text even when it is a styled CharSequence rather than a
        // String.
        return AppStart.waitFor(() -> cues.isShown() && text.contentEquals(cues.getText()));
    }

    /** A subtitle file picked in the cc dialog shows its cues, 101st too, and is the saved one next time. */
    @Test
    public void pickedSubtitleFileShowsItsCuesAndIsKeptForTheNextPlayback() throws Exception {
        // Lines end in CRLF. Cue 1 runs from 1 s to 2 s.
        StringBuilder srt = new StringBuilder("1\r\n00:00:01,000 --> 00:00:02,000\r\nThe first\r\n\r\n");
        for (int i = 2; i <= 100; i++) {
            // Cues 2 to 100 start at 10 minutes plus i mod 60 seconds. For example, i = 61 gives
            // 00:10:01 and i = 60 gives 00:10:00. All of them end at 00:10:59, far past the 5 s
            // file.
            srt.append(i).append("\r\n00:10:").append(String.format("%02d", i % 60)).append(",000 --> 00:10:59,000\r\nLine ").append(i).append("\r\n\r\n");
        }
        // Cue 101 returns to 3–4 s after a hundred later cues, and the file ends without a blank
        // line after it.
        srt.append("101\r\n00:00:03,000 --> 00:00:04,000\r\nThe hundred and first\r\n");
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(srt.toString().getBytes(StandardCharsets.UTF_8)));
        // The cursor answers any column with the display name, reports a first row, and ignores
        // close, so the name lookup on the picked URI succeeds.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "Harbor Lights.srt"; }
            @Override public void close() { }
        });

        OfflinePlayerAct screen = openMovie();
        screen.findViewById(R.id.cc).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // With no subtitle chosen, the off option is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.off).getVisibility());
        menu.findViewById(R.id.select).performClick();
        // peek leaves the chooser request in place, so receiveResult can answer it twice.
        Intent chooser = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("*/*", chooser.getType());
        // A cancelled pick changes nothing in the open menu.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, menu.findViewById(R.id.off).getVisibility());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Harbor Lights.srt", ((TextView) menu.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.off).getVisibility());
        // 1200 ms falls inside the first cue and 3200 ms inside the hundred-and-first.
        assertTrue(showsCueAt(screen, 1200, "The first"));
        assertTrue(showsCueAt(screen, 3200, "The hundred and first"));
        screen.finish();

        OfflinePlayerAct again = openMovie();
        again.findViewById(R.id.cc).performClick();
        // On the next player the menu names the kept file "PreviouslySelectedSubtitle" instead of
        // its display name, and its late cue still shows.
        assertEquals("PreviouslySelectedSubtitle", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
        assertTrue(showsCueAt(again, 3200, "The hundred and first"));
    }

    /** A picked file with a block too short for a cue (no timing line): that block is passed over, the next cue shows. */
    @Test
    public void blockTooShortForACueIsPassedOver() throws Exception {
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/43");
        // Lines end in LF here. Block 2 has an index and text but no timing line, and no cursor is
        // registered for this URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(("1\n00:00:01,000 --> 00:00:02,000\nThe first"
                + "\n\n2\nNo timing\n\n3\n00:00:03,000 --> 00:00:04,000\nThe third\n").getBytes(StandardCharsets.UTF_8)));
        OfflinePlayerAct screen = openMovie();
        screen.findViewById(R.id.cc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The timed cue after the bad block has to show at 3200 ms.
        assertTrue(showsCueAt(screen, 3200, "The third"));
    }

    /** A file that cannot be played: the error dialog, whose button closes the player. */
    @Test
    public void missingFileShowsTheErrorAndCloses() {
        // The file is never created, so playback fails.
        OfflinePlayerAct screen = open(new File(DownloadSteps.folder(), "gone.mp4"), "gone.mp4");
        DownloadSteps.tap(app.getString(R.string.okay));
        // Okay on the error dialog has to finish the player.
        assertTrue(screen.isFinishing());
    }
}
