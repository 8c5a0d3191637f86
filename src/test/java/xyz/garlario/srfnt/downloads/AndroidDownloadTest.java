/*
 * Hands DownloadHelper an ftp link from a bare Activity and expects the failure toast, since
 * Android's download manager accepts only HTTP and HTTPS URIs.
 */
package xyz.garlario.srfnt.downloads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.DownloadHelper;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;

/** Android's download manager as the title page hands it a download (DownloadHelper). */
@RunWith(RobolectricTestRunner.class)
public class AndroidDownloadTest {

    /** A request Android refuses (not http) ends as a failed download on its worker thread; the stand-in serves only http. */
    @Test
    public void aRequestAndroidRefusesIsReportedAsFailed() {
        // Permissions are granted first so the helper gets as far as building the request.
        DownloadSteps.grantAll();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadHelper(screen).download("movie", "ftp://media.example/harbor-lights.mp4", "Harbor Lights");
        assertTrue(Flows.toasted(R.string.dl_failed));
    }
}
