package xyz.garlario.srfnt.util;

import android.app.Activity;

import java.util.HashMap;

/**
 * Collects headers and, for requests other than GET, a content type and body, then passes itself
 * to the shared ApiClient.
 */
public class ApiRequestBuilder {
    private final Activity activity;
    Object extra = null;
    String action = "";
    HashMap<String, String> headers = new HashMap<>();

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

    public Object getExtra() {
        return extra;
    }

    public String getAction() {
        return action;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * type becomes the content type. "application/json" sends obj as JSON, and any other type
     * sends obj.toString(). Both are ignored for GET.
     */
    public ApiRequestBuilder withAction(String type, Object obj) {
        extra = obj;
        action = type;
        return this;
    }

    /**
     * Headers live in a map, so repeating a name replaces the earlier value.
     */
    public ApiRequestBuilder withHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public void send(String _method, String link, ResponseCallback cb) {
        ApiClient.getInstance().execute(this, _method, link, cb);
    }
}
