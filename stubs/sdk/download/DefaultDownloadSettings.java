// Stand-in for the download library's default executor settings (download.DefaultDownloadSettings): part of
// the small working replacement of that library.
package download;

public class DefaultDownloadSettings implements DownloadSettings {
    @Override
    public String getDownloadFolder() {
        return "download";
    }

    @Override
    public String getExecutorName() {
        return "default";
    }

    @Override
    public int getMaxRunningTasks() {
        return 3;
    }
}
