// Stand-in for the download library's download entry (download.DownloadItem): part of the small working
// replacement of that library (downloader.DownloadManager2 does the work).
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class DownloadItem {
    public enum DownloadState { WAIT, RUNNING, PAUSING, PAUSED, FINISHED, FAILED, STOPPED }

    protected final String id;
    protected final String filePath;
    protected volatile DownloadState status;
    protected volatile long completedSize;
    protected volatile long totalSize;
    protected volatile String speed = "";
    private Object tag;

    protected DownloadItem(String id, String filePath, DownloadState status) {
        this.id = id;
        this.filePath = filePath;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return new File(filePath).getName();
    }

    public DownloadState getStatus() {
        return status;
    }

    /** Percent done, 0 while the total size is unknown. */
    public int getProgress() {
        long total = totalSize;
        return total > 0 ? (int) (completedSize * 100 / total) : 0;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /** For example "1.20 MB/s" while running, else "". */
    public String getSpeed() {
        return speed;
    }

    public long getNotificationId() {
        return id.hashCode() & 0x7fffffff;
    }

    public String getFilePath() {
        return filePath;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Tells the registered listeners on the main thread; a change of state also calls onStateChanged. */
    protected void notifyListeners(boolean stateChanged) {
        new Handler(Looper.getMainLooper()).post(() -> DownloadListener.dispatch(this, stateChanged));
    }
}
