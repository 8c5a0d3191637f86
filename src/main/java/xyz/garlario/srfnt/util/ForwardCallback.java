/*
 * Final stage of the fallback: a successful POST reply is parsed and delivered as the resolver's
 * result. A failed POST reports the original ttl request's status and body, so a 403 there still
 * ends as a success.
 */
package xyz.garlario.srfnt.util;

class ForwardCallback implements ApiRequestBuilder.ResponseCallback {

    private final FollowUpCallback followUp;

    ForwardCallback(FollowUpCallback followUp) {
        this.followUp = followUp;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        followUp.parent.urlResolver.parseAndDeliver(statusCode, body);
    }

    @Override
    public void onError(int statusCode, String errorBody) {
        followUp.parent.urlResolver.handleResponse(followUp.statusCode, followUp.errorBody);
    }

}
