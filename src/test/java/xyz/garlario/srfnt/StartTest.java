/*
 * Two start-up checks. The first points the app's HTTP client at a local MockWebServer through a
 * redirecting interceptor, launches initApp and checks the first request it sends: its path, the
 * host it was meant for and its "type" header. The second attaches the app to the StandInServer,
 * runs the launch sequence to the tabs and checks that the home rows show the server's titles.
 */
package xyz.garlario.srfnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppStart;
import standin.Redirect;
import standin.StandInServer;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.util.AppClass;
import xyz.garlario.srfnt.util.initApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsItsScreenAndAsksForTheConfig() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One canned reply is queued; the test inspects only the request, not what the app
            // does with the reply.
            server.enqueue(new MockResponse().setBody("{}"));
            server.start();
            // The interceptor sends requests to the mock server and records the intended host in
            // Redirect.HEADER, which is read below.
            AppStart.useClient(new OkHttpClient.Builder().addInterceptor(new Redirect(server.url("/").toString())).build());

            assertTrue(RuntimeEnvironment.getApplication() instanceof AppClass);
            initApp launcher = Robolectric.buildActivity(initApp.class).setup().get();
            assertNotNull(launcher.findViewById(android.R.id.content));

            // Waits up to 10 s; a null result means the launcher sent nothing.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/api/app/creds/", request.getPath());
            assertEquals("backend.example", request.getHeader(Redirect.HEADER));
            assertEquals("free", request.getHeader("type"));
        }
    }

    @Test
    public void startReachesTheTabsWithTheHomeRowsFromTheStandIn() throws Exception {
        // The finally block stops the server even when an assertion fails.
        StandInServer server = AppStart.attach();
        try {
            Activity last = AppStart.startToHome(name -> { });
            assertTrue(last instanceof FragmentAct);
            List<String> shown = AppStart.texts(last.getWindow().getDecorView());
            assertTrue(shown.toString(), shown.contains("Recently Added"));
            assertTrue(shown.toString(), shown.contains("Harbor Lights"));
            assertTrue(shown.toString(), shown.contains("Starfall Academy"));
            // The content view must be visible, not only present in the layout.
            assertEquals(View.VISIBLE, last.findViewById(R.id.content).getVisibility());
        } finally {
            server.stop();
        }
    }
}
