/*
 * Shows a notice sheet before a play or download action and reports through DoneListener when the
 * user moves on. Tapping proceed continues this time only. Tapping again also stores a not_again
 * flag, after which showIfNeeded skips the sheet and notifies at once. In both cases a non-null
 * listener is posted to the main thread.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import xyz.garlario.srfnt.R;

public class PlayDownloadSheet {
    private final DoneListener listener;
    private final BottomSheetDialog sheet;
    private final SharedPreferences prefs;

    public PlayDownloadSheet(Context context, DoneListener listener) {
        this.listener = listener;
        prefs = context.getSharedPreferences("play_download_possibility_sheet", Context.MODE_PRIVATE);
        sheet = new BottomSheetDialog(context);
        sheet.setContentView(R.layout.sheet_note_pd_possibility);
        TextView proceedView = sheet.findViewById(R.id.proceed);
        TextView againView = sheet.findViewById(R.id.again);
        proceedView.setOnClickListener(this::onProceedClicked);
        againView.setOnClickListener(this::onAgainClicked);
    }

    private void onProceedClicked(View v) {
        dismissAndNotify();
    }

    private void onAgainClicked(View v) {
        setNotAgain();
        dismissAndNotify();
    }

    /**
     * apply writes to disk asynchronously, but the next getBoolean on these preferences already
     * sees the new value.
     */
    private void setNotAgain() {
        prefs.edit().putBoolean("not_again", true).apply();
    }

    /**
     * The isShowing check covers the skip path, where the sheet was never shown; with a null
     * listener nothing is notified.
     */
    private void dismissAndNotify() {
        if (sheet.isShowing()) sheet.dismiss();
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onDone);
    }

    public void showIfNeeded() {
        boolean notAgain = prefs.getBoolean("not_again", false);
        if (notAgain) {
            dismissAndNotify();
        } else {
            sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            sheet.show();
        }
    }
    public interface DoneListener {
        void onDone();
    }
}
