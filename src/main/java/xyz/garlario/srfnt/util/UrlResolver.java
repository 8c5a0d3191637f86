/*
 * Resolves a page URL through a remote API and reports the parsed JSON reply through onSuccess and
 * onError, which callers override in an anonymous subclass. The constructor picks the endpoint,
 * normalizes the URL and sends the request at once, so creating the object is the whole call. If
 * that GET fails, ResolveCallback, FollowUpCallback and ForwardCallback fetch the page on the
 * device and post its HTML to the same endpoint. handleResponse turns a final 403 into a success.
 */
package xyz.garlario.srfnt.util;

import android.app.Activity;
import android.content.Context;

import config.ApiConfig;

import app.genres.GenreListFragment;

import app.ui.DownloadHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.activity.SearchAct;

public class UrlResolver {

    /**
     * The names "info", "search", "video" and "server" map to fixed endpoints; any other value is
     * itself used as the endpoint. The request goes to the endpoint plus "ttl/", and ctx must be
     * an Activity.
     */
    public UrlResolver(Context ctx, String url, String resolver) {

        String apiEndpoint;

        switch (resolver) {
            case "info":
                apiEndpoint = "https://api.media-service.example/api/app/tidy/info/";
                break;
            case "search":
                apiEndpoint = "https://api.media-service.example/api/app/tidy/search/";
                break;
            case "video":
                apiEndpoint = "https://api.media-service.example/api/app/tidy/video/";
                break;
            case "server":
                apiEndpoint = "https://api.media-service.example/api/app/tidy/server/";
                break;
            default:
                apiEndpoint = resolver;
                break;
        }

        // The normalized URL is sent in the "id" header and is also what the fallback fetches
        // directly.
        url = normalizeUrl(url, resolver);

        new ApiRequestBuilder((Activity) ctx)
                .withHeader("x-api-key", OfflinePlayerAct.playerTag +
                        InfoAct.token + GenreListFragment.loginKey +
                        DownloadHelper.token + MediaUtils.baseUrl +
                        FragmentAct.sessionTag + SearchAct.primaryCode +
                        GPickerAct.appSalt + SearchAct.secondaryCode +
                        ApiConfig.keyPart)
                .withHeader("id", url)
                .send("GET", apiEndpoint + "ttl/", new ResolveCallback(this, ctx, url, apiEndpoint));

    }

    /**
     * No-op defaults, so any result is dropped unless a subclass overrides these.
     */
    public void onSuccess(int statusCode, HashMap<String, Object> responseMap) {}

    public void onError(int statusCode, String errorBody) {}

    private String normalizeUrl(String url, String resolver) {
        try {
            if (resolver.equals("search")) {
                return url.trim();
            } else {
                url = URLDecoder.decode(url, "UTF-8");
                URL parsedUrl = new URL(url.trim());
                URI normalizedUrl = new URI(
                        parsedUrl.getProtocol(),
                        parsedUrl.getUserInfo(),
                        parsedUrl.getHost(),
                        parsedUrl.getPort(),
                        parsedUrl.getPath(),
                        parsedUrl.getQuery(),
                        parsedUrl.getRef());
                // URI quotes the path's spaces and other illegal characters; the ASCII form
                // encodes the rest.
                return normalizedUrl.toASCIIString();
            }
        } catch (MalformedURLException | URISyntaxException | UnsupportedEncodingException
                 | IllegalArgumentException ignored) {
            // url was reassigned by the decode, so a failure after decoding returns the decoded
            // text trimmed; a failed decode returns the input trimmed.
            return url.trim();
        }
    }

    /** Parses the JSON response body and delivers it to onSuccess. */
    final void parseAndDeliver(int statusCode, String body) {
        // Gson's default mapping for Object values turns JSON numbers into Double and nested
        // objects into maps.
        HashMap<String, Object> json = new com.google.gson.Gson().fromJson(
                body,
                new com.google.gson.reflect.TypeToken<HashMap<String, Object>>() {}.getType()
        );
        onSuccess(statusCode, json);
    }

    /** Treats a 403 body as a successful response, otherwise reports the error. */
    final void handleResponse(int statusCode, String body) {
        // Only the fallback's failure paths call this, with the original ttl status: a 403 body is
        // parsed as JSON and delivered with status 200.
        if (statusCode == 403) {
            parseAndDeliver(200, body);
        } else {
            onError(statusCode, body);
        }
    }

}
