/*
 * Passes only the first click to onSafeClick and ignores later clicks until enabled is set back to
 * true.
 */
package app.ui;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public abstract void onSafeClick(View v);

    public boolean enabled = true;

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            onSafeClick(v);
        }
    }

}
