/*
 * Installs a click listener on the view that runs the action, then blocks further runs until a
 * Handler re-enables it after the configured delay.
 */
package xyz.garlario.srfnt.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;

// ignores further clicks until the "anti_spam" delay has passed
public class ClickDebouncer {
    public ClickDebouncer(Context ctx, View view, ClickAction action) {
        // A one-element array lets both lambdas change the flag.
        final boolean[] canClick = {true};

        view.setOnClickListener(v -> {
            if (canClick[0]) {
                canClick[0] = false;

                new Handler().postDelayed(
                    () -> canClick[0] = true,
                    Integer.parseInt(ctx.getSharedPreferences("s", android.content.Context.MODE_PRIVATE).getString("anti_spam", "5000"))
                );

                action.onClick(view);
            }
        });
    }

    public interface ClickAction {
        void onClick(View v);
    }
}
