/*
 * Shows a vertical list of genre rows, each holding a horizontal strip of posters, once the user
 * has picked genres. onViewCreated checks a stored pick flag: if it is set, it wires the list and
 * sends one request per stored genre title, and each successful answer is cached, shuffled and
 * appended as a row; if not, it shows a button that leads to the genre picker. The fragment and
 * GenreAdapter share the genreItems list, so rows the fragment adds or reshuffles appear once it
 * sends the matching notify call. Pull-to-refresh reshuffles the posters already loaded without
 * requesting them again.
 */
package app.genres;

import android.content.Context;
import android.content.Intent;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import config.ApiConfig;

import app.ui.DownloadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.CategAct;
import xyz.garlario.srfnt.activity.FragmentAct;
import xyz.garlario.srfnt.activity.GPickerAct;
import xyz.garlario.srfnt.activity.GenreAct;
import xyz.garlario.srfnt.activity.InfoAct;
import xyz.garlario.srfnt.activity.LoginEmailAct;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.activity.SearchAct;
import xyz.garlario.srfnt.util.ApiRequestBuilder;
import xyz.garlario.srfnt.util.MediaUtils;
import xyz.garlario.srfnt.util.QuickViewSheet;

public class GenreListFragment extends Fragment {

	private LottieAnimationView loadingView;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout aboveLayout;
	private RecyclerView contentView;
	/**
	 * Read once when the class is initialised, so a later reassignment of LoginEmailAct.keyPart is
	 * not seen here; it is one of the parts joined into the request header in loadGenre.
	 */
	public static String loginKey = LoginEmailAct.keyPart;
	/**
	 * Each entry maps "genre" to the row title and "array" to its list of poster maps; the same
	 * list object is handed to GenreAdapter, which reads it directly.
	 */
	private final ArrayList<HashMap<String, Object>> genreItems = new ArrayList<>();
	/**
	 * Becomes true at the first answer, success or error, and is never reset; it decides whether
	 * the loading animation is still showing and whether an error toast appears.
	 */
	private boolean contentShown = false;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.loadingView = view.findViewById(R.id.loading);
		this.refreshLayout = view.findViewById(R.id.refresh);
		this.aboveLayout = view.findViewById(R.id.above);
		this.contentView = view.findViewById(R.id.content);
		LinearLayout genresView = view.findViewById(R.id.genres);
		// The list is built only when the stored flag equals "yes"; any other value, including a
		// missing one, shows the picker prompt instead.
		if (requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("pick_genres", "").equals("yes")) {
			this.refreshLayout.setOnRefreshListener(this::refreshGenres);
			genresView.setOnClickListener(this::openGenres);
			this.contentView.setLayoutManager(
					new LinearLayoutManager(GenreListFragment.this.getContext(),
							RecyclerView.VERTICAL, false));
			this.contentView.scheduleLayoutAnimation();
			// The adapter is set before any request is sent, so the callbacks' notifyItemInserted
			// calls always find an adapter.
			this.contentView.setAdapter(new GenreAdapter(this.genreItems));
			SharedPreferences preferences = this.requireActivity().
					getSharedPreferences("categ", Context.MODE_PRIVATE);
			// Six requests go out, one per stored title, and a missing title is sent as an empty
			// string. Each row is appended when its answer is handled, so row order follows the
			// order of the answers, not of these calls.
			this.loadGenre(preferences.getString("categ_title1", ""));
			this.loadGenre(preferences.getString("categ_title2", ""));
			this.loadGenre(preferences.getString("categ_title3", ""));
			this.loadGenre(preferences.getString("categ_title4", ""));
			this.loadGenre(preferences.getString("categ_title5", ""));
			this.loadGenre(preferences.getString("categ_title6", ""));
		} else {
			// Nothing will load on this branch, so the loading animation and the list are hidden
			// for good.
			this.loadingView.setVisibility(View.GONE);
			this.refreshLayout.setVisibility(View.GONE);
			view.findViewById(R.id.pickBtn).setOnClickListener(this::openGenrePicker);
			view.findViewById(R.id.pick).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// The view is inflated without being attached, and the fragment looks up its children
		// later in onViewCreated.
		return inflater.inflate(R.layout.fragment_g, container, false);
	}

	private void refreshGenres() {
		this.refreshLayout.setRefreshing(true);
		// If shuffling throws a NullPointerException partway through, the spinner is stopped here
		// because shuffleGenres would not reach its own stop call; rows already reshuffled keep
		// their new order.
		try {
			this.shuffleGenres();
		} catch (NullPointerException ignored) {
			this.refreshLayout.setRefreshing(false);
		}
	}

	private void openGenres(View view) {
		this.startActivity(
				new Intent().setClass(this.getContext(), GenreAct.class)
		);
	}

	private void openGenrePicker(View view) {
		this.startActivity(
				new Intent().putExtra("repick", "no")
						.setClass(this.requireActivity(), GPickerAct.class)
		);
		// Replaces the default activity transition with a fade.
		this.requireActivity().overridePendingTransition(R.anim.anim_fade_in,
				R.anim.anim_fade_out);
	}

	private void loadGenre(String genre) {
		// The API key is assembled from parts kept in several classes
		new ApiRequestBuilder(this.requireActivity()).withHeader(
				"x-api-key", OfflinePlayerAct.playerTag + ApiConfig.keyPart +
						FragmentAct.sessionTag + InfoAct.token + GenreListFragment.loginKey
						+ DownloadHelper.token + GPickerAct.appSalt + MediaUtils.baseUrl +
						SearchAct.primaryCode + SearchAct.secondaryCode
		).withHeader(
				"genre",
				genre
		).send(
				"GET",
				"https://www.mediahub.example/api/app/genre/",
				new ApiRequestBuilder.ResponseCallback() {
					@Override
					public void onSuccess(int code, String response) {
						// An answer that comes after the fragment left its activity is dropped.
						if (!GenreListFragment.this.isAdded()) return;
						ArrayList<HashMap<String, Object>> array =
								new Gson().fromJson(response,
										new TypeToken<ArrayList<HashMap<String, Object>>>() {
										}.getType());
						// The raw answer is stored under the lower-cased genre in the "g"
						// preferences, replacing any earlier copy, before the parsed list is
						// shuffled.
						GenreListFragment.this.requireActivity().getSharedPreferences("g", Context.MODE_PRIVATE)
								.edit().putString(genre.toLowerCase(), response).apply();
						Collections.shuffle(array);
						HashMap<String, Object> map = new HashMap<>();
						map.put("genre", genre);
						map.put("array", array);
						genreItems.add(map);
						// The new row was appended at the end, so its index is size minus one; for
						// example, with two rows already present the new row is at index 2.
						Objects.requireNonNull(GenreListFragment.this.contentView.getAdapter())
								.notifyItemInserted(genreItems.size() - 1);
						showContent();
					}

					@Override
					public void onError(int code, String error) {
						// A failed genre gets no row; a failure before any row ends the loading
						// animation and says so.
						if (!GenreListFragment.this.isAdded()) return;
						if (!GenreListFragment.this.contentShown) Toast.makeText(GenreListFragment.this.getContext(),
								GenreListFragment.this.getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
						showContent();
					}
				}
		);
	}

	/**
	 * Runs at most once in effect: the first answer hides the loading animation and reveals the
	 * layout above the list, and later calls do nothing.
	 */
	private void showContent() {
		if (!this.contentShown) {
			this.contentShown = true;
			this.loadingView.setVisibility(View.GONE);
			this.aboveLayout.setVisibility(View.VISIBLE);
		}
	}

	private void shuffleGenres() {
		for (int i = 0; this.genreItems.size() > i; i++) {
			// Copies the stored list through JSON before shuffling it
			ArrayList<HashMap<String, Object>> array =
					new Gson().fromJson(
							new Gson().toJson(this.genreItems.get(i).get("array")),
							new TypeToken<ArrayList<HashMap<String, Object>>>() {
							}.getType()
					);
			Collections.shuffle(array);
			this.genreItems.get(i).put("array", array);
			// notifyItemChanged rebinds row i, which builds a new PosterAdapter from the
			// reshuffled list; for example, three rows give three rebinds before the spinner
			// stops.
			Objects.requireNonNull(this.contentView.getAdapter()).notifyItemChanged(i);
		}
		this.refreshLayout.setRefreshing(false);
	}

	public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreHolder> {

		/**
		 * Holds the fragment's genreItems list itself rather than a copy, so rows the fragment
		 * appends are counted here at once.
		 */
		ArrayList<HashMap<String, Object>> items;

		public GenreAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		/**
		 * Opens CategAct with the row's genre title as an extra; the view argument is not used.
		 */
		private void openGenre(int position, View view) {
			GenreListFragment.this.startActivity(
					new Intent(Intent.ACTION_VIEW).putExtra(
							"genre",
							Objects.requireNonNull(this.items.get(position).get("genre")).toString()
					).setClass(GenreListFragment.this.getContext(), CategAct.class)
			);
		}

		@Override
		public void onBindViewHolder(@NonNull GenreAdapter.GenreHolder holder, int position) {
			View genreLayout = holder.itemView;
			TextView title = genreLayout.findViewById(R.id.title);
			TextView more = genreLayout.findViewById(R.id.more);
			RecyclerView posters = genreLayout.findViewById(R.id.recyclerView);
			// requireNonNull throws if a row has no genre, but the fragment always puts one when
			// it builds a row.
			title.setText(Objects.requireNonNull(this.items.get(position).get("genre")).toString());
			posters.setLayoutManager(
					new LinearLayoutManager(GenreListFragment.this.getContext(),
							RecyclerView.HORIZONTAL, false)
			);
			// Every bind builds a fresh layout manager and a PosterAdapter over a JSON copy of the
			// row's list, so a rebind does not keep the strip's earlier scroll position.
			posters.setAdapter(
					new PosterAdapter(
							new Gson().fromJson(
									new Gson().toJson(this.items.get(position).get("array")),
									new TypeToken<ArrayList<HashMap<String, Object>>>() {
									}.getType()
							)
					)
			);
			// The position is captured at bind time; rows are only ever appended at the end or
			// changed in place, so a captured position keeps pointing at the same row.
			more.setOnClickListener(view -> this.openGenre(position, view));
		}

		@NonNull
		@Override
		public GenreAdapter.GenreHolder onCreateViewHolder(@NonNull ViewGroup parent,
		                                                   int viewType) {
			return new GenreAdapter.GenreHolder(
					LayoutInflater.from(parent.getContext()).inflate(
							R.layout.layout_gc,
							parent,
							false
					)
			);
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}

		public class GenreHolder extends RecyclerView.ViewHolder {
			public GenreHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

	}

	public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterHolder> {

		ArrayList<HashMap<String, Object>> items;

		/**
		 * Receives the copy made in GenreAdapter's bind, so changes to the fragment's rows do not
		 * reach an adapter that already exists.
		 */
		public PosterAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		/**
		 * Only shows the sheet that was prepared at bind time; the view is ignored.
		 */
		private static void openPoster(QuickViewSheet qs, View view) {
			qs.show();
		}

		@Override
		public void onBindViewHolder(@NonNull PosterHolder holder, int position) {
			View posterLayout = holder.itemView;
			LinearLayout base = posterLayout.findViewById(R.id.base);
			ImageView poster = posterLayout.findViewById(R.id.imageView7);
			TextView text = posterLayout.findViewById(R.id.textView11);
			// Each poster map must hold title, poster, link and byline values, or the
			// requireNonNull calls in this method throw.
			text.setText(Objects.requireNonNull(this.items.get(position).get("title")).toString());
			// The image is loaded only when the "m" preference equals "no"; when the value is
			// missing it does not equal "no", so no image is requested.
			if (GenreListFragment.this.requireActivity().getSharedPreferences("m", Context.MODE_PRIVATE).
					getString("m", "").equals("no")) {
				Glide.with(GenreListFragment.this.getContext()).load(
						Uri.parse(Objects.requireNonNull(this.items.get(position)
								.get("poster")).toString())
				).into(poster);
			}
			// A sheet is built on every bind, with the poster's link stored under "url" and its
			// byline under "story", and it is populated before any click.
			QuickViewSheet qs = new QuickViewSheet(GenreListFragment.this.requireActivity())
					.putData(
							"poster",
							Objects.requireNonNull(this.items.get(position).get("poster"))
									.toString()
					).putData(
							"title",
							Objects.requireNonNull(this.items.get(position).get("title"))
									.toString()
					).putData(
							"url",
							Objects.requireNonNull(this.items.get(position).get("link"))
									.toString()
					).putData(
							"story",
							Objects.requireNonNull(this.items.get(position).get("byline"))
									.toString()
					).populate();
			// A tap shows the sheet built for the poster at this bind's position.
			base.setOnClickListener(
					view -> PosterAdapter.openPoster(qs, view)
			);
		}

		@NonNull
		@Override
		public PosterAdapter.PosterHolder onCreateViewHolder(@NonNull ViewGroup parent,
		                                                     int viewType) {
			return new PosterAdapter.PosterHolder(
					LayoutInflater.from(parent.getContext()).inflate(
							R.layout.layout_horizontal_poster,
							parent,
							false
					)
			);
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}

		public class PosterHolder extends RecyclerView.ViewHolder {
			public PosterHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

	}

}
