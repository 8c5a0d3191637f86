/*
 * Robolectric tests run through Steps and Flows against the server held by the app rule. Each test
 * reaches a screen from the tabs, taps views and checks the intents they start, the toasts shown
 * and the preferences written. Intents are read with Steps.started after Steps.forgetStarted. The
 * account tests cover a logged-out user's links and a premium email user; the picker tests cover
 * the six-genre limit, removal and saving; the premium tests switch the server's "sus" config to
 * see the plans act or stay inert.
 */
package xyz.garlario.srfnt.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.garlario.srfnt.Flows.prefs;
import static xyz.garlario.srfnt.account.Steps.click;
import static xyz.garlario.srfnt.account.Steps.text;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.AccAct;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.LoginGAct;
import xyz.garlario.srfnt.activity.MainAct;
import xyz.garlario.srfnt.activity.PremAct;
import xyz.garlario.srfnt.util.initApp;

/** Jobs 4, 7 and 10: the account screen, the premium screen and the genre picker. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The rule's server field lets each test change what the server returns.
     */
    @Rule public final Steps.StandIn app = new Steps.StandIn();

    @Test
    public void loggedOutAccountLinksSettingsRowsAndLogin() throws Exception {
        // The links the account screen shows are expected under the server's base URL.
        String web = app.server.baseUrl() + "/web";
        AccAct acc = Steps.openAccount(Steps.tabs());
        RecyclerView rows = acc.findViewById(R.id.recyclerview1);
        List<String> links = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Clearing before each click makes started() return only the intent that this row
            // started.
            Steps.forgetStarted();
            rows.getChildAt(i).findViewById(R.id.main).performClick();
            Intent row = Steps.started();
            // The notification-settings row carries the package as an extra rather than as data,
            // so it is read differently.
            links.add(row.getAction().equals(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    ? row.getStringExtra(Settings.EXTRA_APP_PACKAGE) : row.getDataString());
        }
        // Five rows in order: notifications, the apk page, the site, the support mail and the
        // update page.
        assertEquals(5, links.size());
        assertEquals(List.of("xyz.garlario.srfnt", web + "/apk", web), links.subList(0, 3));
        // Only the mail's prefix is fixed; the body after it is not checked.
        assertTrue(links.get(3), links.get(3).startsWith("mailto:support@standin.example?subject=ONLINE%20SUPPORT&body="));
        assertEquals(web + "/update", links.get(4));

        assertEquals(web, Flows.textOf(acc, R.id.website_tv));
        // click returns the intent the view started; the copy row passes its text as EXTRA_TEXT.
        assertEquals(web, click(acc, R.id.website_copy).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(text(R.string.telegram_link), click(acc, R.id.tg_copy).getDataString());
        assertEquals(text(R.string.privacy_link), click(acc, R.id.privacy).getDataString());
        assertEquals(text(R.string.terms_link), click(acc, R.id.terms).getDataString());

        assertEquals(View.VISIBLE, acc.findViewById(R.id.premium).getVisibility());
        // Opens the Get Premium dialog; clearing afterwards leaves only the intent from its Get
        // button.
        acc.findViewById(R.id.get_premium).performClick();
        Steps.forgetStarted();
        Steps.tap("Get Premium", R.id.get);
        assertEquals("PremAct", Steps.target(Steps.started()));

        // Logged out, the email and copy-id rows are hidden and the sign-out row becomes a login
        // entry.
        assertEquals(View.GONE, acc.findViewById(R.id.email).getVisibility());
        assertEquals(View.GONE, acc.findViewById(R.id.copy_id).getVisibility());
        assertEquals(text(R.string.login), Flows.textOf(acc, R.id.signout_login));
        assertEquals("LoginGAct", Steps.target(click(acc, R.id.signout_login)));
    }

    @Test
    public void emailUserSeesPremiumValidityCopiesIdAndSignsOut() throws Exception {
        // Premium is granted on the server before the account screen is opened, so the screen
        // shows the grant.
        Flows.signUp("acc@surf.test", "password1");
        app.server.grantPremium("acc@surf.test", "2030-01-31");
        AccAct acc = Steps.openAccount(Steps.tabs());
        assertEquals("Premium Valid until 2030-01-31", Flows.textOf(acc, R.id.get_premium));
        assertEquals(text(R.string.sn_premium_activated), Flows.textOf(acc, R.id.benefits));
        assertEquals("acc@surf.test", Flows.textOf(acc, R.id.email));

        acc.findViewById(R.id.copy_id).performClick();
        assertEquals("SurfNet Account: \nacc@surf.test\nacc@surf.test", Steps.clip());
        assertEquals(text(R.string.copied), ShadowToast.getTextOfLatestToast());

        // Signing out goes back to initApp and resets the login and genre-pick preferences checked
        // below.
        assertEquals("initApp", Steps.target(click(acc, R.id.signout_login)));
        assertEquals("no", prefs("login").getString("status", ""));
        assertEquals("no", prefs("login").getString("pick_genres", ""));
        assertEquals("undone", prefs("genre_pick").getString("genre_pick", ""));
    }

    private static GPickerAct openFromGenresTab(Activity tabs) throws Exception {
        tabs.findViewById(R.id.genres).performClick();
        AppStart.waitFor(() -> true);
        tabs.findViewById(R.id.pickBtn).performClick();
        // The picker is the next activity the tap started.
        return (GPickerAct) AppStart.next();
    }

    /** Taps the grid cell of genre i; returns its name. */
    @SuppressWarnings("unchecked")
    private static String pick(GPickerAct picker, int i) {
        GridView grid = picker.findViewById(R.id.gridview1);
        // The adapter builds a fresh cell view for position i, and tapping its base runs that
        // cell's listener.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.base).performClick();
        // Each adapter item is a map with the genre's name under "genre".
        return ((HashMap<String, Object>) grid.getAdapter().getItem(i)).get("genre").toString();
    }

    private static List<String> saved() {
        List<String> out = new ArrayList<>();
        // The picker saves its six names as categ_title1 to categ_title6 in "categ"; slots that
        // were never set read empty.
        for (int i = 1; i <= 6; i++) out.add(prefs("categ").getString("categ_title" + i, ""));
        return out;
    }

    private static int progress(GPickerAct picker) {
        return ((ProgressBar) picker.findViewById(R.id.progressbar1)).getProgress();
    }

    @Test
    public void firstPickTakesSixAtMostRemovableAndOpensMain() throws Exception {
        GPickerAct picker = openFromGenresTab(Steps.tabs());
        assertEquals("no", picker.getIntent().getStringExtra("repick"));
        List<String> chosen = new ArrayList<>();
        // Each round picks cell i, then taps cell 0 again; ending with six names shows that the
        // repeat added nothing.
        for (int i = 0; i < 6; i++) {
            chosen.add(pick(picker, i));
            pick(picker, 0); // already chosen: not added twice
        }
        // Six of six picks fill the bar to 100.
        assertEquals(100, progress(picker));
        // A seventh pick is refused with the six-only toast.
        pick(picker, 7);
        assertEquals(text(R.string.six_gen_only), ShadowToast.getTextOfLatestToast());

        RecyclerView chips = picker.findViewById(R.id.recyclerview1);
        assertTrue(AppStart.waitFor(() -> chips.findViewHolderForAdapterPosition(2) != null));
        // Removes the third chip through its close icon, and the test drops the same name from its
        // own list.
        chips.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView2).performClick();
        chosen.remove(2);
        // Five of six gives 5 * 100 / 6 = 83 in integer division.
        assertEquals(83, progress(picker));
        picker.findViewById(R.id.button1).performClick();
        // Confirming with only five picks is refused.
        assertEquals("Please select 6 genres.", ShadowToast.getTextOfLatestToast());

        // Cell 7 is accepted now, which brings the count back to six.
        chosen.add(pick(picker, 7));
        Steps.forgetStarted();
        picker.findViewById(R.id.button1).performClick();
        // The saved slots follow chip order: the remaining five in pick order, then the
        // replacement.
        assertEquals(chosen, saved());
        assertEquals("yes", prefs("login").getString("pick_genres", ""));
        // A first pick goes on to MainAct.
        assertEquals("MainAct", Steps.target(Steps.started()));
    }

    @Test
    public void randomizeSavesSixThenRepickFinishes() throws Exception {
        Activity tabs = Steps.tabs();
        GPickerAct picker = openFromGenresTab(tabs);
        Steps.forgetStarted();
        // Randomize saves six distinct, non-empty names without further taps and opens the tabs.
        picker.findViewById(R.id.randomize).performClick();
        assertEquals(6, new HashSet<>(saved()).size());
        assertTrue(saved().stream().noneMatch(String::isEmpty));
        assertEquals("FragmentAct", Steps.target(Steps.started()));

        AccAct acc = Steps.openAccount(tabs);
        // The account screen's genre row starts the picker with repick set to "yes".
        Intent repick = click(acc, R.id.linear67);
        assertEquals("yes", repick.getStringExtra("repick"));
        // The picker is opened from that recorded intent.
        picker = Steps.open(GPickerAct.class, repick);
        // A repick shows an exit control.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.exit).getVisibility());
        List<String> chosen = new ArrayList<>();
        // Cells 10 to 15 give six new names.
        for (int i = 10; i < 16; i++) chosen.add(pick(picker, i));
        Steps.forgetStarted();
        picker.findViewById(R.id.button1).performClick();
        assertEquals(chosen, saved());
        assertEquals(text(R.string.effective_next_app_open), ShadowToast.getTextOfLatestToast());
        // A repick saves, shows the toast saying it takes effect on the next app start and
        // finishes without starting anything.
        assertTrue(picker.isFinishing());
        assertNull(Steps.started());
    }

    private static PremAct openPremium(Activity tabs) {
        // The remove-ads control opens the same Get Premium dialog as the account screen.
        tabs.findViewById(R.id.remove_ad).performClick();
        Steps.forgetStarted();
        Steps.tap("Get Premium", R.id.get);
        // Opens PremAct from the intent the dialog's Get button started.
        return Steps.open(PremAct.class, Steps.started());
    }

    @Test
    public void plansEmailSupportWithTheUserIdWhenLoggedIn() throws Exception {
        // With "sus" set to yes, the plans are active.
        app.server.setConfig("sus", "yes");
        PremAct prem = openPremium(Flows.signUp("buy@surf.test", "password1"));
        // Both plans build the same kind of support mail.
        for (int plan : new int[]{R.id.one_time, R.id.monthly}) {
            Intent mail = click(prem, plan);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            // ACTION_SENDTO with bare mailto data; the recipient goes in EXTRA_EMAIL.
            assertEquals("mailto:", mail.getDataString());
            assertArrayEquals(new String[]{"support@standin.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            // The body must carry the user's id between two dashed lines.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("----\nbuy@surf.test\n----"));
        }
    }

    @Test
    public void loggedOutPlansAskForLoginAndSusNoLeavesThemInert() throws Exception {
        app.server.setConfig("sus", "yes");
        PremAct prem = openPremium(Steps.tabs());
        // Reset so the next toast checked comes from this tap, not from earlier screens.
        ShadowToast.reset();
        // Logged out, a plan starts nothing and shows the login-needed toast instead.
        assertNull(click(prem, R.id.one_time));
        assertEquals(text(R.string.need_login), ShadowToast.getTextOfLatestToast());
        // While "sus" is yes, the exchange-rate control opens a web search for the plan's price.
        assertEquals("https://www.google.com/search?q=2.39+USD+exchange+rate", click(prem, R.id.exchange_rate).getDataString());

        // The config change reaches only a PremAct opened afterwards, hence the second
        // openPremium.
        app.server.setConfig("sus", "no");
        prem = openPremium(Steps.tabs());
        ShadowToast.reset();
        // With "sus" set to no, the arrow stays and the exchange-rate control is hidden.
        assertEquals(View.VISIBLE, prem.findViewById(R.id.arrow_1).getVisibility());
        assertEquals(View.GONE, prem.findViewById(R.id.exchange_rate).getVisibility());
        // A plan tap then starts nothing and shows no toast.
        assertNull(click(prem, R.id.monthly));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
