/*
 * Shows an expanded bottom sheet of tips for one screen as soon as it is constructed. The name
 * picks the title and which static add*Tips method fills a list of maps holding "title" and
 * "message". TipAdapter then binds each map to a layout_tip row. Afterwards the name is recorded
 * as "yes" in the "six" preferences, whatever it was.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import xyz.garlario.srfnt.R;

public class TipSheet {

    Context context;

    public TipSheet(Context context, String name) {
        this.context = context;
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        sheet.setContentView(R.layout.sheet_tip);
        RecyclerView recycler = sheet.findViewById(R.id.recyclerview1);
        // The decoration is constructed with 35, and the layout manager stacks rows vertically in
        // normal, not reversed, order.
        Objects.requireNonNull(recycler).addItemDecoration(new BottomSpacingDecoration(35));
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recycler.scheduleLayoutAnimation();
        ArrayList<HashMap<String, Object>> tipList = new ArrayList<>();
        TextView title = sheet.findViewById(R.id.title);
        // Only "home", "info" and "search" fill the list. Any other name leaves the layout's title
        // and shows an empty sheet, yet that name is still stored in "six" below. A null name
        // makes the switch throw.
        switch (name) {
            case "home":
                Objects.requireNonNull(title).setText(context.getResources().getString(R.string.get_started));
                addGetStartedTips(tipList);
                break;
            case "info":
                Objects.requireNonNull(title).setText(context.getResources().getString(R.string.info_tips));
                addInfoTips(tipList);
                break;
            case "search":
                Objects.requireNonNull(title).setText(context.getResources().getString(R.string.search_tips));
                addSearchTips(tipList);
                break;
        }
        recycler.scheduleLayoutAnimation();
        // The adapter is set after the list is filled, so the first layout already shows every
        // tip.
        recycler.setAdapter(new TipAdapter(tipList));
        // Remember that the tips for this screen have been shown
        context.getSharedPreferences("six", Context.MODE_PRIVATE).edit().putString(name, "yes").apply();
        // Setting STATE_EXPANDED before show opens the sheet at full height instead of its peek
        // height.
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.show();
    }

    /**
     * Adapter over the tip maps. Each row is inflated from layout_tip, and the holder keeps no
     * view references, so the two text views are looked up again on every bind.
     */
    public static class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {
        ArrayList<HashMap<String, Object>> items;

        public TipAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tip, parent, false);
            return new TipViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(TipViewHolder holder, int position) {
            View v = holder.itemView;
            TextView title = v.findViewById(R.id.title);
            // A map missing "title" or "message" makes requireNonNull throw while binding; any
            // non-null value is shown through toString.
            title.setText(Objects.requireNonNull(items.get(position).get("title")).toString());
            TextView message = v.findViewById(R.id.message);
            message.setText(Objects.requireNonNull(items.get(position).get("message")).toString());
        }

        public static class TipViewHolder extends RecyclerView.ViewHolder {
            public TipViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Each add*Tips method appends new maps to the end of the given list and never clears it, so
     * calling two of them on one list combines their tips. The maps use the "title" and "message"
     * keys that onBindViewHolder reads.
     */
    public static void addGetStartedTips(ArrayList<HashMap<String, Object>> list) {
        HashMap<String, Object> m1 = new HashMap<>();
        m1.put("title", "200± titles per genre");
        m1.put("message", "The titles listed under each genre are mainly suggestions for what you might like watching. You may always use the search feature to manually find the title you want to watch.");
        list.add(m1);
        HashMap<String, Object> m2 = new HashMap<>();
        m2.put("title", "Change genres displayed under Genres tab");
        m2.put("message", "To change the genres, go to Account's page -> Preferred Genres then select the genres you prefer.");
        list.add(m2);
    }

    /**
     * The three tips appear as rows in the order they are added here.
     */
    public static void addInfoTips(ArrayList<HashMap<String, Object>> list) {
        HashMap<String, Object> m1 = new HashMap<>();
        m1.put("title", "Sign In to save watching progress automatically");
        m1.put("message", "Signed-in users can use the Continue Watching feature to go back to where they left off previously.");
        list.add(m1);
        HashMap<String, Object> m2 = new HashMap<>();
        m2.put("title", "Play with SurfNet not available");
        m2.put("message", "Titles that are unavailable to play with SurfNet are usually in either very old or have recently been released titles. It will become accessible after a few weeks, with the length of the delay varying depending on the title.");
        list.add(m2);
        HashMap<String, Object> m3 = new HashMap<>();
        m3.put("title", "Video quality of new released episodes/movies");
        m3.put("message", "Some newly released titles are more difficult to find, thus if the title is ready to play but not in higher quality (CAM), you may have to wait several weeks for it to become available in higher quality (HD). The wait time will vary depending on the released title.");
        list.add(m3);
    }

    /**
     * The four tips appear as rows in the order they are added here.
     */
    public static void addSearchTips(ArrayList<HashMap<String, Object>> list) {
        HashMap<String, Object> m1 = new HashMap<>();
        m1.put("title", "Unable to find your TV show?");
        m1.put("message", "Check spelling, try adding \": Season\" (quotes excluded) after the title. For example, instead of \"Dark\", try \"Dark: Season\".");
        list.add(m1);
        HashMap<String, Object> m2 = new HashMap<>();
        m2.put("title", "Unable to find your movie?");
        m2.put("message", "Check spelling, try completing the title, try adding the year it was released after the title. For examples, instead of \"Avengers\", try \"Avengers: Endgame\". Instead of \"Luca\", try \"Luca 2021\" or \"Luca (2021)\".");
        list.add(m2);
        HashMap<String, Object> m3 = new HashMap<>();
        m3.put("title", "Looking for a specific season?");
        m3.put("message", "Try adding \": Season <# of season>\" after the title. For example, instead of \"The Umbrella Academy\", try \"The Umbrella Academy: Season 2\".");
        list.add(m3);
        HashMap<String, Object> m4 = new HashMap<>();
        m4.put("title", "Looking for a new release?");
        m4.put("message", "It's possible that the movie or TV show you're looking for just got released and too early to be found. Please wait approximately of 1-4 weeks for it to be available on SurfNet.");
        list.add(m4);
    }
}
