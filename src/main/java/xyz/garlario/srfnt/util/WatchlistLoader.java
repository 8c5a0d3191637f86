/*
 * Builder-style setters fix one title's title, poster and url, and setCallback then reports at
 * once whether that url is in the list. Every read parses the stored JSON record again, so
 * getItems, isInWatchlist and toggle always see the last saved reply. toggle edits a copy of the
 * whole record and PUTs it; only onSuccess writes the reply back, and the adding flag fixed before
 * the request picks which callback method runs. The url must be set before setCallback or toggle,
 * since matching uses it.
 */
package xyz.garlario.srfnt.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.ApiConfig;

import app.genres.GenreListFragment;

import app.ui.DownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;

import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.activity.SearchAct;

/**
 * Keeps the user's watchlist as the "wl" list of the user record in the "wtc_saver" preference,
 * next to the "cw" list of ContinueWatching, and sends the whole record to the server with a PUT
 * on every change. Each item holds title, poster (relative to the cdn) and url (relative to link
 * plus sub-link-title without its first character). The local copy is replaced only by the
 * server's reply, so a failed request leaves it unchanged.
 */
public class WatchlistLoader {

    /**
     * onStatusLoaded is called directly from setCallback and loadStatus; the other four are called
     * only from toggle's reply.
     */
    public interface WatchlistCallback {
        void onAdded();
        void onAddFailed();
        void onRemoved();
        void onRemoveFailed();
        void onStatusLoaded(boolean added);
    }

    /**
     * Kept so toggle can cast it to Activity; a non-Activity context fails there with
     * ClassCastException.
     */
    private final Context context;
    private final SharedPreferences saverPrefs;
    private final SharedPreferences loginPrefs;
    private final SharedPreferences cdnPrefs;
    private final SharedPreferences webPrefs;
    /**
     * Null until setCallback, and every use checks it, so toggle also works without a callback.
     */
    private WatchlistCallback callback;
    /**
     * The three item fields default to empty and stay set across toggles, so one loader can add
     * and remove the same title repeatedly.
     */
    private String poster = "";
    private String title = "";
    private String url = "";

    /**
     * ctx must be an Activity for toggle, because it sends its request through it.
     */
    public WatchlistLoader(Context ctx) {
        context = ctx;
        saverPrefs = ctx.getSharedPreferences("wtc_saver", Context.MODE_PRIVATE);
        loginPrefs = ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
        cdnPrefs = ctx.getSharedPreferences("cdn", Context.MODE_PRIVATE);
        webPrefs = ctx.getSharedPreferences("web", Context.MODE_PRIVATE);
    }

    public WatchlistLoader setPoster(String str) {
        poster = str;
        return this;
    }

    public WatchlistLoader setTitle(String str) {
        title = str;
        return this;
    }

    public WatchlistLoader setUrl(String str) {
        url = str;
        return this;
    }

    /**
     * The callback at once gets onStatusLoaded with whether the url set before is in the list.
     */
    public WatchlistLoader setCallback(WatchlistCallback cb) {
        callback = cb;
        // Reports on the url as it is now, so setUrl must come first for the answer to concern
        // this title.
        loadStatus();
        return this;
    }

    /**
     * Tells the callback whether the url is in the list as the record holds it now.
     */
    public void loadStatus() {
        if (callback != null) {
            callback.onStatusLoaded(isInWatchlist());
        }
    }

    /**
     * Returns the "wl" list, or an empty list when the record holds none.
     */
    public ArrayList<HashMap<String, Object>> getItems() {
        HashMap<String, Object> record = readRecord();
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        // A record without "wl", or no stored record at all, gives a new empty list.
        if (record.get("wl") != null) {
            // Round-trips through JSON because the record holds Gson's untyped maps; the result is
            // a new copy, so editing it does not touch the record.
            items = new Gson().fromJson(
                    new Gson().toJson(record.get("wl")),
                    new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        }
        return items;
    }

    public boolean isInWatchlist() {
        // Reads and parses the whole stored record on each call.
        return indexOf(getItems()) != -1;
    }

    /**
     * Removes the item when it is in the list, adds it at the end otherwise.
     */
    public void toggle() {
        // The record and the list are read separately; the edited list is put back under "wl"
        // below, replacing the record's copy.
        HashMap<String, Object> record = readRecord();
        ArrayList<HashMap<String, Object>> items = getItems();
        int index = indexOf(items);
        // Fixed before the request, so the reply calls the matching success or failure method.
        final boolean adding = index == -1;

        if (adding) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("title", title);
            // Stored relative: with cdn "C", the poster "C/p.jpg" becomes "p.jpg"; a poster on
            // another host stays whole.
            item.put("poster", relative(cdnPrefs.getString("cdn", "") + "/", poster));
            // Made relative the same way indexOf compares, so the added item is found by later
            // lookups.
            item.put("url", relative(pageBase(), url));
            items.add(item);
        } else {
            // Only the first match is removed; any later duplicate stays.
            items.remove(index);
        }
        // Only the PUT carries this change; nothing is saved locally yet.
        record.put("wl", items);

        // The key header joins static fields of several classes in this fixed order; changing any
        // of them, or the order, changes the key that is sent.
        new ApiRequestBuilder((Activity) context)
                .withHeader("x-api-key", InfoAct.token + GenreListFragment.loginKey +
                        DownloadHelper.token + FragmentAct.sessionTag + SearchAct.primaryCode +
                        GPickerAct.appSalt + OfflinePlayerAct.playerTag + SearchAct.secondaryCode +
                        ApiConfig.keyPart + MediaUtils.baseUrl)
                .withHeader("bin", loginPrefs.getString("bin", ""))
                .withBody("application/json", record)
                .send("PUT", "https://api.media-service.example/api/app/bin/",
                        new ApiRequestBuilder.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        // The reply body replaces the whole stored record, not only "wl", so the
                        // server's version is what is kept.
                        saverPrefs.edit().putString("wtc_saver", body).apply();
                        if (callback != null) {
                            if (adding) {
                                callback.onAdded();
                            } else {
                                callback.onRemoved();
                            }
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorBody) {
                        // No local change is made, so isInWatchlist still reports the state from
                        // before the tap.
                        if (callback != null) {
                            if (adding) {
                                callback.onAddFailed();
                            } else {
                                callback.onRemoveFailed();
                            }
                        }
                    }
                });
    }

    private HashMap<String, Object> readRecord() {
        // When nothing is stored, Gson returns null; this is replaced by an empty map so callers
        // never need a null check.
        HashMap<String, Object> record = new Gson().fromJson(
                saverPrefs.getString("wtc_saver", ""),
                new TypeToken<HashMap<String, Object>>() {}.getType());
        return record != null ? record : new HashMap<>();
    }

    /**
     * Items are matched on their url, in the stored relative form.
     */
    private int indexOf(ArrayList<HashMap<String, Object>> items) {
        // Matching uses the stored form: the target url is made relative as on add, then compared
        // as an exact string.
        String key = relative(pageBase(), url);
        for (int i = 0; i < items.size(); i++) {
            // String.valueOf turns a missing url into "null" rather than throwing.
            if (key.equals(String.valueOf(items.get(i).get("url")))) {
                return i;
            }
        }
        return -1;
    }

    private String pageBase() {
        String subLink = webPrefs.getString("sub-link-title", "");
        // Example: link "L/" and sub-link-title "/t/" give "L/t/"; this is the same rule as
        // PlayerAct's savePlace.
        return webPrefs.getString("link", "") + (subLink.isEmpty() ? "" : subLink.substring(1));
    }

    /**
     * Takes base first, the reverse of PlayerAct.relativeTo; full comes back unchanged unless it
     * starts with a non-empty base.
     */
    private static String relative(String base, String full) {
        return !base.isEmpty() && full.startsWith(base) ? full.substring(base.length()) : full;
    }
}
