// Stand-in for the download library (downloader.DownloadManager2): a small working replacement. HTTP downloads
// through OkHttp to the path each request gives, at most the configured number at once, pause and resume with a
// Range request, delete removes the file, changes reach the registered DownloadListeners on the main thread.
// The list is kept in the app's preferences; downloads cut off by the end of the process come back STOPPED.
package downloader;

import android.content.Context;
import android.content.SharedPreferences;

import download.DownloadItem;
import download.DownloadSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import support.DownloadService;
import support.SizeUtils;

public class DownloadManager2 {
    private static final Object lock = new Object();
    private static final List<Task> tasks = new ArrayList<>();
    private static int maxRunningTasks = 3;
    private static long spaceLimit;
    private static OkHttpClient client = new OkHttpClient();
    private static Context context;

    public static Config config() {
        return new Config();
    }

    public static Request newRequest(String url, String path) {
        return new Request(url, path);
    }

    /** A new list of the downloads, oldest first. */
    public static List<DownloadItem> getDownloadList() {
        synchronized (lock) {
            return new ArrayList<>(tasks);
        }
    }

    /** A waiting download is paused at once; a running one goes PAUSING, then PAUSED. */
    public static void pause(String id) {
        synchronized (lock) {
            Task task = find(id);
            if (task == null) return;
            if (task.getStatus() == DownloadItem.DownloadState.WAIT) {
                task.setState(DownloadItem.DownloadState.PAUSED);
            } else if (task.getStatus() == DownloadItem.DownloadState.RUNNING) {
                task.pauseRequested = true;
                task.cancelCall();
                task.setState(DownloadItem.DownloadState.PAUSING);
            }
        }
    }

    /** Queues a paused, failed or stopped download again; it goes on from the bytes already on disk. */
    public static void resume(String id) {
        synchronized (lock) {
            Task task = find(id);
            if (task == null) return;
            DownloadItem.DownloadState state = task.getStatus();
            if (state == DownloadItem.DownloadState.PAUSED || state == DownloadItem.DownloadState.FAILED
                    || state == DownloadItem.DownloadState.STOPPED) {
                task.setState(DownloadItem.DownloadState.WAIT);
                schedule();
            }
        }
    }

    /** Stops the download, drops it from the list and removes its file. */
    public static void delete(String id) {
        synchronized (lock) {
            Task task = find(id);
            if (task == null) return;
            tasks.remove(task);
            task.deleted = true;
            task.cancelCall();
            if (!task.isActive()) new File(task.getFilePath()).delete();
            save();
            schedule();
        }
    }

    public static class Config {
        private int maxRunningTasks = 3;
        private long spaceLimit;
        private DownloadService.DownloadServiceBuilder serviceBuilder;

        public Config setMaxRunningTasks(int maxRunningTasks) {
            this.maxRunningTasks = maxRunningTasks;
            return this;
        }

        /** A download fails when its folder has fewer free bytes than this. */
        public Config setSpaceLimit(long spaceLimit) {
            this.spaceLimit = spaceLimit;
            return this;
        }

        public Config setServiceBuilder(DownloadService.DownloadServiceBuilder serviceBuilder) {
            this.serviceBuilder = serviceBuilder;
            return this;
        }

        /** Takes these settings, stops the downloads running so far and loads the kept list. */
        public void apply() {
            synchronized (lock) {
                DownloadManager2.maxRunningTasks = maxRunningTasks;
                DownloadManager2.spaceLimit = spaceLimit;
                if (serviceBuilder != null) {
                    client = serviceBuilder.client;
                    context = serviceBuilder.context;
                }
                for (Task task : tasks) {
                    task.dropped = true;
                    task.cancelCall();
                }
                tasks.clear();
                load();
            }
        }
    }

    public static class Request {
        private final String url;
        private final String path;
        private DownloadSettings executor;
        private boolean forceRedownload;

        Request(String url, String path) {
            this.url = url;
            this.path = path;
        }

        /** Downloads naming the same executor run at most its getMaxRunningTasks at once. */
        public Request setExecutor(DownloadSettings executor) {
            this.executor = executor;
            return this;
        }

        /** With true, a download of the same URL and its file are dropped and it starts over. */
        public Request setForceRedownload(boolean forceRedownload) {
            this.forceRedownload = forceRedownload;
            return this;
        }

        /**
         * Queues the download; its id is the URL. Without force, a URL already in the list is not added twice:
         * a finished one whose file exists stays as it is, a stopped one is queued again.
         */
        public void submit() {
            synchronized (lock) {
                Task old = find(url);
                if (old != null && !forceRedownload) {
                    DownloadItem.DownloadState state = old.getStatus();
                    boolean done = state == DownloadItem.DownloadState.FINISHED && new File(old.getFilePath()).exists();
                    if (!old.isActive() && state != DownloadItem.DownloadState.WAIT && !done) {
                        old.setState(DownloadItem.DownloadState.WAIT);
                        schedule();
                    }
                    return;
                }
                if (old != null) {
                    tasks.remove(old);
                    old.dropped = true;
                    old.cancelCall();
                }
                if (forceRedownload) new File(path).delete();
                Task task = new Task(url, path, DownloadItem.DownloadState.WAIT,
                        executor == null ? "" : executor.getExecutorName(),
                        executor == null ? maxRunningTasks : executor.getMaxRunningTasks(), 0);
                tasks.add(task);
                task.setState(DownloadItem.DownloadState.WAIT);
                schedule();
            }
        }
    }

    private static Task find(String id) {
        for (Task task : tasks) {
            if (task.getId().equals(id)) return task;
        }
        return null;
    }

    /** Starts waiting downloads while fewer than the limits run, overall and per executor. */
    private static void schedule() {
        for (Task task : tasks) {
            if (task.getStatus() != DownloadItem.DownloadState.WAIT) continue;
            int all = 0, same = 0;
            for (Task other : tasks) {
                if (other.isActive()) {
                    all++;
                    if (other.executorName.equals(task.executorName)) same++;
                }
            }
            if (all < maxRunningTasks && same < task.executorMax) {
                task.setState(DownloadItem.DownloadState.RUNNING);
                new Thread(task::download, "download").start();
            }
        }
    }

    private static void save() {
        if (context == null) return;
        JSONArray list = new JSONArray();
        try {
            for (Task task : tasks) {
                list.put(new JSONObject().put("url", task.getId()).put("path", task.getFilePath())
                        .put("status", task.getStatus().name()).put("total", task.getTotalSize())
                        .put("executor", task.executorName).put("max", task.executorMax));
            }
        } catch (JSONException ignored) {
        }
        prefs().edit().putString("list", list.toString()).apply();
    }

    private static void load() {
        if (context == null) return;
        try {
            JSONArray list = new JSONArray(prefs().getString("list", "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                DownloadItem.DownloadState state = DownloadItem.DownloadState.valueOf(item.getString("status"));
                if (state == DownloadItem.DownloadState.WAIT || state == DownloadItem.DownloadState.RUNNING
                        || state == DownloadItem.DownloadState.PAUSING) {
                    state = DownloadItem.DownloadState.STOPPED;
                }
                tasks.add(new Task(item.getString("url"), item.getString("path"), state,
                        item.getString("executor"), item.getInt("max"), item.getLong("total")));
            }
        } catch (JSONException | IllegalArgumentException ignored) {
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("download_manager2", Context.MODE_PRIVATE);
    }

    private static class Task extends DownloadItem {
        final String executorName;
        final int executorMax;
        volatile boolean pauseRequested, deleted, dropped;
        private volatile Call call;

        Task(String url, String path, DownloadState status, String executorName, int executorMax, long total) {
            super(url, path, status);
            this.executorName = executorName;
            this.executorMax = executorMax;
            totalSize = total;
            completedSize = new File(path).length();
        }

        boolean isActive() {
            return status == DownloadState.RUNNING || status == DownloadState.PAUSING;
        }

        boolean stopped() {
            return pauseRequested || deleted || dropped;
        }

        void cancelCall() {
            Call c = call;
            if (c != null) c.cancel();
        }

        /** Under the lock: the new state is kept and told to the listeners. */
        void setState(DownloadState state) {
            status = state;
            save();
            notifyListeners(true);
        }

        /** Runs on its own thread. */
        void download() {
            File file = new File(filePath);
            boolean complete = false;
            try {
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) dir.mkdirs();
                if (dir != null && dir.getUsableSpace() < spaceLimit) throw new IOException("not enough space");
                long done = file.length();
                okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(id);
                if (done > 0) request.header("Range", "bytes=" + done + "-");
                call = client.newCall(request.build());
                if (stopped()) throw new IOException("stopped");
                try (Response response = call.execute()) {
                    if (response.code() == 416 && done > 0 && rangeTotal(response, -1) == done) {
                        totalSize = done;
                        completedSize = done;
                        complete = true;
                        return;
                    }
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    boolean append = response.code() == 206;
                    if (!append) done = 0;
                    long length = response.body().contentLength();
                    long total = append ? rangeTotal(response, length < 0 ? -1 : done + length) : length;
                    totalSize = Math.max(total, 0);
                    completedSize = done;
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        long mark = System.nanoTime();
                        long markBytes = done;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            if (stopped()) throw new IOException("stopped");
                            out.write(buffer, 0, n);
                            completedSize += n;
                            long now = System.nanoTime();
                            if (now - mark >= 500_000_000L) {
                                speed = SizeUtils.formatSize((completedSize - markBytes) * 1_000_000_000L / (now - mark)) + "/s";
                                mark = now;
                                markBytes = completedSize;
                                notifyListeners(false);
                            }
                        }
                    }
                    if (totalSize == 0) totalSize = completedSize;
                    complete = true;
                }
            } catch (IOException | RuntimeException e) {
                // failed, or stopped by pause, delete or a new configuration
            } finally {
                end(complete);
            }
        }

        private void end(boolean complete) {
            synchronized (lock) {
                call = null;
                speed = "";
                if (deleted) {
                    new File(filePath).delete();
                } else if (!dropped) {
                    boolean paused = pauseRequested && !complete;
                    pauseRequested = false;
                    setState(complete ? DownloadState.FINISHED : paused ? DownloadState.PAUSED : DownloadState.FAILED);
                }
                schedule();
            }
        }

        /** The total of a "Content-Range: bytes a-b/total" header, else fallback. */
        private static long rangeTotal(Response response, long fallback) {
            String range = response.header("Content-Range");
            if (range == null || range.indexOf('/') < 0) return fallback;
            try {
                return Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
