/*
 * Builds a custom dialog from a fixed layout, 250 dp wide on a transparent background, and fills
 * it through chained setters. Each setter looks up its view inside the dialog, so it relies on the
 * layout set in the constructor. Button rows become visible only when their setter is called.
 * Every button dismisses the dialog before running its action.
 */
package xyz.garlario.srfnt.util;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import xyz.garlario.srfnt.R;

public class MessageDialog {
    Dialog dialog;

    public MessageDialog(Context c) {
        dialog = new Dialog(c);
        dialog
                .getWindow()
                .setContentView(R.layout.dialog_new);
        // 250 dp converted to pixels for this screen; at a display density of 2.0 this gives 500
        // px.
        float width = TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        250,
                        c.getResources().getDisplayMetrics()
                );
        dialog
                .getWindow()
                .setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog
                .getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        // Creating the dialog here lets the setters find their views before show is ever called.
        dialog.create();
    }

    public MessageDialog setTitle(String title) {
        TextView title_text = dialog.findViewById(R.id.title);
        title_text.setText(title);
        return this;
    }

    public MessageDialog setMessage(String message) {
        TextView message_text = dialog.findViewById(R.id.message);
        message_text.setText(message);
        // Only setMessage makes the message view visible; without it the view keeps the visibility
        // the layout gives it.
        message_text.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setCancelable(boolean state) {
        dialog.setCancelable(state);
        return this;
    }

    public MessageDialog setPositiveButton(String text, PositiveAction action) {
        dialog.findViewById(R.id.positive).setVisibility(View.VISIBLE);
        TextView positive_text = dialog.findViewById(R.id.positive_text);
        positive_text.setText(text);
        positive_text.setOnClickListener(v -> onPositiveClicked(action, v));
        return this;
    }

    /**
     * Dismissal comes first, so the dialog is gone before the action runs; a null action just
     * closes it.
     */
    private void onPositiveClicked(PositiveAction action, View v) {
        dialog.dismiss();
        if (action != null) {
            action.onClick();
        }
    }

    public MessageDialog setNegativeButton(String text, NegativeAction action) {
        dialog.findViewById(R.id.negative).setVisibility(View.VISIBLE);
        TextView negative_text = dialog.findViewById(R.id.negative_text);
        negative_text.setText(text);
        negative_text.setOnClickListener(v -> onNegativeClicked(action, v));
        return this;
    }

    private void onNegativeClicked(NegativeAction action, View v) {
        dialog.dismiss();
        if (action != null) {
            action.onClick();
        }
    }

    public MessageDialog setNeutralButton(String text, NeutralAction action) {
        dialog.findViewById(R.id.neutral).setVisibility(View.VISIBLE);
        TextView neutral_text = dialog.findViewById(R.id.neutral_text);
        neutral_text.setText(text);
        neutral_text.setOnClickListener(v -> onNeutralClicked(action, v));
        return this;
    }

    private void onNeutralClicked(NeutralAction action, View v) {
        dialog.dismiss();
        if (action != null) {
            action.onClick();
        }
    }

    /**
     * Any exception from showing is dropped, so nothing appears, and the caller still gets this
     * back for chaining.
     */
    public MessageDialog show() {
        try {
            dialog.show();
        } catch (Exception e) { }
        return this;
    }

    /**
     * These three interfaces have the same shape, but each button setter takes only its own type;
     * a method reference fits any of them.
     */
    public interface PositiveAction {
        void onClick();
    }

    public interface NegativeAction {
        void onClick();
    }

    public interface NeutralAction {
        void onClick();
    }
}
