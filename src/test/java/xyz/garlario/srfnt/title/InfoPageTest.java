/*
 * Robolectric tests of InfoAct, the title page, each run against a StandInServer attached through
 * AppStart and stopped in finally. Pages are opened either through TitleSteps.open from the tabs
 * screen or by building InfoAct directly with the JSON "data" extra (poster, title, url). The
 * tests check what the page leaves behind: the "average"/"loading_time" and "api"/"i" preferences,
 * started intents, dialog contents and watchlist entries. In the error test they also check the
 * "id" header of every request, recorded by an OkHttp interceptor placed ahead of the server's
 * own.
 */
package xyz.garlario.srfnt.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.garlario.srfnt.Flows.textOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.SearchAct;

/** Issue 6 job 1: the title page of a movie and of a show, and its load errors. */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

    /**
     * Counts adapter items rather than laid-out children, so rows off screen are counted too.
     */
    private static int rows(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void visitorSeesTheMoviePageItsServersTrailerAndQrCode() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // The empty callback signs nobody in, so the page is seen as a visitor.
            Activity tabs = AppStart.startToHome(n -> { });
            tabs.getSharedPreferences("average", 0).edit().putInt("loading_time", 41).apply(); // as after a slow load
            InfoAct info = TitleSteps.open(tabs, "The Paper Fox").get();
            // The page shows the stored 41 s before it folds in its own load time.
            assertEquals("Ave. loading time: 41s", textOf(info, R.id.time));
            // The default of -1 makes a missing value fail the range check below.
            int average = info.getSharedPreferences("average", 0).getInt("loading_time", -1);
            assertTrue("average " + average, average >= 20 && average < 30); // (this load's seconds + 41) / 2

            List<String> shown = AppStart.texts(info.findViewById(R.id.content));
            assertEquals("The Paper Fox", textOf(info, R.id.title));
            assertEquals("A folded fox escapes a school notebook and tours the town by night.", textOf(info, R.id.story2));
            assertTrue(shown.toString(), shown.containsAll(List.of("88 min", "2020", "France", "Category", "Movie",
                    "Duration", "Genre", "Animation, Family, Comedy", "Director", "Claire Dubois")));

            // seven servers: the first five, then all, then five again
            View expand = info.findViewById(R.id.es_expand);
            // The server list shows five of the seven rows until expanded, and the expand label
            // switches between view-all and collapse.
            assertEquals(5, rows(info, R.id.server));
            expand.performClick();
            assertEquals(7, rows(info, R.id.server));
            assertEquals(info.getString(R.string.collapse), ((TextView) expand).getText().toString());
            expand.performClick();
            assertEquals(5, rows(info, R.id.server));
            assertEquals(info.getString(R.string.view_all), ((TextView) expand).getText().toString());

            // a server row: its link resolved and opened over https; every third tap (with the
            // opening, a_per_info = 3) goes through the ad helper first
            String media = "https://127.0.0.1:" + server.port() + "/media/the-paper-fox.mp4";
            // Both rows are expected to resolve to the same media URL on the server's port, opened
            // with ACTION_VIEW.
            for (String name : new String[]{"Mirror Two", "Mirror Five"}) {
                Flows.await(info.findViewById(R.id.server), R.id.main, R.id.server, name).performClick();
                Intent link = AppStart.nextIntent();
                assertEquals(Intent.ACTION_VIEW, link.getAction());
                assertEquals(media, link.getDataString());
            }
            assertEquals(3, info.getSharedPreferences("api", 0).getInt("i", 0));

            info.findViewById(R.id.mini).performClick();
            // On a movie the button opens a video search for the title followed by "trailer", with
            // spaces encoded as %20.
            assertEquals("https://youtube.com/results?search_query=The%20Paper%20Fox%20trailer",
                    shadowOf(info).getNextStartedActivity().getDataString());

            info.findViewById(R.id.share).performClick();
            // The share dialog's QR image is read back as a bitmap.
            Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qr)).getDrawable()).getBitmap();
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            // The ARGB pixels are binarised and decoded as a QR code. The text must be the title's
            // slug behind the app's search scheme.
            assertEquals("search-surfnet:the-paper-fox", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
            // A visitor gets no R.id.wl button.
            assertEquals(View.GONE, info.findViewById(R.id.wl).getVisibility());

            // a visitor with no history gets no play button on a show; the next page shows the new average
            info.finish();
            InfoAct show = TitleSteps.open(tabs, "Starfall Academy").get();
            // The next page shows the average this load stored, in whole seconds.
            assertEquals("Ave. loading time: " + average + "s", textOf(show, R.id.time));
            assertEquals(View.VISIBLE, show.findViewById(R.id.episodes_layout).getVisibility());
            assertEquals(View.GONE, show.findViewById(R.id.play).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void showPageListsEpisodesOpensSeasonsSearchAndKeepsTheWatchlist() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // Signed up this time, which makes the R.id.wl button and the play button available.
            Activity tabs = Flows.signUp("viewer@surf.test", "password1");
            InfoAct info = TitleSteps.open(tabs, "Starfall Academy").get();
            List<String> shown = AppStart.texts(info.findViewById(R.id.content));
            assertTrue(shown.toString(), shown.containsAll(List.of("3 Episodes", "2022", "Japan", "Category", "TV",
                    "Number of Episode", "3", "Season", "1", "Episode 1", "Episode 2", "Episode 3")));
            // Three episodes fit without expanding, so the expand control stays hidden.
            assertEquals(View.GONE, info.findViewById(R.id.ep_expand).getVisibility());
            assertEquals(info.getString(R.string.start) + " EP1", textOf(info, R.id.str_play));

            info.findViewById(R.id.mini).performClick();
            // On a show the same button opens SearchAct with the title as its automatic search,
            // not a trailer search.
            Intent seasons = shadowOf(info).getNextStartedActivity();
            assertEquals(SearchAct.class.getName(), seasons.getComponent().getClassName());
            assertEquals("Starfall Academy", seasons.getStringExtra("auto_search"));

            assertEquals(View.VISIBLE, info.findViewById(R.id.wl).getVisibility());
            info.findViewById(R.id.wl).performClick();
            // The confirmation is waited for inside R.id.main, since adding goes through the
            // server before it is shown.
            assertTrue(AppStart.waitFor(() -> AppStart.texts(info.findViewById(R.id.main)).contains(info.getString(R.string.added_wl))));
            assertEquals("Starfall Academy", TitleSteps.firstEntry("wl").get("title"));
        } finally {
            server.stop();
        }
    }

    /** Flag "m" not "no": a server of the episode sheet opens; a show with no episode offers no play button. */
    @Test
    @SuppressWarnings("unchecked")
    public void episodeSheetServerOpensWithoutTheMFlagAndAShowWithNoEpisodeHasNoPlay() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            // With "m_free" set to "yes" on the server, the episode sheet's server rows are
            // expected to open.
            server.setConfig("m_free", "yes");
            Activity tabs = Flows.signUp("flag@surf.test", "password1");
            InfoAct info = TitleSteps.open(tabs, "Starfall Academy").get();
            info.findViewById(R.id.play).performClick();
            // The sheet's rows are searched in the decor view of the latest dialog.
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Flows.await(sheet, R.id.main, R.id.server, "Mirror One").performClick();
            assertEquals(Intent.ACTION_VIEW, AppStart.nextIntent().getAction());

            // The server's private "titles" list is reached by reflection to add a TV title with
            // no episodes. Gson's lenient parser accepts the single-quoted, unquoted-key JSON.
            Field titles = StandInServer.class.getDeclaredField("titles");
            titles.setAccessible(true);
            ((List<JsonObject>) titles.get(server)).add(JsonParser.parseString("{slug:'quiet-bay',title:'Quiet Bay',type:'TV',episodes:[]}").getAsJsonObject());
            InfoAct show = Robolectric.buildActivity(InfoAct.class, new Intent().setClass(tabs, InfoAct.class).putExtra("data",
                    "{\"poster\":\"\",\"title\":\"Quiet Bay\",\"url\":\"" + server.baseUrl() + "/site/title/quiet-bay.html\"}")).setup().get();
            // The content becomes visible only once the page has loaded, so the play check that
            // follows runs on the final layout.
            assertTrue(AppStart.waitFor(() -> show.findViewById(R.id.content).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, show.findViewById(R.id.play).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pageOfAScannedCodeTakesTitleAndPosterFromTheInfo() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            AppStart.startToHome(n -> { });
            // the intent QuickViewSheet builds for a scanned app code: no poster, title "QR Search"
            InfoAct info = Robolectric.buildActivity(InfoAct.class, new Intent().setClass(RuntimeEnvironment.getApplication(), InfoAct.class)
                    .putExtra("data", "{\"poster\":\"\",\"title\":\"QR Search\",\"url\":\"" + server.baseUrl()
                            + "/site/title/iron-meridian.html\"}")).setup().get();
            // Both the poster and the content background have to be filled from the loaded page,
            // since the extra's poster is empty.
            assertTrue(AppStart.waitFor(() -> ((ImageView) info.findViewById(R.id.poster)).getDrawable() != null
                    && info.findViewById(R.id.content_bg).getBackground() instanceof BitmapDrawable));
            // The title comes from the page, not from the extra's title.
            assertEquals("Iron Meridian", textOf(info, R.id.title));
        } finally {
            server.stop();
        }
    }

    @Test
    public void loadErrorsShowTheRetryDialogOrCloseWhenOffline() throws Exception {
        StandInServer server = AppStart.attach();
        try {
            AppStart.startToHome(n -> { });
            List<String> asked = new CopyOnWriteArrayList<>();
            // The recording interceptor runs before server.interceptor() answers, so it sees every
            // request. The list is copy-on-write because requests are made off the test thread.
            AppStart.useClient(new OkHttpClient.Builder().addInterceptor(chain -> {
                asked.add(String.valueOf(chain.request().header("id")));
                return chain.proceed(chain.request());
            }).addInterceptor(server.interceptor()).build());
            // the intent QuickViewSheet builds, for a page the site no longer has; its name is encoded once
            Intent gone = new Intent().setClass(RuntimeEnvironment.getApplication(), InfoAct.class).putExtra("data",
                    "{\"poster\":\"\",\"title\":\"Gone\",\"url\":\"" + server.baseUrl() + "/site/title/gone é.html\"}");
            InfoAct info = Robolectric.buildActivity(InfoAct.class, gone).setup().get();
            Dialog error = Flows.dialogWith(info.getString(R.string.request_timed_out));
            // The dialog's texts are checked in order: title, message, neutral button, then the
            // other button.
            assertEquals(List.of(info.getString(R.string.request_timed_out), info.getString(R.string.retry_infoandplay_vpn_message),
                    info.getString(R.string.go_back_try_again), info.getString(R.string.find_vpn)), Flows.texts(error));
            error.findViewById(R.id.neutral_text).performClick();
            assertTrue(info.isFinishing());
            // The space and the accented letter reach the "id" header percent-encoded exactly
            // once, the letter as its UTF-8 bytes.
            assertTrue(asked.toString(), asked.contains(server.baseUrl() + "/site/title/gone%20%C3%A9.html"));

            // a lone percent sign in the page's name: the page asks with the name as it is, and its code is shared
            InfoAct percent = Robolectric.buildActivity(InfoAct.class, new Intent(gone).putExtra("data",
                    "{\"poster\":\"\",\"title\":\"Gone\",\"url\":\"" + server.baseUrl() + "/site/title/gone 100%.html\"}")).setup().get();
            // With a lone percent sign the name is sent unencoded, space included.
            assertTrue(AppStart.waitFor(() -> asked.contains(server.baseUrl() + "/site/title/gone 100%.html")));
            percent.findViewById(R.id.share).performClick();
            // The page still builds a QR bitmap for a name it could not encode.
            assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qr)).getDrawable() instanceof BitmapDrawable);

            // offline: the request fails and the page closes with a toast
            server.stop();
            // With the server gone and no network reported, the page has to finish on its own and
            // leave the no-connection toast.
            Flows.noNetwork();
            InfoAct offline = Robolectric.buildActivity(InfoAct.class, gone).setup().get();
            assertTrue(AppStart.waitFor(offline::isFinishing));
            assertEquals(info.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
