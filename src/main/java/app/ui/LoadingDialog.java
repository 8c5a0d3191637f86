/*
 * Wraps a Dialog with a transparent background and a text layout. It is created in the constructor
 * so its views exist before the first show. Each method returns this so calls chain, e.g. new
 * LoadingDialog(ctx).setCancelable(false).showWithMessage("Loading").
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import xyz.garlario.srfnt.R;

public class LoadingDialog {
    Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.getWindow().setContentView(R.layout.dialog_loading_with_text);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.create();
    }

    public LoadingDialog setCancelable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public LoadingDialog showWithMessage(String message) {
        // An exception while setting the text or showing is swallowed, and the dialog may then
        // stay hidden.
        try {
            ((TextView) dialog.findViewById(R.id.text)).setText(message);
            dialog.show();
        } catch (Exception ignored) {
        }
        return this;
    }

    public LoadingDialog hide() {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        return this;
    }
}
