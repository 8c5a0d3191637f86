/*
 * Downloads a movie or an episode through the system DownloadManager into a "SurfNet Downloads"
 * folder under the public Downloads directory, and reports the result with toasts. download
 * registers the completion receiver and calls startDownload, which builds the names and starts a
 * worker thread. On that thread, enqueueDownload builds the request, enqueues it and polls its
 * status until it ends. The context must be an Activity, because results are posted with
 * runOnUiThread. The receiver stays registered until unregisterReceiver is called.
 */
package app.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import xyz.garlario.srfnt.R;

public class DownloadHelper {

    /**
     * Holds the id of the most recently enqueued download. The receiver compares broadcast ids
     * with it, so when several downloads are in flight only the latest gets the completion toast.
     */
    private long downloadId;
    private final Context context;
    private boolean downloading = false;

    public static String token = "7n902v5";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching completion broadcast shows this toast, in addition to the toast the
            // polling loop posts for the final status.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                ((Activity) DownloadHelper.this.context).runOnUiThread(() -> {
                    Toast.makeText(DownloadHelper.this.context,
                            DownloadHelper.this.context.getResources().getString(R.string.dl_completed),
                            Toast.LENGTH_LONG).show();
                });
            }
        }
    };

    public DownloadHelper(Context context) {
        this.context = context;
    }

    private void startDownload(String type, String url, String title) {
        try {
            // Characters the pattern rejects, such as ':' and spaces, become '_' in the file name
            // and a space in the folder name. For example, title "Dark: S1" gives file
            // "Dark__S1[FromSurfNetApp].mp4" and folder "Dark  S1".
            String fileTitle = title.replaceAll("[^a-zA-Z0-9-_.]", "_") + "[FromSurfNetApp].mp4";
            String folderTitle = title.replaceAll("[^a-zA-Z0-9-_.]", " ");

            // The folder is created up front so the request's destination path under it can
            // resolve; an existing folder is left as it is.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/SurfNet Downloads");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // This runs on a new thread because the polling loop blocks until the download ends.
            // A request that can't be built or enqueued there is reported as a failed download.
            new Thread(() -> {
                try {
                    enqueueDownload(type, url, fileTitle, folderTitle);
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(this::onDownloadFailed);
                }
            }).start();
        } catch (Exception ignored) {
        }
    }

    private void onDownloadFailed() {
        Toast.makeText(context, context.getResources().getString(R.string.dl_failed), Toast.LENGTH_SHORT).show();
    }

    private void onDownloadSuccess() {
        Toast.makeText(context, context.getResources().getString(R.string.dl_success), Toast.LENGTH_SHORT).show();
    }

    // For a movie, type is "movie"; otherwise it holds the episode number
    private void enqueueDownload(String type, String url, String fileTitle, String folderTitle) {
        DownloadManager.Request request;

        // Any type other than "movie" is used as an episode number. Type "3" with title "Dark"
        // saves "SurfNet Downloads/Dark/EP_3[FromSurfNetApp].mp4", and the notification title is
        // "Dark:EP_3".
        if (type.equals("movie")) {
            request = new DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/SurfNet Downloads/" + fileTitle)
                    .addRequestHeader("Referer", context.getSharedPreferences("web", Context.MODE_PRIVATE).getString("referer", "https://eplayvid.net/"))
                    .addRequestHeader("User-Agent", context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("user_agent", ""))
                    .setTitle(fileTitle)
                    .setDescription("SurfNet")
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);
        } else {
            request = new DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            "/SurfNet Downloads/" + folderTitle + "/EP_" + type + "[FromSurfNetApp].mp4")
                    .addRequestHeader("Referer", context.getSharedPreferences("web", Context.MODE_PRIVATE).getString("referer", "https://eplayvid.net/"))
                    .addRequestHeader("User-Agent", context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("user_agent", ""))
                    .setTitle(folderTitle + ":EP_" + type)
                    .setDescription("SurfNet")
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is kept so the completion broadcast can be matched to this download; this
        // thread polls its own copy, so a later download doesn't take it over.
        long id = manager.enqueue(request);
        downloadId = id;

        // Poll the download until it succeeds, fails or disappears
        boolean finished = false;
        // The loop queries the status back to back on this worker thread. Pending, paused and
        // running states match no final case, so polling simply continues.
        while (!finished) {
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_RUNNING:
                        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (total >= 0) {
                            long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        finished = true;
                        ((Activity) context).runOnUiThread(this::onDownloadSuccess);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        finished = true;
                        ((Activity) context).runOnUiThread(this::onDownloadFailed);
                        break;
                }
            } else {
                // The download was removed, e.g. cancelled by the user
                finished = true;
            }
            // Each cursor is closed before the next query, so polling doesn't accumulate open
            // cursors.
            cursor.close();
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void download(String type, String url, String title) {
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        try {
            startDownload(type, url, title);
        } catch (Exception ignored) {
        }
        // The flag is set once startDownload returns, which happens as soon as the worker thread
        // starts, not when the download ends.
        downloading = true;
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }
}
