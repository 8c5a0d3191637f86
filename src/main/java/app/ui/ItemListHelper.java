/*
 * Appends one single-entry map per genre name to a list the caller owns, in the fixed order of the
 * array.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills a list with one map per genre, its name under "genre". Each name lower-cases to the key
 * the config gives that genre's link under.
 */
public class ItemListHelper {

    /**
     * Names keep their case and punctuation, e.g. "Sci-Fi"; any lower-casing is left to whoever
     * reads them.
     */
    private static final String[] GENRES = {
            "Action", "Adventure", "Animation", "Biography", "Business", "Comedy", "Crime",
            "Drama", "Family", "Fantasy", "Friendship", "History", "Horror", "Music", "Musical",
            "Mystery", "Romance", "School", "Sci-Fi", "Sport", "Thriller", "War", "Western"
    };

    /**
     * Only appends, so existing entries stay ahead of the genres and a second call on the same
     * list adds every genre again.
     */
    public static void loadGenres(ArrayList<HashMap<String, Object>> list) {
        for (String genre : GENRES) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("genre", genre);
            list.add(item);
        }
    }
}
