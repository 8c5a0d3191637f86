/*
 * Wraps Android's Uri.encode, which percent-encodes the UTF-8 bytes of everything but letters,
 * digits and a few unreserved marks, e.g. a space becomes %20.
 */
package xyz.garlario.srfnt.util;

import android.net.Uri;

public class StringUtil {

    /**
     * Escapes text for use inside the search URL, so spaces and reserved characters stay part
     * of the search term.
     */
    public static String encode(String text) {
        return Uri.encode(text);
    }
}
