/*
 * Shows a non-cancelable, untitled announcement dialog as soon as it is constructed. The layout is
 * inflated, the message goes into its text view, and only a click on the back view closes the
 * dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Objects;

import xyz.garlario.srfnt.R;

public class AnnouncementDialog {
    public AnnouncementDialog(String message, Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_ann, null);
        dialog.setView(dialogView);

        // Removing the title and making the window background transparent let the inflated layout
        // supply the dialog's whole look. setCancelable(false) means back presses and outside
        // touches do not close it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView messageView = dialogView.findViewById(R.id.textView20);
        messageView.setText(message);

        dialogView.findViewById(R.id.back).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
}
