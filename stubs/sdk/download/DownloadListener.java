// Stand-in for the download library's listener (download.DownloadListener): part of the small working
// replacement of that library. Runs on the main thread; a listener is dropped once its activity is destroyed.
package download;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class DownloadListener {
    private static final List<DownloadListener> registered = new ArrayList<>();
    private final Activity activity;
    private DownloadItem download;

    public DownloadListener(Activity activity) {
        this.activity = activity;
    }

    /** Called on every change of a download, its state changes included. */
    public void onProgress(int progress) {
    }

    /** Called when a download's state changes, before onProgress. */
    public void onStateChanged() {
    }

    /** The download the current call is about. */
    public DownloadItem getDownload() {
        return download;
    }

    /** Registering again does nothing. */
    public void register() {
        if (!registered.contains(this)) registered.add(this);
    }

    static void dispatch(DownloadItem item, boolean stateChanged) {
        for (DownloadListener listener : new ArrayList<>(registered)) {
            if (listener.activity.isDestroyed()) {
                registered.remove(listener);
                continue;
            }
            listener.download = item;
            if (stateChanged) listener.onStateChanged();
            listener.onProgress(item.getProgress());
        }
    }
}
