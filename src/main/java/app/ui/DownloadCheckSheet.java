/*
 * Shows a bottom sheet that tests whether a URL opens as a progressive media stream before the
 * user downloads or plays it. The first showMode call starts the test: a player is prepared with
 * HTTP headers taken from shared preferences. Reaching the ready state or an error releases the
 * player and stores a possible or may-not-be-possible verdict in resultText. showMode switches
 * texts and button handlers between download and play, and later calls reuse the verdict. Either
 * button dismisses the sheet and posts the matching listener method to the main thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Collections;

import xyz.garlario.srfnt.R;

public class DownloadCheckSheet {

    public interface ActionListener {
        void onDownload();
        void onPlay();
    }

    private final Context context;
    private final String url;
    private final ActionListener callback;
    private final BottomSheetDialog sheet;
    private final TextView statusView;
    private final TextView descView;
    private final TextView anywayView;
    private final TextView nowView;
    private final TextView minsView;
    private final View lineView;
    private final ProgressBar loadingBar;
    private ExoPlayer player;
    /**
     * Set once by startCheck and never cleared, so each instance runs at most one check.
     */
    private boolean checking;
    /**
     * Empty until the check finishes; showMode uses that to choose between the checking text and
     * the verdict.
     */
    private String resultText;
    /**
     * Localised download or play verb placed before resultText in the status line.
     */
    private String currentAction;

    private final String checkingDownloadText;
    private final String downloadingText;
    private final String downloadDescText;
    private final String downloadAnywayText;
    private final String downloadNowText;

    private final String checkingPlayText;
    private final String playingText;
    private final String playDescText;
    private final String playAnywayText;
    private final String playNowText;

    public DownloadCheckSheet(Context context, String url, ActionListener callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;

        checking = false;
        resultText = "";
        currentAction = "";

        sheet = new BottomSheetDialog(context);
        sheet.setContentView(R.layout.sheet_check_pd_possibility);

        statusView = sheet.findViewById(R.id.status);
        descView = sheet.findViewById(R.id.desc);
        anywayView = sheet.findViewById(R.id.anyway);
        nowView = sheet.findViewById(R.id.now);
        minsView = sheet.findViewById(R.id.mins);
        lineView = sheet.findViewById(R.id.line);
        loadingBar = sheet.findViewById(R.id.loading);

        // When the "ad" preference is "no", both buttons lose their icons.
        if (context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("ad", "").equals("no")) {
            anywayView.setCompoundDrawables(null, null, null, null);
            nowView.setCompoundDrawables(null, null, null, null);
        }

        checkingDownloadText = context.getString(R.string.checking_download_possibility);
        downloadingText = context.getString(R.string.downloading);
        downloadDescText = context.getString(R.string.download_desc_possibility);
        downloadAnywayText = context.getString(R.string.try_downloading_anyway);
        downloadNowText = context.getString(R.string.download_now);

        checkingPlayText = context.getString(R.string.checking_play_possibility);
        playingText = context.getString(R.string.playing);
        playDescText = context.getString(R.string.play_desc_possibility);
        playAnywayText = context.getString(R.string.try_playing_anyway);
        playNowText = context.getString(R.string.play_now);

    }

    /**
     * Both download buttons end the same way; the check result only decides which of them is
     * visible.
     */
    private void onDownloadAnyway(View v) {
        notifyDownload();
    }

    private void onDownloadNow(View v) {
        notifyDownload();
    }

    private void onPlayAnyway(View v) {
        notifyPlay();
    }

    private void onPlayNow(View v) {
        notifyPlay();
    }

    private void prepareSource() {
        Uri uri = Uri.parse(url);

        // Runs on the main thread, where startCheck posts it: the player may only be used on the
        // thread of the looper it was built on. Callbacks reach the UI through runOnUiThread, so
        // context must be an Activity.
        player = new ExoPlayer.Builder(context).build();
        // The user agent and Referer header are read from the "s" and "web" preference files, with
        // defaults when absent.
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("user_agent", ""));
        factory.setDefaultRequestProperties(Collections.singletonMap("Referer", context.getSharedPreferences("web", Context.MODE_PRIVATE).getString("referer", "https://eplayvid.net/")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(factory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
        player.setMediaSource(source);
        player.prepare();
        // Both outcomes release the player first, then update the sheet on the UI thread.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    releasePlayer();
                    ((Activity) context).runOnUiThread(() -> {
                        showPossible();
                    });
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                releasePlayer();
                ((Activity) context).runOnUiThread(() -> {
                    showNotPossible();
                });
            }

            private void showPossible() {
                showLoadedState();

                // The status reads the action verb followed by the verdict, and when the stream is
                // reachable only the now button stays visible.
                resultText = context.getString(R.string.possible);
                String text = currentAction + " " + resultText;
                statusView.setText(text);

                anywayView.setVisibility(View.GONE);
                nowView.setVisibility(View.VISIBLE);
            }

            private void showNotPossible() {
                showLoadedState();

                // anywayView keeps its visibility here, unlike the possible case.
                resultText = context.getString(R.string.may_not_be_possible);
                String text = currentAction + " " + resultText;
                statusView.setText(text);
            }
        });
        player.setPlayWhenReady(false);
    }

    /**
     * Replaces the progress indicator with the result layout by hiding loading and mins and
     * showing line.
     */
    private void showLoadedState() {
        loadingBar.setVisibility(View.GONE);
        lineView.setVisibility(View.VISIBLE);
        minsView.setVisibility(View.GONE);
    }

    /**
     * Dismisses the sheet before notifying. The callback is posted, so it runs after the current
     * click handling returns; a null callback just closes the sheet.
     */
    private void notifyDownload() {
        sheet.dismiss();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onDownload);
        }
    }

    private void notifyPlay() {
        sheet.dismiss();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onPlay);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * The flag is set before the post, so a second showMode that arrives before prepareSource runs
     * does not start another check.
     */
    private void startCheck() {
        this.checking = true;
        new Handler(Looper.getMainLooper()).post(this::prepareSource);
    }

    /**
     * mode should be "download" or "play". Any other value still starts the check and shows the
     * sheet, but it leaves texts and handlers unchanged. A call after the result is in, such as
     * switching from download to play, rebuilds the status from the new verb plus the stored
     * verdict.
     */
    public void showMode(String mode) {
        if (!checking) {
            startCheck();
        }

        if (TextUtils.equals(mode, "download")) {
            currentAction = downloadingText;
            if (resultText.isEmpty()) {
                statusView.setText(checkingDownloadText);
            } else {
                String text = currentAction + " " + resultText;
                statusView.setText(text);
            }

            descView.setText(downloadDescText);
            anywayView.setText(downloadAnywayText);
            nowView.setText(downloadNowText);

            // Handlers are replaced on each call, so the buttons follow the latest mode.
            anywayView.setOnClickListener(this::onDownloadAnyway);
            nowView.setOnClickListener(this::onDownloadNow);
        } else if (TextUtils.equals(mode, "play")) {
            currentAction = playingText;
            if (resultText.isEmpty()) {
                statusView.setText(checkingPlayText);
            } else {
                String text = currentAction + " " + resultText;
                statusView.setText(text);
            }

            descView.setText(playDescText);
            anywayView.setText(playAnywayText);
            nowView.setText(playNowText);

            anywayView.setOnClickListener(this::onPlayAnyway);
            nowView.setOnClickListener(this::onPlayNow);
        }

        // The expanded state is requested before show so the sheet opens fully.
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.show();
    }

}
