/*
 * Resolves the movie's source URL as a UrlResolver. On success it builds the DownloadCheckSheet
 * with a PlaybackCallback for the stream, points the play and download cards at it, and replaces
 * any open loading sheet with the matching mode. A false "success" marks play unavailable, and a
 * request error hands over to onVideoLoadFailed, which sets the cards to retry.
 */
package xyz.garlario.srfnt.activity;

import android.content.Context;
import android.view.View;

import app.ui.DownloadCheckSheet;

import java.util.HashMap;
import java.util.Objects;

import xyz.garlario.srfnt.util.UrlResolver;

// Resolves the movie's video source and wires up the play / download cards
class VideoLoader extends UrlResolver {

  final InfoAct activity;
  VideoLoader(InfoAct act, Context ctx, String url, String key) {
    super(ctx, url, key);
    activity = act;
  }

  @Override
  public void onError(int returnCode, String e) {
    activity.onVideoLoadFailed();
  }

  private void onDownloadClicked(View v) {
    activity.sourceSelector.showMode("download");
  }

  private void onPlayClicked(View v) {
    activity.sourceSelector.showMode("play");
  }

  @Override
  public void onSuccess(int returnCode,
                        HashMap<String, Object> returnParams) {
    if (Boolean.parseBoolean(
        Objects.requireNonNull(
                returnParams.get("success"))
            .toString())) {
      String streamUrl = Objects.requireNonNull(
              returnParams.get("response"))
          .toString();
      activity.sourceSelector = new DownloadCheckSheet(
          activity, streamUrl,
          new PlaybackCallback(this, streamUrl)
      );
      activity.downloadCard.setOnClickListener(
          this::onDownloadClicked);
      activity.playCard.setOnClickListener(
          this::onPlayClicked);

      // A loading sheet that is still open means the user tapped while waiting, so the chosen
      // action continues in the selector.
      if (activity.downloadSheet.isShowing()) {
        activity.downloadSheet.dismiss();
        activity.sourceSelector.showMode(
            "download");
      }
      if (activity.playSheet.isShowing()) {
        activity.playSheet.dismiss();
        activity.sourceSelector.showMode("play");
      }
    } else {
      activity.showUnavailable();
    }
  }
}
