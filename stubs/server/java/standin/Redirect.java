// Stand-in for the app's servers (not a test): sends every request of an OkHttp client to the
// stand-in, keeping path and query, with the original host in the X-Original-Host header.
package standin;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class Redirect implements Interceptor {
    public static final String HEADER = "X-Original-Host";
    private final HttpUrl target;

    public Redirect(String baseUrl) {
        target = HttpUrl.get(baseUrl);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (url.host().equals(target.host()) && url.port() == target.port()) {
            return chain.proceed(request);
        }
        HttpUrl to = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(to).header(HEADER, url.host()).build());
    }
}
