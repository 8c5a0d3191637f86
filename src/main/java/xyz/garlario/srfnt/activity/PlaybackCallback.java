/*
 * Receives the user's choice from DownloadCheckSheet for one resolved movie stream. A download
 * checks storage permission, then runs RewardAdHelper with a DownloadStartCallback that carries
 * this object; without permission it shows InfoAct's permission explanation instead. Play hands
 * the stream to launchMoviePlayer.
 */
package xyz.garlario.srfnt.activity;

import app.ui.DownloadCheckSheet;

import xyz.garlario.srfnt.util.MediaUtils;
import xyz.garlario.srfnt.util.RewardAdHelper;

// Handles the movie's download / play choice
class PlaybackCallback
    implements DownloadCheckSheet.ActionListener {

  final String url;
  final VideoLoader loader;

  PlaybackCallback(VideoLoader loader,
                   String url) {
    this.loader = loader;
    this.url = url;
  }

  @Override
  public void onDownload() {
    if (MediaUtils.hasStoragePermission(
        loader.activity)) {
      new RewardAdHelper(
          loader.activity,
          new DownloadStartCallback(this)
      );
    } else {
      loader.activity.requestDownloadPermission();
    }
  }

  @Override
  public void onPlay() {
    loader.activity.launchMoviePlayer(url);
  }
}
