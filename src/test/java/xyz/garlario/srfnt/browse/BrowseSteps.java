package xyz.garlario.srfnt.browse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import standin.StandInServer;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.util.ApiClient;

/** Test support: the steps the browse tests share. */
final class BrowseSteps {
    private BrowseSteps() { }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The user's record as the app keeps it (replaced only by the server's answers). */
    static String record() {
        return prefs("wtc_saver").getString("wtc_saver", "");
    }

    /** The first view of the given id under root whose TextView of id text reads label; null if none. */
    static View find(View root, int id, int text, String label) {
        if (root.getId() == id) {
            TextView t = root.findViewById(text);
            if (t != null && label.equals(t.getText().toString())) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), id, text, label);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Waits until a poster card of that title is shown, and taps it. */
    static void tapPoster(View root, String title) {
        View[] card = new View[1];
        assertTrue(title, AppStart.waitFor(() -> (card[0] = find(root, R.id.base, R.id.textView11, title)) != null));
        card[0].performClick();
    }

    /** Waits until the screen shows all these texts. */
    static boolean shows(Activity screen, String... texts) {
        return AppStart.waitFor(() -> AppStart.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
    }

    /** Selects a tab of the tabs screen; the view of its fragment of that type. */
    static View tab(Activity tabs, int item, Class<? extends Fragment> type) {
        ((BottomNavigationView) tabs.findViewById(R.id.nav_view)).setSelectedItemId(item);
        AppStart.waitFor(() -> true);
        for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no tab " + type);
    }

    /** The "data" extra (poster, title, url) of a started title page. */
    static Map<?, ?> data(Activity info) {
        assertTrue(info instanceof InfoAct);
        return new Gson().fromJson(info.getIntent().getStringExtra("data"), Map.class);
    }

    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits until the latest toast reads that string. */
    static boolean toasted(int text) {
        return AppStart.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static List<String> shown(Dialog dialog) {
        return AppStart.texts(dialog.getWindow().getDecorView());
    }

    /** Pulls to refresh: runs the listener that the layout calls when the user pulls. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** From now on the requests that match get a 503 answer; the others go on to the stand-in. */
    static void failing(StandInServer server, Predicate<Request> when) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> when.test(chain.request())
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("down")
                        .body(ResponseBody.create("{}", MediaType.get("application/json"))).build()
                : chain.proceed(chain.request())).addInterceptor(server.interceptor()).build();
        Field field = ApiClient.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(ApiClient.getInstance(), client);
    }

    /** A continue-watching entry as PlayerAct keeps it (poster and url relative, numbers as strings). */
    static HashMap<String, Object> entry(String title, String url, String type) {
        HashMap<String, Object> e = new HashMap<>(Map.of("title", title, "poster", "posters/" + url.replace(".html", ".png"),
                "url", url, "position", "3725000", "duration", "6240000", "type", type));
        if (type.equals("tv")) e.put("episode", "1");
        return e;
    }
}
