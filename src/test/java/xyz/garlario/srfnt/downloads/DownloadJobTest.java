/*
 * Walks the title page's download flow under Robolectric, from the Download button through the
 * choice of download manager, against the server AppStart.attach starts. The first test takes the
 * in-app path, including a refused and then granted permission, and checks the finished row in
 * DownloadsAct. The other two pick Android's manager and inspect the request it was given, found
 * by enqueued and read with header, then set its status by hand to drive the app's success or
 * failure toast.
 */
package xyz.garlario.srfnt.downloads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.AppStart;
import support.SizeUtils;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.pump.utils.DownloadsAct;

/** Job 5: a download from the title page, through either download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /** Refused permission, then given; the in-app manager downloads the movie and DownloadsAct shows it done. */
    @Test
    public void movieDownloadsInTheAppOnceThePermissionIsGiven() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            InfoAct info = DownloadSteps.openTitle(AppStart.startToHome(n -> { }), "Harbor Lights");
            info.findViewById(R.id.download).performClick();
            DownloadSteps.tap(info.getString(R.string.download_now));
            DownloadSteps.tap(info.getString(R.string.grant_permission));
            PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
            // The title page asks with request code 157, and every answer below is fed back under
            // that same code.
            assertEquals(157, asked.requestCode);
            info.onRequestPermissionsResult(157, new String[0], new int[0]); // interrupted: nothing happens
            // Denying both permissions (-1 is PERMISSION_DENIED) brings up a dialog whose okay
            // button opens the app's details page in Settings.
            info.onRequestPermissionsResult(157, asked.requestedPermissions, new int[]{-1, -1});
            DownloadSteps.tap(info.getString(R.string.okay));
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(info.getApplication()).getNextStartedActivity().getAction());

            // Granting on the shadow application as well as answering 0 (PERMISSION_GRANTED) lets
            // later permission checks pass, so the next download goes straight to the manager
            // choice.
            shadowOf(info.getApplication()).grantPermissions(asked.requestedPermissions);
            info.onRequestPermissionsResult(157, asked.requestedPermissions, new int[]{0, 0});
            info.findViewById(R.id.download).performClick();
            DownloadSteps.tap(info.getString(R.string.download_now));
            DownloadSteps.tap("SurfNet's Download Manager");
            Activity downloads = AppStart.next();
            assertTrue(downloads instanceof DownloadsAct);
            View row = ((RecyclerView) downloads.findViewById(R.id.rvDownloadList)).getChildAt(0);
            // The status button reads play only once the download has finished.
            assertTrue(AppStart.waitFor(() -> info.getString(R.string.play).contentEquals(((TextView) row.findViewById(R.id.bt_status)).getText())));
            assertEquals("harbor-lights.mp4", Flows.textOf(row, R.id.tv_name));
            // The expected size comes from the file on disk formatted by SizeUtils, shown as
            // downloaded over total, the same figure twice when complete.
            String size = SizeUtils.formatSize(new File(DownloadSteps.folder(), "harbor-lights.mp4").length());
            assertEquals(size + " / " + size, Flows.textOf(row, R.id.tv_download));
        } finally {
            server.stop();
        }
    }

    /** Android's manager: the movie's file name and folder, the stored headers, and the success toast. */
    @Test
    public void androidsManagerNamesTheMovieFileAndSendsTheHeaders() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            DownloadSteps.grantAll();
            InfoAct info = DownloadSteps.openTitle(AppStart.startToHome(n -> { }), "Harbor Lights");
            info.findViewById(R.id.download).performClick();
            DownloadSteps.tap(info.getString(R.string.download_now));
            DownloadSteps.tap("Android's Download Manager");
            assertTrue(Flows.texts(ShadowDialog.getLatestDialog()).contains(info.getString(R.string.dl_started_title)));
            ShadowDownloadManager.ShadowRequest request = enqueued(info);
            // The title's spaces become underscores and "[FromSurfNetApp]" goes before the
            // extension, inside the app's download folder.
            assertEquals(new File(DownloadSteps.folder(), "Harbor_Lights[FromSurfNetApp].mp4"), new File(request.getDestination().getPath()));
            assertEquals("Harbor_Lights[FromSurfNetApp].mp4", request.getTitle().toString());
            List<Pair<String, String>> headers = request.getRequestHeaders();
            // Referer is the server's base URL with a trailing slash; User-Agent must equal the
            // "user_agent" value in the "s" preferences.
            assertEquals(server.baseUrl() + "/", header(headers, "Referer"));
            assertEquals(info.getSharedPreferences("s", Context.MODE_PRIVATE).getString("user_agent", "-"), header(headers, "User-Agent"));
            // Marking the shadow request successful must lead the app to its dl_success toast.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            assertTrue(Flows.toasted(R.string.dl_success));
        } finally {
            server.stop();
        }
    }

    /** An episode goes in a folder named after the show, as EP_<number>; a failed download says so. */
    @Test
    public void androidsManagerPutsAnEpisodeInTheShowsFolderAndReportsAFailure() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            DownloadSteps.grantAll();
            InfoAct info = DownloadSteps.openTitle(AppStart.startToHome(n -> { }), "Starfall Academy");
            RecyclerView episodes = info.findViewById(R.id.episodes);
            assertTrue(AppStart.waitFor(() -> episodes.getChildCount() > 0));
            // Child 1 is the second episode, so the file and title use EP_2.
            episodes.getChildAt(1).findViewById(R.id.main).performClick();
            View[] button = new View[1];
            // The lambda can only write into an effectively final holder, so the one-element array
            // carries the found button out; the wait lasts until that button is shown.
            assertTrue(AppStart.waitFor(() -> (button[0] = ShadowDialog.getLatestDialog().findViewById(R.id.download)).isShown()));
            button[0].performClick();
            assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.proceed) != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
            DownloadSteps.tap("Android's Download Manager");
            ShadowDownloadManager.ShadowRequest request = enqueued(info);
            // An episode lands in a subfolder named after the show with its spaces kept, and the
            // request title joins show and episode with a colon.
            assertEquals(new File(DownloadSteps.folder(), "Starfall Academy/EP_2[FromSurfNetApp].mp4"), new File(request.getDestination().getPath()));
            assertEquals("Starfall Academy:EP_2", request.getTitle().toString());
            request.setStatus(DownloadManager.STATUS_FAILED);
            assertTrue(Flows.toasted(R.string.dl_failed));
        } finally {
            server.stop();
        }
    }

    /** The one request the app gave Android's download manager (enqueued on a worker thread). */
    private static ShadowDownloadManager.ShadowRequest enqueued(Context context) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request is queued on a worker thread, so this waits for it; past the assertion
        // exactly one request exists.
        assertTrue(AppStart.waitFor(() -> manager.getRequestCount() == 1));
        // Its id is not known here, so ids are scanned upward from 0; the assertion above means
        // the scan reaches that request.
        for (long id = 0; ; id++) {
            if (manager.getRequest(id) != null) return shadowOf(manager.getRequest(id));
        }
    }

    /**
     * Returns the first header with exactly that name, case-sensitive, or null when none matches.
     */
    private static String header(List<Pair<String, String>> headers, String name) {
        for (Pair<String, String> h : headers) {
            if (h.first.equals(name)) return h.second;
        }
        return null;
    }
}
