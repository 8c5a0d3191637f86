/*
 * Flips a per-listener flag on each click of the given view, so clicks alternate between onOn and
 * onOff, starting with onOn, and onAnyClick runs after whichever of the two ran.
 */
package app.ui;

import android.view.View;

public class AlternatingClickListener {
    public AlternatingClickListener(View view, AlternatingClickCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {

            // Kept per view, since each constructor call installs its own listener and replaces
            // any listener the view already had.
            boolean nextOn = true;

            @Override
            public void onClick(View v) {
                if (nextOn) {
                    nextOn = false;
                    callback.onOn(view);
                } else {
                    nextOn = true;
                    callback.onOff(view);
                }
                callback.onAnyClick(view);
            }
        });
    }

    public interface AlternatingClickCallback {
        void onOn(View view);
        void onOff(View view);
        void onAnyClick(View view);
    }

}
