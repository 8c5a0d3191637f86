/*
 * Second stage of UrlResolver's fallback: after the ttl GET fails, ResolveCallback fetches the
 * page directly and this callback receives the result. On success it posts the fetched body as
 * text/html to the resolver's endpoint, with the page URL in the "id" header, and hands the reply
 * to ForwardCallback. If the page fetch fails, it reports the first request's status and body
 * through handleResponse, not those of the fetch.
 */
package xyz.garlario.srfnt.util;

import android.app.Activity;

import config.ApiConfig;

import app.genres.GenreListFragment;

import app.ui.DownloadHelper;

import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.activity.SearchAct;

class FollowUpCallback implements ApiRequestBuilder.ResponseCallback {

    final ResolveCallback parent;
    /**
     * Holds the status and body of the original ttl request, so every later failure reports that
     * request.
     */
    final int statusCode;
    final String errorBody;

    FollowUpCallback(ResolveCallback parent, int statusCode, String errorBody) {
        this.parent = parent;
        this.statusCode = statusCode;
        this.errorBody = errorBody;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        // parent.context must be an Activity for this cast.
        new ApiRequestBuilder((Activity) parent.context)
                .withHeader("x-api-key", OfflinePlayerAct.playerTag +
                        InfoAct.token + GenreListFragment.loginKey +
                        DownloadHelper.token + MediaUtils.baseUrl +
                        FragmentAct.sessionTag + SearchAct.primaryCode +
                        GPickerAct.appSalt + SearchAct.secondaryCode +
                        ApiConfig.keyPart)
                .withHeader("id", parent.resolvedUrl)
                .withBody("text/html", body)
                .send("POST", parent.endpoint, new ForwardCallback(this));
    }

    @Override
    public void onError(int statusCode, String errorBody) {
        parent.urlResolver.handleResponse(this.statusCode, this.errorBody);
    }

}
