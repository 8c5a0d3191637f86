/*
 * Parses the "data" JSON once in onCreate, fills the title bar and hands the "video" link to
 * preparePlayer, which builds an ExoPlayer with stored request headers and an optional start
 * position. A state listener shows the spinner while buffering and, at the end, calls
 * playNextEpisode, which hands the next episode to EpisodePlayer; that hand-off's callback saves
 * the place and releases the player. onPause also saves and pauses, and onDestroy releases
 * whatever player is left. The player field is the shared state: null means released, and
 * savePlace and onPause both check it, so nothing is saved after a release.
 */
package xyz.garlario.srfnt.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.ContinueWatching;
import xyz.garlario.srfnt.util.EpisodePlayer;
import xyz.garlario.srfnt.util.MessageDialog;
import xyz.garlario.srfnt.util.PlayerFinishListener;

/**
 * The online player. InfoAct and EpisodePlayer start it with the extra "data", a JSON map holding
 * "type" ("movie" or "tv"), "title", "poster", "url" and "video", plus an optional "seekTo" in
 * milliseconds; a show also holds "season", "episode", the 0-based "episode_int" and the whole
 * "episodes_map". The place is kept in continue watching when the player is left.
 */
public class PlayerAct extends AppCompatActivity {

    public static String apiKeyPart = "";

    /**
     * The whole parsed extra, in which Gson makes numbers doubles and nested values its own
     * untyped lists and maps; that is why playNextEpisode re-reads episodes_map.
     */
    private HashMap<String, Object> videoData;
    private ExoPlayer player;
    private PlayerView playerView;
    /**
     * True only when "type" is exactly "tv"; any other value, or none, is played as a movie.
     */
    private boolean isShow;
    /**
     * 0-based index into episodes_map; it is set only for shows and stays 0 for movies.
     */
    private int episodeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_player);

        playerView = findViewById(R.id.player_view);

        // Precondition: the extra must be present, because the lines below read the map without a
        // null check.
        videoData = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<HashMap<String, Object>>(){}.getType());
        // The numeric episode_int is read through toString and parseDouble, which also accepts a
        // string such as "2".
        isShow = Objects.equals(videoData.get("type"), "tv");
        // Gson reads the number as a double, e.g. 2.0.
        if (isShow) episodeIndex = (int) Double.parseDouble(Objects.requireNonNull(videoData.get("episode_int")).toString());

        // A show's bar reads the title, " - " and the raw "episode" value; a value sent as the
        // number 3 shows as "3.0".
        String title = Objects.requireNonNull(videoData.get("title")).toString();
        ((TextView) playerView.findViewById(R.id.title)).setText(isShow ? title + " - " + videoData.get("episode") : title);

        // Finishing passes through onPause, which saves the place before the screen goes.
        playerView.findViewById(R.id.back).setOnClickListener(v -> finish());
        // A stream has no subtitles and no lock here; those are the offline player's.
        playerView.findViewById(R.id.cc).setVisibility(View.GONE);
        playerView.findViewById(R.id.lock).setVisibility(View.GONE);

        // "video" is the stream that is played; "url" is only the title page link kept for
        // continue watching.
        preparePlayer(Objects.requireNonNull(videoData.get("video")).toString());
    }

    /**
     * Plays the stream as DownloadCheckSheet probes it: the stored User-Agent and Referer go with
     * every request.
     */
    private void preparePlayer(String link) {
        // Builds a fresh player and overwrites the field, so this must run only once per activity.
        player = new ExoPlayer.Builder(this).build();

        // Both header values are read once, here, so later preference changes do not reach this
        // player.
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(getSharedPreferences("s", MODE_PRIVATE).getString("user_agent", ""));
        // The Referer falls back to a fixed default when "web" holds none, and singletonMap makes
        // it the only default request property.
        factory.setDefaultRequestProperties(Collections.singletonMap("Referer", getSharedPreferences("web", MODE_PRIVATE).getString("referer", "https://eplayvid.net/")));

        // A progressive source reads the stream as a single file, and the default extractors
        // detect the container from its data.
        player.setMediaSource(new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(link)));
        // "seekTo" is the saved position, sent as a string of milliseconds.
        if (videoData.get("seekTo") != null) player.seekTo((long) Double.parseDouble(videoData.get("seekTo").toString()));
        // The seek above is issued before prepare, so loading starts at that position; a value
        // such as "90500.0" is parsed, then truncated to 90500 ms.
        player.prepare();
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        // Playback starts once enough is buffered; onPause sets this to false to pause.
        player.setPlayWhenReady(true);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Other states, such as idle, leave the spinner as it is.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_ENDED) {
                    progressBar.setVisibility(View.GONE);
                    // For a movie, or for the last episode, this returns at once and nothing else
                    // happens.
                    playNextEpisode();
                }
            }

            // Non-cancelable dialog, so the only way out is the button, which releases the player
            // before finishing. The place is not saved then, so a stream that fails does not
            // overwrite it.
            @Override
            public void onPlayerError(PlaybackException error) {
                new MessageDialog(PlayerAct.this)
                        .setTitle(getString(R.string.retry_infoandplay_title))
                        .setMessage(getString(R.string.an_error_occurred))
                        .setNeutralButton(getString(R.string.okay), this::releaseAndFinish)
                        .setCancelable(false)
                        .show();
            }

            // Releasing first nulls the player, so the onPause that finish triggers sees null and
            // skips savePlace.
            private void releaseAndFinish() {
                releasePlayer();
                finish();
            }
        });
    }

    /**
     * A show goes on to the next episode when there is one. EpisodePlayer resolves it, starts a
     * new PlayerAct, tells this one through the listener, and then finishes this one.
     */
    private void playNextEpisode() {
        if (!isShow) return;
        // The nested list is written back to JSON and read again to get typed maps; a missing
        // "episodes_map" yields null.
        ArrayList<HashMap<String, Object>> episodes = new Gson().fromJson(new Gson().toJson(videoData.get("episodes_map")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
        // Example: with 5 episodes and episodeIndex 4, 4 + 1 >= 5, so the last episode ends
        // without a follow-up.
        if (episodes == null || episodeIndex + 1 >= episodes.size()) return;

        // The subtitle line is free in a stream and shows which episode comes next; EpisodePlayer
        // hides it when that episode is unavailable (not when its lookup fails).
        TextView statusView = findViewById(R.id.cc_view);
        // Shows the next entry's "episode" value as it is stored in the map.
        statusView.setText(String.valueOf(episodes.get(episodeIndex + 1).get("episode")));
        statusView.setVisibility(View.VISIBLE);

        // EpisodePlayer gets the whole list, the next index and the status view; the listener runs
        // before this activity finishes, while the player still reports STATE_ENDED.
        new EpisodePlayer(this, videoData, episodes, episodeIndex + 1, statusView, new PlayerFinishListener() {
            @Override
            public void onFinish() {
                // Saving must come before releasing, because savePlace returns at once when the
                // player is null.
                savePlace();
                // Nulling the player here means the onPause of the coming finish does not save a
                // second time.
                releasePlayer();
            }
        });
    }

    /**
     * Keeps the viewer's place in continue watching, for a logged-in user and a stream whose
     * length is known. The entry is stored as HomeFragment reads it: poster relative to the CDN,
     * url relative to the title link, numbers as strings, and for a show the 0-based episode.
     * An ended episode is kept as the start of the next one, so InfoAct offers to resume there
     * (past the last episode it reports the show as watched).
     */
    private void savePlace() {
        // A length that is not yet known (ExoPlayer reports a negative constant) keeps no entry,
        // and neither does a released player.
        if (player == null || player.getDuration() <= 0) return;
        // Only the exact value "yes" counts as logged in.
        if (!getSharedPreferences("login", MODE_PRIVATE).getString("status", "").equals("yes")) return;

        boolean ended = player.getPlaybackState() == Player.STATE_ENDED;
        SharedPreferences webPrefs = getSharedPreferences("web", MODE_PRIVATE);
        String subLinkTitle = webPrefs.getString("sub-link-title", "");
        // Example: link "L/" and sub-link-title "/t/" give "L/t/"; the first character is dropped
        // so the slash is not doubled.
        String titleLinkBase = webPrefs.getString("link", "") + (subLinkTitle.isEmpty() ? "" : subLinkTitle.substring(1));
        // A trailing slash is added, so with cdn "C" the poster "C/p.jpg" is stored as "p.jpg".
        String cdn = getSharedPreferences("cdn", MODE_PRIVATE).getString("cdn", "") + "/";
        String title = Objects.requireNonNull(videoData.get("title")).toString();

        HashMap<String, Object> entry = new HashMap<>();
        entry.put("title", title);
        entry.put("poster", relativeTo(Objects.toString(videoData.get("poster"), ""), cdn));
        entry.put("url", relativeTo(Objects.toString(videoData.get("url"), ""), titleLinkBase));
        // A show that ended is stored at position 0, so it resumes at the start of the next
        // episode; a movie that ended keeps its end position.
        entry.put("position", String.valueOf(ended && isShow ? 0 : player.getCurrentPosition()));
        entry.put("duration", String.valueOf(player.getDuration()));
        entry.put("type", isShow ? "tv" : "movie");
        // E.g. ending the episode at index 2 stores "3" with position "0", while pausing in index
        // 2 stores "2" with the current position.
        if (isShow) entry.put("episode", String.valueOf(ended ? episodeIndex + 1 : episodeIndex));

        new ContinueWatching(this).setKey(title).addEntry(entry);
    }

    /**
     * Strips base only as a prefix, and only when base is not empty; a link on another host is
     * kept whole, e.g. base "B/" turns "B/x" into "x".
     */
    private static String relativeTo(String full, String base) {
        return !base.isEmpty() && full.startsWith(base) ? full.substring(base.length()) : full;
    }

    /**
     * Safe to call more than once: nulling the field lets onFinish, the error button and onDestroy
     * each call it.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A player already released, after an error or a hand-off, is neither saved nor touched.
        if (player != null) {
            // Runs on every pause, including the one before finish and the one when the app goes
            // to the background, so the latest place is what is kept.
            savePlace();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving without a hand-off or an error; if the player was already released, the
        // null check skips it.
        releasePlayer();
    }
}
