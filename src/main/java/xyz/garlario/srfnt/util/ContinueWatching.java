/*
 * Keeps the user's continue-watching list as a JSON object in the "wtc_saver" preference and syncs
 * every change with a remote store. addEntry and removeEntry each parse the stored JSON and edit
 * it locally. They then send the whole object with a PUT, and only on success replace the stored
 * JSON with the response body and notify the listener. getEntries rebuilds a flat list from the
 * "cw" array plus any separate "sp_cw_<title>marcanona" entries, and findEntry searches that list
 * by title. setKey must be called before addEntry or removeEntry, because both match entries by
 * the key.
 */
package xyz.garlario.srfnt.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.ApiConfig;

import app.genres.GenreListFragment;

import app.ui.DownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.activity.SearchAct;

/**
 * Holds no list in memory; every method reads the "wtc_saver" preference again, so separate
 * instances work on the same stored state.
 */
public class ContinueWatching {

    /**
     * On a PUT response, onAdded and onRemoved run after the preference is rewritten, and the
     * failure callbacks run after the error toast. An addEntry refused by the limit, or a
     * removeEntry that changed nothing, calls none of them.
     */
    public interface ContinueWatchingListener {
        void onAdded();
        void onAddFailed();
        void onRemoveFailed();
        void onRemoved();
    }

    private final Context context;
    private final SharedPreferences saverPrefs;
    private final SharedPreferences loginPrefs;
    /**
     * May stay null; every callback site checks it before use.
     */
    private ContinueWatchingListener listener;
    /**
     * Set through setKey. It is used both as a top-level map key and as a value to match inside
     * the "cw" list items.
     */
    private String key;

    public ContinueWatching(Context ctx) {
        context = ctx;
        saverPrefs = ctx.getSharedPreferences("wtc_saver", Context.MODE_PRIVATE);
        loginPrefs = ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Replaces any entry matching the key with entryData at the end of the "cw" list, then pushes
     * the whole object. It expects "wtc_saver" to hold a JSON object.
     */
    public void addEntry(HashMap<String, Object> entryData) {

        HashMap<String, Object> cwMaps = new Gson().fromJson(
                saverPrefs.getString("wtc_saver", ""),
                new TypeToken<HashMap<String, Object>>() {}.getType());

        // Drops both other storage forms for this key, the separate prefixed entry and a top-level
        // entry named by the key, so the title then lives only in "cw".
        cwMaps.remove("sp_cw_" + key + "marcanona");
        cwMaps.remove(key);

        ArrayList<HashMap<String, Object>> continue_watching = new ArrayList<>();

        if (cwMaps.containsKey("cw")) {
            // Round-trips "cw" through JSON because Gson first parses it into its generic map and
            // list types; re-parsing yields the declared ArrayList of HashMap.
            continue_watching = new Gson().fromJson(
                    new Gson().toJson(Objects.requireNonNull(cwMaps.get("cw"))),
                    new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());

            // Only the first item with the key among its values is removed; containsValue matches
            // any field, not just the title.
            for (int i = 0; i < continue_watching.size(); i++) {
                if (continue_watching.get(i).containsValue(key)) {
                    continue_watching.remove(i);
                    break;
                }
            }
        }

        // Appending at the end keeps the list ordered by last update.
        continue_watching.add(entryData);

        // The size already includes the new entry. With a limit of 10, a list that would hold 11
        // is refused, so at most 10 entries are ever stored. When the entry is refused, nothing is
        // saved or sent and no listener method is called.
        if (continue_watching.size() > Double.parseDouble(
                context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("cwl_limit", ""))) {

            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.cw_limit),
                    Toast.LENGTH_LONG
            ).show();

        } else {

            // cwMaps is sent whole, so the request carries the full saved state, not just this
            // change.
            cwMaps.put("cw", continue_watching);

            // The x-api-key value is the concatenation of static fields from several classes. The
            // "bin" header comes from the login preferences and is empty when unset.
            new ApiRequestBuilder((Activity) context)
                    .withHeader("x-api-key", InfoAct.token + GenreListFragment.loginKey +
                            DownloadHelper.token + FragmentAct.sessionTag + SearchAct.primaryCode +
                            GPickerAct.appSalt + OfflinePlayerAct.playerTag + SearchAct.secondaryCode +
                            ApiConfig.keyPart + MediaUtils.baseUrl)
                    .withHeader("bin", loginPrefs.getString("bin", ""))
                    .withBody("application/json", cwMaps)
                    .send("PUT", "https://api.media-service.example/api/app/bin/",
                            new ApiRequestBuilder.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String body) {
                            // The response body, not cwMaps, becomes the local copy, so the stored
                            // state is whatever the server returned.
                            saverPrefs.edit().putString("wtc_saver", body).apply();
                            if (listener != null) {
                                listener.onAdded();
                            }
                        }

                        @Override
                        public void onError(int statusCode, String errorBody) {
                            // Nothing is stored on failure, so the preference keeps the state from
                            // before this call.
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.error_updating_continue_watching),
                                    Toast.LENGTH_SHORT
                            ).show();
                            if (listener != null) {
                                listener.onAddFailed();
                            }
                        }
                    });

        }
    }

    /**
     * Returns the "cw" items as stored, then appends one built map per "sp_cw_" entry found by
     * scanning the raw JSON text. Example: raw text containing "sp_cw_Foomarcanona": yields the
     * title "Foo" and the rebuilt key "sp_cw_Foomarcanona".
     */
    public ArrayList<HashMap<String, Object>> getEntries() {

        String keyPrefix = "sp_cw_";
        String backslash = "\\";
        String keySuffix = "marcanona";
        String keyEnd = "marcanona\":";

        String wtcGet = saverPrefs.getString("wtc_saver", "");

        HashMap<String, Object> cwEntries = new Gson().fromJson(
                wtcGet,
                new TypeToken<HashMap<String, Object>>() {}.getType());
        ArrayList<HashMap<String, Object>> cwList = new ArrayList<>();

        if (cwEntries.containsKey("cw")) {

            cwList = new Gson().fromJson(
                    new Gson().toJson(cwEntries.get("cw")),
                    new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType()
            );

        }

        // Entries may also be stored under separate "sp_cw_<title>marcanona" keys
        while(wtcGet.contains(keyPrefix)) {

            // Each pass cuts the string just past the next prefix, so the loop ends once no prefix
            // is left; the title is the text up to the following marcanona":.
            wtcGet = wtcGet.substring(wtcGet.indexOf(keyPrefix) + keyPrefix.length());

            String title = wtcGet.substring(0, wtcGet.indexOf(keyEnd));
            String entryKey = keyPrefix.concat(title.concat(keySuffix));

            // The entry's value is a JSON string with escaped quotes; removing every backslash
            // makes it parseable, which also strips any backslash inside its values.
            HashMap<String, Object> continueWatchingMap = new Gson().fromJson(
                    Objects.requireNonNull(cwEntries.get(entryKey))
                            .toString()
                            .replace(backslash, ""),
                    new TypeToken<HashMap<String, Object>>(){}.getType());

            HashMap<String, Object> data = new HashMap<>();

            // Recovers the title by trimming the prefix and suffix back off the rebuilt key.
            data.put("title", entryKey.substring(
                    keyPrefix.length(),
                    entryKey.length() - keySuffix.length()));
            data.put("poster", Objects.requireNonNull(continueWatchingMap.get("poster"))
                    .toString());
            data.put("position", Objects.requireNonNull(continueWatchingMap.get("position"))
                    .toString());
            data.put("duration", Objects.requireNonNull(continueWatchingMap.get("duration"))
                    .toString());

            // A "kind" of "series" maps to "tv"; any other kind maps to "movie".
            String type = Objects.requireNonNull(continueWatchingMap.get("kind")).toString()
                    .equals("series") ? "tv" : "movie";
            data.put("type", type);

            if (type.equals("tv")) {
                data.put("url", continueWatchingMap.get("link"));
                // The stored episode is lowered by one, e.g. "3" becomes "2", which is the
                // zero-based index that EpisodePlayer compares with.
                data.put("episode", String.valueOf(Integer.parseInt(
                                Objects.requireNonNull(continueWatchingMap.get("episode")).toString()
                        ) - 1)
                );
            } else {
                // Movies get an empty url, since only series entries carry a link.
                data.put("url", "");
            }

            cwList.add(data);

        }

        return cwList;

    }

    /**
     * Returns an empty map when the login "status" is not "yes" or when no entry has the title
     * among its values; otherwise it returns the first match from getEntries.
     */
    public HashMap<String, Object> findEntry(String title) {
        HashMap<String, Object> entryData = new HashMap<>();
        if (loginPrefs.getString("status", "").equals("yes")) {
            ContinueWatching cw = new ContinueWatching(context);
            ArrayList<HashMap<String, Object>> entries = cw.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).containsValue(title)) {
                    entryData = entries.get(i);
                    break;
                }
            }
            return entryData;
        } else {
            return entryData;
        }
    }

    public void removeEntry() {

        HashMap<String, Object> cwMaps = new Gson()
                .fromJson(saverPrefs.getString("wtc_saver", ""),
                        new TypeToken<HashMap<String, Object>>() {}.getType());
        String entry = "sp_cw_" + key + "marcanona";

        boolean changeMade = false;

        // Removing a top-level entry named by the key does not set changeMade, so that change
        // alone is neither sent nor saved.
        cwMaps.remove(key);

        if (cwMaps.containsKey(entry)) {
            cwMaps.remove(entry);
            changeMade = true;
        }

        if (cwMaps.containsKey("cw")) {

            ArrayList<HashMap<String, Object>> continueWatchingList = new Gson()
                    .fromJson(new Gson().toJson(Objects.requireNonNull(cwMaps.get("cw"))),
                            new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());

            for (int i = 0; i < continueWatchingList.size(); i++) {
                if (continueWatchingList.get(i).containsValue(key)) {
                    continueWatchingList.remove(i);
                    // The list is written back only when an item was actually removed.
                    cwMaps.put("cw", continueWatchingList);
                    changeMade = true;
                    break;
                }
            }

        }

        // Nothing is sent and no listener runs unless the prefixed entry or a "cw" item was
        // removed.
        if (changeMade) {

            new ApiRequestBuilder((Activity) context)
                    .withHeader("x-api-key", InfoAct.token + GenreListFragment.loginKey +
                            DownloadHelper.token + FragmentAct.sessionTag + SearchAct.primaryCode +
                            GPickerAct.appSalt + OfflinePlayerAct.playerTag + SearchAct.secondaryCode +
                            ApiConfig.keyPart + MediaUtils.baseUrl)
                    .withHeader("bin", loginPrefs.getString("bin", ""))
                    .withBody("application/json", cwMaps)
                    .send("PUT", "https://api.media-service.example/api/app/bin/",
                            new ApiRequestBuilder.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String body) {
                            saverPrefs.edit().putString("wtc_saver", body).apply();
                            if (listener != null) {
                                listener.onRemoved();
                            }
                        }

                        @Override
                        public void onError(int statusCode, String errorBody) {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.error_updating_continue_watching),
                                    Toast.LENGTH_SHORT
                            ).show();
                            if (listener != null) {
                                listener.onRemoveFailed();
                            }
                        }
                    });

        }

    }

    /**
     * Returns this so calls chain, e.g. new
     * ContinueWatching(ctx).setKey(title).setListener(l).removeEntry().
     */
    public ContinueWatching setListener(ContinueWatchingListener l) {
        listener = l;
        return this;
    }

    /**
     * Must run before addEntry or removeEntry; returns this for chaining.
     */
    public ContinueWatching setKey(String str) {
        key = str;
        return this;
    }

}
