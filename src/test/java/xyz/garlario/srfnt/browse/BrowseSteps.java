/*
 * Shared steps for the browse tests. They switch bottom-navigation tabs and return the chosen
 * fragment's view, and they read the latest dialog or a title page's extras. They also install an
 * HTTP client that fails or delays chosen requests before the rest reach the StandInServer's
 * interceptor. Each installed client is used from then on, so the most recent call decides how
 * later requests behave.
 */
package xyz.garlario.srfnt.browse;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;

/** Test support: the steps the browse tests share. */
final class BrowseSteps {
    private BrowseSteps() { }

    /** Selects a tab of the tabs screen; the view of its fragment of that type. */
    static View tab(Activity tabs, int item, Class<? extends Fragment> type) {
        ((BottomNavigationView) tabs.findViewById(R.id.nav_view)).setSelectedItemId(item);
        // The condition is already true, so the result is ignored; the call is made only for its
        // waiting before the fragments are read.
        AppStart.waitFor(() -> true);
        for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            // The first fragment of the type wins, and requireView throws if that fragment has no
            // view.
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no tab " + type);
    }

    /** The "data" extra (poster, title, url) of a started title page. */
    static Map<String, Object> data(Activity info) {
        assertTrue(info instanceof InfoAct);
        return Flows.data(info.getIntent());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** From now on the requests that match get a 503 answer; the others go on to the stand-in. */
    static void failing(StandInServer server, Predicate<Request> when) throws Exception {
        // The failing interceptor runs first, so a matched request gets the 503 with a "{}" JSON
        // body and never reaches the server. Since every call builds a fresh client,
        // failing(server, r -> false) restores normal answers and also drops any delay from late.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> when.test(chain.request())
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("down")
                        .body(ResponseBody.create("{}", MediaType.get("application/json"))).build()
                : chain.proceed(chain.request())).addInterceptor(server.interceptor()).build();
        AppStart.useClient(client);
    }

    /** From now on every answer comes half a second late; the client, to wait until it has none left. */
    static OkHttpClient late(StandInServer server) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            try {
                // Every request waits here. An interrupt becomes an IOException, so that call
                // fails instead of answering.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).addInterceptor(server.interceptor()).build();
        AppStart.useClient(client);
        return client;
    }

    /** A continue-watching entry as PlayerAct keeps it (poster and url relative, numbers as strings). */
    static HashMap<String, Object> entry(String title, String url, String type) {
        // The copy lets the tv case add "episode" to what Map.of left immutable. The poster comes
        // from the url: "iron-meridian.html" gives "posters/iron-meridian.png", and an empty url
        // gives just "posters/". Position 3725000 and duration 6240000 ms show as 01:02:05 and
        // 01:44:00.
        HashMap<String, Object> e = new HashMap<>(Map.of("title", title, "poster", "posters/" + url.replace(".html", ".png"),
                "url", url, "position", "3725000", "duration", "6240000", "type", type));
        if (type.equals("tv")) e.put("episode", "1");
        return e;
    }
}
