/*
 * Collects headers, a content type and a body for one request, then hands itself to
 * ApiClient.execute through send. Its activity is where the callbacks are run on the UI thread.
 */
package xyz.garlario.srfnt.util;

import android.app.Activity;

import java.util.HashMap;

public class ApiRequestBuilder {
    private final Activity activity;
    Object body = null;
    String contentType = "";
    /**
     * Keyed by header name, so a second withHeader with the same key replaces the first value.
     */
    HashMap<String, String> headers = new HashMap<>();

    /**
     * Both methods run on the activity's UI thread, except an onError(-1, ...) raised while the
     * request is still being built.
     */
    public interface ResponseCallback {
        void onSuccess(int statusCode, String body);
        void onError(int statusCode, String errorMessage);
    }

    public ApiRequestBuilder(Activity a) {
        activity = a;
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * "application/json" sends body as JSON, and any other content type sends body.toString().
     * Both are ignored for GET.
     */
    public ApiRequestBuilder withBody(String contentType, Object body) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    public ApiRequestBuilder withHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public void send(String method, String link, ResponseCallback cb) {
        ApiClient.getInstance().execute(this, method, link, cb);
    }
}
