/*
 * Builds a home screen that requests seven fixed genre lists from a web API and shows each as a
 * horizontal poster row inside a vertical list, plus a continue-watching row for logged-in users.
 * initialize wires the views and preference files, then calls loadGenre once per genre. Each
 * response is cached in the "g" preferences, shuffled and appended to genreSections, the list the
 * outer adapter reads, so rows appear in the order responses arrive. The first response or
 * failure, through the sectionsLoaded flag, hides the loading animation and may load
 * continue-watching entries. Pull-to-refresh only reshuffles rows already loaded and sends no new
 * requests.
 */
package app.genres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.ApiConfig;

import app.ui.DownloadHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.CategAct;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.activity.SearchAct;
import xyz.garlario.srfnt.util.ApiRequestBuilder;
import xyz.garlario.srfnt.util.ContinueWatching;
import xyz.garlario.srfnt.util.MediaUtils;
import xyz.garlario.srfnt.util.MessageDialog;
import xyz.garlario.srfnt.util.QuickViewSheet;

public class HomeFragment extends Fragment {
	private LottieAnimationView loadingView;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView contentList;
	/**
	 * Shared by loadGenre (appends), GenreAdapter (reads the same list instance) and
	 * reshuffleSections (replaces arrays). Each entry maps "genre" to the row title and "array" to
	 * a list of poster maps.
	 */
	private final ArrayList<HashMap<String, Object>> genreSections = new ArrayList<>();
	private SharedPreferences mPrefs;
	/**
	 * Flips to true once, in maybeShowContinueWatching, and never resets. onError also reads it to
	 * decide whether to show a toast.
	 */
	private boolean sectionsLoaded = false;
	private SharedPreferences webPrefs;
	private SharedPreferences cdnPrefs;
	private RecyclerView continueWatchingList;
	private SharedPreferences loginPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_h, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initialize(view);
	}

	/**
	 * Must run after the view exists, because every lookup and requireView call needs it. The
	 * seven requests are started last so that the adapter is attached before any response can
	 * notify it.
	 */
	private void initialize(View view) {
		loadingView = view.findViewById(R.id.loading);
		refreshLayout = view.findViewById(R.id.refresh);
		contentList = view.findViewById(R.id.content);
		webPrefs = requireContext().getSharedPreferences("web", Context.MODE_PRIVATE);
		cdnPrefs = requireContext().getSharedPreferences("cdn", Context.MODE_PRIVATE);
		mPrefs = requireContext().getSharedPreferences("m", Context.MODE_PRIVATE);
		loginPrefs = requireContext().getSharedPreferences("login", Context.MODE_PRIVATE);
		
		refreshLayout.setOnRefreshListener(this::refreshAll);
		// requireView() returns the same root as the view parameter here, because onViewCreated
		// runs after onCreateView has returned it.
		continueWatchingList = requireView().findViewById(R.id.cw_categ);
		continueWatchingList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		contentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		contentList.scheduleLayoutAnimation();
		// The adapter holds genreSections itself rather than a copy, so the appends in loadGenre
		// show up once notifyItemInserted is called.
		contentList.setAdapter(new GenreAdapter(genreSections));
		loadGenre("Recently Added");
		loadGenre("Latest");
		loadGenre("Movies");
		loadGenre("TV Shows");
		loadGenre("Asian Dramas");
		loadGenre("Cartoons");
		loadGenre("Anime");
	}

	/**
	 * Modal error dialog that cannot be cancelled and has only an OK button. It is used when
	 * continue-watching setup throws.
	 */
	private void showCwError() {
		new MessageDialog(requireContext()).setTitle(getString(R.string.error_cw_title)).setMessage(getString(R.string.error_cw_m)).setNegativeButton(getString(R.string.okay), null).setCancelable(false).show();
	}

	/**
	 * Parses milliseconds and returns HH:MM:SS. Each field drops its larger units, so 3,725,000 ms
	 * gives 1 h, 62-60=2 min and 3725-3720=5 s, which is "01:02:05". Whole days are dropped as
	 * well, so 90,000,000 ms (25 h) gives "01:00:00". The string must be an integer literal within
	 * int range, or parseInt throws.
	 */
	private String formatDuration(String ms) {
		int millis = Integer.parseInt(ms);
		TimeUnit unit = TimeUnit.MILLISECONDS;
		String hours = new DecimalFormat("00").format(unit.toHours(millis) - TimeUnit.DAYS.toHours(unit.toDays(millis)));
		String minutes = new DecimalFormat("00").format(unit.toMinutes(millis) - TimeUnit.HOURS.toMinutes(unit.toHours(millis)));
		String seconds = new DecimalFormat("00").format(unit.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(millis)));
		return hours + ":" + minutes + ":" + seconds;
	}

	/**
	 * Shows the whole continue-watching block only when there are entries. An adapter is attached
	 * only when the list is non-empty, so an emptied list keeps any earlier adapter but hides it.
	 */
	private void loadContinueWatching() {
		LinearLayout contList = requireView().findViewById(R.id.cw_layout);
		ArrayList<HashMap<String, Object>> continueWatchingArr =  new ContinueWatching(requireContext()).getEntries();
		contList.setVisibility(continueWatchingArr.size() != 0 ? View.VISIBLE : View.GONE);
		if (continueWatchingArr.size() != 0) {
			continueWatchingList.setAdapter(new ContinueWatchingAdapter(continueWatchingArr));
		}
	}

	/**
	 * When reshuffling succeeds, the spinner is stopped inside reshuffleSections. The catch only
	 * makes sure it also stops when reshuffling throws.
	 */
	private void refreshAll() {
		refreshLayout.setRefreshing(true);

		try {
			reshuffleSections();
		}
		catch (Exception e) {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Rereads the stored entries and builds a new adapter. It is registered on the cw_refresh view
	 * in maybeShowContinueWatching.
	 */
	private void onCwRefreshClick(View v) {
		loadContinueWatching();
	}

	/**
	 * The same genre string is used as the request's "genre" header, the row title and the cache
	 * key.
	 */
	private void loadGenre(final String genre) {
		new ApiRequestBuilder(requireActivity())
			.withHeader("x-api-key", OfflinePlayerAct.playerTag + ApiConfig.keyPart + FragmentAct.sessionTag + InfoAct.token + GenreListFragment.loginKey + DownloadHelper.token + GPickerAct.appSalt + MediaUtils.baseUrl + SearchAct.primaryCode + SearchAct.secondaryCode)
			.withHeader("genre", genre).send("GET", "https://www.streamapp.example/api/app/genre/", new ApiRequestBuilder.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String message) {
				// An answer that comes after the fragment left its activity is dropped.
				if (!isAdded()) return;
				// The body must be a JSON array of objects. Gson turns numbers in it into Double
				// values inside the maps.
				ArrayList<HashMap<String, Object>> resData = new Gson().fromJson(message, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
				SharedPreferences genPrefs = requireContext().getSharedPreferences("g", Context.MODE_PRIVATE);
				// The raw body is cached before shuffling, under the lowercased genre, so "TV
				// Shows" is stored under "tv shows".
				genPrefs.edit().putString(genre.toLowerCase(), message).apply();
				Collections.shuffle(resData);
				HashMap<String, Object> section = new HashMap<>();
				section.put("genre", genre);
				section.put("array", resData);
				genreSections.add(section);
				// Only the appended index is announced, so rows that are already on screen are not
				// rebound.
				Objects.requireNonNull(contentList.getAdapter()).notifyItemInserted(genreSections.size() - 1);
				// Only the first response, successful or not, gets past the sectionsLoaded flag.
				maybeShowContinueWatching();
			}

			@Override
			public void onError(int statusCode, String message) {
				// A failure before any section ends the loading view and says so.
				if (!isAdded()) return;
				// A failure after the first response stays silent, and that genre's row just never
				// appears.
				if (!sectionsLoaded) Toast.makeText(getContext(), getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
				maybeShowContinueWatching();
			}
		});
	}

	/**
	 * Outer adapter with one row per genreSections entry. Each row has a title, a "more" link and
	 * its own horizontal PosterAdapter.
	 */
	public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreHolder> {

		ArrayList<HashMap<String, Object>> items;

		public GenreAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(GenreHolder holder, int position) {
			View itemView = holder.itemView;
			TextView title = itemView.findViewById(R.id.title);
			TextView more = itemView.findViewById(R.id.more);
			RecyclerView recycler = itemView.findViewById(R.id.recyclerView);
			title.setText(Objects.requireNonNull(items.get(position).get("genre")).toString());

			recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
			// The JSON round trip builds a fresh list for each bind, so the PosterAdapter does not
			// share the list stored in genreSections, and a reshuffle that replaces "array" needs
			// a rebind to be seen.
			recycler.setAdapter(
				new PosterAdapter(new Gson()
					.fromJson(new Gson().toJson(items.get(position).get("array")), new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType())
				)
			);

			// The click reads items at the bound position and opens CategAct with the genre name
			// as the "genre" extra.
			more.setOnClickListener(v -> {
				HomeFragment.this.startActivity(new Intent(Intent.ACTION_VIEW).putExtra("genre", Objects.requireNonNull(items.get(position).get("genre")).toString()).setClass(getContext(), CategAct.class));
			});
		}

		@Override
		public GenreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new GenreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gc, parent, false));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class GenreHolder extends RecyclerView.ViewHolder {

			public GenreHolder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Adapter for stored continue-watching entries. Each entry must have poster, url, title,
	 * position, duration and type keys, or toString throws on null.
	 */
	public class ContinueWatchingAdapter extends RecyclerView.Adapter<ContinueWatchingAdapter.ContinueWatchingHolder> {

		ArrayList<HashMap<String, Object>> items;

		public ContinueWatchingAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(ContinueWatchingHolder holder, @SuppressLint("RecyclerView") int position) {
			View itemView = holder.itemView;
			LinearLayout base = itemView.findViewById(R.id.base);
			ImageView poster = itemView.findViewById(R.id.imageView7);
			TextView title = itemView.findViewById(R.id.textView11);
			// Poster paths in entries are relative and get the stored CDN base plus "/" in front
			// of them.
			String baseURL = cdnPrefs.getString("cdn", "") + "/";
			// substring(1) drops the first character of sub-link-title, so that preference must
			// hold at least one character. The result is prefixed to the entry's url when InfoAct
			// is opened.
			String webLink = webPrefs.getString("link", "") + webPrefs.getString("sub-link-title", "").substring(1);
			String location = items.get(position).get("poster").toString();
			String streamUrl = items.get(position).get("url").toString();
			String streamTitle = items.get(position).get("title").toString();
			String progress = items.get(position).get("position").toString();
			String duration = items.get(position).get("duration").toString();
			String streamType = items.get(position).get("type").toString();
			title.setText(streamTitle);	
			// Posters are fetched only when the "m" preference is exactly "no". Otherwise the
			// image view is left as the layout set it.
			if (mPrefs.getString("m", "").equals("no")) {
				Glide.with(getContext()).load(Uri.parse(baseURL+location)).into(poster);
			}

			// A new bottom sheet is built on each tap. Its remove and info actions and its
			// progress line all come from this entry's captured values.
			base.setOnClickListener(v -> {
				BottomSheetDialog optionsDialog = new BottomSheetDialog(HomeFragment.this.requireContext());
				optionsDialog.setContentView(R.layout.sheet_continue_watching);
				TextView optionTitle = optionsDialog.findViewById(R.id.title);
				Objects.requireNonNull(optionTitle);
				// Filled only when info is tapped, and then passed to InfoAct as JSON under
				// "data".
				HashMap<String, Object> data = new HashMap<>();
				optionTitle.setText(streamTitle);
				LinearLayout remove = optionsDialog.findViewById(R.id.remove);
				Objects.requireNonNull(remove);
				remove.setOnClickListener(v2 -> {
					optionsDialog.dismiss();
					new MessageDialog(HomeFragment.this.requireContext()).setTitle(HomeFragment.this.getString(R.string.remove_title)).setMessage(HomeFragment.this.getString(R.string.remove_cw)).setPositiveButton(HomeFragment.this.getString(R.string.remove), () -> {
						// A deep copy is taken through JSON before the item is removed, so
						// onRemoveFailed can put it back at the same index.
						HashMap<String, Object> removedEntry = new Gson().fromJson(new Gson().toJson(items.get(position)), new TypeToken<HashMap<String, Object>>() {}.getType());
						// Entries in storage are addressed by title, so two entries with the same
						// title share one key.
						new ContinueWatching(HomeFragment.this.requireContext()).setKey(items.get(position).get("title").toString()).setListener(new ContinueWatching.ContinueWatchingListener() {
							@Override
							public void onRemoveFailed() {
								items.add(position, removedEntry);
								notifyItemInserted(position);
								notifyItemRangeChanged(position, items.size() - position);
							}

							@Override
							public void onRemoved() {
							}

							@Override
							public void onAdded() {
							}

							@Override
							public void onAddFailed() {
							}
						}).removeEntry();
						// The row is removed from the list right after the removal is started,
						// without waiting for onRemoved. Only onRemoveFailed acts on the result.
						items.remove(position);
						notifyItemRemoved(position);
						// Later rows are rebound because their click listeners captured their old
						// positions, which are now off by one.
						notifyItemRangeChanged(position, items.size() - position);
					}).setNegativeButton(HomeFragment.this.getString(R.string.cancel), null).show();
				});
				TextView progressText = optionsDialog.findViewById(R.id.progress);
				Objects.requireNonNull(progressText);
				// With position "750000" and duration "6300000", the text after the label reads
				// "00:12:30 / 01:45:00".
				progressText.setText(HomeFragment.this.getString(R.string.progress) + ": " + formatDuration(progress) + " / " + formatDuration(duration));
				LinearLayout info = optionsDialog.findViewById(R.id.info);
				Objects.requireNonNull(info);
				info.setOnClickListener(v2 -> {
					optionsDialog.dismiss();
					data.put("poster", baseURL + location);
					data.put("title", streamTitle);
					data.put("url", webLink + streamUrl);
					HomeFragment.this.startActivity(new Intent().setClass(HomeFragment.this.requireContext(), InfoAct.class).putExtra("data", new Gson().toJson(data)));
				});
				// Only "tv" and "movie" change the sheet, and any other type shows the default
				// layout.
				switch (streamType) {
					case "tv":
						// The stored episode index starts at zero and is shown plus one, so a
						// stored 0 reads as episode 1.
						int episode = Integer.parseInt(Objects.requireNonNull(items.get(position).get("episode")).toString());
						String streamEpisode = getString(R.string.current_episode) + ": " + (episode + 1);
						TextView tvEpisode = optionsDialog.findViewById(R.id.episode);
						Objects.requireNonNull(tvEpisode);
						tvEpisode.setText(streamEpisode);
						tvEpisode.setVisibility(View.VISIBLE);
						break;
					case "movie":
						// This replaces the info listener set above, so tapping info offers
						// removal instead of opening InfoAct.
						if (Objects.equals(items.get(position).get("url"), "")) {
							// entries saved by an old version have no url, so only offer removal from the list
							info.setOnClickListener(view -> {
								optionsDialog.dismiss();
								new MessageDialog(HomeFragment.this.requireContext()).setTitle(HomeFragment.this.getString(R.string.continue_watching)).setMessage(HomeFragment.this.getString(R.string.incompatible_old_version_cw_message)).setPositiveButton(HomeFragment.this.getString(R.string.remove_from_cw), () -> {
									HashMap<String, Object> removedEntry = new Gson().fromJson(new Gson().toJson(items.get(position)), new TypeToken<HashMap<String, Object>>() {}.getType());
									new ContinueWatching(HomeFragment.this.requireContext()).setKey(items.get(position).get("title").toString()).setListener(new ContinueWatching.ContinueWatchingListener() {
										@Override
										public void onRemoveFailed() {
											items.add(position, removedEntry);
											notifyItemInserted(position);
											notifyItemRangeChanged(position, items.size() - position);
										}

										@Override
										public void onRemoved() {
										}

										@Override
										public void onAdded() {
										}

										@Override
										public void onAddFailed() {
										}
									}).removeEntry();
									items.remove(position);
									notifyItemRemoved(position);
									notifyItemRangeChanged(position, items.size() - position);

								}).setNegativeButton(HomeFragment.this.getString(R.string.dismiss), null).show();
							});
							// Dims the info option with a half-transparent dark overlay to show
							// that it no longer opens details.
							info.setForeground(new ColorDrawable(Color.parseColor("#80282828")));

						}
						break;
				}
				// The sheet opens fully expanded instead of at its peek height.
				optionsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
				optionsDialog.show();
			});
		}

		@Override
		public ContinueWatchingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ContinueWatchingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_horizontal_poster, parent, false));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class ContinueWatchingHolder extends RecyclerView.ViewHolder {

			public ContinueWatchingHolder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Inner adapter for one genre row. Each item needs title, poster, link and byline keys, or
	 * requireNonNull throws while binding.
	 */
	public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterHolder> {

		ArrayList<HashMap<String, Object>> items;

		public PosterAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(PosterHolder holder, int position) {
			View itemView = holder.itemView;
			LinearLayout base = itemView.findViewById(R.id.base);
			ImageView poster = itemView.findViewById(R.id.imageView7);
			TextView title = itemView.findViewById(R.id.textView11);
			title.setText(Objects.requireNonNull(items.get(position).get("title")).toString());
			if (mPrefs.getString("m", "").equals("no")) {
				Glide.with(getContext()).load(Uri.parse(Objects.requireNonNull(items.get(position).get("poster")).toString())).into(poster);
			}
			// The quick-view sheet is built and populated on every bind, not on click, with link
			// as its url and byline as its story. The click then only shows it.
			QuickViewSheet quickSheet = new QuickViewSheet(requireContext()).putData("poster", Objects.requireNonNull(items.get(position).get("poster")).toString()).putData("title", Objects.requireNonNull(items.get(position).get("title")).toString()).putData("url", Objects.requireNonNull(items.get(position).get("link")).toString()).putData("story", Objects.requireNonNull(items.get(position).get("byline")).toString()).populate();
			base.setOnClickListener(v -> {
				quickSheet.show();
			});
		}

		@Override
		public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PosterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_horizontal_poster, parent, false));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class PosterHolder extends RecyclerView.ViewHolder {

			public PosterHolder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * One-shot gate. The first call from either callback hides the loading view and, for a
	 * logged-in user, sets up continue-watching, and every later call does nothing.
	 */
	private void maybeShowContinueWatching() {
		if (!sectionsLoaded) {
			sectionsLoaded = true;
			loadingView.setVisibility(View.GONE);
			// Continue-watching is set up only when the login status preference is exactly "yes".
			if (loginPrefs.getString("status", "").equals("yes")) {
				try {
					// Any exception while wiring the refresh button or loading entries is caught
					// and reported with the error dialog.
					requireView().findViewById(R.id.cw_refresh).setOnClickListener(v -> onCwRefreshClick(v));
					loadContinueWatching();
				}
				catch (Exception e) {
					showCwError();
				}
			}
		}
	}

	/**
	 * For each loaded section, the poster list is copied through JSON, the copy is shuffled and
	 * stored back, and the row is notified so GenreAdapter rebinds it with a new PosterAdapter.
	 * With no sections loaded yet, it only stops the spinner.
	 */
	private void reshuffleSections() {
		for (int i = 0; genreSections.size() > i; i++) {
			ArrayList<HashMap<String, Object>> array = new Gson().fromJson(new Gson().toJson(genreSections.get(i).get("array")), new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
			Collections.shuffle(array);
			genreSections.get(i).put("array", array);
			Objects.requireNonNull(contentList.getAdapter()).notifyItemChanged(i);
		}
		refreshLayout.setRefreshing(false);
	}
}
