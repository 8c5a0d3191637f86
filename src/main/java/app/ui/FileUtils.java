/*
 * Static helpers that check paths on the file system and list a directory's entries as absolute
 * paths.
 */
package app.ui;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {
    public static boolean isExistingDirectory(final String path) {
        if (!exists(path)) {
            return false;
        }
        File f = new File(path);
        return f.isDirectory();
    }

    public static boolean exists(final String path) {
        File f = new File(path);
        return f.exists();
    }

    public static boolean isExistingFile(final String path) {
        if (!exists(path)) {
            return false;
        }
        File f = new File(path);
        return f.isFile();
    }

    /**
     * Fills output with the absolute path of each entry. output is cleared only when listFiles
     * returns at least one entry; otherwise, or when output is null, nothing changes.
     */
    public static void listChildPaths(final String path, ArrayList<String> output) {
        File f = new File(path);
        if (!f.exists() || f.isFile()) {
            return;
        }
        File[] files = f.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        if (output == null) {
            return;
        }
        output.clear();
        for (File item : files) {
            output.add(item.getAbsolutePath());
        }
    }

}
