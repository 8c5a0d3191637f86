/*
 * Shows the signed-in user's watchlist as a three-column poster grid that a swipe reloads.
 * onViewCreated binds the views and opens the shared preferences. Only when the "login"
 * preference's "status" is "yes" does it load items through WatchlistLoader and wire the refresh
 * listener; otherwise it disables refresh and shows the not-logged-in view. loadWatchlist switches
 * between the empty view and the grid and clears the spinner on both paths. The adapter reads the
 * preference fields on every bind, so onViewCreated must have run first. A banner is built in
 * onStart and destroyed in onStop.
 */
package app.genres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.ui.BannerAdManager;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.QuickViewSheet;
import xyz.garlario.srfnt.util.WatchlistLoader;

public class WatchlistFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    /**
     * Preference stores opened in onViewCreated and read by the inner adapter on each bind; they
     * stay null before that.
     */
    private SharedPreferences memberPrefs, cdnPrefs, webPrefs;
    private BannerAdManager bannerAd;

    private void loadWatchlist() {
        WatchlistLoader loader = new WatchlistLoader(requireActivity());
        ArrayList<HashMap<String, Object>> items = loader.getItems();
        // An empty result hides the grid and shows the empty view; each non-empty load installs a
        // new adapter rather than updating the old one.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            // Queues the layout animation for the next layout pass, so the freshly set items
            // animate in.
            recyclerView.scheduleLayoutAnimation();
            recyclerView.setAdapter(new WatchlistAdapter(items));
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Runs on both branches so a reload always stops the spinner, whether it came from a swipe
        // or from onViewCreated.
        refreshLayout.setRefreshing(false);
    }

    private void refreshWatchlist() {
        // The spinner is shown before the synchronous reload, and loadWatchlist turns it off again
        // before returning.
        refreshLayout.setRefreshing(true);
        loadWatchlist();
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireView needs the view from onCreateView, which exists by onStart; a new manager is
        // built on every start.
        bannerAd = new BannerAdManager(requireActivity(), requireView().findViewById(R.id.vungle_banner));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the banner built in onStart.
        bannerAd.destroyBanner();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout notLoginView = view.findViewById(R.id.not_login);
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recyclerview1);
        emptyView = view.findViewById(R.id.no_watchlist);
        memberPrefs = requireActivity().getSharedPreferences("m", Context.MODE_PRIVATE);
        cdnPrefs = requireActivity().getSharedPreferences("cdn", Context.MODE_PRIVATE);
        webPrefs = requireActivity().getSharedPreferences("web", Context.MODE_PRIVATE);
        // Only the exact string "yes" counts as logged in; a missing key defaults to "" and so
        // reads as logged out.
        boolean isUserLoggedIn = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("status", "").equals("yes");
        if (isUserLoggedIn) {
            loadWatchlist();
            refreshLayout.setOnRefreshListener(this::refreshWatchlist);
            // Three posters per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        } else {
            // Logged-out users get no refresh gesture and no adapter, so the grid never fills.
            refreshLayout.setEnabled(false);
            notLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_w, container, false);
    }

    public class WatchlistAdapter extends RecyclerView.Adapter<WatchlistAdapter.WatchlistViewHolder> {
        /**
         * Holds the loader's list as passed in; each map needs "poster", "url" and "title" entries
         * or requireNonNull throws during bind.
         */
        ArrayList<HashMap<String, Object>> items;
        public WatchlistAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public WatchlistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WatchlistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_watchlist_gridview, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WatchlistViewHolder holder, @SuppressLint("RecyclerView") int position) {
            View v = holder.itemView;
            ImageView posterImage = v.findViewById(R.id.lock_ii);
            LinearLayout base = v.findViewById(R.id.base);
            // The CDN base plus a slash prefixes each poster path, for both the grid image and the
            // quick-view sheet.
            String cdnLink = cdnPrefs.getString("cdn", "") + "/";
            // substring(1) drops the first character of the stored sub-link before joining it to
            // the base link, so that value must be non-empty.
            String webLink = webPrefs.getString("link", "") + webPrefs.getString("sub-link-title", "").substring(1);
            String poster = Objects.requireNonNull(items.get(position).get("poster")).toString();
            String url = Objects.requireNonNull(items.get(position).get("url")).toString();
            // Only when the stored "m" value is exactly "no" does posterImage get the poster URI;
            // otherwise it is left untouched.
            if (memberPrefs.getString("m", "").equals("no")) {
                com.bumptech.glide.Glide.with(getContext()).load(Uri.parse(cdnLink + poster)).into(posterImage);
            }
            // A sheet is prepared on every bind with the poster URL, title and full web URL; the
            // click only shows the already populated sheet.
            QuickViewSheet qv = new QuickViewSheet(requireActivity()).putData("poster", cdnLink + poster)
                    .putData("title", Objects.requireNonNull(items.get(position).get("title")).toString()).putData("url", webLink + url).populate();
            base.setOnClickListener(view -> qv.show());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Plain holder; onBindViewHolder looks up child views from itemView on every bind.
         */
        public class WatchlistViewHolder extends RecyclerView.ViewHolder {
            public WatchlistViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
