/*
 * Checks the tabs screen FragmentAct after launch: bottom navigation switching fragments, menu
 * items and the announcements button, one-time dialogs, the notification permission prompt, and
 * the start-up ad notice. Each Steps.tabs call is a new launch that keeps the preferences from
 * earlier launches in the same test. That lets a test see a dialog once and then check that it is
 * gone. Because Steps.showing does not wait, absence checks first run the looper with
 * AppStart.waitFor(() -> true). ShadowDialog.reset clears the list of shown dialogs in between, so
 * dialogs from an earlier launch are not counted again.
 */
package xyz.garlario.srfnt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.garlario.srfnt.account.Steps.showing;
import static xyz.garlario.srfnt.account.Steps.text;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import announcements.AnnouncementAct;
import app.genres.DownloadsFragment;
import app.genres.GenreListFragment;
import app.genres.HomeFragment;
import app.genres.WatchlistFragment;
import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.AccAct;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.SearchAct;

/** Job 3: the tabs screen, its tabs, buttons, one-time dialogs and start-up ads. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * A fresh server per test, so the config edits made here start from the default config.
     */
    @Rule public final Steps.StandIn app = new Steps.StandIn();

    @Test
    public void tabsSwitchTheirFragmentsAndMarkTheChosenTab() throws Exception {
        FragmentAct tabs = (FragmentAct) AppStart.startToHome(n -> { });
        BottomNavigationView nav = tabs.findViewById(R.id.nav_view);
        // ids and shown are paired by index, and home comes last so that the loop also checks the
        // return to the first tab.
        int[] ids = {R.id.genres, R.id.wl, R.id.downloads, R.id.home};
        List<Class<?>> shown = List.of(GenreListFragment.class, WatchlistFragment.class, DownloadsFragment.class, HomeFragment.class);
        for (int i = 0; i < ids.length; i++) {
            nav.findViewById(ids[i]).performClick();
            // Runs the looper so that the fragment switch started by the click is done before
            // visibility is read.
            AppStart.waitFor(() -> true);
            assertTrue(nav.getMenu().findItem(ids[i]).isChecked());
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                // The fragment's class name is the failure message. Exactly the fragment that
                // belongs to the chosen tab must be visible, and every other one hidden.
                assertEquals(f.getClass().getSimpleName(), shown.get(i) == f.getClass(), f.isVisible());
            }
        }
    }

    @Test
    public void menuAndButtonsOpenSearchAccountAndAnnouncements() throws Exception {
        Activity tabs = Steps.tabs();
        Steps.forgetStarted();
        // clickMenuItem returns true when the menu item was handled. Each item is expected to
        // start its screen, which started() then takes.
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.search));
        assertEquals("SearchAct", Steps.target(Steps.started()));
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.account));
        assertEquals("AccAct", Steps.target(Steps.started()));

        // The announcements button opens AnnouncementAct showing the ann_user text from the
        // config.
        tabs.findViewById(R.id.ann).performClick();
        Activity ann = AppStart.next();
        assertTrue(ann instanceof AnnouncementAct);
        assertTrue(AppStart.texts(ann.getWindow().getDecorView()).contains("Welcome back! New episodes every week."));
    }

    @Test
    public void announcementTipsAndNotificationPromptShowOnlyWhenDue() throws Exception {
        String ann = "Welcome back! New episodes every week.";
        String prompt = text(R.string.enable_notif);
        Steps.tabs();
        // The first launch shows both the announcement and the get-started tips.
        assertNotNull(Steps.dialog(ann));
        assertNotNull(Steps.dialog(text(R.string.get_started)));
        ShadowDialog.reset();
        // With the announcement text unchanged and the tips already seen, a second launch shows
        // neither of them and no notification prompt.
        Steps.tabs(); // second launch: the same text, tips seen
        AppStart.waitFor(() -> true);
        assertFalse(showing(ann) || showing(text(R.string.get_started)) || showing(prompt));

        // With ann_user_stay_xm set to "yes", the same announcement shows again, and this launch
        // also shows the notification prompt.
        app.server.setConfig("ann_user_stay_xm", "yes");
        ShadowDialog.reset();
        Activity third = Steps.tabs();
        assertNotNull(Steps.dialog(ann));
        Steps.tap(prompt, R.id.positive_text);
        ShadowActivity.PermissionsRequest asked = shadowOf(third).getLastRequestedPermission();
        // The prompt's positive button asks for POST_NOTIFICATIONS with request code 154, which
        // the results below must reuse.
        assertEquals(154, asked.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // Empty arrays mean the request was interrupted, and no denial dialog is expected for
        // them. A denial shows the settings dialog, and a grant shows the granted toast.
        third.onRequestPermissionsResult(154, new String[0], new int[0]); // the request was interrupted
        third.onRequestPermissionsResult(154, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Steps.tap("The permission was denied. Please allow it in the app settings.", R.id.neutral_text);
        third.onRequestPermissionsResult(154, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(text(R.string.permission_granted), ShadowToast.getTextOfLatestToast());

        ShadowDialog.reset();
        // After the answers above, a further launch does not show the prompt again.
        Steps.tabs();
        AppStart.waitFor(() -> true);
        assertFalse(showing(prompt));
    }

    @Test
    public void startupAdsPlayThroughTheAdStandInOrAfterTheOneTimeNotice() throws Exception {
        Steps.tabs();
        // By default the start-up ad notice appears as a toast.
        assertTrue(Flows.toasted(R.string.ot_startup_ad));

        // With a_per_min_switch set to "no", the notice shows as a dialog instead. Closing it
        // saves isFirstTime as false under "ad_notice_one_time_startup".
        app.server.setConfig("a_per_min_switch", "no");
        // Clearing toasts here means the final null check covers only the launches that follow.
        ShadowToast.reset();
        Steps.tabs();
        Steps.tap(text(R.string.ot_startup_ad), R.id.neutral_text);
        assertFalse(Flows.prefs("ad_notice_one_time_startup").getBoolean("isFirstTime", true));
        ShadowDialog.reset();
        // Once the notice has been seen, a further launch shows neither its dialog nor any toast.
        Steps.tabs();
        AppStart.waitFor(() -> true);
        assertFalse(showing(text(R.string.ot_startup_ad)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
