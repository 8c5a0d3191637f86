/*
 * Helpers shared by the download tests: find a shown TextView by its exact text, tap a dialog
 * button by its label, open a title's info screen from the home rows, grant the download
 * permissions, locate the download folder and write a small WAV file. text does the view search
 * that tap and openTitle both rely on.
 */
package xyz.garlario.srfnt.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import standin.AppStart;
import xyz.garlario.srfnt.Flows;
import xyz.garlario.srfnt.activity.InfoAct;

/** Test support: the user's steps to the download screens. */
final class DownloadSteps {
    private DownloadSteps() { }

    /** The first TextView under root that reads text, or null. */
    static TextView text(View root, String text) {
        // Depth-first, pre-order; a match must equal the text exactly and be shown, so hidden
        // views with the same label are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView hit = text(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Waits until the dialog shown last has a button that reads label, and taps it. */
    static void tap(String label) {
        Dialog dialog = Flows.dialogWith(label);
        TextView button = text(dialog.getWindow().getDecorView(), label);
        // The error lists the dialog's texts so a wrong label is easy to spot.
        if (button == null) throw new AssertionError("no " + label + " in " + Flows.texts(dialog));
        button.performClick();
        AppStart.waitFor(() -> true);
    }

    /** From the tabs: the title's poster on the home rows, then "view info" in its quick view. */
    static InfoAct openTitle(Activity tabs, String title) throws Exception {
        TextView[] poster = new TextView[1];
        // The poster may not be on screen yet, so this waits; the lambda stores the hit in the
        // one-element array, whose parent is then clicked.
        AppStart.waitFor(() -> (poster[0] = text(tabs.getWindow().getDecorView(), title)) != null);
        ((View) poster[0].getParent()).performClick();
        return (InfoAct) Flows.viewInfo().get();
    }

    /** The user has given the app the permissions that downloads need on this Android version. */
    static void grantAll() {
        // Both are runtime permissions of Android 13 and later, granted on the shadow application
        // so the app's checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** The app's download folder, Downloads/SurfNet Downloads. */
    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SurfNet Downloads");
    }

    /** Writes a WAV of the given seconds of silence (8 kHz, 8 bit, mono) to the file, its folders made. */
    static File video(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        // One byte per sample at 8000 samples a second: 2 seconds gives 16000 data bytes and a
        // 16044-byte file.
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header: RIFF size is the file length minus 8 (36 + n), then a 16-byte fmt
        // chunk for PCM, one channel, 8000 Hz, 8000 bytes a second, block align 1, 8 bits, then
        // the data size n; 0x80 is silence for unsigned 8-bit samples.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        Files.write(file.toPath(), b.array());
        return file;
    }
}
