/*
 * Copies a map of remote values into ten SharedPreferences files in one pass of saveAllSettings.
 * getValue turns each entry into a string and gives "" for an absent key, so every listed
 * preference is written even when the map lacks it. Most keys keep their map names, but a few are
 * renamed. The announcement entries and "m" depend on whether the app_type string is "pro". Each
 * editor uses apply, so writes are queued rather than committed before the method returns.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Objects;

import xyz.garlario.srfnt.R;

public class SettingsStore {
    private final Context context;
    /**
     * The map is held by reference and read only inside saveAllSettings, so its contents at that
     * call are what get stored.
     */
    private final HashMap<String, Object> values;

    private final SharedPreferences keyPrefs;
    private final SharedPreferences webPrefs;
    private final SharedPreferences prePrefs;
    private final SharedPreferences gcLinksPrefs;
    private final SharedPreferences cdnPrefs;
    private final SharedPreferences mPrefs;
    private final SharedPreferences nnPrefs;
    private final SharedPreferences websitePrefs;
    private final SharedPreferences sPrefs;
    private final SharedPreferences susPrefs;

    public SettingsStore(Context context, HashMap<String, Object> values) {
        this.context = context;
        this.values = values;

        keyPrefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
        webPrefs = context.getSharedPreferences("web", Context.MODE_PRIVATE);
        prePrefs = context.getSharedPreferences("pre", Context.MODE_PRIVATE);
        gcLinksPrefs = context.getSharedPreferences("gc_links", Context.MODE_PRIVATE);
        cdnPrefs = context.getSharedPreferences("cdn", Context.MODE_PRIVATE);
        mPrefs = context.getSharedPreferences("m", Context.MODE_PRIVATE);
        nnPrefs = context.getSharedPreferences("nn", Context.MODE_PRIVATE);
        websitePrefs = context.getSharedPreferences("website", Context.MODE_PRIVATE);
        sPrefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        susPrefs = context.getSharedPreferences("sus", Context.MODE_PRIVATE);
    }

    // Returns the value for the key as a string, or an empty string if absent
    private String getValue(String key) {
        // A key present with a null value passes containsKey and then fails requireNonNull with a
        // NullPointerException. Other values use toString, so the Integer 30 becomes "30".
        return values.containsKey(key)
                ? Objects.requireNonNull(values.get(key)).toString()
                : "";
    }

    private void saveFreeSettings() {
        // The map key is itself read from the R.string.m resource, so that resource's text decides
        // which entry is stored as "m".
        mPrefs.edit().putString("m", getValue(context.getString(R.string.m))).apply();
        nnPrefs.edit()
                .putString("ann_nonuser_stay", getValue("ann_nonuser_stay_xm"))
                .putString("ann_nonuser", getValue("ann_nonuser_xm"))
                .putString("ann_user_stay", getValue("ann_user_stay_xm"))
                .putString("ann_user", getValue("ann_user_xm"))
                .apply();
    }

    private void saveProSettings() {
        // The pro build always stores "m" as "no", and it takes the "_pro" announcement entries
        // instead of the "_xm" ones.
        mPrefs.edit().putString("m", "no").apply();
        nnPrefs.edit()
                .putString("ann_nonuser_stay", getValue("ann_nonuser_stay_pro"))
                .putString("ann_nonuser", getValue("ann_nonuser_pro"))
                .putString("ann_user_stay", getValue("ann_user_stay_pro"))
                .putString("ann_user", getValue("ann_user_pro"))
                .apply();
    }

    public void saveAllSettings() {
        webPrefs.edit()
                .putString("link", getValue("link"))
                .putString("sub-link-search-end", getValue("sub-link-search-end"))
                .putString("sub-link-search", getValue("sub-link-search"))
                .putString("sub-link-end", getValue("sub-link-end"))
                .putString("sub-link-title", getValue("sub-link-title"))
                .putString("referer", getValue("referer"))
                .putString("support", getValue("support"))
                .apply();

        cdnPrefs.edit().putString("cdn", getValue("cdn")).apply();
        keyPrefs.edit().putString("key", getValue("key")).apply();

        websitePrefs.edit()
                .putString("website", getValue("website"))
                .putString("gplay_link", getValue("gplay_link"))
                .putString("website_app_download", getValue("website_app_download"))
                .putString("website_check_update", getValue("website_check_update"))
                .apply();

        // Other classes read some of these values. "a_per_min" is parsed as a millisecond delay by
        // InterstitialAdManager. The map's "a_switch" entry is stored as "ad", which both ad
        // managers compare with "yes".
        sPrefs.edit()
                .putString("acc_size_limit", getValue("acc_size_limit"))
                .putString("cwl_limit", getValue("cwl_limit"))
                .putString("anti_spam", getValue("anti_spam"))
                .putString("gc_switch", getValue("gc_switch"))
                .putString("c_switch", getValue("c_switch"))
                .putString("v_switch", getValue("v_switch"))
                .putString("a_per_min", getValue("a_per_min"))
                .putString("a_per_min_switch", getValue("a_per_min_switch"))
                .putString("a_per_info", getValue("a_per_info"))
                .putString("clear_g", getValue("clear_g"))
                .putString("update", getValue("update"))
                .putString("ad", getValue("a_switch"))
                .apply();

        // "p" and "status" are reset to "no" and "" on every save, whatever the map holds.
        prePrefs.edit()
                .putString("pre", getValue("pre"))
                .putString("p", "no")
                .putString("status", "")
                .apply();

        susPrefs.edit().putString("sus", getValue("sus")).apply();

        // The comparison uses exact equality, so any app_type other than "pro" takes the free
        // path.
        if (context.getString(R.string.app_type).equals("pro")) {
            saveProSettings();
        } else {
            saveFreeSettings();
        }

        // Three hyphenated map keys are stored under names with spaces: "asian-dramas" as "asian
        // dramas", "recently-added" as "recently added" and "tv-shows" as "tv shows". All other
        // keys, including "sci-fi", keep their names.
        gcLinksPrefs.edit()
                .putString("contents_key", getValue("contents_key"))
                .putString("action", getValue("action"))
                .putString("adventure", getValue("adventure"))
                .putString("animation", getValue("animation"))
                .putString("biography", getValue("biography"))
                .putString("business", getValue("business"))
                .putString("comedy", getValue("comedy"))
                .putString("crime", getValue("crime"))
                .putString("drama", getValue("drama"))
                .putString("family", getValue("family"))
                .putString("fantasy", getValue("fantasy"))
                .putString("friendship", getValue("friendship"))
                .putString("history", getValue("history"))
                .putString("horror", getValue("horror"))
                .putString("music", getValue("music"))
                .putString("musical", getValue("musical"))
                .putString("mystery", getValue("mystery"))
                .putString("romance", getValue("romance"))
                .putString("school", getValue("school"))
                .putString("sci-fi", getValue("sci-fi"))
                .putString("sport", getValue("sport"))
                .putString("thriller", getValue("thriller"))
                .putString("war", getValue("war"))
                .putString("western", getValue("western"))
                .putString("anime", getValue("anime"))
                .putString("asian dramas", getValue("asian-dramas"))
                .putString("cartoons", getValue("cartoons"))
                .putString("latest", getValue("latest"))
                .putString("movies", getValue("movies"))
                .putString("recently added", getValue("recently-added"))
                .putString("tv shows", getValue("tv-shows"))
                .apply();
    }
}
