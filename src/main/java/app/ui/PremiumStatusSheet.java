/*
 * Shows a bottom sheet describing a premium status; for an expired status it also offers a second
 * sheet with plans that leads to the premium activity. setStatus fills the title and message,
 * shows the sheet and returns this for chaining.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Objects;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.PremAct;

public class PremiumStatusSheet {

    Context context;
    BottomSheetDialog sheet;
    TextView title, message, plans;

    public PremiumStatusSheet(Context context) {
        this.context = context;
        this.sheet = new BottomSheetDialog(this.context);
        sheet.setContentView(R.layout.sheet_prem_stat);

        title = sheet.findViewById(R.id.title);
        message = sheet.findViewById(R.id.message);
        plans = sheet.findViewById(R.id.plans);
    }

    /**
     * Closes the offer sheet, then starts the premium activity.
     */
    private void openPremium(BottomSheetDialog offerSheet, View v) {
        offerSheet.dismiss();
        context.startActivity(new Intent().setClass(context, PremAct.class));
    }

    /**
     * Dismisses the status sheet and builds a new offer sheet on each tap; requireNonNull throws
     * if the offer layout lacks the get view.
     */
    private void showGetSheet(View v) {
        sheet.dismiss();

        BottomSheetDialog offerSheet = new BottomSheetDialog(context);
        offerSheet.setContentView(R.layout.sheet_prem);

        Objects.requireNonNull((TextView) offerSheet.findViewById(R.id.get)).setOnClickListener(v_ -> {
            openPremium(offerSheet, v_);
        });

        offerSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        offerSheet.show();
    }

    /**
     * Only "expired", "adjusted" and "new" change the texts; any other value shows the sheet with
     * the layout's own texts. A null status throws NullPointerException from the string switch.
     * Only "expired" wires up the plans button and makes it visible.
     */
    public PremiumStatusSheet setStatus(String status) {
        switch (status) {
            case "expired":
                title.setText(context.getString(R.string.prem_stat_title_expired));
                message.setText(context.getString(R.string.prem_stat_message_expired));
                plans.setOnClickListener(this::showGetSheet);
                plans.setVisibility(View.VISIBLE);
                break;
            case "adjusted":
                title.setText(context.getString(R.string.prem_stat_title_adjusted));
                message.setText(context.getString(R.string.prem_stat_message_adjusted));
                break;
            case "new":
                title.setText(context.getString(R.string.prem_stat_title_new));
                message.setText(context.getString(R.string.prem_stat_message_new));
                break;
        }
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.show();

        return this;
    }
}
