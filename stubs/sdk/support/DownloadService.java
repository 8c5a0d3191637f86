// Stand-in for the download library's service setup (support.DownloadService): part of the small working
// replacement of that library. The builder gives the downloader its OkHttp client and the app context (where
// the download list is kept).
package support;

import android.content.Context;

import okhttp3.OkHttpClient;

public class DownloadService {
    public static class DownloadServiceBuilder {
        public final OkHttpClient client;
        public final Context context;

        public DownloadServiceBuilder(OkHttpClient client, Context context) {
            this.client = client;
            this.context = context.getApplicationContext();
        }
    }
}
