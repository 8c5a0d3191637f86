// Stand-in for the download library's executor settings (download.DownloadSettings): part of the small working
// replacement of that library. Downloads that name the same executor run at most getMaxRunningTasks at once.
package download;

public interface DownloadSettings {
    /** Kept for the library's callers; each request gives its own full path. */
    String getDownloadFolder();

    String getExecutorName();

    int getMaxRunningTasks();
}
