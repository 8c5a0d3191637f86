/*
 * Tests the in-app downloads screen against a local MockWebServer: each test queues a download in
 * DownloadManager2 through start, opens DownloadsAct, and watches the first row's status button
 * change as the download runs. slow throttles the body so there is time to read progress and to
 * pause while bytes are still arriving. Notifications are read from the shadow
 * NotificationManager, and tapAction sends a button's PendingIntent and then runs the ADNService
 * it starts by hand. Each test grants the permissions first and closes the server with
 * try-with-resources.
 */
package xyz.garlario.srfnt.downloads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import download.DownloadItem;
import downloader.DownloadManager2;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.pump.utils.ADNService;
import xyz.garlario.srfnt.pump.utils.DownloadsAct;
import xyz.garlario.srfnt.util.AppClass;

/** Job 6: the in-app downloads screen, its notifications, and ADNService behind their buttons. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The target of every download here except the over-2 GB one, inside the app's download
     * folder.
     */
    private final File file = new File(DownloadSteps.folder(), "harbor-lights.mp4");

    /** A file that takes about three seconds to send. */
    private static MockResponse slow() {
        // 480 KiB sent 8 KiB every 50 ms is 60 chunks, about three seconds.
        return new MockResponse().setBody(new Buffer().write(new byte[480 * 1024])).throttleBody(8 * 1024, 50, TimeUnit.MILLISECONDS);
    }

    /** Queues the download as InfoAct's in-app manager does and opens DownloadsAct with the app's Intent. */
    private DownloadsAct start(String url, File to) {
        DownloadManager2.newRequest(url, to.getPath())
                .setExecutor(AppClass.getInstance().downloadSettings)
                .setForceRedownload(false)
                .submit();
        return Robolectric.buildActivity(DownloadsAct.class, new Intent(app, DownloadsAct.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
    }

    /** Two answers of the slow file (the second for a resume) and the download started, once it runs. */
    private DownloadsAct startSlow(MockWebServer files) {
        files.enqueue(slow());
        // The second answer serves the request made after a resume; without it the resumed
        // download has nothing to fetch.
        files.enqueue(slow());
        DownloadsAct screen = start(files.url("/harbor-lights.mp4").toString(), file);
        // Pause on the button means the download is running.
        assertTrue(status(screen, R.string.pause));
        return screen;
    }

    private static TextView row(DownloadsAct screen, int id) {
        // Only the first row is read; each test queues a single download.
        return ((RecyclerView) screen.findViewById(R.id.rvDownloadList)).getChildAt(0).findViewById(id);
    }

    private boolean status(DownloadsAct screen, int label) {
        // AppStart.waitFor returns whether the label appeared, so callers wrap this in assertTrue.
        return AppStart.waitFor(() -> app.getString(label).contentEquals(row(screen, R.id.bt_status).getText()));
    }

    private Notification notification() {
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Progress, speed and the notification; pause and resume in the row; play when done; info; back to the tabs. */
    @Test
    public void downloadShowsProgressPausesResumesAndPlaysWhenDone() throws Exception {
        DownloadSteps.grantAll();
        try (MockWebServer files = new MockWebServer()) {
            DownloadsAct screen = startSlow(files);
            // The speed text ends in "/s" once bytes have arrived.
            assertTrue(AppStart.waitFor(() -> row(screen, R.id.tv_speed).getText().toString().endsWith("/s")));
            // 480 × 1024 bytes shows as "480.00 KB", so sizes count in units of 1024.
            assertTrue(row(screen, R.id.tv_download).getText().toString().endsWith(" / 480.00 KB"));
            Notification shown = notification();
            assertEquals("sn_downloads", shown.getChannelId());
            assertNotNull(notifications().getNotificationChannel("sn_downloads"));
            assertEquals("harbor-lights.mp4", shown.extras.getString(Notification.EXTRA_TITLE));
            // While the size fits in an int, the progress maximum is the byte count, 491520.
            assertEquals(480 * 1024, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            // The pause action is the notification's second button.
            assertEquals(app.getString(R.string.pause), shown.actions[1].title.toString());

            row(screen, R.id.bt_status).performClick();
            assertTrue(status(screen, R.string.resume));
            assertEquals("Paused", notification().extras.getString(Notification.EXTRA_TEXT));
            row(screen, R.id.bt_status).performClick();
            assertTrue(status(screen, R.string.play));
            // After pause and resume the file holds all 491520 bytes.
            assertEquals(480 * 1024, file.length());

            row(screen, R.id.bt_status).performClick();
            Intent player = shadowOf(app).getNextStartedActivity();
            assertEquals(OfflinePlayerAct.class.getName(), player.getComponent().getClassName());
            // The player gets a JSON string with the file's path and name under "data".
            assertEquals("{\"video\":\"" + file.getPath() + "\",\"title\":\"harbor-lights.mp4\"}", player.getStringExtra("data"));

            screen.findViewById(R.id.info).performClick();
            assertTrue(Flows.texts(ShadowDialog.getLatestDialog()).toString().contains(DownloadSteps.folder().getPath()));
            screen.findViewById(R.id.back).performClick();
            Intent tabs = shadowOf(app).getNextStartedActivity();
            assertEquals(FragmentAct.class.getName(), tabs.getComponent().getClassName());
            assertTrue(tabs.hasExtra("from_downloads"));
        }
    }

    /** A file past 2 GB named without a dot: the row shows its size, the notification a short name and a bar in KB. */
    @Test
    public void fileOverTwoGigabytesNamedWithoutADotShowsInTheNotification() throws Exception {
        DownloadSteps.grantAll();
        try (MockWebServer files = new MockWebServer()) {
            // The header claims 3 × 2^30 = 3221225472 bytes, past Integer.MAX_VALUE, while the
            // body stays 480 KB; only the running totals are checked.
            files.enqueue(slow().setHeader("Content-Length", 3L << 30));
            DownloadsAct screen = start(files.url("/harbor-lights").toString(), new File(DownloadSteps.folder(), "harbor-lights-extended-cut"));
            assertTrue(AppStart.waitFor(() -> row(screen, R.id.tv_download).getText().toString().endsWith(" / 3.00 GB")));
            // The title is cut to its first 18 characters plus an ellipsis.
            assertEquals("harbor-lights-exte…", notification().extras.getString(Notification.EXTRA_TITLE));
            // With a byte count too large for an int the bar counts KB: 3221225472 / 1024 =
            // 3145728, written 3 << 20.
            assertEquals(3 << 20, notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        }
    }

    /** The notification's pause and resume buttons reach ADNService, which pauses and resumes the download. */
    @Test
    public void notificationButtonsPauseAndResumeThroughTheService() throws Exception {
        DownloadSteps.grantAll();
        try (MockWebServer files = new MockWebServer()) {
            DownloadsAct screen = startSlow(files);
            tapAction(app.getString(R.string.pause));
            assertTrue(status(screen, R.string.resume));
            tapAction(app.getString(R.string.resume));
            assertTrue(status(screen, R.string.play));
        }
    }

    /** Taps the notification's button that reads label; the system then starts the service it names. */
    private void tapAction(String label) throws Exception {
        for (Notification.Action action : notification().actions) {
            // Every action whose title reads label is sent.
            if (label.contentEquals(action.title)) action.actionIntent.send();
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ADNService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started service, so it is built with that Intent here and
        // given one start command.
        Robolectric.buildService(ADNService.class, started).create().startCommand(0, 1);
    }

    /** Delete asks first: cancel keeps the download, delete drops the row, the download and its file. */
    @Test
    public void deleteAsksThenRemovesTheRowAndTheFile() throws Exception {
        DownloadSteps.grantAll();
        try (MockWebServer files = new MockWebServer()) {
            files.enqueue(new MockResponse().setBody("video"));
            DownloadsAct screen = start(files.url("/harbor-lights.mp4").toString(), file);
            assertTrue(status(screen, R.string.play));
            // A long press on the finished row opens the delete confirmation.
            assertTrue(((RecyclerView) screen.findViewById(R.id.rvDownloadList)).getChildAt(0).performLongClick());
            DownloadSteps.tap(app.getString(R.string.cancel));
            // Cancel leaves both the manager's entry and the file in place.
            assertEquals(1, DownloadManager2.getDownloadList().size());
            assertTrue(file.exists());

            ((RecyclerView) screen.findViewById(R.id.rvDownloadList)).getChildAt(0).performLongClick();
            DownloadSteps.tap(app.getString(R.string.delete));
            // Delete empties the list, the manager's records and the file.
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvDownloadList)).getAdapter().getItemCount());
            assertTrue(DownloadManager2.getDownloadList().isEmpty());
            assertFalse(file.exists());
        }
    }

    /** A failed download says so in its row and in a notification; retry downloads it again. */
    @Test
    public void failedDownloadNotifiesAndRetries() throws Exception {
        DownloadSteps.grantAll();
        try (MockWebServer files = new MockWebServer()) {
            // The first request gets 404; the retry gets the five-byte body "video".
            files.enqueue(new MockResponse().setResponseCode(404));
            files.enqueue(new MockResponse().setBody("video"));
            DownloadsAct screen = start(files.url("/harbor-lights.mp4").toString(), file);
            assertTrue(status(screen, R.string.retry));
            assertEquals(DownloadItem.DownloadState.FAILED, DownloadManager2.getDownloadList().get(0).getStatus());
            assertEquals("Download failed.", notification().extras.getString(Notification.EXTRA_TEXT));
            row(screen, R.id.bt_status).performClick();
            assertTrue(status(screen, R.string.play));
            // The retried download wrote those five bytes.
            assertEquals(5, file.length());
        }
    }
}
