/*
 * Listens to RewardAdHelper for a movie download. It shows the start toast and does nothing on
 * cancel. On completion it opens InfoAct's download-manager choice with the "movie" marker, the
 * stream URL and the page title, reaching the activity through PlaybackCallback and VideoLoader.
 */
package xyz.garlario.srfnt.activity;

import android.widget.Toast;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.RewardAdHelper;

// Starts the movie download once the helper has finished
class DownloadStartCallback
    implements RewardAdHelper.RewardAdListener {

    final PlaybackCallback playback;

    DownloadStartCallback(
            PlaybackCallback playback) {
        this.playback = playback;
    }

    @Override
    public void onStarting() {
        Toast.makeText(playback.loader.activity, playback.loader.activity.getString(R.string.dl_startup), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onCompleted() {
        playback.loader.activity.chooseDownloadManager("movie", playback.url, playback.loader.activity.title);
    }
}
