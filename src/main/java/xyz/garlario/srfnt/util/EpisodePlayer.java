/*
 * Turns an episode into a playable video URL in up to two network steps, then opens the player.
 * The constructor starts at once: with a cached ".mp4" value it skips to the second step,
 * otherwise an "info" UrlResolver fetches the episode page URL. resolveVideo turns that result
 * into a stream URL with a "video" resolver unless "..mp4" is already cached. launchPlayer then
 * waits for RewardAdHelper to complete before starting PlayerAct and finishing the activity.
 * Resolved URLs are cached in the episode's own map under ".mp4" and "..mp4", the keys both steps
 * check first.
 */
package xyz.garlario.srfnt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import xyz.garlario.srfnt.util.PlayerFinishListener;

import app.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.PlayerAct;

public class EpisodePlayer {

    /**
     * Supplies the title, poster, url and season passed to the player; the title is also used to
     * look up saved progress.
     */
    private HashMap<String, Object> show;
    private final ArrayList<HashMap<String, Object>> episodes;
    private final int episodeIndex;
    private LoadingDialog loadingDialog;
    private final Context context;
    private final TextView statusView;
    private final PlayerFinishListener finishListener;

    /**
     * ctx must be an Activity, since UrlResolver and launchPlayer cast it, and idx must be a valid
     * index into episodesList.
     */
    public EpisodePlayer(
            Context ctx,
            HashMap<String, Object> showData,
            ArrayList<HashMap<String, Object>> episodesList,
            int idx,
            TextView anime_status_view,
            PlayerFinishListener listener) {

        context = ctx;
        statusView = anime_status_view;
        show = showData;
        episodes = episodesList;
        episodeIndex = idx;
        finishListener = listener;
        // Not cancelable, so the dialog cannot be dismissed while a request is pending.
        loadingDialog = new LoadingDialog(ctx);
        loadingDialog.setCancelable(false);

        if (episodes.get(idx).containsKey(".mp4")) {
            resolveVideo(Objects.requireNonNull(episodes.get(idx).get(".mp4")).toString());
        } else {

            // Step 1: fetch episode page and resolve .mp4
            loadingDialog.showWithMessage(ctx.getString(R.string.loading1of2));

            String url = Objects.requireNonNull(episodes.get(idx).get("url")).toString();
            new UrlResolver(ctx, url, "info") {
                @Override
                public void onSuccess(int statusCode, HashMap<String, Object> responseMap) {
                    // An empty response map is reported as an episode that may have been deleted.
                    if (responseMap.size() != 0) {
                        String episode_mp4 = Objects.requireNonNull(responseMap.get("video")).toString();
                        // Only a "video" value containing "eplayvid" is cached and passed on; any
                        // other value shows the unavailable error.
                        if (episode_mp4.contains("eplayvid")) {
                            episodes.get(idx).put(".mp4", episode_mp4);
                            resolveVideo(episode_mp4);
                        } else {
                            loadingDialog.hide();
                            anime_status_view.setVisibility(View.GONE);
                            showError(ctx.getString(R.string.play_surfnet_unavailable));
                        }
                    } else {
                        loadingDialog.hide();
                        anime_status_view.setVisibility(View.GONE);
                        showError(ctx.getString(R.string.next_episode_may_deleted));
                    }
                }

                @Override
                public void onError(int statusCode, String errorBody) {
                    // Unlike the other failure branches, this one leaves the status view as it is.
                    loadingDialog.hide();
                    showError(ctx.getString(R.string.an_error_occurred));
                }
            };

        }

    }

    private void resolveVideo(String episodeUrl) {

        if (episodes.get(episodeIndex).containsKey("..mp4")) {

            String video_mp4 = Objects.requireNonNull(
                    episodes.get(episodeIndex).get("..mp4")
            ).toString();

            launchPlayer(video_mp4);

        } else {

            // Step 2: resolve .mp4 to a streamable URL
            loadingDialog.showWithMessage(context.getString(R.string.loading2of2));

            new UrlResolver(context, episodeUrl, "video") {
                @Override
                public void onSuccess(int statusCode, HashMap<String, Object> responseMap) {
                    // Boolean.parseBoolean treats anything other than "true", ignoring case, as
                    // failure.
                    if (Boolean.parseBoolean(Objects.requireNonNull(
                            responseMap.get("success")).toString())) {

                        String video_mp4 = Objects.requireNonNull(
                                responseMap.get("response")
                        ).toString();

                        episodes.get(episodeIndex).put("..mp4", video_mp4);
                        launchPlayer(video_mp4);

                    } else {
                        loadingDialog.hide();
                        statusView.setVisibility(View.GONE);
                        showError(context.getString(R.string.play_surfnet_unavailable));
                    }
                }

                @Override
                public void onError(int statusCode, String errorBody) {
                    loadingDialog.hide();
                    showError(context.getString(R.string.an_error_occurred));
                }
            };

        }

    }

    /**
     * The player opens only in onCompleted; onStarting just shows a toast.
     */
    private void launchPlayer(String video_mp4) {

        // Step 3: open the player once the helper reports completion
        new RewardAdHelper(context, new RewardAdHelper.RewardAdListener() {
            @Override
            public void onStarting() {
                Toast.makeText(
                        context,
                        context.getString(R.string.play_startup),
                        Toast.LENGTH_LONG
                ).show();
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onCompleted() {
                // Resume progress if the user is resuming this exact episode
                ContinueWatching cw = new ContinueWatching(context);
                // findEntry returns an empty map when logged out or when the title is not saved,
                // and in both cases no seek position is added.
                HashMap<String, Object> cwData = cw.findEntry(Objects.requireNonNull(show.get("title")).toString());

                HashMap<String, Object> data = new HashMap<>();
                data.put("type", "tv");
                data.put("poster", show.get("poster"));
                data.put("title", show.get("title"));
                data.put("url", show.get("url"));
                data.put("season", show.get("season"));
                data.put("episode", Objects.requireNonNull(episodes.get(episodeIndex).get("episode")).toString());
                // episode_int is the zero-based index, while "episode" is the value taken from the
                // episode's own map.
                data.put("episode_int", episodeIndex);
                data.put("video", video_mp4);
                // The whole list goes into the JSON extra, including any URLs cached under ".mp4"
                // and "..mp4".
                data.put("episodes_map", episodes);

                if (cwData.size() != 0) {
                    // getEntries stores the episode minus one, so a saved "3" becomes 2 and
                    // resumes only when episodeIndex is 2.
                    if (Integer.parseInt(Objects.requireNonNull(
                            cwData.get("episode")).toString()) == episodeIndex) {
                        data.put("seekTo", cwData.get("position"));
                    }
                }

                context.startActivity(
                        new Intent()
                                .putExtra("data", new com.google.gson.Gson().toJson(data))
                                .setClass(context, PlayerAct.class)
                );
                // The listener is told before the dialog hides and the activity finishes, which
                // happens right after PlayerAct is started.
                finishListener.onFinish();
                loadingDialog.hide();
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Shows the message as the dialog title with a single OK button; the dialog can be dismissed.
     */
    private void showError(String message) {
        new MessageDialog(context)
                .setTitle(message)
                .setNeutralButton(context.getString(R.string.okay), null)
                .setCancelable(true)
                .show();
    }

}
