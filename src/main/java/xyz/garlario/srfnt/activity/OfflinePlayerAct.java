/*
 * Plays a local video file with ExoPlayer and lays subtitles over it from an SRT-style text file,
 * with size, color and font the viewer can change. onCreate wires the views and the two preference
 * stores, then loadVideoData reads the title and file path from the intent's JSON. It then sets up
 * the subtitle dialog, which restores any subtitle text saved for that title and the saved style,
 * and starts the player. parseSubtitles and parseCue fill the shared cues map, keyed by start
 * second. A 300 ms timer reads the player position, shows the matching cue, stops itself and is
 * started again once the cue hides. Style changes in the settings dialog apply at once to the
 * on-screen subtitle and are kept in shared preferences, and a pinch switches the video between
 * zoom and fit.
 */
package xyz.garlario.srfnt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Objects;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.MessageDialog;

public class OfflinePlayerAct extends AppCompatActivity {

    /**
     * Ratio from the latest onScale step, read in onScaleEnd to pick the resize mode.
     */
    private float scaleFactor;
    public static String playerTag = PlayerAct.apiKeyPart;
    /**
     * Size in sp: 17 until a saved "size" preference replaces it in setupSubtitleDialog.
     * decreaseSubtitleSize never lets it go below 1.
     */
    private int subtitleSize = 17;
    /**
     * Working copy of the subtitle text, which parseCue eats from the front one block per call.
     */
    private String subtitleText = "";

    private HashMap<String, Object> videoData;
    /**
     * The key is the cue's start second as a decimal string and the value is "duration+text", so
     * "62" maps to "3000+Hello". parseCue writes it and the timer's task reads it after being
     * posted to the main thread. A later cue with the same start second replaces the earlier one.
     */
    private final HashMap<String, Object> cues = new HashMap<>();
    private Dialog subtitleDialog;
    /**
     * subPrefs ("sub_pref") keeps size, color and font, and subSaverPrefs ("sub_saver") keeps
     * whole subtitle texts keyed by video title.
     */
    private SharedPreferences subPrefs, subSaverPrefs;
    private TextView subtitleView;
    private ExoPlayer player;
    private PlayerView playerView;
    private final boolean orientationLocked = false;
    private ScaleGestureDetector scaleDetector;
    // The cue timer running now, cancelled when the screen is destroyed.
    private Timer subtitleTimer;

    /**
     * The pre-increment means the first tap from 17 gives 18, and there is no upper bound. The
     * same value goes to the preview, the live subtitle and the "size" preference as a plain
     * integer string, which setupSubtitleDialog later reads back with Integer.parseInt.
     */
    private void increaseSubtitleSize(TextView customSub, TextView sValue, View v){
        customSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, ++subtitleSize);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize);
        subPrefs.edit().putString("size", String.valueOf(subtitleSize)).apply();
        sValue.setText(String.valueOf(subtitleSize));
    }

    /**
     * Each color setter tints the swatch, colors the preview and the live subtitle, and stores the
     * hex string. The stored string must match a case in the switches of setupSubtitleDialog and
     * showSubtitleSettings, or the saved choice is not restored.
     */
    private void setWhiteSubtitleColor(ImageView cView, TextView customSub, View v){
        cView.setColorFilter(0xFFFAFAFA, PorterDuff.Mode.MULTIPLY);
        customSub.setTextColor(Color.parseColor("#fafafa"));
        subtitleView.setTextColor(Color.parseColor("#fafafa"));
        subPrefs.edit().putString("color", "#fafafa").apply();
    }

    private void setYellowSubtitleColor(ImageView cView, TextView customSub, View v){
        cView.setColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
        customSub.setTextColor(Color.parseColor("#ffff00"));
        subtitleView.setTextColor(Color.parseColor("#ffff00"));
        subPrefs.edit().putString("color", "#ffff00").apply();
    }

    private void setLimeSubtitleColor(ImageView cView, TextView customSub, View v){
        cView.setColorFilter(0xFF00E600, PorterDuff.Mode.MULTIPLY);
        customSub.setTextColor(Color.parseColor("#00e600"));
        subtitleView.setTextColor(Color.parseColor("#00e600"));
        subPrefs.edit().putString("color", "#00e600").apply();
    }

    private void setCyanSubtitleColor(ImageView cView, TextView customSub, View v){
        cView.setColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);
        customSub.setTextColor(Color.parseColor("#00ffff"));
        subtitleView.setTextColor(Color.parseColor("#00ffff"));
        subPrefs.edit().putString("color", "#00ffff").apply();
    }
    private void setMagentaSubtitleColor(ImageView cView, TextView customSub, View v){
        cView.setColorFilter(0xFFFF00FF, PorterDuff.Mode.MULTIPLY);
        customSub.setTextColor(Color.parseColor("#ff00ff"));
        subtitleView.setTextColor(Color.parseColor("#ff00ff"));
        subPrefs.edit().putString("color", "#ff00ff").apply();
    }

    private void onBackClicked(View v){
        finish();
    }

    /**
     * The flag is a one-element array so the click lambda made in onCreate can flip it between
     * taps. It starts false, so the first tap locks the current orientation and shows the lock
     * icon, and the next tap returns to sensor landscape. The clicked view must be a TextView for
     * the icon cast.
     */
    private void toggleOrientationLock(boolean[] orientationLocked, View v){
        int newOrientation;
        if (orientationLocked[0]) {
            orientationLocked[0] = false;
            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_td_ic_unlock_24dp, 0, 0, 0);
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        else {
            orientationLocked[0] = true;
            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_td_ic_lock_24dp, 0, 0, 0);
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        setRequestedOrientation(newOrientation);
    }

    /**
     * link is a file system path taken from the "video" entry of the intent data.
     */
    private void preparePlayer(String link){

        Uri uri = Uri.fromFile(new File(link));

        player = new ExoPlayer.Builder(this).build();

        FileDataSource source = new FileDataSource();
        try {
            // Opening the source records the Uri that source.getUri() returns when the media item
            // is built below.
            source.open(new DataSpec(uri));
        } catch (FileDataSource.FileDataSourceException ignored) {
        }

        // The factory hands back this one already-opened instance each time the media source asks
        // for a data source.
        DataSource.Factory dataSourceFactory = () -> asDataSource(source);

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(source.getUri()));

        player.setMediaSource(videoSource);
        player.prepare();
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        player.setPlayWhenReady(true);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner shows while buffering and hides once the player is ready. Other
                // states leave it as it is.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                }
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // Any playback error shows a message whose neutral button runs releaseAndFinish,
                // which releases the player and closes the screen.
                new MessageDialog(OfflinePlayerAct.this)
                        .setTitle(getString(R.string.retry_infoandplay_title))
                        .setMessage(getString(R.string.an_error_occurred))
                        .setNeutralButton(getString(R.string.okay), this::releaseAndFinish)
                        .setCancelable(false)
                        .show();
            }

            private void releaseAndFinish(){
                player.release();
                finish();
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }
        });

        // The poll starts together with the player, so cues that setupSubtitleDialog parsed
        // earlier are found on the first tick.
        startSubtitleTimer();
    }

    /**
     * A foreground of "#00ffffff" has zero alpha, so all three options lose their highlight before
     * a selector paints the chosen one with "#26ffffff".
     */
    private void clearFontHighlights(TextView dFont, TextView bFont, TextView iFont) {
        dFont.setForeground(new ColorDrawable(Color.parseColor("#00ffffff")));
        bFont.setForeground(new ColorDrawable(Color.parseColor("#00ffffff")));
        iFont.setForeground(new ColorDrawable(Color.parseColor("#00ffffff")));
    }

    /**
     * Pinch handler fed by dispatchTouchEvent. It changes only the player's resize mode.
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // getScaleFactor gives the ratio for the latest step only, so the last movement before
            // the fingers lift decides, not the pinch as a whole.
            scaleFactor = scaleGestureDetector.getScaleFactor();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // zoom when spread apart, fit when pinched together
            playerView.setResizeMode(scaleFactor > 1 ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    /**
     * Rebuilds the whole cues map from one file's text, so a newly picked file replaces the old
     * cues. Windows line endings become "\n" first so that every blank line between blocks reads
     * as "\n\n" in the separator step. Blocks have to be numbered 1, 2, 3 in order, since parseCue
     * works out the width of the index line from its call count.
     */
    private void parseSubtitles(String subFile){
        // empty the cues map
        cues.clear();

        subtitleText = subFile.trim();

        subtitleText = subtitleText.replace("\r\n", "\n");

        // mark the blank lines between cue blocks with a separator
        subtitleText = subtitleText.replace("\n\n", "\nsrf-nt\n");

        // Each call consumes the leading block plus its separator, and gets that block's 0-based
        // number so it can skip an index line of any length. The loop ends when the last separator
        // is gone, leaving the final block without one.
        long counter = 0;
        do {
            parseCue(counter++);
        } while (subtitleText.contains("srf-nt"));

        // For an empty or whitespace-only text, both calls fail on the index substring inside
        // parseCue and are caught, which leaves cues empty.
        parseCue(counter);

    }

    /**
     * Only upcasts, so the factory lambda returns a DataSource.
     */
    private static DataSource asDataSource(FileDataSource dataSource) {
        return dataSource;
    }

    /**
     * Each call makes a new Timer. subtitleTimer always points at the newest one so onDestroy can
     * cancel it, and the one-element array lets the task cancel the timer that runs it.
     */
    private void startSubtitleTimer() {
        final Timer[] timer = new Timer[1];
        timer[0] = subtitleTimer = new Timer();

        // Polls every 300 ms from time 0. Because 300 is under 1000, every whole second of
        // playback at normal speed is sampled at least once, so a cue's start second is not
        // missed.
        timer[0].scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs tasks on its own thread, so the player and the views are reached
                // only on the main thread.
                runOnUiThread(this::showCue);
            }

            private void showCue() {
                long position = player.getCurrentPosition();

                // Integer division truncates, so 62480 ms becomes "62", the key parseCue stored
                // for a cue starting at 00:01:02.
                long seconds = position / 1000;

                // An empty map skips the lookup. Otherwise the current second must equal a cue's
                // start second exactly.
                if (cues.size() != 0 && cues.containsKey(String.valueOf(seconds))) {
                    // Stops this timer and its thread so the same cue is not shown again by the next
                    // polls within the same second. hideAndRestart starts a fresh timer.
                    timer[0].cancel();
                    subtitleView.setVisibility(View.VISIBLE);
                    String cue = Objects.requireNonNull(cues.get(String.valueOf(seconds))).toString();
                    // For "3000+Hello <i>you</i>", indexOf("+") is 4, so the text shown is "Hello
                    // you". The first "+" is the separator because the duration part holds no "+".
                    String toShow = cue.substring(cue.indexOf("+") + 1).replace("<i>", "").replace("</i>", "").trim();
                    subtitleView.setText(toShow);

                    long time = Long.parseLong(cue.substring(0, cue.indexOf("+")));

                    // Handler() binds to the main thread's looper here because showCue runs there.
                    // The cue stays for its duration plus 500 ms, which is 3500 ms in the example,
                    // and no cue is looked up until it hides.
                    new Handler().postDelayed(this::hideAndRestart, time + 500);
                }
            }

            private void hideAndRestart() {
                subtitleView.setVisibility(View.GONE);
                // onDestroy cancels only the timer that is current at that moment, so a hide that
                // fires later must not start another one.
                if (!isDestroyed()) startSubtitleTimer();
            }
        }, 0L, 300L);
    }

    // Reads the first cue block: index line, "hh:mm:ss,mmm --> hh:mm:ss,mmm" timing line, then text.
    // Stores the display duration and text under the start second.
    private void parseCue(long counter) {
        try {
            // For block number counter, the index line is String.valueOf(counter + 1) plus a
            // newline, so the timing line starts at that length + 1. With counter 0 ("1") the
            // 29-character timing line spans 2 to 31, and with counter 9 ("10") it spans 3 to 32.
            // A block too short for this throws here and is caught below.
            String timeLine = subtitleText.substring(String.valueOf(counter + 1).length() + 1, String.valueOf(counter + 1).length() + 30).trim();

            String cueText;

            // The text starts two characters past the end of the timing line, past its newline,
            // and runs to the next separator, or to the end of the text for the last block.
            if(!subtitleText.contains("srf-nt"))
                cueText = subtitleText.substring(String.valueOf(counter + 1).length() + 31).trim();
            else
                cueText = subtitleText.substring(String.valueOf(counter + 1).length() + 31, subtitleText.indexOf("srf-nt")).trim();

            long startMs = 0L;

            long finishMs = 0L;

            // Offsets 17, 20 and 23 are the end time's hours, minutes and seconds, and offsets 0,
            // 3 and 6 are the start time's. Milliseconds are never read, so durations come out in
            // whole seconds. A "00" field is skipped and an unparsable one counts as 0.
            if (!timeLine.startsWith("00", 17)) {
                try {
                    finishMs = Long.parseLong(timeLine.substring(17, 19)) * 3600000L;
                } catch (NumberFormatException ignored) {
                }
            }
            if (!timeLine.startsWith("00", 20)) {
                try {
                    finishMs += Long.parseLong(timeLine.substring(20, 22)) * 60000L;
                } catch (NumberFormatException ignored) {
                }
            }
            if (!timeLine.startsWith("00", 23)) {
                try {
                    finishMs += Long.parseLong(timeLine.substring(23, 25)) * 1000L;
                } catch (NumberFormatException ignored) {
                }
            }
            if (!timeLine.startsWith("00", 0)) {
                try {
                    startMs = Long.parseLong(timeLine.substring(0, 2)) * 3600000L;
                } catch (NumberFormatException ignored) {
                }
            }
            if (!timeLine.startsWith("00", 3)) {
                try {
                    startMs += Long.parseLong(timeLine.substring(3, 5)) * 60000L;
                } catch (NumberFormatException ignored) {
                }
            }
            if (!timeLine.startsWith("00", 6)) {
                try {
                    startMs += Long.parseLong(timeLine.substring(6, 8)) * 1000L;
                } catch (NumberFormatException ignored) {
                }
            }
            // Both values are in milliseconds. "00:01:02,500 --> 00:01:05,000"
            // gives 62000 and 65000, so time is 3000.
            long time = finishMs - startMs;

            // The start second stored here has to match the truncated position second that showCue
            // looks up.
            cues.put(String.valueOf(startMs / 1000), String.valueOf(time).concat("+".concat(cueText)));
        }
        catch (StringIndexOutOfBoundsException ignored){
        }
        finally {
            // The block goes with its separator even when it is too short to parse, so the loop in
            // parseSubtitles always moves on.
            if(subtitleText.contains("srf-nt"))
                subtitleText = subtitleText.substring(subtitleText.indexOf("srf-nt") + 6).trim();
        }
    }

    /**
     * The "data" extra is a JSON object, and it must hold "title" and "video" or requireNonNull
     * throws. videoData has to be set before setupSubtitleDialog runs, because that method looks
     * up saved subtitles by title.
     */
    private void loadVideoData() {
        videoData = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<HashMap<String, Object>>(){}.getType());

        ((TextView)playerView.findViewById(R.id.title)).setText(Objects.requireNonNull(videoData.get("title")).toString());

        setupSubtitleDialog();
        preparePlayer(Objects.requireNonNull(videoData.get("video")).toString());
    }

    private void setupSubtitleDialog() {
        subtitleDialog = new Dialog(this);
        subtitleDialog.getWindow().setContentView(R.layout.dialog_sub_offline);

        LinearLayout off = subtitleDialog.findViewById(R.id.off);
        TextView name = subtitleDialog.findViewById(R.id.name);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 300 dp converted to pixels and truncated: density 2.0 gives 600, and density 2.625 gives
        // 787.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, displayMetrics);

        subtitleDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        subtitleDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Saved subtitle text is keyed by title, so two videos with the same title share one
        // subtitle file.
        String savedSubtitle = subSaverPrefs.getString(Objects.requireNonNull(videoData.get("title")).toString(), "");
        if (!savedSubtitle.equals("")) {
            parseSubtitles(savedSubtitle);

            // Only the text was saved, not the file name, so a fixed label is shown instead.
            name.setText("PreviouslySelectedSubtitle");
            // The off row appears only when cues are loaded, and hideSubtitles hides it again.
            off.setVisibility(View.VISIBLE);
        }

        off.setOnClickListener(this::hideSubtitles);
        subtitleDialog.findViewById(R.id.select).setOnClickListener(this::chooseSubtitleFile);

        if (!subPrefs.getString("size", "").equals("")) {
            // The stored size is an integer string: parseDouble feeds setTextSize, and parseInt
            // feeds the counter that the plus and minus buttons change.
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Double.parseDouble(subPrefs.getString("size", "")));
            subtitleSize = Integer.parseInt(subPrefs.getString("size", ""));
        }

        if (!subPrefs.getString("color", "").equals("")) {
            // A stored color that matches no case leaves the layout's color in place.
            switch (Objects.requireNonNull(subPrefs.getString("color", ""))) {
                case "#fafafa":
                    subtitleView.setTextColor(Color.parseColor("#fafafa"));
                    break;
                case "#ffff00":
                    subtitleView.setTextColor(Color.parseColor("#ffff00"));
                    break;
                case "#00e600":
                    subtitleView.setTextColor(Color.parseColor("#00e600"));
                    break;
                case "#00ffff":
                    subtitleView.setTextColor(Color.parseColor("#00ffff"));
                    break;
                case "#ff00ff":
                    subtitleView.setTextColor(Color.parseColor("#ff00ff"));
                    break;
            }
        }

        // The saved font is restored on its own, whether or not a color is saved.
        if (!subPrefs.getString("font", "").equals("")) {
            switch (Objects.requireNonNull(subPrefs.getString("font", ""))) {
                case "bold":
                    subtitleView.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_bold));
                    break;
                case "italic":
                    subtitleView.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_italic));
                    break;
                case "default":
                    subtitleView.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto));
                    break;
            }
        }

        subtitleDialog.findViewById(R.id.custom).setOnClickListener(this::showSubtitleSettings);

        // The dialog is built once here and showSubtitleDialog only shows it again, so its name
        // label and off row carry over between openings.
        subtitleDialog.create();

        playerView.findViewById(R.id.cc).setOnClickListener(this::showSubtitleDialog);
    }

    /**
     * Each font selector sets the preview and live typeface, clears all highlights, highlights its
     * own option and saves "default", "bold" or "italic", the values the restore switches read.
     */
    private void selectRobotoFont(TextView customSub, TextView dFont, TextView bFont, TextView iFont, View v) {
        customSub.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto));
        subtitleView.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto));
        clearFontHighlights(dFont, bFont, iFont);
        dFont.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
        subPrefs.edit().putString("font", "default").apply();
    }

    private void selectBoldFont(TextView customSub, TextView dFont, TextView bFont, TextView iFont, View v) {
        customSub.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_bold));
        subtitleView.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_bold));
        clearFontHighlights(dFont, bFont, iFont);
        bFont.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
        subPrefs.edit().putString("font", "bold").apply();
    }

    private void selectItalicFont(TextView customSub, TextView dFont, TextView bFont, TextView iFont, View v) {
        customSub.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_italic));
        subtitleView.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_italic));
        clearFontHighlights(dFont, bFont, iFont);
        iFont.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
        subPrefs.edit().putString("font", "italic").apply();
    }

    /**
     * The settings dialog is built anew on every opening and filled from the saved preferences, so
     * it shows the current choice. Its buttons change subtitleSize and the live subtitle directly.
     */
    private void showSubtitleSettings(View v){
        Dialog customSubDialog = new Dialog(this);

        customSubDialog.getWindow().setContentView(R.layout.dialog_sub_tv_pref);
        customSubDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView customSub = customSubDialog.findViewById(R.id.ex);

        ImageView shrink = customSubDialog.findViewById(R.id.s_minus);
        ImageView grow = customSubDialog.findViewById(R.id.s_plus);

        TextView sValue = customSubDialog.findViewById(R.id.s_view);

        ImageView cView = customSubDialog.findViewById(R.id.c_view);

        View cWhite = customSubDialog.findViewById(R.id.c_white);
        View cYellow = customSubDialog.findViewById(R.id.c_yellow);
        View cLime = customSubDialog.findViewById(R.id.c_lime);
        View cCyan = customSubDialog.findViewById(R.id.c_cyan);
        View cMagenta = customSubDialog.findViewById(R.id.c_magenta);

        TextView dFont = customSubDialog.findViewById(R.id.style_default);
        TextView bFont = customSubDialog.findViewById(R.id.style_bold);
        TextView iFont = customSubDialog.findViewById(R.id.style_italic);

        if (!subPrefs.getString("size", "").equals("")) {
            customSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Double.parseDouble(subPrefs.getString("size", "")));
            sValue.setText(String.valueOf(subPrefs.getString("size", "")));
        }

        if (!subPrefs.getString("color", "").equals("")) {
            switch (subPrefs.getString("color", "")) {
                case "#fafafa":
                    cView.setColorFilter(0xFFFAFAFA, PorterDuff.Mode.MULTIPLY);
                    customSub.setTextColor(Color.parseColor("#fafafa"));
                    break;
                case "#ffff00":
                    cView.setColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
                    customSub.setTextColor(Color.parseColor("#ffff00"));
                    break;
                case "#00e600":
                    cView.setColorFilter(0xFF00E600, PorterDuff.Mode.MULTIPLY);
                    customSub.setTextColor(Color.parseColor("#00e600"));
                    break;
                case "#00ffff":
                    cView.setColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);
                    customSub.setTextColor(Color.parseColor("#00ffff"));
                    break;
                case "#ff00ff":
                    cView.setColorFilter(0xFFFF00FF, PorterDuff.Mode.MULTIPLY);
                    customSub.setTextColor(Color.parseColor("#ff00ff"));
                    break;
            }
        }

        if (!subPrefs.getString("font", "").equals("")) {
            clearFontHighlights(dFont, bFont, iFont);
            switch (Objects.requireNonNull(subPrefs.getString("font", ""))) {
                case "bold":
                    customSub.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_bold));
                    bFont.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
                    break;
                case "italic":
                    customSub.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_italic));
                    iFont.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
                    break;
                case "default":
                    customSub.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto));
                    dFont.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
                    break;
            }
        }

        shrink.setOnClickListener(v1 -> decreaseSubtitleSize(customSub, sValue, v1));

        grow.setOnClickListener(v1 -> increaseSubtitleSize(customSub, sValue, v1));

        cWhite.setOnClickListener(v1 -> setWhiteSubtitleColor(cView, customSub, v1));

        cYellow.setOnClickListener(v1 -> setYellowSubtitleColor(cView, customSub, v1));

        cLime.setOnClickListener(v1 -> setLimeSubtitleColor(cView, customSub, v1));

        cCyan.setOnClickListener(v1 -> setCyanSubtitleColor(cView, customSub, v1));

        cMagenta.setOnClickListener(v1 -> setMagentaSubtitleColor(cView, customSub, v1));

        dFont.setOnClickListener(v1 -> selectRobotoFont(customSub, dFont, bFont, iFont, v1));

        bFont.setOnClickListener(v1 -> selectBoldFont(customSub, dFont, bFont, iFont, v1));

        iFont.setOnClickListener(v1 -> selectItalicFont(customSub, dFont, bFont, iFont, v1));

        customSubDialog.show();
    }

    private void showSubtitleDialog(View v) {
        subtitleDialog.show();
    }

    // Request code 1 is matched in onActivityResult to read the picked file.
    private void chooseSubtitleFile(View v) {
        // The picked file comes back through onActivityResult.
        subtitleDialog.dismiss();
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 1);
    }

    /**
     * The picked file's text is kept under the video's title, where setupSubtitleDialog finds it
     * on the next playback, and its cues show from now on. A cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String subFile;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The "\A" delimiter makes the whole stream one token. An empty file makes next()
            // throw NoSuchElementException, which is caught as a RuntimeException like a failed
            // open, so nothing changes.
            subFile = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException | RuntimeException e) {
            return;
        }
        // Fallback name, used when the provider gives no display name.
        String fileName = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(0);
            }
        }
        // The text is saved before parsing, under the same title key that setupSubtitleDialog
        // reads.
        subSaverPrefs.edit().putString(Objects.requireNonNull(videoData.get("title")).toString(), subFile).apply();
        parseSubtitles(subFile);
        ((TextView) subtitleDialog.findViewById(R.id.name)).setText(fileName);
        subtitleDialog.findViewById(R.id.off).setVisibility(View.VISIBLE);
    }

    /**
     * Clearing cues stops new lines from appearing while the poll keeps running. The text saved in
     * sub_saver stays, so it comes back on the next playback.
     */
    private void hideSubtitles(View v) {
        v.setVisibility(View.GONE);
        cues.clear();
    }

    private void decreaseSubtitleSize(TextView dialogCustomSubtitle, TextView dialogSizeValue, View v){
        // Floor at 1: from a size of 1 or 2 the result is 1.
        if (subtitleSize < 2) {
            subtitleSize = 1;

        }
        else {
            subtitleSize -= 1;
        }
        dialogCustomSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize);
        subPrefs.edit().putString("size", String.valueOf(subtitleSize)).apply();
        dialogSizeValue.setText(String.valueOf(subtitleSize));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_player);

        // The detector is fed from dispatchTouchEvent.
        scaleDetector = new ScaleGestureDetector(this, new OfflinePlayerAct.PinchZoomListener());
        playerView = findViewById(R.id.player_view);
        subtitleView = findViewById(R.id.cc_view);

        subPrefs = getSharedPreferences("sub_pref", MODE_PRIVATE);
        subSaverPrefs = getSharedPreferences("sub_saver", MODE_PRIVATE);

        playerView.findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        // Lock state captured by the lock button's lambda, starting unlocked.
        boolean[] orientationLocked = {false};

        // initialise player lock button
        playerView.findViewById(R.id.lock).setOnClickListener(v -> toggleOrientationLock(orientationLocked, v));

        // load video data
        loadVideoData();
    }

    @Override
    protected void onDestroy() {
        // Polling and playback end with the screen.
        subtitleTimer.cancel();
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the views do: the player view, clickable while it
        // has a controller, takes the whole touch stream, so onTouchEvent would never see a pinch.
        scaleDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
