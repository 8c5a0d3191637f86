/*
 * Handles the first resolver request, the GET to the endpoint's "ttl/" path. A success is parsed
 * and delivered to the UrlResolver. A failure starts the fallback chain by fetching resolvedUrl
 * directly, with FollowUpCallback keeping this failure's status and body.
 */
package xyz.garlario.srfnt.util;

import android.app.Activity;
import android.content.Context;

class ResolveCallback implements ApiRequestBuilder.ResponseCallback {

    final UrlResolver urlResolver;
    final Context context;
    final String resolvedUrl;
    /**
     * The endpoint without "ttl/"; the fallback POST goes here.
     */
    final String endpoint;

    ResolveCallback(UrlResolver urlResolver, Context context, String resolvedUrl, String endpoint) {
        this.urlResolver = urlResolver;
        this.context = context;
        this.resolvedUrl = resolvedUrl;
        this.endpoint = endpoint;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        urlResolver.parseAndDeliver(statusCode, body);
    }

    @Override
    public void onError(int statusCode, String errorBody) {
        // Fetch the page directly and post it to the endpoint instead
        new ApiRequestBuilder((Activity) context)
                .send("GET", resolvedUrl, new FollowUpCallback(this, statusCode, errorBody));
    }

}
