/*
 * Shows the detail page for one movie or TV show. onCreate reads the poster, title and page URL
 * from the "data" extra, then loadInfo resolves the page and displayInfo fills the header, the
 * About and metadata lists, and either the movie or the TV layout. Movie play and download go
 * through loadVideoSource, VideoLoader, PlaybackCallback and DownloadStartCallback, which reach
 * back into this activity's package-private fields and methods. Episodes go through
 * showEpisodeSheet, which resolves each episode's stream and caches it in that episode's map in
 * episodes. Play and download run RewardAdHelper first and act in its onCompleted, and several
 * features depend on flags in the "m", "s" and "login" preference files.
 */
package xyz.garlario.srfnt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import downloader.DownloadManager2;

import com.bumptech.glide.Glide;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import app.ui.AlternatingClickListener;
import app.ui.BitmapBlur;
import app.ui.DownloadCheckSheet;
import app.ui.DownloadHelper;
import app.ui.NetworkChecker;
import app.ui.PlayDownloadSheet;
import app.ui.TipSheet;
import app.ui.VungleAdManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.pump.utils.DownloadsAct;
import xyz.garlario.srfnt.util.AppClass;
import xyz.garlario.srfnt.util.ClickDebouncer;
import xyz.garlario.srfnt.util.ContinueWatching;
import xyz.garlario.srfnt.util.MediaUtils;
import xyz.garlario.srfnt.util.MessageDialog;
import xyz.garlario.srfnt.util.RewardAdHelper;
import xyz.garlario.srfnt.util.UrlResolver;
import xyz.garlario.srfnt.util.WatchlistLoader;

public class InfoAct extends AppCompatActivity {

    public static String token = "hoWEFI";

    // ── Content passed in by the caller ─────────────────────────────────────
    private String posterUrl = "";
    /**
     * Package-private so DownloadStartCallback can pass it as the download title. It starts as the
     * caller's title, which may be the "QR Search" placeholder, and displayInfo replaces it with
     * the title from infoMap; watch-history and watchlist lookups use whatever it holds at that
     * moment.
     */
    String title = "";
    private String pageUrl = "";

    // ── Misc state ──────────────────────────────────────────────────────────
    private int    elapsedSeconds = 0;
    /**
     * Created in onCreate; onDestroy asks it whether a download is still running before the
     * activity goes away.
     */
    private DownloadHelper downloadManager;
    /**
     * Holds the one-second counter task started by loadInfo; the Timer that runs it is cancelled
     * from the resolver callbacks.
     */
    private TimerTask      loadingTimer;

    // ── Derived data (populated while loading) ──────────────────────────────
    private final ArrayList<HashMap<String, Object>> aboutRows          = new ArrayList<>();
    /**
     * Replaced in setupTvLayout by the parsed "episodes" list. Each map gains cache entries as
     * episodes are opened: ".mp4" for the source URL (an empty string marks it unavailable),
     * "..mp4" for the resolved stream URL and ".servers" for the server list. The whole list, with
     * these entries, is handed to the player.
     */
    private ArrayList<HashMap<String, Object>> episodes         = new ArrayList<>();
    /**
     * Strings shown as pills. The layout setup adds its pill before populateMetadata adds year and
     * country, so a movie reads duration, year, country in that order.
     */
    private final ArrayList<String>                  metadataItems      = new ArrayList<>();

    // ── Data from the API ───────────────────────────────────────────────────
    private HashMap<String, Object> infoMap = new HashMap<>();

    // ── Shared preferences ──────────────────────────────────────────────────
    private SharedPreferences apiPrefs;
    /**
     * Preferences file "m". Its key "m" equal to "no" turns on the caller's poster, the movie
     * stream request, the server and episode sections, the page-open counter and the tip sheet.
     */
    private SharedPreferences appPrefs;
    /**
     * "status" equal to "yes" marks a logged-in user; it enables the watchlist button, the "EP1"
     * start button and the refresh in onResume.
     */
    private SharedPreferences loginPrefs;

    // ── Loading bottom sheets (film) ────────────────────────────────────────
    BottomSheetDialog playSheet;
    /**
     * Both sheets show the loading layout while the movie source resolves. loadVideoSource builds
     * new ones on every attempt, and VideoLoader dismisses whichever is open when the result
     * arrives.
     */
    BottomSheetDialog downloadSheet;

    /**
     * Set in onCreate from the play and download views. Their click listeners move through three
     * states: show the loading sheet, retry after a failure, or open sourceSelector once the
     * stream is known.
     */
    MaterialCardView playCard;
    MaterialCardView downloadCard;

    /**
     * Assigned by VideoLoader only after a successful resolve. The card listeners that use it are
     * installed in the same step, so it is set before any click can reach it.
     */
    DownloadCheckSheet          sourceSelector;

    // ────────────────────────────────────────────────────────────────────────
    //  Season/episode — play a cached episode
    // ────────────────────────────────────────────────────────────────────────
    private void playCachedEpisode(int index,
                                   BottomSheetDialog sheet) {
        // Reads the resolved stream cached under "..mp4"; handlePlayEpisode calls this only after
        // finding that key.
        String videoUrl = Objects.requireNonNull(episodes.get(index).get("..mp4")).toString();
        String episodeName = Objects.requireNonNull(episodes.get(index).get("episode")).toString();
        launchEpisodePlayer(videoUrl, episodeName, sheet, index);
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Season/episode — play button of the episode sheet
    // ────────────────────────────────────────────────────────────────────────
    private void handlePlayEpisode(int index,
                                   BottomSheetDialog sheet,
                                   View sheetView,
                                   View playButton) {
        // A "..mp4" entry means this episode's stream was already resolved on this screen, so the
        // resolver request is skipped.
        if (episodes.get(index).containsKey("..mp4")) {
            // Already resolved — play directly
            sheet.dismiss();
            // The episode sheet is dismissed first; PlayDownloadSheet then runs the play action
            // through its callback.
            new PlayDownloadSheet(this, () -> {
                playCachedEpisode(index, sheet);
            }).showIfNeeded();
        } else {
            // Not yet resolved — resolve URL first
            playButton.setEnabled(false);
            sheetView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            sheet.setCancelable(false);
            // ".mp4" holds the unresolved source URL stored by showEpisodeSheet; here it is
            // resolved with the "video" key.
            final String videoUrl = Objects.requireNonNull(episodes.get(index).get(".mp4")).toString();
            new UrlResolver(this, videoUrl, "video") {
                // Plays the response of this resolve; it is the same URL that onSuccess has just
                // cached under "..mp4".
                private void playResolved(HashMap result, int index,
                                          BottomSheetDialog sheet) {
                    String resolvedUrl = Objects.requireNonNull(result.get("response")).toString();
                    String episodeName = Objects.requireNonNull(episodes.get(index).get("episode")).toString();
                    launchEpisodePlayer(resolvedUrl, episodeName, sheet, index);
                }
                @Override
                public void onSuccess(int returnCode, HashMap<String, Object> returnParams) {
                    // Success is a "success" entry whose text must parse to true.
                    // Boolean.parseBoolean accepts "true" in any letter case, and any other text
                    // counts as failure.
                    if (Boolean.parseBoolean(Objects.requireNonNull(returnParams.get("success")).toString())) {
                        // Cache the resolved URL
                        episodes.get(index).put("..mp4",
                                Objects.requireNonNull(returnParams.get("response")).toString());
                        // Because the URL is cached first, a later tap on this episode takes the
                        // direct branch above.
                        sheet.dismiss();
                        new PlayDownloadSheet(InfoAct.this, () -> {
                            playResolved(returnParams, index, sheet);
                        }).showIfNeeded();
                    } else {
                        // Blanking ".mp4" makes populateEpisodeSheet show the unavailable state
                        // the next time this episode's sheet opens, without another request.
                        episodes.get(index).put(".mp4", "");
                        sheetView.findViewById(R.id.play_layout).setVisibility(View.GONE);
                        sheetView.findViewById(R.id.unavail).setVisibility(View.VISIBLE);
                    }
                    // Runs after both branches, so the spinner and button reset even when the
                    // sheet was already dismissed.
                    sheetView.findViewById(R.id.loading).setVisibility(View.GONE);
                    playButton.setEnabled(true);
                    sheet.setCancelable(true);
                }

                @Override
                public void onError(int returnCode, String error) {
                    // An error leaves the cache untouched, so the next tap tries the resolve
                    // again.
                    sheetView.findViewById(R.id.loading).setVisibility(View.GONE);
                    Toast.makeText(InfoAct.this,
                            getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                    playButton.setEnabled(true);
                    sheet.setCancelable(true);
                }
            };
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Season/episode — download a cached episode
    // ────────────────────────────────────────────────────────────────────────
    private void downloadEpisode(int index) {
        // Without storage permission nothing starts. The user sees the permission explanation
        // instead and has to tap download again after granting it.
        if (MediaUtils.hasStoragePermission(this)) {
            // File names use one-based episode numbers, so index 0 is passed as "1".
            String episodeNumber = String.valueOf(index + 1);
            String videoUrl = Objects.requireNonNull(episodes.get(index).get("..mp4")).toString();
            startEpisodeDownload(episodeNumber, videoUrl);
        } else {
            requestDownloadPermission();
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Season/episode — download button of the episode sheet
    // ────────────────────────────────────────────────────────────────────────
    private void handleDownloadEpisode(int index,
                                       BottomSheetDialog sheet,
                                       View sheetView,
                                       View downloadButton) {
        // Same cache test as handlePlayEpisode; a hit skips the resolver and goes straight to the
        // permission check and the download.
        if (episodes.get(index).containsKey("..mp4")) {
            sheet.dismiss();
            new PlayDownloadSheet(this, () -> {
                downloadEpisode(index);
            }).showIfNeeded();
        } else {
            // Not yet resolved — resolve URL first
            downloadButton.setEnabled(false);
            sheetView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            sheet.setCancelable(false);
            final String videoUrl = Objects.requireNonNull(episodes.get(index).get(".mp4")).toString();
            new UrlResolver(this, videoUrl, "video") {
                // Permission is checked only after a successful resolve, so the stream URL is
                // cached even when the user still has to grant permission.
                private void startDownloadAfterLoad(int index, HashMap result) {
                    if (MediaUtils.hasStoragePermission(InfoAct.this)) {
                        startEpisodeDownload(String.valueOf(index + 1),
                                Objects.requireNonNull(result.get("response")).toString());
                    } else {
                        requestDownloadPermission();
                    }
                }
                @Override
                public void onSuccess(int returnCode, HashMap<String, Object> returnParams) {
                    if (Boolean.parseBoolean(Objects.requireNonNull(returnParams.get("success")).toString())) {
                        // Play and download of one episode write the same "..mp4" entry, so
                        // whichever runs first saves the other a resolve.
                        episodes.get(index).put("..mp4",
                                Objects.requireNonNull(returnParams.get("response")).toString());
                        sheet.dismiss();
                        new PlayDownloadSheet(InfoAct.this, () -> {
                            startDownloadAfterLoad(index, returnParams);
                        }).showIfNeeded();
                    } else {
                        // A failed resolve blanks ".mp4" and swaps play_layout for the unavailable
                        // view, as on the play path.
                        episodes.get(index).put(".mp4", "");
                        sheetView.findViewById(R.id.play_layout).setVisibility(View.GONE);
                        sheetView.findViewById(R.id.unavail).setVisibility(View.VISIBLE);
                    }
                    sheetView.findViewById(R.id.loading).setVisibility(View.GONE);
                    downloadButton.setEnabled(true);
                    sheet.setCancelable(true);
                }

                @Override
                public void onError(int returnCode, String error) {
                    // As on the play path, an error leaves the cache unchanged, so another tap
                    // retries.
                    sheetView.findViewById(R.id.loading).setVisibility(View.GONE);
                    Toast.makeText(InfoAct.this,
                            getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                    downloadButton.setEnabled(true);
                    sheet.setCancelable(true);
                }
            };
        }
    }


    // ────────────────────────────────────────────────────────────────────────
    private void startAndroidDownload(String episodeNumber, String videoUrl, String episodeTitle) {
        // Any exception while handing the request to DownloadHelper ends in the not-supported
        // toast; the started dialog appears only if download returned normally.
        try {
            downloadManager.download(episodeNumber, videoUrl, episodeTitle);
            // Android's Download Manager
            new MessageDialog(this)
                    .setTitle(getString(R.string.dl_started_title))
                    .setMessage(getString(R.string.dl_started_message))
                    .setPositiveButton(getString(R.string.okay), null)
                    .show();
        } catch (Exception e) {
            Toast.makeText(this,
                    getString(R.string.android_dl_manager_not_supported),
                    Toast.LENGTH_LONG).show();
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // ── Helper — start SurfNet's Download Manager
    // ────────────────────────────────────────────────────────────────────────
    private void startInternalDownload(String episodeNumber, String videoUrl, String episodeTitle) {
        // ua — user agent
        getSharedPreferences("ua", MODE_PRIVATE)
                .edit()
                .putString("ua", new WebView(this).getSettings().getUserAgentString())
                .apply();

        // Files go to a fixed folder under the public Downloads directory.
        String downloadDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath()
                        + "/SurfNet Downloads";

        String fullPath;
        // The "movie" marker from DownloadStartCallback keeps the server's file name: a URL ending
        // "/film.mp4" gives a path ending "/film.mp4". Episodes get a folder named after the
        // cleaned title: title "Show: S1", episode "3" and a URL ending ".mp4" give
        // "Show__S1/Show__S1(EP3).mp4". The URL must contain "/" for movies or "." for episodes,
        // since substring(-1) throws.
        if (episodeNumber.equals("movie")) {
            fullPath = downloadDir + videoUrl.substring(videoUrl.lastIndexOf("/"));
        } else {
            // Every character outside letters, digits and "-_." becomes "_", so the title can
            // serve as a folder and file name.
            String safeTitle = episodeTitle.replaceAll("[^a-zA-Z0-9-_.]", "_");
            fullPath = downloadDir + "/"
                    + safeTitle + "/"
                    + safeTitle + "(EP" + episodeNumber + ")"
                    + videoUrl.substring(videoUrl.lastIndexOf("."));
        }

        // Queue the download in SurfNet's Download Manager
        DownloadManager2.newRequest(videoUrl, fullPath)
                .setExecutor(AppClass.getInstance().downloadSettings)
                .setForceRedownload(false)
                .submit();

        // Open the downloads screen
        startActivity(new Intent(getApplicationContext(), DownloadsAct.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Launch player for a season/episode stream
    // ────────────────────────────────────────────────────────────────────────
    private void launchEpisodePlayer(String videoUrl,
                                     String episodeName,
                                     BottomSheetDialog sheet,
                                     int index) {
        // Nothing opens until RewardAdHelper calls onCompleted; onCancelled does nothing, so a
        // cancelled run opens no player.
        new RewardAdHelper(this, new RewardAdHelper.RewardAdListener() {
            @Override public void onStarting() {
                Toast.makeText(InfoAct.this, getString(R.string.play_startup), Toast.LENGTH_LONG).show();
            }
            @Override public void onCancelled() {}
            @Override public void onCompleted() {
                // Open PlayerAct

                sheet.dismiss();
                // History is looked up by title, so it is keyed by the display title set in
                // displayInfo; the size checks below treat an empty map as no history.
                ContinueWatching watchHistory = new ContinueWatching(InfoAct.this);
                HashMap<String, Object> historyItem = watchHistory.findEntry(title);

                // The player receives everything as one JSON string in the "data" extra, built
                // from this map.
                HashMap<String, Object> playerData = new HashMap<>();
                playerData.put("type",   "tv");
                playerData.put("poster", posterUrl);
                playerData.put("title",  title);
                playerData.put("url",    pageUrl);
                // An empty "season" falls back to "1"; if the key is absent, requireNonNull
                // throws.
                playerData.put("season", !Objects.requireNonNull(infoMap.get("season")).toString().equals("")
                        ? Objects.requireNonNull(infoMap.get("season")).toString() : "1");
                playerData.put("episode",    episodeName);
                // "episode_int" is the zero-based list index, while "episode" is the display name.
                playerData.put("episode_int", index);
                playerData.put("video",       videoUrl);
                // The whole list goes along, including any cached "..mp4", ".mp4" and ".servers"
                // entries.
                playerData.put("episodes_map", episodes);
                // A resume position is passed only when the history entry is for this same index.
                // Stopping at index 1 and then opening index 3 starts index 3 from the beginning.
                if (historyItem.size() != 0 &&
                        Integer.parseInt(Objects.requireNonNull(historyItem.get("episode")).toString()) == index) {
                    playerData.put("seekTo", historyItem.get("position"));
                }

                startActivity(new Intent()
                        .putExtra("data", new Gson().toJson(playerData))
                        .setClass(InfoAct.this, PlayerAct.class));
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Launch player for a movie stream
    // ────────────────────────────────────────────────────────────────────────
    final void launchMoviePlayer(String videoUrl) {
        // Same flow as launchEpisodePlayer without season or episode fields;
        // PlaybackCallback.onPlay calls it with the resolved stream.
        new RewardAdHelper(this, new RewardAdHelper.RewardAdListener() {
            @Override public void onStarting() {
                Toast.makeText(InfoAct.this, getString(R.string.play_startup), Toast.LENGTH_LONG).show();
            }
            @Override public void onCancelled() {}
            @Override public void onCompleted() {
                ContinueWatching watchHistory = new ContinueWatching(InfoAct.this);
                HashMap<String, Object> historyItem = watchHistory.findEntry(title);

                HashMap<String, Object> playerData = new HashMap<>();
                playerData.put("type",   "movie");
                playerData.put("poster", posterUrl);
                playerData.put("title",  title);
                playerData.put("url",    pageUrl);
                playerData.put("video",  videoUrl);
                // Any history entry for this title supplies "seekTo", since a movie has a single
                // position.
                if (historyItem.size() != 0) {
                    playerData.put("seekTo", historyItem.get("position"));
                }

                startActivity(new Intent()
                        .putExtra("data", new Gson().toJson(playerData))
                        .setClass(InfoAct.this, PlayerAct.class));
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Movie — prepare the loading sheets and resolve the video source
    // ────────────────────────────────────────────────────────────────────────
    private void loadVideoSource() {
        // The download card becomes visible as soon as a source is attempted. The play card is
        // handled by the listeners set below or by showUnavailable.
        downloadCard.setVisibility(View.VISIBLE);
        // New sheets are built on every call, including the retries from reloadPlaySheet and
        // reloadDownloadSheet, and the fields then point at them.
        downloadSheet = new BottomSheetDialog(this);
        downloadSheet.setContentView(R.layout.sheet_loading);
        playSheet = new BottomSheetDialog(this);
        playSheet.setContentView(R.layout.sheet_loading);
        // Until the loader reports back, taps only show the loading sheets. VideoLoader replaces
        // these listeners on success, and onVideoLoadFailed replaces them on error.
        playCard.setOnClickListener(this::showPlaySheet);
        downloadCard.setOnClickListener(this::showDownloadSheet);
        final String videoUrl = Objects.requireNonNull(infoMap.get("video")).toString();

        // Only a source containing "eplayvid" is resolved. Any other source marks play unavailable
        // without a request, while the download card keeps opening its loading sheet.
        if (videoUrl.contains("eplayvid")) {
            // The loader gets this activity twice: once as the InfoAct it calls back into and once
            // as the Context for the request.
            new VideoLoader(this, this, videoUrl, "video");
        } else {
            showUnavailable();
        }
    }

    // ── Video source request failed — clicks retry the request ─────────────
    final void onVideoLoadFailed() {
        // Each card retries on its next tap. An open sheet means the user was waiting, so the
        // sheet is closed and a try-again snackbar is shown.
        playCard.setOnClickListener(this::reloadPlaySheet);
        if (playSheet.isShowing()) {
            playSheet.dismiss();
            showSnackbar(getString(R.string.error_try_again));
        }

        downloadCard.setOnClickListener(this::reloadDownloadSheet);
        if (downloadSheet.isShowing()) {
            downloadSheet.dismiss();
            showSnackbar(getString(R.string.error_try_again));
        }
    }

    // ── Mark the play button as unavailable ────────────────────────────────
    final void showUnavailable() {
        // The play card now only shows a snackbar, so taps no longer open a sheet.
        findViewById(R.id.play).setOnClickListener(this::showPlayUnavailable);
        // "#80000000" is black at alpha 0x80, about half opacity, laid over the button to dim it.
        findViewById(R.id.play_enabled).setForeground(new ColorDrawable(Color.parseColor("#80000000")));
        ((TextView) findViewById(R.id.str_play)).setText(getString(R.string.unavailable));
    }

    private void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.main), message, Snackbar.LENGTH_SHORT).show();
    }

    // ── Explain and request the permissions needed for downloads ──────────
    final void requestDownloadPermission() {
        // Android 13 and later ask for notification and video access (code 157), Android 11 and 12
        // for read storage (155), and older versions for read and write storage (156).
        // onRequestPermissionsResult checks the same codes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            new MessageDialog(this)
                    .setTitle(getString(R.string.download_feature))
                    .setMessage(getString(R.string.download_feature_with_notification_message))
                    .setPositiveButton(getString(R.string.grant_permission),
                            this::requestNotificationPermission)
                    .setNeutralButton(getString(R.string.cancel), null)
                    .show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            new MessageDialog(this)
                    .setTitle(getString(R.string.download_feature))
                    .setMessage(getString(R.string.download_feature_message))
                    .setPositiveButton(getString(R.string.grant_permission),
                            this::requestReadStorage)
                    .setNeutralButton(getString(R.string.cancel), null)
                    .show();
        } else {
            new MessageDialog(this)
                    .setTitle(getString(R.string.download_feature))
                    .setMessage(getString(R.string.download_feature_message))
                    .setPositiveButton(getString(R.string.grant_permission),
                            this::requestReadWriteStorage)
                    .setNeutralButton(getString(R.string.cancel), null)
                    .show();
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Fetch & display page info
    // ────────────────────────────────────────────────────────────────────────
    private void loadInfo() {
        // Before this request starts, the label shows the average stored from earlier loads,
        // defaulting to 5 seconds.
        String averageLoadTime = "Ave. loading time: "
                + getSharedPreferences("average", MODE_PRIVATE).getInt("loading_time", 5)
                + "s";
        ((TextView) findViewById(R.id.time)).setText(averageLoadTime);

        // Track how long the request takes — to refine the average
        loadingTimer = new TimerTask() {
            private void tick() {
                elapsedSeconds += 1;
            }
            // Timer runs on its own thread. Posting each tick to the UI thread means
            // elapsedSeconds changes only on the main thread, where onSuccess reads it.
            @Override public void run() {
                runOnUiThread(this::tick);
            }
        };
        Timer timer = new Timer();
        // The first tick runs at once and the rest follow every 1000 ms.
        timer.scheduleAtFixedRate(loadingTimer, 0, 1000);

        new UrlResolver(this, pageUrl, "info") {
            @Override
            public void onError(int returnCode, String error) {
                // Both callbacks cancel the Timer first, which stops the count.
                timer.cancel();
                showLoadError();
            }

            @Override
            public void onSuccess(int returnCode, HashMap<String, Object> returnParams) {
                timer.cancel();
                SharedPreferences avgPrefs = getSharedPreferences("average", MODE_PRIVATE);
                // The new average is the mean of this load and the stored one, with integer
                // division: 9 s against a stored 5 gives 7, and 4 against 5 gives 4.
                int avgTime = (elapsedSeconds + avgPrefs.getInt("loading_time", 5)) / 2;
                avgPrefs.edit().putInt("loading_time", avgTime).apply();

                // The whole response becomes infoMap. A response without "title", or any exception
                // from displayInfo such as a required key that is absent, ends in showLoadError.
                infoMap = returnParams;
                try {
                    if (infoMap.containsKey("title")) {
                        displayInfo();
                        // The content view is revealed only after displayInfo has returned without
                        // throwing.
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        findViewById(R.id.content).setVisibility(View.VISIBLE);
                    } else {
                        showLoadError();
                    }
                } catch (Exception e) {
                    showLoadError();
                }
            }
        };
    }

    /**
     * Runs after setupMovieLayout or setupTvLayout. The About list therefore reads Category, then
     * Duration or Number of Episode, then Season for TV, Genre, Released, Country of Origin, Actor
     * and Director, skipping empty values. Each key must exist in infoMap, or requireNonNull
     * throws and loadInfo turns that into the load error.
     */
    private void populateMetadata() {
        // Add top-level metadata pills
        addMetadata(Objects.requireNonNull(infoMap.get("year")).toString());
        addMetadata(Objects.requireNonNull(infoMap.get("country")).toString());
        RecyclerView metaPreview = findViewById(R.id.metadata);
        metaPreview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        metaPreview.setAdapter(new PreviewAdapter(metadataItems));

        // Build the "About" section
        if (Objects.equals(infoMap.get("type"), "TV")) {
            // Season appears only for TV; the type must equal "TV" exactly.
            addInfoRow("season", "Season");
        }
        addInfoRow("genre",    "Genre");
        addInfoRow("year",     "Released");
        addInfoRow("country",  "Country of Origin");
        addInfoRow("actor",    "Actor");
        addInfoRow("director", "Director");

        RecyclerView aboutList = findViewById(R.id.about);
        aboutList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        aboutList.setAdapter(new AboutAdapter(aboutRows));
    }

    // ───────────────────────────────────────────────────────────────────────
    //  Parse intent extras
    // ───────────────────────────────────────────────────────────────────────
    private void parseInputData(String jsonData) {
        // The "data" extra must be a JSON object holding string "poster", "title" and "url"
        // entries, because onCreate calls equals on posterUrl and title right after this.
        HashMap<String, String> inputMap = new Gson().fromJson(jsonData,
                new TypeToken<HashMap<String, String>>() {}.getType());
        posterUrl  = inputMap.get("poster");
        title = inputMap.get("title");
        pageUrl   = inputMap.get("url");
    }

    private void displayInfo() {
        if (infoMap.size() != 0) {
            // Result of a QR-code search — load poster directly
            if (title.equals("QR Search") && appPrefs.getString("m", "").equals("no")) {
                // onCreate skips the caller's poster for the "QR Search" placeholder, so in that
                // case the poster and the blurred background are loaded here from infoMap's
                // "poster".
                posterUrl  = Objects.requireNonNull(infoMap.get("poster")).toString();
                Glide.with(getApplicationContext()).load(Uri.parse(posterUrl)).into((ImageView) findViewById(R.id.poster));
                new Thread(this::loadBlurredBackgroundAsync).start();
            }

            // The real title replaces the caller's before the layouts and setupWatchlist run,
            // since resume labels, history lookups and the watchlist entry all read this field.
            title = Objects.requireNonNull(infoMap.get("title")).toString();
            ((TextView) findViewById(R.id.title)).setText(title);

            ((TextView) findViewById(R.id.genre)).setText(Objects.requireNonNull(infoMap.get("genre")).toString());
            ((TextView) findViewById(R.id.story)).setText(Objects.requireNonNull(infoMap.get("story")).toString());
            ((TextView) findViewById(R.id.story2)).setText(Objects.requireNonNull(infoMap.get("story")).toString());

            // Category becomes the first About row, ahead of the rows the layout and
            // populateMetadata add.
            addInfoRow("type", "Category");

            // A type other than "Movie" or "TV" runs neither layout setup.
            switch (Objects.requireNonNull(infoMap.get("type")).toString()) {
                case "Movie":
                    setupMovieLayout();
                    break;
                case "TV":
                    setupTvLayout();
                    break;
            }

            // Must follow the layout setup so that its pills and rows come after the type-specific
            // ones.
            populateMetadata();

            // Watchlist toggle
            setupWatchlist();

        } else {
            Toast.makeText(this, getString(R.string.may_deleted), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Season/episode — show per-episode play / download / external sheet
    // ────────────────────────────────────────────────────────────────────────
    private void showEpisodeSheet(int episodeIndex) {
        // A new sheet and view are built on every call; the episode's cached data lives in
        // episodes, not in the sheet.
        BottomSheetDialog episodeSheet = new BottomSheetDialog(this);

        View sheetView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sheet_play_ep, null);
        episodeSheet.setContentView(sheetView);
        ((TextView) sheetView.findViewById(R.id.title))
                .setText("Play " + Objects.requireNonNull(episodes.get(episodeIndex).get("episode")));
        // Preferences file "s" with "ad" equal to "no" hides the ad markers on both buttons.
        if (getSharedPreferences("s", MODE_PRIVATE).getString("ad", "").equals("no")) {
            // No ads
            sheetView.findViewById(R.id.ic_ad_play).setVisibility(View.GONE);
            sheetView.findViewById(R.id.ic_ad_dl).setVisibility(View.GONE);
        }

        if (episodeSheet.isShowing()) episodeSheet.dismiss();
        // The sheet opens expanded in its loading state before any data arrives;
        // populateEpisodeSheet later hides the loading view.
        episodeSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        episodeSheet.show();

        // Both ".mp4" and ".servers" must be cached to skip the request. An episode whose resolve
        // failed still has both, so it reopens straight into the unavailable state.
        if (episodes.get(episodeIndex).containsKey(".mp4")
                && episodes.get(episodeIndex).containsKey(".servers")) {
            populateEpisodeSheet(episodeIndex, sheetView, episodeSheet);
        } else {
            // Need to fetch episode info
            episodeSheet.setCancelable(false);
            // The sheet stays non-cancelable until the info arrives. onSuccess restores it on the
            // populated path, and the other outcomes dismiss the sheet.
            final String episodeUrl = Objects.requireNonNull(episodes.get(episodeIndex).get("url")).toString();
            new UrlResolver(this, episodeUrl, "info") {
                @Override
                public void onSuccess(int returnCode, HashMap<String, Object> returnParams) {
                    // An empty map is treated as a removed episode.
                    if (returnParams.size() != 0) {
                        String streamUrl = Objects.requireNonNull(returnParams.get("video")).toString();
                        // Only sources containing "eplayvid" are kept. Any other source is cached
                        // as "", so the episode shows as unavailable for the rest of this screen.
                        if (streamUrl.contains("eplayvid")) {
                            episodes.get(episodeIndex).put(".mp4", streamUrl);
                        } else {
                            episodes.get(episodeIndex).put(".mp4", "");
                        }
                        // Round-tripping through Gson turns the untyped "servers" value into a
                        // list of string-keyed maps that ServerAdapter can read.
                        ArrayList<HashMap<String, Object>> serverList = new Gson().fromJson(
                                new Gson().toJson(returnParams.get("servers")),
                                new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
                        episodes.get(episodeIndex).put(".servers", serverList);
                        episodeSheet.setCancelable(true);
                        populateEpisodeSheet(episodeIndex, sheetView, episodeSheet);
                    } else {
                        episodeSheet.dismiss();
                        Toast.makeText(InfoAct.this,
                                getString(R.string.episode_may_deleted), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int returnCode, String error) {
                    episodeSheet.dismiss();
                    Toast.makeText(InfoAct.this,
                            getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                }
            };
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Season/episode — fill in play, download, and external server data
    // ────────────────────────────────────────────────────────────────────────
    @SuppressLint("NotifyDataSetChanged")
    private void populateEpisodeSheet(int episodeIndex, View sheetView,
                                      BottomSheetDialog episodeSheet) {
        // Show play/download if the episode has a stream URL, otherwise "unavailable"
        if (!Objects.equals(episodes.get(episodeIndex).get(".mp4"), "")) {
            // ".mp4" equal to "" is the unavailable marker written by showEpisodeSheet or by a
            // failed resolve; any other value gets the play and download buttons.
            ContinueWatching watchHistory = new ContinueWatching(this);
            HashMap<String, Object> historyItem = watchHistory.findEntry(title);
            if (historyItem.size() != 0) {
                // The stored episode is compared with the list index, so a stored 2 shows Resume
                // on the third episode's sheet.
                if (Integer.parseInt(Objects.requireNonNull(historyItem.get("episode")).toString()) == episodeIndex) {
                    ((TextView) sheetView.findViewById(R.id.str_play_ep)).setText(getString(R.string.resume));
                }
            }
            // Each handler gets the sheet and its view so it can toggle the spinner and swap in
            // the unavailable state.
            sheetView.findViewById(R.id.play).setOnClickListener(
                    view -> handlePlayEpisode(episodeIndex, episodeSheet, sheetView, view));
            sheetView.findViewById(R.id.download).setOnClickListener(
                    view -> handleDownloadEpisode(episodeIndex, episodeSheet, sheetView, view));
            sheetView.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
        } else {
            sheetView.findViewById(R.id.unavail).setVisibility(View.VISIBLE);
        }

        // ".servers" is read back through Gson to get a typed list; an empty list keeps the
        // external section hidden.
        ArrayList<HashMap<String, Object>> serverList = new Gson().fromJson(
                new Gson().toJson(episodes.get(episodeIndex).get(".servers")),
                new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        if (serverList.size() != 0) {
            RecyclerView serverListView = sheetView.findViewById(R.id.server_view);
            serverListView.setLayoutManager(
                    new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            serverListView.setAdapter(new ServerAdapter(serverList));
            Objects.requireNonNull(serverListView.getAdapter()).notifyDataSetChanged();
            sheetView.findViewById(R.id.external).setVisibility(View.VISIBLE);
        }

        // The loading view is hidden on both the available and unavailable paths.
        sheetView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    // ── Let the user pick a download manager ──────────────────────────────
    final void chooseDownloadManager(String episodeNumber, String videoUrl, String episodeTitle) {
        // episodeNumber is "movie" from DownloadStartCallback or a one-based number from the
        // episode paths. The neutral button hands off to DownloadHelper, and the positive one
        // queues the file with DownloadManager2.
        new MessageDialog(this)
                .setTitle(getString(R.string.select_dl_manager_title))
                .setMessage(getString(R.string.select_dl_manager_message))
                .setNeutralButton("Android's Download Manager",
                        () -> startAndroidDownload(episodeNumber, videoUrl, episodeTitle))
                .setPositiveButton("SurfNet's Download Manager",
                        () -> startInternalDownload(episodeNumber, videoUrl, episodeTitle))
                .show();
    }

    // ── Builds one "about" row
    private void addInfoRow(String key, String label) {
        // If the key is absent, requireNonNull throws; an empty value adds no row. Rows are maps
        // with "title" and "value", the keys AboutAdapter reads.
        String value = Objects.requireNonNull(infoMap.get(key)).toString();
        if (!value.equals("")) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("title", label);
            row.put("value", value);
            aboutRows.add(row);
        }
    }

    // ── Adds one metadata pill ────────────────────────────────────────────
    private void addMetadata(String text) {
        // Empty strings add no pill, so a blank year or country leaves no gap.
        if (!text.equals("")) {
            metadataItems.add(text);
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Movie layout  (type = "Movie")
    // ────────────────────────────────────────────────────────────────────────
    private void setupMovieLayout() {
        // The duration appears both as a pill and as an About row.
        addMetadata(Objects.requireNonNull(infoMap.get("duration")).toString());
        addInfoRow("duration", "Duration");

        // Populate external servers
        ArrayList<HashMap<String, Object>> serverList = new Gson().fromJson(
                new Gson().toJson(infoMap.get("servers")),
                new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        // With an empty list nothing below runs, so the external section stays hidden.
        if (serverList.size() != 0) {
            RecyclerView serverListView = findViewById(R.id.server);
            serverListView.setLayoutManager(
                    new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            final ArrayList<HashMap<String, Object>> firstFive = new ArrayList<>();
            // With more than five servers, the first five show and es_expand switches between them
            // and the full list: 8 servers toggle between 5 and 8 rows. With five or fewer, all
            // are shown and the expander is hidden.
            if (serverList.size() > 5) {
                for (int j = 0; j < 5; j++) firstFive.add(serverList.get(j));
                serverListView.setAdapter(new ServerAdapter(firstFive));
                new AlternatingClickListener(findViewById(R.id.es_expand), new AlternatingClickListener.AlternatingClickCallback() {
                    @Override public void onAnyClick(View v) {}
                    @Override public void onOn(View v) {
                        serverListView.setAdapter(new ServerAdapter(serverList));
                        ((TextView) v).setText(getString(R.string.collapse));
                    }
                    @Override public void onOff(View v) {
                        serverListView.setAdapter(new ServerAdapter(firstFive));
                        ((TextView) v).setText(getString(R.string.view_all));
                    }
                });
            } else {
                serverListView.setAdapter(new ServerAdapter(serverList));
                findViewById(R.id.es_expand).setVisibility(View.GONE);
            }
            // The list is filled either way, but the section becomes visible only when "m" is
            // "no".
            if (appPrefs.getString("m", "").equals("no")) {
                findViewById(R.id.external_source_layout).setVisibility(View.VISIBLE);
            }
        }

        // Show "Resume" if watched before
        updateResumeLabel();

        // When "m" is not "no", the play card is hidden and loadVideoSource, which shows the
        // download card and requests the stream, is not called.
        if (appPrefs.getString("m", "").equals("no")) {
            loadVideoSource();
        } else {
            playCard.setVisibility(View.GONE);
        }

        // "Watch Trailer" button
        findViewById(R.id.mini).setOnClickListener(this::openTrailer);
    }

    // ────────────────────────────────────────────────────────────────────────
    //  TV layout  (type = "TV")
    // ────────────────────────────────────────────────────────────────────────
    private void setupTvLayout() {
        // ep_count is used as text here, so the pill reads for example "12 Episodes".
        addMetadata(Objects.requireNonNull(infoMap.get("ep_count")) + " Episodes");
        addInfoRow("ep_count", "Number of Episode");

        // With "0" episodes the list stays empty, so updateNextEpisodeButton hides play.
        if (!Objects.requireNonNull(infoMap.get("ep_count")).toString().equals("0")) {
            RecyclerView episodeList = findViewById(R.id.episodes);
            episodeList.setLayoutManager(
                    new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            final ArrayList<HashMap<String, Object>> firstFive = new ArrayList<>();
            // episodes is replaced only when ep_count is not "0"; otherwise it remains the empty
            // list from the field.
            episodes = new Gson().fromJson(
                    new Gson().toJson(infoMap.get("episodes")),
                    new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());

            // The threshold uses the parsed ep_count, but the items come from episodes, so the
            // list must hold at least five entries whenever ep_count is above five. firstFive
            // holds the same maps as the first five of episodes, so adapter positions equal
            // episode indexes and cache entries are shared.
            if (Integer.parseInt(Objects.requireNonNull(infoMap.get("ep_count")).toString()) > 5) {
                for (int j = 0; j < 5; j++) firstFive.add(episodes.get(j));
                episodeList.setAdapter(new EpisodeAdapter(firstFive));
                new AlternatingClickListener(findViewById(R.id.ep_expand), new AlternatingClickListener.AlternatingClickCallback() {
                    @Override public void onAnyClick(View v) {}
                    @Override public void onOff(View v) {
                        episodeList.setAdapter(new EpisodeAdapter(firstFive));
                        ((TextView) v).setText(getString(R.string.view_all));
                    }
                    @Override public void onOn(View v) {
                        episodeList.setAdapter(new EpisodeAdapter(episodes));
                        ((TextView) v).setText(getString(R.string.collapse));
                    }
                });
            } else {
                episodeList.setAdapter(new EpisodeAdapter(episodes));
                findViewById(R.id.ep_expand).setVisibility(View.GONE);
            }

            // As with servers, the list is built regardless but shown only when "m" is "no".
            if (appPrefs.getString("m", "").equals("no")) {
                findViewById(R.id.episodes_layout).setVisibility(View.VISIBLE);
            }
        }

        // "View Seasons" button
        ((ImageView) findViewById(R.id.ic_mini)).setImageResource(R.drawable.ic_seasons);
        ((TextView) findViewById(R.id.str_mini)).setText(getString(R.string.seasons));
        // Runs after episodes is set, since it compares the stored episode with episodes.size().
        updateNextEpisodeButton();
        // On TV pages the mini button searches for other seasons instead of opening a trailer
        // search.
        findViewById(R.id.mini).setOnClickListener(this::openSearchForSeason);
    }

    // ── Movie — "Resume" label if watched before ───────────────────────────
    private void updateResumeLabel() {
        // Any history entry for the title turns the movie's play label into Resume.
        ContinueWatching watchHistory = new ContinueWatching(this);
        HashMap<String, Object> historyItem = watchHistory.findEntry(title);
        if (historyItem.size() != 0) {
            ((TextView) findViewById(R.id.str_play)).setText(getString(R.string.resume));
        }
    }

    // ── TV — play button resumes the last watched episode ──────────────────
    private void updateNextEpisodeButton() {
        ContinueWatching watchHistory = new ContinueWatching(this);
        HashMap<String, Object> historyItem = watchHistory.findEntry(title);
        if (historyItem.size() != 0) {

            // The stored episode is treated as a zero-based index: index 2 in a 10-item list shows
            // "Resume EP3" and reopens the sheet at index 2. Play is hidden only when index + 1
            // exceeds episodes.size(), that is when the stored index is at or past the end of the
            // list.
            int currentEpisode = Integer.parseInt(Objects.requireNonNull(historyItem.get("episode")).toString());
            int nextEpisode    = currentEpisode + 1;
            if (nextEpisode > episodes.size()) {
                // Last episode already watched
                findViewById(R.id.play).setVisibility(View.GONE);
                showSnackbar(getString(R.string.last_ep_watched));
                return;
            } else {
                ((TextView) findViewById(R.id.str_play)).setText(
                        getString(R.string.resume) + " EP" + nextEpisode);
                // The listener captures this index, and the call from onResume replaces it with
                // the current one.
                findViewById(R.id.play).setOnClickListener(v -> resumeEpisode(currentEpisode, v));
            }
        } else {
            // Never watched — start from EP1 for logged-in users, when the show has an episode
            if (loginPrefs.getString("status", "").equals("yes") && episodes.size() != 0) {
                ((TextView) findViewById(R.id.str_play)).setText(
                        getString(R.string.start) + " EP1");
                findViewById(R.id.play).setOnClickListener(this::startFirstEpisode);
            } else {
                // Logged-out viewers without history, and shows without episodes, get no play button.
                findViewById(R.id.play).setVisibility(View.GONE);
                return;
            }
        }
        // Only the two branches that set a listener reach this line; the hidden cases have already
        // returned.
        findViewById(R.id.play).setVisibility(View.VISIBLE);
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Season/episode — run the helper, then choose a download manager
    // ────────────────────────────────────────────────────────────────────────
    private void startEpisodeDownload(String episodeNumber, String videoUrl) {
        // title is read when onCompleted runs, after displayInfo has set the real one, and names
        // the episode folder in startInternalDownload.
        new RewardAdHelper(this, new RewardAdHelper.RewardAdListener() {
            @Override public void onStarting() {
                Toast.makeText(InfoAct.this, getString(R.string.dl_startup), Toast.LENGTH_LONG).show();
            }
            @Override public void onCancelled() {}
            @Override public void onCompleted() {
                chooseDownloadManager(episodeNumber, videoUrl, title);
            }
        });
    }

    // ── Page info request failed ───────────────────────────────────────────
    private void showLoadError() {
        // When online, the dialog offers a store search or going back and cannot be cancelled;
        // when offline, the screen closes with a toast.
        if (new NetworkChecker(this).isConnected()) {
            // Has connection but failed
            new MessageDialog(this)
                    .setTitle(getString(R.string.request_timed_out))
                    .setMessage(getString(R.string.retry_infoandplay_vpn_message))
                    .setPositiveButton(getString(R.string.find_vpn), this::openVpnStore)
                    .setNeutralButton(getString(R.string.go_back_try_again), this::finish)
                    .setCancelable(false)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // ── Watchlist button for logged-in users ───────────────────────────────
    private void setupWatchlist() {
        // Logged-out users never get the watchlist button.
        if (loginPrefs.getString("status", "").equals("yes")) {
            WatchlistLoader watchlistLoader =
                    new WatchlistLoader(this)
                            .setPoster(posterUrl)
                            .setTitle(title)
                            .setUrl(pageUrl)
                            .setCallback(new WatchlistLoader.WatchlistCallback() {
                                @Override public void onRemoved() {
                                    // Removed from watchlist
                                    showSnackbar(getString(R.string.removed));
                                }
                                // Failed adds and removals reset the icon, undoing the flip
                                // toggleWatchlist made before the request.
                                @Override public void onAddFailed() {
                                    // Failed to add
                                    ((ImageView) findViewById(R.id.ic_watchlist)).setImageResource(R.drawable.ic_unbookmark);
                                    showSnackbar(getString(R.string.error_adding_watchlist));
                                }
                                @Override public void onAdded() {
                                    // Added to watchlist
                                    showSnackbar(getString(R.string.added_wl));
                                }
                                // Sets the icon to match the saved state once it has loaded.
                                @Override public void onStatusLoaded(boolean added) {
                                    ((ImageView) findViewById(R.id.ic_watchlist)).setImageResource(
                                            added ? R.drawable.ic_bookmark : R.drawable.ic_unbookmark);
                                }
                                @Override public void onRemoveFailed() {
                                    // Failed to remove
                                    ((ImageView) findViewById(R.id.ic_watchlist)).setImageResource(R.drawable.ic_bookmark);
                                    showSnackbar(getString(R.string.error_removing_watchlist));
                                }
                            });
            MaterialCardView watchlistButton = findViewById(R.id.wl);
            // Taps pass through ClickDebouncer before reaching toggleWatchlist.
            new ClickDebouncer(this, watchlistButton, v -> toggleWatchlist(watchlistLoader, v));
            watchlistButton.setVisibility(View.VISIBLE);
        }
    }

    // ── Mini button 1 — "Watch Trailer"
    private void openTrailer(View v) {
        // The title plus " trailer" is URI-encoded into the search query, so "Up & Away" becomes
        // "Up%20%26%20Away%20trailer".
        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(
                        "https://youtube.com/results?search_query=" + Uri.encode(infoMap.get("title") + " trailer")
                )));
    }

    // ── Mini button 2 — "View Seasons"
    private void openSearchForSeason(View v) {
        String showName = Objects.requireNonNull(infoMap.get("title")).toString();
        // A title like "Show: Season 2" becomes "Show: Season", so the search is not tied to one
        // season; titles without ": Season" are searched unchanged.
        if (showName.contains(": Season")) {
            showName = showName.substring(0, showName.lastIndexOf(": Season")) + ": Season";
        }
        startActivity(new Intent()
                .putExtra("auto_search", showName)
                .setClass(this, SearchAct.class));
    }

    // ── Episode resume clicks
    private void resumeEpisode(int currentEpisodeIndex, View v) {
        // Opens the sheet at the stored index itself, the episode the Resume label names.
        showEpisodeSheet(currentEpisodeIndex);
    }

    private void startFirstEpisode(View v) {
        // Index 0 is EP1.
        showEpisodeSheet(0);
    }

    // ── Misc clicks
    private void openVpnStore() {
        // The screen closes right after the store search is launched.
        startActivity(new Intent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/search?q=free%20vpn&c=apps")));
        finish();
    }

    /**
     * The icon flips based on the state before the toggle, ahead of the result; the watchlist
     * callbacks set it back if the request fails.
     */
    private void toggleWatchlist(WatchlistLoader loader, View v) {
        ((ImageView) findViewById(R.id.ic_watchlist)).setImageResource(
                loader.isInWatchlist() ? R.drawable.ic_unbookmark : R.drawable.ic_bookmark);
        loader.toggle();
    }

    private void onBackButtonClicked(View v)      { finish(); }
    private void onSecondBackClicked(View v)      { finish(); }


    // ────────────────────────────────────────────────────────────────────────
    //  BACKGROUND IMAGE — Download & blur the poster for the background
    // ────────────────────────────────────────────────────────────────────────
    private void applyBackground(Drawable blurredDrawable) {
        findViewById(R.id.content_bg).setBackground(blurredDrawable);
    }

    /**
     * Runs on a worker thread from onCreate. It downloads and decodes the poster, blurs it through
     * BitmapBlur and posts the drawable to the UI thread. Any exception is swallowed and leaves
     * the background unchanged.
     */
    private void loadBlurredBackground() {
        try {
            URL posterUrl = new URL(this.posterUrl);
            Bitmap poster;
            // try-with-resources closes the connection stream once decoding is done.
            try (InputStream in = posterUrl.openConnection().getInputStream()) {
                poster = BitmapFactory.decodeStream(in);
            }
            Bitmap blurred = new BitmapBlur().scaleAndBlur(poster, 1f, 200);
            final Drawable blurredDrawable = new BitmapDrawable(blurred);
            // Views may only be changed on the UI thread, so the drawable is posted there.
            runOnUiThread(() -> applyBackground(blurredDrawable));
        } catch (Exception ignored) {}
    }

    private void applyBlurredBackground(Drawable blurredDrawable) {
        findViewById(R.id.content_bg).setBackground(blurredDrawable);
    }

    // Used once a QR search has supplied the poster URL
    private void loadBlurredBackgroundAsync() {
        try {
            // Same steps as loadBlurredBackground, reading posterUrl after displayInfo has
            // replaced it with infoMap's poster.
            URL posterUrl = new URL(this.posterUrl);
            Bitmap poster;
            try (InputStream in = posterUrl.openConnection().getInputStream()) {
                poster = BitmapFactory.decodeStream(in);
            }
            Bitmap blurred = new BitmapBlur().scaleAndBlur(poster, 1f, 200);
            final Drawable blurredDrawable = new BitmapDrawable(blurred);
            runOnUiThread(() -> applyBlurredBackground(blurredDrawable));
        } catch (Exception ignored) {}
    }

    // ────────────────────────────────────────────────────────────────────────
    //  QR CODE — Show a QR code to share a search result
    // ────────────────────────────────────────────────────────────────────────
    private void showQrCode(View v) {
        // A new sheet is built on every share tap.
        BottomSheetDialog qrSheet = new BottomSheetDialog(this);
        qrSheet.setContentView(R.layout.sheet_qr);
        ImageView qrImage = qrSheet.findViewById(R.id.qr);
        MultiFormatWriter qrWriter = new MultiFormatWriter();
        // A WriterException also ends the attempt silently, without showing the sheet.
        try {
            // Last path segment without its last 5 characters
            String lastSegment = pageUrl.substring(pageUrl.lastIndexOf("/") + 1);
            // Drops the last five characters of the final path segment: ".../some-show.html" gives
            // "some-show". A segment under five characters shows no code.
            String slug = lastSegment.substring(0, lastSegment.length() - 5);
            // The payload is a fixed scheme prefix followed by the slug after
            // MediaUtils.normalizeUrl, encoded as a 350 by 350 QR matrix.
            BitMatrix bitMatrix = qrWriter.encode(
                    "search-surfnet:" + MediaUtils.normalizeUrl(slug),
                    BarcodeFormat.QR_CODE, 350, 350
            );
            qrImage.setImageBitmap(new BarcodeEncoder().createBitmap(bitMatrix));
            qrSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            qrSheet.show();
        } catch (WriterException | StringIndexOutOfBoundsException ignored) {}
    }

    // ── Movie loading sheets ───────────────────────────────────────────────
    private void showDownloadSheet(View v) {
        // Shows the loading sheet expanded while the stream is still resolving.
        downloadSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        downloadSheet.show();
    }

    private void showPlaySheet(View v) {
        playSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        playSheet.show();
    }

    // Retry resolving the video source after a failure
    private void reloadPlaySheet(View v) {
        // Each retry rebuilds the sheets and card listeners in loadVideoSource, then shows the new
        // loading sheet, which VideoLoader closes when its result arrives.
        loadVideoSource();
        playSheet.show();
    }

    private void reloadDownloadSheet(View v) {
        loadVideoSource();
        downloadSheet.show();
    }

    private void showPlayUnavailable(View v) {
        showSnackbar(getString(R.string.play_surfnet_unavailable));
    }

    // ── Permission requests ────────────────────────────────────────────────
    private void requestNotificationPermission() {
        // Code 157 requests two permissions, so onRequestPermissionsResult reads two results for
        // it.
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_VIDEO"}, 157);
    }

    private void requestReadStorage() {
        // Uses the platform request directly; requestDownloadPermission reaches it only on Android
        // 11 and 12.
        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 155);
    }

    private void requestReadWriteStorage() {
        // Code 156 also requests two permissions, read and write storage.
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                156);
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Inner class — AboutAdapter
    // ────────────────────────────────────────────────────────────────────────
    public static class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder> {
        /**
         * Each item carries "title" and "value", as built by addInfoRow.
         */
        ArrayList<HashMap<String, Object>> items;

        public AboutAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AboutViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_about, parent, false));
        }

        @Override
        public int getItemCount() { return items.size(); }

        @Override
        public void onBindViewHolder(AboutViewHolder holder, int position) {
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.title)).setText(Objects.requireNonNull(items.get(position).get("title")).toString());
            ((TextView) v.findViewById(R.id.value)).setText(Objects.requireNonNull(items.get(position).get("value")).toString());
        }

        public static class AboutViewHolder extends RecyclerView.ViewHolder {
            public AboutViewHolder(View itemView) { super(itemView); }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Inner class — EpisodeAdapter
    // ────────────────────────────────────────────────────────────────────────
    public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {
        /**
         * Non-static so clicks can call showEpisodeSheet. items is either episodes or its first
         * five, so a position is also an index into episodes.
         */
        ArrayList<HashMap<String, Object>> items;

        public EpisodeAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EpisodeViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_episode_list, parent, false));
        }

        @Override
        public int getItemCount() { return items.size(); }

        private void onEpisodeClicked(int index, View v) { showEpisodeSheet(index); }

        @Override
        public void onBindViewHolder(EpisodeViewHolder holder, int position) {
            final View v = holder.itemView;
            ((TextView) v.findViewById(R.id.title)).setText(Objects.requireNonNull(items.get(position).get("episode")).toString());
            // The bound position is captured in the listener and used as the episode index.
            v.findViewById(R.id.main).setOnClickListener(view -> onEpisodeClicked(position, view));
        }

        public class EpisodeViewHolder extends RecyclerView.ViewHolder {
            public EpisodeViewHolder(View itemView) { super(itemView); }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Inner class — PreviewAdapter
    // ────────────────────────────────────────────────────────────────────────
    public static class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
        /**
         * Holds the pill texts from metadataItems.
         */
        ArrayList<String> items;

        public PreviewAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreviewViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_about_preview, parent, false));
        }

        @Override
        public int getItemCount() { return items.size(); }

        @Override
        public void onBindViewHolder(PreviewViewHolder holder, int position) {
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.value)).setText(Objects.requireNonNull(items.get(position)));
        }

        public static class PreviewViewHolder extends RecyclerView.ViewHolder {
            public PreviewViewHolder(View itemView) { super(itemView); }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Inner class — ServerAdapter
    // ────────────────────────────────────────────────────────────────────────
    public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerViewHolder> {
        /**
         * Non-static so it can reach apiPrefs, the resolver and startActivity through the
         * activity. It serves both the movie's server list and the list inside episode sheets.
         */
        ArrayList<HashMap<String, Object>> items;

        public ServerAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ServerViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_external_server, parent, false));
        }

        @Override
        public int getItemCount() { return items.size(); }

        private void onServerClicked(ConstraintLayout serverRow,
                                     LottieAnimationView playLoader,
                                     ImageView arrowIcon,
                                     int position,
                                     View v) {
            // The row stays disabled with its loader showing until the request ends or the helper
            // is cancelled; each of those paths restores it.
            serverRow.setEnabled(false);
            playLoader.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.GONE);

            // This is the same "api"/"i" counter that onCreate advances on each page open when "m"
            // is "no", so page opens and server clicks share one count.
            apiPrefs.edit()
                    .putInt("i", apiPrefs.getInt("i", 0) + 1)
                    .apply();

            // Every a_per_info-th click runs the helper first: with 3, clicks 3, 6 and 9 do.
            // "s"/"a_per_info" must hold a non-zero integer, since parseInt and % throw otherwise.
            if (apiPrefs.getInt("i", 0) %
                    Integer.parseInt(getSharedPreferences("s", MODE_PRIVATE).getString("a_per_info", "")) == 0) {
                // Every "a_per_info"-th click goes through the helper first
                new RewardAdHelper(InfoAct.this, new RewardAdHelper.RewardAdListener() {
                    @Override public void onStarting() {
                        Toast.makeText(InfoAct.this, getString(R.string.ex_link_startup),
                                Toast.LENGTH_LONG).show();
                    }
                    // The server opens only after the helper completes; cancelling restores the
                    // row without opening anything.
                    @Override public void onCompleted() {
                        redirectToServer(position, serverRow, playLoader, arrowIcon);
                    }
                    @Override public void onCancelled() {
                        serverRow.setEnabled(true);
                        playLoader.setVisibility(View.GONE);
                        arrowIcon.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                redirectToServer(position, serverRow, playLoader, arrowIcon);
            }
        }

        // ── Helper — resolve the server link and open it in the browser
        private void redirectToServer(int position,
                                      ConstraintLayout serverRow,
                                      LottieAnimationView playLoader,
                                      ImageView arrowIcon) {
            // Each row's "url" is resolved with the "server" key, and its "response" is the
            // address to open.
            final String serverUrl = Objects.requireNonNull(items.get(position).get("url")).toString();
            new UrlResolver(InfoAct.this, serverUrl, "server") {
                @Override
                public void onError(int returnCode, String error) {
                    // Request errors are reported to the user as no internet connection.
                    serverRow.setEnabled(true);
                    playLoader.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    Toast.makeText(InfoAct.this,
                            getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int returnCode, HashMap<String, Object> returnParams) {
                    if (Boolean.parseBoolean(Objects.requireNonNull(returnParams.get("success")).toString())) {
                        try {
                            Toast.makeText(InfoAct.this,
                                    getString(R.string.redirecting), Toast.LENGTH_LONG).show();
                            String httpsUrl = Objects.requireNonNull(
                                    returnParams.get("response")).toString()
                                    .replace("http://", "https://");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpsUrl)));
                        } catch (Exception ignored) {}
                    } else {
                        Toast.makeText(InfoAct.this,
                                getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                    // Reached after either branch, so the row resets whether or not the link
                    // opened.
                    serverRow.setEnabled(true);
                    playLoader.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.VISIBLE);
                }
            };
        }

        @Override
        public void onBindViewHolder(ServerViewHolder holder, @SuppressLint("RecyclerView") int position) {
            View itemView = holder.itemView;
            ConstraintLayout layout = itemView.findViewById(R.id.main);
            LottieAnimationView loader = itemView.findViewById(R.id.server_load);
            ImageView arrow = itemView.findViewById(R.id.imageView);
            ((TextView) itemView.findViewById(R.id.server)).setText(Objects.requireNonNull(items.get(position).get("server")).toString());
            ((TextView) itemView.findViewById(R.id.version)).setText(Objects.requireNonNull(items.get(position).get("version")).toString());
            // The handler receives this row's own views, so only the tapped row shows loading.
            layout.setOnClickListener(v -> onServerClicked(layout, loader, arrow, position, v));
        }

        public class ServerViewHolder extends RecyclerView.ViewHolder {
            public ServerViewHolder(View itemView) { super(itemView); }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info);

        // Input is parsed before anything reads posterUrl or title.
        parseInputData(getIntent().getStringExtra("data"));

        playCard     = findViewById(R.id.play);
        downloadCard = findViewById(R.id.download);

        loginPrefs      = getSharedPreferences("login", MODE_PRIVATE);
        downloadManager = new DownloadHelper(this);
        appPrefs = getSharedPreferences("m", MODE_PRIVATE);
        apiPrefs = getSharedPreferences("api", MODE_PRIVATE);
        // When "m" is "no", each page open advances the shared "api"/"i" counter, and every
        // "a_per_info"-th open creates the ad manager: with "a_per_info" set to "4", opens 4, 8
        // and 12 do. As in onServerClicked, that value must be a non-zero integer.
        if (appPrefs.getString("m", "").equals("no")) {
            apiPrefs.edit().putInt("i", apiPrefs.getInt("i", 0) + 1).apply();
            if (apiPrefs.getInt("i", 0) %
                    Integer.parseInt(getSharedPreferences("s", MODE_PRIVATE).getString("a_per_info", "")) == 0) {
                new VungleAdManager(this);
            }
        }

        findViewById(R.id.back).setOnClickListener(this::onBackButtonClicked);
        findViewById(R.id.back2).setOnClickListener(this::onSecondBackClicked);

        // The caller's poster is used unless it is empty or the title is the "QR Search"
        // placeholder, whose poster displayInfo loads later.
        if (!posterUrl.equals("") && !title.equals("QR Search") && appPrefs.getString("m", "").equals("no")) {
            Glide.with(getApplicationContext()).load(Uri.parse(posterUrl)).into((ImageView) findViewById(R.id.poster));
            // Blurring downloads the image, so it runs on its own thread.
            new Thread(this::loadBlurredBackground).start();
        }

        findViewById(R.id.share).setOnClickListener(this::showQrCode);

        // Starts the info request; the rest of the screen is filled from its callback.
        loadInfo();

        // The tip sheet appears only while preferences "six" do not hold "info" equal to "yes",
        // and only when "m" is "no".
        if (!getSharedPreferences("six", MODE_PRIVATE).getString("info", "").equals("yes")
                && appPrefs.getString("m", "").equals("no")) {
            new TipSheet(this, "info");
        }
    }

    @Override
    protected void onDestroy() {
        // Only an unfinished download leads to the receiver cleanup and the interrupted toast.
        if (downloadManager.isDownloading()) {
            downloadManager.unregisterReceiver();
            Toast.makeText(this, getString(R.string.dl_interrupted), Toast.LENGTH_LONG).show();
        }
        super.onDestroy();
    }

    // ── Permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays and changes nothing.
        if (grantResults.length == 0) return;
        // The codes match requestDownloadPermission: 155 for read storage, 156 for read and write
        // storage, 157 for notifications and video.
        switch (requestCode) {
            case 155:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    MediaUtils.showPermissionDeniedDialog(this, 155);
                }
                break;

            case 156:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the two
                // results is 0 only when both are granted; granted plus denied gives -1.
                if ((grantResults[0] + grantResults[1]) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    MediaUtils.showPermissionDeniedDialog(this, 156);
                }
                break;

            case 157:
                // Same sum test as code 156, applied to the notification and video results.
                if ((grantResults[0] + grantResults[1]) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    MediaUtils.showPermissionDeniedDialog(this, 157);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the TV play button when the screen returns, since watch history may have
        // changed meanwhile. It runs only after info has loaded, for TV, and for logged-in users.
        if (infoMap.size() != 0 && Objects.equals(infoMap.get("type"), "TV")
                && loginPrefs.getString("status", "").equals("yes")) {
            updateNextEpisodeButton();
        }
    }
}
