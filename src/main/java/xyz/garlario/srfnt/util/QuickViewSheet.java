/*
 * Shows a bottom sheet for one item and turns its string data into actions: opening the info
 * screen, toggling the watchlist, showing a QR code made from the item's url, and searching for a
 * trailer. The keys read are "title", "story", "poster" and "url". The watchlist row is offered
 * only to logged-in users and never for the item titled "QR Search". Its icon and label follow the
 * WatchlistLoader callbacks.
 */
package xyz.garlario.srfnt.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import app.ui.NetworkChecker;
import com.google.gson.Gson;

import java.util.HashMap;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.InfoAct;

/**
 * Bottom sheet with a quick summary of one item, filled from string pairs given to putData.
 * Callers chain putData, then populate, then show. Title and byline are read once in populate,
 * the watchlist state again on each show, while the click handlers read the data when clicked.
 */
public class QuickViewSheet {
    private final Context context;
    private final BottomSheetDialog sheet;
    /**
     * A repeated putData with the same key overwrites the earlier value. Only title, story, poster
     * and url are ever read.
     */
    private final HashMap<String, String> data = new HashMap<>();

    private final TextView watchlistText;
    private final ImageView watchlistIcon;
    private final TextView titleView;
    private final TextView bylineView;
    private final LinearLayout bylineLayout;
    private final TextView viewCountText;
    private final ImageView viewCountIcon;
    private final LinearLayout contentLayout;
    private final LinearLayout addWatchlistLayout;
    private final LinearLayout shareLayout;
    private final LinearLayout watchTrailerLayout;
    /**
     * Stays null unless populate set up the watchlist row, and show checks for that before loading
     * the status.
     */
    private WatchlistLoader watchlist;

    public QuickViewSheet(Context c) {
        context = c;
        sheet = new BottomSheetDialog(c);
        sheet.setContentView(R.layout.sheet_quickview_new);

        watchlistText = sheet.findViewById(R.id.wl_tv);
        watchlistIcon = sheet.findViewById(R.id.ic_wl);
        titleView = sheet.findViewById(R.id.title);
        bylineView = sheet.findViewById(R.id.byline);
        bylineLayout = sheet.findViewById(R.id.byline_layout);
        viewCountText = sheet.findViewById(R.id.vc_textview);
        viewCountIcon = sheet.findViewById(R.id.vc_icon);
        contentLayout = sheet.findViewById(R.id.view_content);
        addWatchlistLayout = sheet.findViewById(R.id.add_wl);
        shareLayout = sheet.findViewById(R.id.share);
        watchTrailerLayout = sheet.findViewById(R.id.watch_trailer);
    }

    private String getValue(String key) {
        // A missing key becomes an empty string, but a key put with a null value still returns
        // null.
        return data.containsKey(key) ? data.get(key) : "";
    }

    /**
     * The sheet is dismissed before the connectivity check, so when offline it closes and only a
     * toast shows. The info screen gets poster, title and url as one JSON string in the "data"
     * extra.
     */
    private void openInfo(View v) {
        sheet.dismiss();
        if (!new NetworkChecker(context).isConnected()) {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("poster", getValue("poster"));
        map.put("title", getValue("title"));
        map.put("url", getValue("url"));
        context.startActivity(
                new Intent()
                        .putExtra("data", new Gson().toJson(map))
                        .setClass(context, InfoAct.class)
        );
    }

    /**
     * The result of toggle arrives later through the callback set in populate. That callback
     * updates the icon and label and shows a toast.
     */
    private void onWatchlistClicked(WatchlistLoader watchlist, View v) {
        sheet.dismiss();
        watchlist.toggle();
    }

    private void showQrCode(View v) {
        sheet.dismiss();

        BottomSheetDialog qrSheet = new BottomSheetDialog(context);
        qrSheet.setContentView(R.layout.sheet_qr);
        ImageView qrImage = qrSheet.findViewById(R.id.qr);
        MultiFormatWriter writer = new MultiFormatWriter();
        // Example: a url ending in "/abc123.html" has the last segment "abc123.html", which minus
        // its last five characters is "abc123" before normalizeUrl. With no "/" in the url,
        // lastIndexOf gives -1 and the whole url is used.
        try {
            // Last path segment of the url without its five-character suffix
            String cleanUrl = MediaUtils.normalizeUrl(
                    getValue("url").substring(getValue("url").lastIndexOf("/") + 1)
                            .substring(0, getValue("url").substring(getValue("url").lastIndexOf("/") + 1).length() - 5)
            );
            // An encoding failure, or a url whose last segment is under five characters, is
            // swallowed, and the quick view sheet is already gone by then, so nothing stays on
            // screen.
            BitMatrix matrix = writer.encode("search-surfnet:" + cleanUrl, BarcodeFormat.QR_CODE, 350, 350);
            // Turns the 350 by 350 module matrix into a bitmap for the ImageView.
            Bitmap bitmap = new BarcodeEncoder().createBitmap(matrix);
            qrImage.setImageBitmap(bitmap);
            // The state is set to expanded before show, so the QR sheet opens at full height.
            qrSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            qrSheet.show();
        } catch (WriterException | StringIndexOutOfBoundsException ignored) {}
    }

    private void openTrailer(View v) {
        sheet.dismiss();
        // The title plus " trailer" is URL-encoded into the search query and handed to whatever
        // app handles ACTION_VIEW for that address.
        context.startActivity(
                new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://m.youtube.com/results?search_query=" + Uri.encode(getValue("title") + " trailer")))
        );
    }

    /**
     * Binds the stored data to the views and wires the click handlers. Returns this so show can
     * be chained.
     */
    public QuickViewSheet populate() {
        // Read only here, so a putData after populate does not change the title on screen.
        titleView.setText(getValue("title"));

        // An empty or missing story hides the whole byline row; otherwise the byline shows the
        // story text.
        if (!getValue("story").equals("")) {
            bylineView.setText(getValue("story"));
        } else {
            bylineLayout.setVisibility(View.GONE);
        }

        // When preference "m" in file "m" is exactly "no", the view-count row's text and icon are
        // swapped. Any other value, or none, keeps the layout's defaults.
        SharedPreferences prefs = context.getSharedPreferences("m", Context.MODE_PRIVATE);
        if (prefs.getString("m", "").equals("no")) {
            viewCountText.setText(context.getResources().getString(R.string.view_info));
            viewCountIcon.setImageResource(2131230936);
        }

        // The poster, title and url sent to the info screen are read at click time.
        contentLayout.setOnClickListener(this::openInfo);

        SharedPreferences loginPrefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Both the login status "yes" and a title other than "QR Search" are required; otherwise
        // the row keeps its layout visibility and watchlist stays null.
        if (loginPrefs.getString("status", "").equals("yes") && !getValue("title").equals("QR Search")) {
            watchlist = new WatchlistLoader(context)
                    .setPoster(getValue("poster"))
                    .setTitle(getValue("title"))
                    .setUrl(getValue("url"))
                    .setCallback(new WatchlistLoader.WatchlistCallback() {
                        // The added state pairs one icon with the remove label, and the not-added
                        // state pairs the other icon with the add label. A failed add falls back
                        // to the not-added look and a failed remove to the added look, each with a
                        // toast.
                        @Override
                        public void onRemoved() {
                            watchlistIcon.setImageResource(2131230948);
                            watchlistText.setText(context.getResources().getString(R.string.add_to_wl));
                            Toast.makeText(context, context.getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAddFailed() {
                            watchlistIcon.setImageResource(2131230948);
                            watchlistText.setText(context.getResources().getString(R.string.add_to_wl));
                            Toast.makeText(context, context.getResources().getString(R.string.error_adding_watchlist), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAdded() {
                            watchlistIcon.setImageResource(2131230947);
                            watchlistText.setText(context.getResources().getString(R.string.remove_from_wl));
                            Toast.makeText(context, context.getResources().getString(R.string.added_wl), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onStatusLoaded(boolean added) {
                            if (added) {
                                watchlistIcon.setImageResource(2131230947);
                                watchlistText.setText(context.getResources().getString(R.string.remove_from_wl));
                            } else {
                                watchlistIcon.setImageResource(2131230948);
                                watchlistText.setText(context.getResources().getString(R.string.add_to_wl));
                            }
                        }

                        @Override
                        public void onRemoveFailed() {
                            watchlistIcon.setImageResource(2131230947);
                            watchlistText.setText(context.getResources().getString(R.string.remove_from_wl));
                            Toast.makeText(context, context.getResources().getString(R.string.error_removing_watchlist), Toast.LENGTH_SHORT).show();
                        }
                    });
            // The click goes through ClickDebouncer rather than a plain listener. The row is made
            // visible only after its loader and handler exist.
            new ClickDebouncer(context, addWatchlistLayout, v -> onWatchlistClicked(watchlist, v));
            addWatchlistLayout.setVisibility(View.VISIBLE);
        }

        // Share and trailer are wired for every item, including "QR Search" and logged-out users.
        shareLayout.setOnClickListener(this::showQrCode);
        watchTrailerLayout.setOnClickListener(this::openTrailer);
        return this;
    }

    /**
     * Offline, only a toast appears and the sheet is never shown. Returns this in both cases. The
     * watchlist icon and text are set anew, as the list may have changed since populate.
     */
    public QuickViewSheet show() {
        // Connectivity is checked again here, separately from populate. Calling show without
        // populate shows the layout's default texts and no click handlers.
        if (new NetworkChecker(context).isConnected()) {
            if (watchlist != null) {
                watchlist.loadStatus();
            }
            // Expanded before show so the whole sheet is visible at once.
            sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            sheet.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        return this;
    }

    /**
     * Title and byline must be put before populate to appear on screen.
     */
    public QuickViewSheet putData(String key, String value) {
        data.put(key, value);
        return this;
    }
}
