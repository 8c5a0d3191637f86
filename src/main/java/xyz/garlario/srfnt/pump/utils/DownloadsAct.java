/*
 * Lists the download manager's downloads and posts notifications for them on the "sn_downloads"
 * channel. The adapter tags each download with its row holder and records the pair in
 * itemsByHolder. The listener registered in onStart rebinds a holder on progress only while the
 * map still pairs it with that download's id, so a recycled row ignores another download's
 * progress. Every bind refreshes the row and posts or updates the download's notification, whose
 * pause/resume action goes to ADNService. Tapping the status text pauses, resumes or plays the
 * download, and a long press offers deletion.
 */
package xyz.garlario.srfnt.pump.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import download.DownloadItem;
import download.DownloadListener;
import downloader.DownloadManager2;
import support.SizeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.util.MessageDialog;

public class DownloadsAct extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and handed to the adapter, which passes it on to every
     * holder it creates.
     */
    Context context;
    /**
     * Tied to this activity; it starts receiving callbacks once register() runs in onStart.
     */
    private final DownloadListener downloadListener = new DownloadListener(this) {
        @Override
        public void onStateChanged() {
            super.onStateChanged();
        }

        @Override
        public void onProgress(int position) {
            final DownloadItem download = getDownload(); // get the current download
            // The tag is the holder set in onBindViewHolder, or something else if the download was
            // never bound on this screen.
            Object download_tag = download.getTag();

            // make sure tag is an instance of our holder
            if (!(download_tag instanceof DownloadHolder)) return;

            DownloadHolder holder = (DownloadHolder) download_tag;
            // A recycled holder may now show another download, so the map entry, not the tag,
            // decides whether this update still belongs to it.
            DownloadItem old_download = itemsByHolder.get(holder);

            // if this holder still belong to this item
            if (old_download != null && old_download.getId().equals(download.getId())) {
                holder.bind(download);
            }
        }
    };
    /**
     * Holder-to-item pairs that the adapter writes on each bind and removes on delete; the
     * listener reads it to drop stale progress callbacks.
     */
    private final HashMap<DownloadHolder, DownloadItem> itemsByHolder = new HashMap<>();

    private void navigateBack(View v) {
        // Returns to FragmentAct with a "from_downloads" extra and no transition animation; the
        // back key does the same.
        startActivity(new Intent().putExtra("from_downloads", "").setClass(this, FragmentAct.class));
        overridePendingTransition(0, 0);
    }

    private void showInfoDialog(View v) {
        // The message is the info text followed by the public Downloads directory path plus a
        // fixed subfolder name.
        String messageToShow = getString(R.string.history_progress_info_message) + " " +
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/SurfNet Downloads";

        new MessageDialog(this)
                .setTitle(getString(R.string.info))
                .setMessage(messageToShow)
                .setNeutralButton(getString(R.string.okay), null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default without calling super, so this activity is not finished; it only
        // starts FragmentAct on top of it.
        startActivity(new Intent().putExtra("from_downloads", "").setClass(this, FragmentAct.class));
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_downloads);
        context = this;

        RecyclerView rvDownloadList = findViewById(R.id.rvDownloadList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        findViewById(R.id.back).setOnClickListener(this::navigateBack);
        findViewById(R.id.info).setOnClickListener(this::showInfoDialog);
        // The adapter keeps this list reference and removes entries from it on delete.
        List<DownloadItem> items = DownloadManager2.getDownloadList();

        rvDownloadList.setLayoutManager(layoutManager);
        rvDownloadList.setAdapter(new DownloadsAdapter(itemsByHolder, items, context));

        // With no downloads at creation, the list is hidden and the empty-state view is shown
        // instead.
        if (items.size() == 0) {
            rvDownloadList.setVisibility(View.GONE);
            findViewById(R.id.no_downloads).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here lets progress updates reach the rows once the screen is visible.
        downloadListener.register();
    }

    /**
     * One list row. It keeps the last bound item and its state, which onClick reads to choose
     * pause, resume or play, and it posts that item's notifications.
     */
    public static class DownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView statusText, downloadText, speedText, nameText;
        ProgressBar progressBar;
        Context context;
        DownloadItem item;
        DownloadItem.DownloadState state;
        private final MessageDialog deleteDialog;
        /**
         * Reopens this screen, reusing an existing instance through CLEAR_TOP; it serves both as
         * the notification tap target and as its View action.
         */
        PendingIntent contentIntent;

        public DownloadHolder(View itemView, DownloadsAdapter adapter, Context context) {
            super(itemView);
            this.context = context;
            progressBar = itemView.findViewById(R.id.pb_progress);
            nameText = itemView.findViewById(R.id.tv_name);
            statusText = itemView.findViewById(R.id.bt_status);
            speedText = itemView.findViewById(R.id.tv_speed);
            downloadText = itemView.findViewById(R.id.tv_download);

            statusText.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            contentIntent = PendingIntent.getActivity(
                    context,
                    0,
                    new Intent(context, DownloadsAct.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    PendingIntent.FLAG_IMMUTABLE);

            // create one instace of delete dialog and reuse
            this.deleteDialog = new MessageDialog(itemView.getContext())
                    .setTitle(itemView.getContext().getResources().getString(R.string.delete_title))
                    .setMessage(itemView.getContext().getResources().getString(R.string.delete_message))
                    .setNegativeButton(itemView.getContext().getResources().getString(R.string.delete), () -> deleteItem(adapter))
                    .setNeutralButton(itemView.getContext().getResources().getString(R.string.cancel), null);
        }

        private boolean hasNotificationPermission(Context ctx) {
            // Counts anything other than PERMISSION_DENIED as allowed; it is only called on API 33
            // and later, where POST_NOTIFICATIONS is a runtime permission.
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED;
        }

        /**
         * Runs from the delete dialog's button. The row is removed first, while the holder still
         * has its adapter position. Then the download is deleted by id, and every notification the
         * app has posted is cleared, not only this one's.
         */
        private void deleteItem(DownloadsAdapter adapter) {
            // remove this item from the adapter
            adapter.removeItem(DownloadHolder.this);

            // remove download from queue
            DownloadManager2.delete(item.getId());
            NotificationManagerCompat.from(context).cancelAll();
        }

        @SuppressLint("MissingPermission")
        private void showCompletedNotification(String finishMessage, String statusMessage, long id) {
            // Ids are cast from long to int the same way as in bind, so this clears that
            // download's progress notification before the final one is posted under the same id.
            NotificationManagerCompat.from(this.context).cancel((int) id);

            // show a completed/failed notification
            NotificationCompat.Builder notif = new NotificationCompat.Builder(context, "sn_downloads")
                    .setSmallIcon(R.drawable.ic_logo_transparent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentText(statusMessage);

            // Names over 18 chars keep their first 18 chars, then "…", then the extension if any.
            // For example, "a_very_long_movie_title.mp4" becomes "a_very_long_movie_….mp4".
            if (finishMessage.length() > 18) {
                finishMessage = finishMessage.substring(0, 18) + "…" + (finishMessage.lastIndexOf(".") < 0 ? "" : finishMessage.substring(finishMessage.lastIndexOf(".")));

            }
            notif.setContentTitle(finishMessage);

            // From API 33 on, posting needs the runtime notification permission, so without it
            // nothing is shown; older versions post directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (hasNotificationPermission(context))
                    NotificationManagerCompat.from(context).notify((int) id, notif.build());
            } else {
                NotificationManagerCompat.from(context).notify((int) id, notif.build());
            }
        }

        @SuppressLint("MissingPermission")
        public void bind(DownloadItem item) {
            this.item = item;
            this.state = item.getStatus();

            String name = item.getName();
            nameText.setText(name);
            int progress = item.getProgress();
            progressBar.setProgress(progress);

            long downloaded_size = item.getCompletedSize();
            long total_size = item.getTotalSize();
            // Stays empty except while RUNNING, so a recycled row never keeps another download's
            // speed text.
            String speed = "";

            String progressToShow = SizeUtils.formatSize(downloaded_size) + " / " + SizeUtils.formatSize(total_size);
            downloadText.setText(progressToShow);

            // notification part; sizes past the int range go in KB, so the bar keeps its ratio
            long unit = total_size > Integer.MAX_VALUE ? 1024 : 1;
            // Example: a 3 GiB total (3,221,225,472 bytes) exceeds 2,147,483,647, so unit is 1024
            // and the bar max becomes 3,145,728, with 1 GiB done shown as 1,048,576, still one
            // third. setOnlyAlertOnce keeps repeated updates from alerting again.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "sn_downloads")
                    .setSmallIcon(R.drawable.ic_logo_transparent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setProgress(Math.toIntExact(total_size / unit), Math.toIntExact(downloaded_size / unit), false)
                    .addAction(R.drawable.ic_logo_transparent, "View", contentIntent);

            // Same shortening rule as the completed notification: the first 18 characters, an
            // ellipsis, then the extension from the last dot.
            if (name.length() > 18) {
                builder.setContentTitle( name.substring(0, 18) + "…" + (name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."))) );
            } else {
                builder.setContentTitle(name);
            }

            // The row button text follows the state; RUNNING and PAUSED also get a notification
            // action that toggles the download through ADNService.
            switch (state) {
                case WAIT:
                    statusText.setText(this.context.getString(R.string.waiting));
                    builder.setContentText("Waiting").setOngoing(false);
                    break;
                case RUNNING:
                    statusText.setText(this.context.getString(R.string.pause));
                    speed = item.getSpeed();
                    // Marked ongoing while running, so the progress notification cannot be swiped
                    // away.
                    builder.setContentText(progressToShow).setOngoing(true).addAction(R.drawable.ic_logo_transparent, this.context.getString(R.string.pause), statusIntent(item));
                    break;
                case PAUSED:
                    statusText.setText(this.context.getString(R.string.resume));
                    builder.setContentText("Paused").setOngoing(false).addAction(R.drawable.ic_logo_transparent, this.context.getString(R.string.resume), statusIntent(item));
                    break;
                case PAUSING:
                    statusText.setText(this.context.getString(R.string.pausing));
                    break;
                case FINISHED:
                    statusText.setText(this.context.getString(R.string.play));
                    speed = "";
                    // Posted on every bind that sees FINISHED, replacing the notification under
                    // the same id rather than adding another.
                    showCompletedNotification(name, "Download completed/canceled.", item.getNotificationId());
                    break;
                case FAILED:
                    statusText.setText(this.context.getString(R.string.retry));
                    speed = "";
                    showCompletedNotification(name, "Download failed.", item.getNotificationId());
                    break;
                case STOPPED:
                    statusText.setText(this.context.getString(R.string.start));
                    break;
            }

            speedText.setText(speed);

            // FINISHED and FAILED skip this post so the progress notification does not overwrite
            // the final one from showCompletedNotification; STOPPED posts nothing.
            if (state != DownloadItem.DownloadState.FINISHED && state != DownloadItem.DownloadState.FAILED && state != DownloadItem.DownloadState.STOPPED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasNotificationPermission(this.context)) {
                        NotificationManagerCompat.from(this.context).notify((int) item.getNotificationId(), builder.build());
                    }
                } else {
                    NotificationManagerCompat.from(this.context).notify((int) item.getNotificationId(), builder.build());
                }
            }
        }

        // The notification's pause/resume action: ADNService pauses a RUNNING download and resumes
        // a PAUSED one, by id.
        private PendingIntent statusIntent(DownloadItem item) {
            // Using the notification id as the request code gives each download its own
            // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras, so the action carries
            // the status seen at the latest bind.
            return PendingIntent.getService(context, (int) item.getNotificationId(),
                    new Intent(context, ADNService.class).putExtra("status", item.getStatus().name()).putExtra("id", item.getId()),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // update item state
        @Override
        public void onClick(View v) {
            // Acts on the state stored by the last bind; WAIT and PAUSING have no case, so a tap
            // in those states does nothing.
            if (v == statusText) {
                switch (state) {
                    case FAILED:
                    case PAUSED:
                    case STOPPED:
                        DownloadManager2.resume(item.getId());
                        break;
                    case FINISHED:
                        Map<String, String> playerData = new HashMap<>();
                        playerData.put("video", item.getFilePath());
                        // The title is the text after the last slash: "/sdcard/video/movie.mp4"
                        // gives "movie.mp4". A path without a slash gives the whole path, since
                        // lastIndexOf returns -1.
                        playerData.put("title", item.getFilePath().substring(item.getFilePath().lastIndexOf("/") + 1));

                        // The player receives the map as one JSON string under "data", with keys
                        // "video" and "title".
                        v.getContext().startActivity(new Intent().putExtra("data", new Gson().toJson(playerData)).setClass(v.getContext(), OfflinePlayerAct.class));
                        break;
                    case RUNNING:
                        DownloadManager2.pause(item.getId());
                }
            }
        }

        // show delete dialog
        @Override
        public boolean onLongClick(View v) {
            deleteDialog.show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

    }

    /**
     * Binds the activity's download list into rows and keeps the shared holder map current;
     * removing a row changes that same list.
     */
    public static class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAct.DownloadHolder> {
        List<DownloadItem> items;
        HashMap<DownloadHolder, DownloadItem> itemsByHolder;
        Context context;

        public DownloadsAdapter(HashMap<DownloadHolder, DownloadItem> itemsByHolder, List<DownloadItem> items, Context context) {
            this.items = items;
            this.itemsByHolder = itemsByHolder;
            this.context = context;
        }

        /**
         * Rebinding a recycled holder overwrites its map entry. Progress callbacks from the
         * download it showed before then fail the listener's id check, even though that download's
         * tag still names this holder.
         */
        @Override
        public void onBindViewHolder(@NonNull DownloadHolder holder, int position) {
            // get a download item for this position
            DownloadItem download = items.get(position);

            // tell it about the holder instance
            download.setTag(holder);

            // save this download binding in the map to check later with tags
            itemsByHolder.put(holder, download);

            // finally, bind it
            holder.bind(download);
        }

        @NonNull
        @Override
        public DownloadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_download_list, parent, false);

            // Each holder gets this adapter so its delete dialog can remove the row, plus the
            // activity context for notifications and strings.
            return new DownloadHolder(v, this, context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The position is read before removal; notifyItemRemoved then lets RecyclerView shift
         * later rows without rebinding them all.
         */
        public void removeItem(DownloadHolder holder) {
            // get the item's adapter position
            int position = holder.getAdapterPosition();

            // remove the item from the list & notifify adapter
            items.remove(position);
            notifyItemRemoved(position);

            // remove the item from the binding map
            itemsByHolder.remove(holder);
        }

    }

}
