// The start (not a test): runs the app under Robolectric, its host here, against the stand-in for its
// servers, the way a phone does: the Application, the launcher initApp, then each screen the app opens
// by itself, until the tabs screen shows the home rows. It prints each screen reached and saves a
// picture of the last one as target/screens/last.png. Run: mvn -q test -Dtest=AppStart
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.util.ApiClient;
import xyz.garlario.srfnt.util.initApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Starts the stand-in and sends every request of the app's HTTP client to it. */
    public static StandInServer attach() throws Exception {
        StandInServer server = StandInServer.start();
        useClient(new OkHttpClient.Builder().addInterceptor(server.interceptor()).build());
        return server;
    }

    /** From now on the app's HTTP client (ApiClient's) is this one. */
    public static void useClient(OkHttpClient client) throws Exception {
        Field field = ApiClient.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(ApiClient.getInstance(), client);
    }

    /**
     * Runs the main looper until the condition holds; false after 20 s. The emulated clock runs too
     * (50 ms a step), for what is posted with a delay: the ad helper's 500 ms, the players' timers.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The next Intent the app started, once it starts one; null if it starts none. */
    public static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the next activity that the app asked for, once it asks; its controller, null if it asks for none. */
    public static ActivityController<? extends Activity> nextController() throws ClassNotFoundException {
        Intent started = nextIntent();
        if (started == null) return null;
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Starts the next activity that the app asked for, once it asks; null if it asks for none. */
    public static Activity next() throws ClassNotFoundException {
        ActivityController<? extends Activity> started = nextController();
        return started == null ? null : started.get();
    }

    /** From the launcher, follows the screens the app opens by itself until one of type last. */
    public static Activity route(Class<? extends Activity> last, Consumer<String> log) throws ClassNotFoundException {
        Activity screen = Robolectric.buildActivity(initApp.class).setup().get();
        log.accept(screen.getClass().getSimpleName());
        return follow(screen, last, log);
    }

    /** From this screen, follows the screens the app opens by itself until one of type last. */
    public static Activity follow(Activity screen, Class<? extends Activity> last, Consumer<String> log) throws ClassNotFoundException {
        while (screen != null && !last.isInstance(screen)) {
            screen = next();
            if (screen != null) log.accept(screen.getClass().getSimpleName());
        }
        return screen;
    }

    /** The texts of every TextView shown in the view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Runs the route to the tabs screen and waits until the home rows are filled. */
    public static Activity startToHome(Consumer<String> log) throws Exception {
        Activity tabs = route(FragmentAct.class, log);
        if (tabs == null) return null;
        waitFor(() -> {
            RecyclerView rows = tabs.findViewById(R.id.content);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
        });
        return tabs;
    }

    @Test
    public void start() throws Exception {
        StandInServer server = attach();
        System.out.println("stand-in for the app's servers on " + server.baseUrl());
        Activity last = startToHome(name -> System.out.println("screen: " + name));
        if (last == null) throw new AssertionError("the app stopped before the tabs screen");
        View root = last.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/screens/last.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("on screen: " + texts(root));
        System.out.println("picture: " + out.getAbsolutePath());
        server.stop();
    }
}
