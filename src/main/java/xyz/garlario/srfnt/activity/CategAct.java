/*
 * Shows the titles of one genre, named by the "genre" intent extra, in a RecyclerView that
 * switches between a vertical list and a three-column grid. On create, a JSON list cached under
 * the lower-cased genre name in prefs "g" is shown at once. Without that cache, or on
 * swipe-to-refresh, the list comes from one of two HTTP sources chosen by "gc_switch" in prefs
 * "s". Both sources feed showGenreList, which parses, re-caches and reverses the list and hands it
 * to GenreAdapter. The adapter reads gridMode for its view type, so the layout toggle must change
 * gridMode before notifying the adapter.
 */
package xyz.garlario.srfnt.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import config.ApiConfig;

import app.genres.GenreListFragment;

import com.bumptech.glide.Glide;

import com.google.gson.Gson;

import app.ui.BannerAdManager;
import app.ui.DebouncedClickListener;
import app.ui.DownloadHelper;
import app.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.ApiRequestBuilder;
import xyz.garlario.srfnt.util.MediaUtils;
import xyz.garlario.srfnt.util.QuickViewSheet;

import com.google.gson.reflect.TypeToken;

public class CategAct extends AppCompatActivity {

	/**
	 * Shared by every item click listener to schedule re-enabling; onDestroy cancels it.
	 */
	private final Timer timer = new Timer();

	private SwipeRefreshLayout refreshLayout;
	private ImageView preferIcon;
	private TextView countText;
	private RecyclerView recyclerView;
	private BannerAdManager bannerAd;

	/**
	 * Read by the adapter: posters are loaded only when key "m" holds "no".
	 */
	private SharedPreferences mainPrefs;
	/**
	 * Key "pref" holds the string "true" or "false", so the chosen layout survives restarts.
	 */
	private SharedPreferences layoutPrefs;
	/**
	 * Caches each genre's JSON list under the lower-cased genre name.
	 */
	private SharedPreferences genrePrefs;
	/**
	 * Supplies the "contents_key" header value for loadFromBin.
	 */
	private SharedPreferences linksPrefs;

	/**
	 * True for grid; GenreAdapter.getItemViewType reads it, so every bound view type follows this
	 * flag.
	 */
	private boolean gridMode = false;
	/**
	 * Holds only the latest scheduled task; each click overwrites it.
	 */
	private TimerTask enableClickTask;

	private void onBackClicked(View view) {
		finish();
	}

	/**
	 * Flips list and grid and saves the choice for onCreate. gridMode changes before
	 * notifyDataSetChanged, so getItemViewType returns the new type (1 grid, 2 list) and holders
	 * are rebuilt with the matching layout. requireNonNull throws if this runs before any adapter
	 * is set.
	 */
	private void toggleLayout(View view) {
		if (gridMode) {
			gridMode = false;
			layoutPrefs.edit().putString("pref", "false").apply();
			preferIcon.setImageResource(2131230913);
			LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
			recyclerView.addItemDecoration(new SpacingItemDecoration(40));
			recyclerView.setLayoutManager(manager);
		} else {
			gridMode = true;
			layoutPrefs.edit().putString("pref", "true").apply();
			preferIcon.setImageResource(2131230919);
			recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
			recyclerView.addItemDecoration(new SpacingItemDecoration(-40));
		}
		recyclerView.scheduleLayoutAnimation();
		Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * "sn" loads from loadFromApi and "db" from loadFromBin. Any other value, including the ""
	 * default, starts no request and leaves the spinner showing.
	 */
	private void refreshContent() {
		refreshLayout.setRefreshing(true);
		String switchMode = getSharedPreferences("s", MODE_PRIVATE).getString("gc_switch", "");
		switch (switchMode) {
		case "sn":
			loadFromApi();
			break;
		case "db":
			loadFromBin();
			break;
		}
	}

	/**
	 * Parses the body as a list of string-keyed maps and stores it, re-serialized, under the
	 * lower-cased genre so the next onCreate skips the request. The cache is written before the
	 * reverse, so it keeps the received order, while the newest-last entries show first. With 12
	 * entries the count reads "(12 titles)". A body parsing to null fails at data.size(); that,
	 * bad JSON or a missing "genre" extra all end in the toast and finish().
	 */
	private void showGenreList(String jsonBody) {
		try {
			ArrayList<HashMap<String, Object>> data = new Gson().fromJson(jsonBody, new TypeToken<ArrayList<HashMap<String, Object>>>() {
			}.getType());
			genrePrefs.edit().putString(getIntent().getStringExtra("genre").toLowerCase(), new Gson().toJson(data)).apply();
			countText.setText("(".concat(String.valueOf((long) data.size()).concat(" titles)")));
			refreshLayout.setRefreshing(false);
			Collections.reverse(data);
			recyclerView.scheduleLayoutAnimation();
			recyclerView.setAdapter(new GenreAdapter(data));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.no_data_title), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * GETs the URL stored in prefs "gc_links" (the same file as linksPrefs) under the lower-cased
	 * genre name. Headers send "X-Bin-Meta" as "false" and "X-Master-Key" from "contents_key".
	 * Success goes to showGenreList; any error shows a toast and closes the activity.
	 */
	private void loadFromBin() {
		new ApiRequestBuilder(this).withHeader("X-Bin-Meta", "false").withHeader("X-Master-Key", linksPrefs.getString("contents_key", ""))
		.send("GET", getSharedPreferences("gc_links", MODE_PRIVATE).getString(getIntent().getStringExtra("genre").toLowerCase(), ""),
		new ApiRequestBuilder.ResponseCallback() {
			@Override
			public void onSuccess(int code, String body) {
				showGenreList(body);
			}

			@Override
			public void onError(int code, String message) {
				Toast.makeText(CategAct.this, getString(R.string.no_data_title), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * The x-api-key header is the concatenation of static strings held by other classes, in this
	 * order; reordering them changes the value sent. The genre goes lower-cased in its own header.
	 */
	private void loadFromApi() {
		new ApiRequestBuilder(this).withHeader("x-api-key", OfflinePlayerAct.playerTag + ApiConfig.keyPart + FragmentAct.sessionTag + InfoAct.token + GenreListFragment.loginKey + DownloadHelper.token + GPickerAct.appSalt + MediaUtils.baseUrl + SearchAct.primaryCode + SearchAct.secondaryCode)
		.withHeader("genre", getIntent().getStringExtra("genre").toLowerCase())
		.send("GET", "https://www.media-service.example/api/app/genre/",
		new ApiRequestBuilder.ResponseCallback() {
			@Override
			public void onSuccess(int code, String body) {
				showGenreList(body);
			}

			@Override
			public void onError(int code, String message) {
				Toast.makeText(CategAct.this, getString(R.string.no_data_title), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * The "genre" extra is required: its lower-cased form keys both the cache and the requests,
	 * and the calls here are outside any try.
	 */
	@SuppressLint("NotifyDataSetChanged") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_categ);

		// Initialize views
		refreshLayout = findViewById(R.id.refresh);
		preferIcon = findViewById(R.id.prefer);
		countText = findViewById(R.id.textview2);
		recyclerView = findViewById(R.id.recyclerview1);

		// Initialize preferences
		mainPrefs = getSharedPreferences("m", MODE_PRIVATE);
		layoutPrefs = getSharedPreferences("pref", MODE_PRIVATE);
		genrePrefs = getSharedPreferences("g", MODE_PRIVATE);
		linksPrefs = getSharedPreferences("gc_links", MODE_PRIVATE);

		// Setup listeners
		findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);

		// Set initial layout mode
		if (layoutPrefs.getString("pref", "").equals("true")) {
			gridMode = true;
			preferIcon.setImageResource(2131230919);
			recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
		} else {
			gridMode = false;
			preferIcon.setImageResource(2131230913);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
			recyclerView.addItemDecoration(new SpacingItemDecoration(40));
			recyclerView.setLayoutManager(layoutManager);
		}

		// Setup listeners
		preferIcon.setOnClickListener(this::toggleLayout);
		refreshLayout.setOnRefreshListener(this::refreshContent);

		// Load content
		((TextView) findViewById(R.id.textview1)).setText(getIntent().getStringExtra("genre"));

		// A non-empty cached list is shown with no network call; only swipe-to-refresh fetches
		// fresh data afterwards.
		if (!genrePrefs.getString(getIntent().getStringExtra("genre").toLowerCase(), "").equals("")) {
			showGenreList(genrePrefs.getString(getIntent().getStringExtra("genre").toLowerCase(), ""));
		} else {
			refreshLayout.setRefreshing(true);
			// Same source choice as refreshContent; an unmatched value leaves the spinner on with
			// no request.
			String switchMode = getSharedPreferences("s", MODE_PRIVATE).getString("gc_switch", "");
			switch (switchMode) {
			case "sn":
				loadFromApi();
				break;
			case "db":
				loadFromBin();
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        // A new banner is made on every start and destroyed in onStop, so each visible period gets
        // its own.
        bannerAd = new BannerAdManager(this, findViewById(R.id.vungle_banner));
	}

	@Override
	protected void onStop() {
		super.onStop();
		bannerAd.destroyBanner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending re-enable tasks and ends the timer's thread.
		timer.cancel();
	}

	/**
	 * Each item map needs "title", "byline", "poster" and "link"; binding throws through
	 * requireNonNull if one is absent.
	 */
	public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		ArrayList<HashMap<String, Object>> items;

		public GenreAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
			// The layout toggle icon is made visible here, once a list has been loaded.
			preferIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// 1 maps to the grid layout and 2 to the list layout in onCreateViewHolder.
			return gridMode ? 1 : 2;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
			View view = holder.itemView;

			// ListView holder
			if (holder instanceof ListHolder) {
				LinearLayout layout = view.findViewById(R.id.linear6);
				TextView titleText = view.findViewById(R.id.title);
				TextView byline = view.findViewById(R.id.textview3);
				ImageView poster = view.findViewById(R.id.posterimage);

				// Poster loading is skipped unless prefs "m" holds "no" under key "m".
				if (mainPrefs.getString("m", "").equals("no")) {
					Glide.with(getApplicationContext()).load(Uri.parse(Objects.requireNonNull(items.get(position).get("poster")).toString())).into(poster);
				}

				// Dropping "amp;" turns "&amp;" into "&", e.g. "Tom &amp; Jerry" becomes "Tom &
				// Jerry".
				titleText.setText(Objects.requireNonNull(items.get(position).get("title")).toString().replace("amp;", ""));
				titleText.setSelected(true);
				// Byline cleanup: "amp;" is dropped, then "&nbsp;", then every character other
				// than letters, digits, dashes, '.', '\'' and space. "Drama &amp; Action!" becomes
				// "Drama  Action".
				byline.setText(Objects.requireNonNull(items.get(position).get("byline")).toString().replace("amp;", "").replace("&nbsp;", "").replaceAll("[^a-zA-Z0-9\\p{Pd}.' ]", ""));

				// The details sheet is built while binding, not on click, with the same title and
				// byline cleanup as the visible text and the item's "link" as "url".
				QuickViewSheet detailsDialog = new QuickViewSheet(CategAct.this).putData("poster", Objects.requireNonNull(items.get(position).get("poster")).toString()).putData("title", Objects.requireNonNull(items.get(position).get("title")).toString().replace("amp;", "")).putData("url", Objects.requireNonNull(items.get(position).get("link")).toString()).putData("story", Objects.requireNonNull(items.get(position).get("byline")).toString().replace("amp;", "").replace("&nbsp;", "").replaceAll("[^a-zA-Z0-9\\p{Pd}.' ]", "")).populate();
				layout.setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onSafeClick(View v) {
						// Showing the sheet is followed by a timer task that sets the listener's
						// enabled flag back to true after 1000 ms.
						detailsDialog.show();

						// Re-enable clicks after one second
						enableClickTask = new TimerTask() {
							public void run() {
								// Timer tasks run on the timer's background thread, so the flag is
								// set on the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										enabled = true;
									}
								});
							}
						};
						timer.schedule(enableClickTask, 1000);
					}
				});

				// GridView holder
			} else if (holder instanceof GridHolder) {
				ImageView poster = view.findViewById(R.id.imageView7);
				TextView title = view.findViewById(R.id.textView15);
				LinearLayout linearLayout = view.findViewById(R.id.base);

				if (mainPrefs.getString("m", "").equals("no")) {
					Glide.with(getApplicationContext()).load(Uri.parse(Objects.requireNonNull(items.get(position).get("poster")).toString())).into(poster);
				}

				title.setText(Objects.requireNonNull(items.get(position).get("title")).toString().replace("amp;", ""));

				// Built the same way as in the list branch, so both layouts open identical sheets.
				QuickViewSheet detailsDialog = new QuickViewSheet(CategAct.this).putData("poster", Objects.requireNonNull(items.get(position).get("poster")).toString()).putData("title", Objects.requireNonNull(items.get(position).get("title")).toString().replace("amp;", "")).putData("url", Objects.requireNonNull(items.get(position).get("link")).toString()).putData("story", Objects.requireNonNull(items.get(position).get("byline")).toString().replace("amp;", "").replace("&nbsp;", "").replaceAll("[^a-zA-Z0-9\\p{Pd}.' ]", "")).populate();
				linearLayout.setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onSafeClick(View v) {
						detailsDialog.show();

						// Re-enable clicks after one second
						enableClickTask = new TimerTask() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										enabled = true;
									}
								});
							}
						};
						timer.schedule(enableClickTask, 1000);
					}
				});
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Inflates the list row for type 2 and the grid cell for type 1.
			if (viewType == 2) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_listview, parent, false);
				return new ListHolder(view);
			} else if (viewType == 1) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_similar_gridview, parent, false);
				return new GridHolder(view);
			}
			return null;
		}

		/**
		 * Holds no view references; onBindViewHolder looks views up each time, and the class only
		 * tells the two layouts apart.
		 */
		public class ListHolder extends RecyclerView.ViewHolder {
			public ListHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

		/**
		 * Marks holders inflated from the grid layout for the instanceof check in
		 * onBindViewHolder.
		 */
		public class GridHolder extends RecyclerView.ViewHolder {
			public GridHolder(@NonNull View itemView) {
				super(itemView);
			}
		}
	}
}
