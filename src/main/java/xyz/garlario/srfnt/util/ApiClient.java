/*
 * Sends one HTTP request per execute call, built from an ApiRequestBuilder's headers, content type
 * and body, over an OkHttp client that buildClient creates on the first execute. The outcome goes
 * to the caller's ResponseCallback on the UI thread of the builder's activity. When no HTTP
 * response exists the status code is -1 and the text is the exception message.
 */
package xyz.garlario.srfnt.util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Process-wide singleton. One OkHttpClient is built on first use and reused for every request.
 */
public class ApiClient {
    /**
     * Created lazily in getInstance, which is synchronized so that concurrent first calls still
     * share one instance.
     */
    private static ApiClient instance;
    protected OkHttpClient client;

    /**
     * Connect, read and write each get their own 78000 ms timeout.
     */
    private OkHttpClient buildClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            try {
                builder.connectTimeout(78000L, TimeUnit.MILLISECONDS);
                builder.readTimeout(78000L, TimeUnit.MILLISECONDS);
                builder.writeTimeout(78000L, TimeUnit.MILLISECONDS);
            } catch (Exception ignored) { }

            client = builder.build();
        }
        return client;
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Returns as soon as the call is enqueued. An exception inside the try, such as an unparseable
     * link or a null body outside GET, reaches cb.onError(-1, message) at once on the calling
     * thread. Header names or values that Headers.Builder rejects are added before the try and
     * propagate to the caller.
     */
    public void execute(ApiRequestBuilder request, String method, String link, ApiRequestBuilder.ResponseCallback cb) {
        Request.Builder req = new Request.Builder();
        Headers.Builder headers = new Headers.Builder();
        if (request.getHeaders().size() > 0) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                headers.add(entry.getKey(), entry.getValue());
            }
        }
        try {
            // Only the exact string "GET" is a GET. Any other method, including "get", takes the
            // body branch, which needs a content type and a body.
            if (method.equals("GET")) {
                req
                        .url(link)
                        .headers(headers.build())
                        .get();
            } else {
                String content;
                // A content type MediaType.parse cannot read, such as the builder's default empty
                // string, gives null, so the body is sent without a media type of its own.
                MediaType contentType = MediaType.parse(request.getContentType());
                // The comparison is exact and case-sensitive, so "application/json; charset=utf-8"
                // takes the toString branch.
                if (request.getContentType().equals("application/json")) {
                    content = new Gson().toJson(request.getBody());
                } else {
                    content = request.getBody().toString();
                }
                RequestBody body = RequestBody.create(contentType, content);
                req
                        .url(link)
                        .headers(headers.build())
                        .method(method, body);
            }
            buildClient()
                    .newCall(req.build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The IOException message can be null and is passed on as it is.
                            request.getActivity().runOnUiThread(() -> notifyFailure(cb, e));
                        }

                        private static void notifyFailure(ApiRequestBuilder.ResponseCallback callback, IOException e) {
                            callback.onError(-1, e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read in full and trimmed on OkHttp's callback thread
                            // before switching to the UI thread. isSuccessful covers codes 200 to
                            // 299, so a 404 reaches onError with 404 and the trimmed body text.
                            String responseBody = response.body().string().trim();
                            if (response.isSuccessful()) {
                                request.getActivity().runOnUiThread(() -> notifySuccess(cb, response, responseBody));
                            } else {
                                request.getActivity().runOnUiThread(() -> notifyError(cb, response, responseBody));
                            }
                        }

                        private static void notifySuccess(ApiRequestBuilder.ResponseCallback callback, Response response, String responseBody) {
                            callback.onSuccess(response.code(), responseBody);
                        }

                        private static void notifyError(ApiRequestBuilder.ResponseCallback callback, Response response, String responseBody) {
                            callback.onError(response.code(), responseBody);
                        }
                    });
        } catch (Exception e) {
            cb.onError(-1, e.getMessage());
        }
    }
}
