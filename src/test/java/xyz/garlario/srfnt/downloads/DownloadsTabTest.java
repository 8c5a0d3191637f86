/*
 * Robolectric tests drive the downloads tab through its views. The @Before method writes three
 * files into DownloadSteps.folder(). offline() then reaches the tabs screen through the launcher's
 * offline offer, and each test taps views, answers the storage permission request by hand through
 * answer(), and reads the list back through rows() and row(). Video files carrying the
 * "[FromSurfNetApp]" tag are expected to be listed with the tag stripped, subfolders by their own
 * name, and the text file not at all. Only the history test needs a reachable server, so it
 * attaches one itself and stops it in finally.
 */
package xyz.garlario.srfnt.downloads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.pump.utils.DownloadsAct;
import xyz.garlario.srfnt.util.initApp;

/** Job 7: the downloads tab (DownloadsFragment). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
    /**
     * Shared by every test for string lookups, the started-activity and permission shadows, and
     * the clipboard service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the player test can compare the path in the launch extra with the real file.
     */
    private File movie;

    /** What the downloads of a movie and an episode through Android's manager left, and a file that is no video. */
    @Before
    public void files() throws Exception {
        movie = DownloadSteps.video(new File(DownloadSteps.folder(), "Harbor_Lights[FromSurfNetApp].mp4"), 1);
        // The episode sits in a subfolder, which the tab is expected to list as one folder row
        // named after the subfolder.
        DownloadSteps.video(new File(DownloadSteps.folder(), "Starfall Academy/EP_2[FromSurfNetApp].mp4"), 1);
        // This file is never expected in any row set, so it checks that files which are not videos
        // are left out.
        DownloadSteps.video(new File(DownloadSteps.folder(), "notes.txt"), 1);
    }

    /** With the servers out of reach the launcher offers offline mode: the tabs screen with only the downloads tab. */
    private Activity offline() throws Exception {
        // Attaching and at once stopping the server leaves the launcher with nothing to reach,
        // which is what makes it offer offline mode; tapping okay accepts the offer.
        AppStart.attach().stop();
        Robolectric.buildActivity(initApp.class).setup();
        DownloadSteps.tap(app.getString(R.string.okay));
        return AppStart.next();
    }

    /** The names shown in the list, once it shows any. */
    private static Set<String> rows(Activity tabs) {
        // Rows fill in asynchronously, so this waits until the list exists and has at least one
        // child. A set is returned so the checks ignore row order.
        AppStart.waitFor(() -> tabs.findViewById(R.id.recyclerview1) != null && ((RecyclerView) tabs.findViewById(R.id.recyclerview1)).getChildCount() > 0);
        return new HashSet<>(AppStart.texts(tabs.findViewById(R.id.recyclerview1)));
    }

    /** The row (its base layout) that shows the name. */
    private static View row(Activity tabs, String name) {
        // Clicks and long presses go to the parent of the name's TextView, the row's base layout,
        // not to the text itself.
        return (View) DownloadSteps.text(tabs.findViewById(R.id.recyclerview1), name).getParent();
    }

    /**
     * A result of 0 is PackageManager.PERMISSION_GRANTED. Only then is the permission also granted
     * on the shadow application, so a later permission check agrees with the answer. Every
     * requested permission gets the same result, and the callback is delivered straight to the
     * activity with the code it asked with.
     */
    private static void answer(Activity tabs, int result) {
        PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        if (result == 0) shadowOf(tabs.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Offline: the permission given, the videos and folders listed, a folder opened and left, a file played. */
    @Test
    public void listsTheVideosAndFoldersOpensAFolderAndPlaysAFile() throws Exception {
        Activity tabs = offline();
        // Offline the history button stays hidden.
        assertEquals(View.GONE, tabs.findViewById(R.id.history).getVisibility());
        DownloadSteps.tap(app.getString(R.string.grant_permission));
        answer(tabs, 0);
        assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        // Only the folder and the movie appear, the movie without its tag. The text file is
        // missing, and the episode is hidden inside its folder.
        assertEquals(new HashSet<>(Arrays.asList("Starfall Academy", "Harbor_Lights.mp4")), rows(tabs));

        row(tabs, "Starfall Academy").performClick();
        // rows() returns as soon as any child exists, which may still be the old root rows, so the
        // waitFor keeps asking until only the episode is listed.
        assertTrue(AppStart.waitFor(() -> rows(tabs).equals(new HashSet<>(Arrays.asList("EP_2.mp4")))));
        assertEquals("Starfall Academy", Flows.textOf(tabs, R.id.name_folder));
        // Going back restores the root listing and hides the folder-name bar.
        tabs.findViewById(R.id.back_folder).performClick();
        assertTrue(AppStart.waitFor(() -> rows(tabs).contains("Harbor_Lights.mp4")));
        assertEquals(View.GONE, tabs.findViewById(R.id.name_layout).getVisibility());

        row(tabs, "Harbor_Lights.mp4").performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflinePlayerAct.class.getName(), player.getComponent().getClassName());
        // The extra is compared as an exact string: the key order (video, then title), the full
        // file path and the stripped title all have to match.
        assertEquals("{\"video\":\"" + movie.getPath() + "\",\"title\":\"Harbor_Lights.mp4\"}", player.getStringExtra("data"));
    }

    /** A long press only shows the note on deleting files and is consumed; the folder button's dialog copies or opens. */
    @Test
    public void longPressAndFileManagerDialogs() throws Exception {
        // With permission granted before the screen opens, the list loads without the request
        // flow.
        DownloadSteps.grantAll();
        Activity tabs = offline();
        rows(tabs);
        // performLongClick returns true only when a listener consumed the press; the null check
        // below shows that it did not also start the player.
        assertTrue(row(tabs, "Harbor_Lights.mp4").performLongClick());
        assertTrue(Flows.texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.file_deletion)));
        assertNull(shadowOf(app).getNextStartedActivity());
        DownloadSteps.tap(app.getString(R.string.okay));

        // The folder button opens a dialog twice: first its copy option, then its files option.
        tabs.findViewById(R.id.file_manager).performClick();
        DownloadSteps.tap(app.getString(R.string.copy));
        // The clipboard's first item has to be the exact downloads folder path.
        assertEquals(DownloadSteps.folder().getPath(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        tabs.findViewById(R.id.file_manager).performClick();
        DownloadSteps.tap(app.getString(R.string.go_to_files));
        // The other option hands off to the system downloads viewer.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Refused: the notice and the way to the settings; allowed there later, a pull to refresh lists the files. */
    @Test
    public void refusedPermissionShowsTheNoticeAndARefreshAfterAllowingLists() throws Exception {
        Activity tabs = offline();
        DownloadSteps.tap(app.getString(R.string.grant_permission));
        // -1 is PackageManager.PERMISSION_DENIED; nothing is granted on the shadow in this case.
        answer(tabs, -1);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_permission).getVisibility());
        assertEquals(app.getString(R.string.storage_not_allowed_with_notification), Flows.textOf(tabs, R.id.no_permission_tv));
        // Okay on the notice opens this app's details page in the system settings.
        DownloadSteps.tap(app.getString(R.string.okay));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The grant comes later and no request is answered again, so the pull to refresh itself
        // has to read the permission, list the files and hide the notice.
        DownloadSteps.grantAll();
        Flows.pull(tabs.findViewById(R.id.refresh));
        assertEquals(new HashSet<>(Arrays.asList("Starfall Academy", "Harbor_Lights.mp4")), rows(tabs));
        assertEquals(View.GONE, tabs.findViewById(R.id.no_permission).getVisibility());
    }

    /** A request cut short (empty answers) counts as refused. */
    @Test
    public void interruptedPermissionRequestShowsTheNotice() throws Exception {
        Activity tabs = offline();
        DownloadSteps.tap(app.getString(R.string.grant_permission));
        // Empty arrays are what a cut-short request delivers; the test expects the refusal notice
        // rather than the list or an exception.
        tabs.onRequestPermissionsResult(shadowOf(tabs).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_permission).getVisibility());
    }

    /** On the tabs screen the downloads tab's history button opens the in-app downloads screen. */
    @Test
    public void historyOpensTheDownloadsScreen() throws Exception {
        // Online this time: the server stays attached until finally, so the full tabs screen and
        // its history button are present.
        StandInServer server = AppStart.attach();
        try {
            DownloadSteps.grantAll();
            // The empty callback leaves the route's defaults as they are.
            Activity tabs = AppStart.route(FragmentAct.class, n -> { });
            ((BottomNavigationView) tabs.findViewById(R.id.nav_view)).setSelectedItemId(R.id.downloads);
            assertTrue(rows(tabs).contains("Harbor_Lights.mp4"));
            tabs.findViewById(R.id.history).performClick();
            // The history button is expected to start DownloadsAct as the next activity.
            assertTrue(AppStart.next() instanceof DownloadsAct);
        } finally {
            server.stop();
        }
    }
}
