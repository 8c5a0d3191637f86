package xyz.garlario.srfnt;

import android.app.Activity;
import android.widget.EditText;

import org.robolectric.Robolectric;

import standin.AppStart;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.LoginEmailAct;

/** Test support: the steps that many tests take through the app's own screens. */
public final class Flows {
    private Flows() { }

    /** Fills in LoginEmailAct and taps the given button (R.id.login or R.id.create). */
    public static LoginEmailAct submitLogin(String email, String password, int button) {
        LoginEmailAct login = Robolectric.buildActivity(LoginEmailAct.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(button).performClick();
        return login;
    }

    /**
     * With the app attached to the stand-in: starts the app once (the config is saved), creates an
     * account through LoginEmailAct and follows MainAct to the tabs screen, which it returns.
     */
    public static Activity signUp(String email, String password) throws Exception {
        AppStart.route(FragmentAct.class, name -> { });
        submitLogin(email, password, R.id.create);
        Activity screen;
        do {
            screen = AppStart.next();
        } while (screen != null && !(screen instanceof FragmentAct));
        return screen;
    }
}
