/*
 * Starts the app from initApp under Robolectric against a StandInServer whose config each test
 * edits with setConfig, then checks which screen start-up ends on and what it saves.
 * AppStart.route is given the screen class the route should reach. Assertions read preference
 * files such as "web", "s", "pre", "g" and "login", dialogs found through Steps, and Intents the
 * screens start. Later tests cover MainAct reading the signed-in user's record: premium status
 * changes, old link forms, a missing record and offline mode. A config change is only seen on a
 * later launch, so tests relaunch with Steps.tabs, AppStart.route or a new initApp after each
 * change.
 */
package xyz.garlario.srfnt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.garlario.srfnt.Flows.prefs;
import static xyz.garlario.srfnt.account.Steps.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.onesignal.OneSignal;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.genres.DownloadsFragment;
import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.DownAct;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.MainAct;
import xyz.garlario.srfnt.activity.NewVerAct;
import xyz.garlario.srfnt.activity.PremAct;
import xyz.garlario.srfnt.activity.SearchAct;
import xyz.garlario.srfnt.util.initApp;

/**
 * Jobs 1, 2, 8 and 11: initApp saves the config and routes to one screen, MainAct reads the user's record,
 * the update screen, and an opened push notification opens SearchAct.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {
    /**
     * A fresh server per test keeps config edits and signed-up users from leaking between tests.
     */
    @Rule public final Steps.StandIn app = new Steps.StandIn();

    @Test
    public void sameVersionSavesTheConfigAndOpensMain() throws Exception {
        // With the default config the route ends at MainAct. The asserts then read values start-up
        // copied from the config into separate preference files.
        assertTrue(AppStart.route(MainAct.class, n -> { }) instanceof MainAct);
        // The saved link is the server's base URL plus "/site/", so it follows whichever port the
        // server runs on.
        assertEquals(app.server.baseUrl() + "/site/", prefs("web").getString("link", ""));
        // anti_spam is stored as a string, and 1000 is the millisecond figure the login tests idle
        // for.
        assertEquals("1000", prefs("s").getString("anti_spam", ""));
        assertEquals("no", prefs("pre").getString("p", ""));
        assertEquals("Welcome back! New episodes every week.", prefs("nn").getString("ann_user", ""));
        // Genre links are stored in "gc_links", one key per genre name.
        assertEquals("https://api.jsonbin.io/v3/b/genre-tv-shows", prefs("gc_links").getString("tv shows", ""));
    }

    @Test
    public void otherVersionOpensTheOptionalUpdateOnlyWhenMIsNo() throws Exception {
        // A version that differs from the app's own version routes to NewVerAct with the
        // optional-update title, since "update" is not "req" here.
        app.server.setConfig("version", "2.0");
        Activity update = AppStart.route(NewVerAct.class, n -> { });
        assertEquals(text(R.string.update_title_optional), Flows.textOf(update, R.id.title));
        // The update button starts an Intent whose data is the server's "/web/apk" URL, while
        // later goes on to MainAct.
        assertEquals(app.server.baseUrl() + "/web/apk", Steps.click(update, R.id.update).getDataString());
        assertEquals("MainAct", Steps.target(Steps.click(update, R.id.later)));
        // With m_free set to "yes", a relaunch is expected to end at MainAct even though
        // maintenance is on and the version still differs.
        app.server.setConfig("m_free", "yes");
        app.server.setConfig("maintenance", "yes");
        Robolectric.buildActivity(initApp.class).setup();
        assertTrue(AppStart.next() instanceof MainAct);
    }

    @Test
    public void maintenanceStopsAtDownActWithTheConfigTexts() throws Exception {
        // Maintenance stops start-up at DownAct, showing the title and message taken from the
        // config.
        app.server.setConfig("maintenance", "yes");
        Activity down = AppStart.route(DownAct.class, n -> { });
        assertTrue(AppStart.texts(down.getWindow().getDecorView()).containsAll(List.of(
                "Under maintenance", "The service is being updated. Please come back later.")));
    }

    @Test
    public void vpnStopsAtDownActOnlyWhenTheSwitchIsActive() throws Exception {
        // Registers a connected network with the VPN transport so that the app sees an active VPN.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network vpn = ShadowNetwork.newInstance(77);
        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(vpn, caps);

        app.server.setConfig("v_switch", "active");
        // The first launch only saves v_switch, so it still ends at MainAct. The second launch
        // reads the saved switch and stops at DownAct with the VPN texts.
        assertTrue(AppStart.route(MainAct.class, n -> { }) instanceof MainAct); // the switch was not saved yet
        Activity down = AppStart.route(DownAct.class, n -> { });
        assertTrue(AppStart.texts(down.getWindow().getDecorView()).containsAll(List.of(
                text(R.string.title_vpn_not_allowed), text(R.string.message_vpn_not_allowed))));
    }

    @Test
    public void requestErrorOffersRetryAndOfflineModeWithOnlyDownloads() throws Exception {
        // With the server stopped, the config request fails and initApp offers the offline-mode
        // dialog.
        app.server.stop();
        Robolectric.buildActivity(initApp.class).setup();
        // The neutral button retries by starting initApp again. The positive button opens
        // FragmentAct in offline mode, with the app bar and bottom navigation hidden and only
        // downloads fragments.
        Steps.tap(text(R.string.offline_mode_title), R.id.neutral_text); // retry
        assertTrue(AppStart.next() instanceof initApp);
        Steps.tap(text(R.string.offline_mode_title), R.id.positive_text);
        FragmentAct tabs = (FragmentAct) AppStart.next();
        assertEquals("yes", tabs.getIntent().getStringExtra("offline"));
        assertEquals(View.GONE, tabs.findViewById(R.id.appBarLayout).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.nav_view).getVisibility());
        assertTrue(tabs.getSupportFragmentManager().getFragments().stream().allMatch(f -> f instanceof DownloadsFragment));
    }

    @Test
    public void unreadableConfigShowsTheClearDataDialog() throws Exception {
        // A null version makes the config unreadable, which leads to the clear-data dialog instead
        // of a route.
        app.server.setConfig("version", null);
        Robolectric.buildActivity(initApp.class).setup();
        // Earlier Intents are cleared so that started() returns the one opened by the dialog's
        // button.
        Steps.forgetStarted();
        Steps.tap(text(R.string.clear_data_title), R.id.neutral_text);
        Intent settings = Steps.started();
        // The button opens the app-details settings for this package, where the user can clear the
        // data.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:xyz.garlario.srfnt", settings.getDataString());
    }

    @Test
    public void openedNotificationOpensSearchWithItsTitleOnlyWhenComplete() throws Exception {
        // The app is launched first so that the notification is opened in a running app.
        Steps.tabs();
        String link = app.server.baseUrl() + "/site/title/harbor-lights/";
        JSONObject data = new JSONObject().put("title", "Harbor Lights").put("link", link).put("src_title", "Harbor");
        Steps.forgetStarted();
        // Title, link and src_title alone are not enough: without a poster, nothing is started.
        OneSignal.notificationOpened(data);
        assertNull(Steps.started()); // no poster: nothing opens

        // put changes data in place and returns it, so the second call sends the same fields plus
        // the poster.
        OneSignal.notificationOpened(data.put("poster", app.server.baseUrl() + "/cdn/posters/harbor-lights.png"));
        SearchAct search = (SearchAct) AppStart.next();
        // SearchAct receives the link as notif_link, fills its search box with src_title and shows
        // a dialog with the title.
        assertEquals(link, search.getIntent().getStringExtra("notif_link"));
        assertEquals("Harbor", Flows.textOf(search, R.id.edittext1));
        assertNotNull(Steps.dialog("Harbor Lights"));
    }

    @Test
    public void premiumNewAdjustedExpiredSetsTheStatusAndItsSheet() throws Exception {
        Flows.signUp("prem@surf.test", "password1");
        // The date granted to this user is read on the next launch. The first grant gives status
        // "new", saves the date in "p" and sets ad to "no".
        app.server.grantPremium("prem@surf.test", "2030-01-31");
        Steps.tabs();
        assertEquals("new", prefs("pre").getString("status", ""));
        assertEquals("2030-01-31", prefs("pre").getString("p", ""));
        assertEquals("no", prefs("s").getString("ad", ""));
        assertNotNull(Steps.dialog(text(R.string.prem_stat_title_new)));

        // A different date for a user who already has premium gives status "adjusted".
        app.server.grantPremium("prem@surf.test", "2031-06-30");
        Steps.tabs();
        assertEquals("adjusted", prefs("pre").getString("status", ""));
        assertNotNull(Steps.dialog(text(R.string.prem_stat_title_adjusted)));

        // An empty date gives status "expired", puts "p" back to "no" and turns ads on again.
        app.server.grantPremium("prem@surf.test", "");
        Steps.tabs();
        assertEquals("expired", prefs("pre").getString("status", ""));
        assertEquals("no", prefs("pre").getString("p", ""));
        assertEquals("yes", prefs("s").getString("ad", ""));
        // The expired sheet's plans button shows the plans dialog, whose get button is expected to
        // start PremAct.
        Steps.tap(text(R.string.prem_stat_title_expired), R.id.plans);
        Steps.forgetStarted();
        Steps.tap("Get Premium", R.id.get);
        assertEquals("PremAct", Steps.target(Steps.started()));
    }

    @Test
    public void oldLinkFormsAreCleanedAndPutBackAndClearGEmptiesTheRows() throws Exception {
        Flows.signUp("old@surf.test", "password1");
        // Replaces the user's record directly on the server with a continue-watching entry whose
        // url is a full address, as another device would.
        Steps.record(app.server, "{\"cw\":[{\"title\":\"Harbor Lights\",\"url\":\"https://wat32.tv/watch/harbor-lights/\","
                + "\"poster\":\"/posters/harbor-lights.png\",\"position\":\"5\",\"duration\":\"60\",\"type\":\"movie\",\"episode\":\"0\"}]}");
        // clear_g set to "yes" is expected to empty the "g" preference rows, so the stale row must
        // be gone after launch.
        app.server.setConfig("clear_g", "yes");
        prefs("g").edit().putString("stale row", "[]").apply();

        Steps.tabs();
        String stored = Steps.record(app.server, null);
        // After launch the stored entry keeps only the path part of the url, with no host, so the
        // cleaned record was written back to the server.
        assertTrue(stored, stored.contains("\"url\":\"harbor-lights/\""));
        assertFalse(stored.contains("wat32.tv"));
        // Spaces are removed before comparing, because only the content of the local and server
        // records has to match.
        assertEquals(stored.replace(" ", ""), Flows.record().replace(" ", ""));
        assertFalse(prefs("g").contains("stale row"));
    }

    @Test
    public void recordErrorAndNoNetworkOfferOfflineMode() throws Exception {
        Flows.signUp("gone@surf.test", "password1");
        // The restarted server has no users, so the signed-up user's saved bin points at a record
        // that no longer exists.
        app.restart(); // a fresh stand-in: the user's record is gone
        AppStart.route(MainAct.class, n -> { });
        // Retry repeats the failing read, so the same error dialog appears again.
        Steps.tap(text(R.string.an_error_occurred), R.id.positive_text); // retry
        assertNotNull(Steps.dialog(text(R.string.an_error_occurred)));

        // With no network, reading the record offers offline mode instead, and the positive button
        // opens the tabs screen with offline set to "yes".
        Flows.noNetwork();
        AppStart.route(MainAct.class, n -> { });
        Steps.tap(text(R.string.offline_mode_title), R.id.positive_text);
        Activity tabs = AppStart.next();
        assertTrue(tabs instanceof FragmentAct);
        assertEquals("yes", tabs.getIntent().getStringExtra("offline"));
    }

    @Test
    public void requiredUpdateOffersTheLinkToCopyWhenNoAppOpensIt() throws Exception {
        app.server.setConfig("version", "2.0");
        // A required update shows the required title and hides the later button, so the user
        // cannot skip it.
        app.server.setConfig("update", "req");
        Activity update = AppStart.route(NewVerAct.class, n -> { });
        assertEquals(text(R.string.update_title_required), Flows.textOf(update, R.id.title));
        assertEquals(View.GONE, update.findViewById(R.id.later).getVisibility());

        // With activity checks on, Robolectric refuses to start an Intent that no installed
        // activity resolves, so clicking update finds no app to open the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        update.findViewById(R.id.update).performClick();
        String url = app.server.baseUrl() + "/web/apk";
        // When no app can open the link, a dialog shows the URL, and its neutral button copies the
        // URL to the clipboard and shows the copied toast.
        Steps.tap("Please go to " + url + " to update.", R.id.neutral_text);
        assertEquals(url, Steps.clip());
        assertEquals(text(R.string.copied), ShadowToast.getTextOfLatestToast());
    }
}
