/*
 * Runs a search screen: a genre grid shows while the field is empty, and typing switches to a
 * result list that can be drawn as rows or a 3-column grid. A search fires two requests built from
 * URL parts stored in the "web" preferences, and both add to the shared resultItems list.
 * searchCount tags each search so that late answers to an older search are ignored, and
 * finishedSearches tells when both requests have succeeded. Voice input, QR scanning and
 * launch-intent extras all end in performSearch or a QuickViewSheet. endIconButton's tag ("mic" or
 * "clear") decides what a tap on it does.
 */
package xyz.garlario.srfnt.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.ui.BannerAdManager;
import app.ui.BottomSpacingDecoration;
import app.ui.DebouncedClickListener;
import app.ui.ItemListHelper;
import app.ui.NetworkChecker;
import app.ui.SpacingItemDecoration;
import app.ui.TipSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.google.gson.Gson;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.Capture;
import xyz.garlario.srfnt.util.MessageDialog;
import xyz.garlario.srfnt.util.QuickViewSheet;
import xyz.garlario.srfnt.util.StringUtil;
import xyz.garlario.srfnt.util.UrlResolver;

@SuppressWarnings("ALL")
public class SearchAct extends AppCompatActivity {

	public static String primaryCode = "g8ip2er4t56n";
	public static String secondaryCode = "a5h7no9w4g";
	
	private ConstraintLayout mainLayout;
	private NestedScrollView genreSearchLayout;
	
	private ProgressBar loadingBar;
	private ImageView preferButton;
	private ImageView endIconButton;
	private EditText searchEdit;
	private RecyclerView resultList;
	private MessageDialog noDataDialog;
	
	private final Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");

	private SharedPreferences webPrefs;
	private SharedPreferences mPrefs;
	private SharedPreferences prefPrefs;
	private SharedPreferences backPrefs;
	private TypedArray genreImages;
	private BannerAdManager bannerAdHelper;

	private final Timer timer = new Timer();
	
	/**
	 * Counts successful answers for the current search; it reaches 2 only when both requests
	 * succeed, and errors never increment it.
	 */
	private int finishedSearches = 0;
	/**
	 * Raised once per search. Each request captures its value, and a callback whose captured value
	 * no longer matches returns at once.
	 */
	private int searchCount = 0;
	/**
	 * Set at the end of the first onStart, so the notification and auto-search extras are acted on
	 * once, not each time the screen comes back to the foreground.
	 */
	private boolean intentHandled = false;
	
	/**
	 * Read by ResultAdapter.getItemViewType, so flipping it and rebinding changes which row layout
	 * every result uses.
	 */
	private boolean gridMode = false;
	private final ArrayList<HashMap<String, Object>> genreItems = new ArrayList<>();
	/**
	 * Shared with ResultAdapter by reference: both search callbacks add to this list, and clearing
	 * it here empties the adapter too.
	 */
	private final ArrayList<HashMap<String, Object>> resultItems = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		
		// Initialize views
		ImageView scanButton = findViewById(R.id.scan);
		genreSearchLayout = findViewById(R.id.genre_search_la);
		RecyclerView genreList = findViewById(R.id.genre_search);
		preferButton = findViewById(R.id.prefer);
		mainLayout = findViewById(R.id.main);
		ImageView backButton = findViewById(R.id.back_btn);
		searchEdit = findViewById(R.id.edittext1);
		loadingBar = findViewById(R.id.loading);
		endIconButton = findViewById(R.id.endIcon);
		resultList = findViewById(R.id.recyclerview1);
		
		pickIntent.setType("*/*").putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
		
		webPrefs = getSharedPreferences("web", Activity.MODE_PRIVATE);
		mPrefs = getSharedPreferences("m", Activity.MODE_PRIVATE);
		prefPrefs = getSharedPreferences("pref", Activity.MODE_PRIVATE);
		backPrefs = getSharedPreferences("back", Activity.MODE_PRIVATE);
		SharedPreferences sixPrefs = getSharedPreferences("six", MODE_PRIVATE);
		// Holds the genre background drawables. onDestroy recycles it, and after that GenreAdapter
		// must not bind again.
		genreImages = getResources().obtainTypedArray(R.array.g_images);

		buildNoDataDialog();

		// Set up RecyclerViews and Adapters
		genreList.setLayoutManager(new GridLayoutManager(this, 2));
		genreList.addItemDecoration(new BottomSpacingDecoration(37));
		genreList.setAdapter(new GenreAdapter(genreItems));
		
		// The stored layout choice is the string "true" or "false"; a missing value falls to the
		// list layout with 40-pixel spacing.
		if (prefPrefs.getString("pref", "").equals("true")) {
			gridMode = true;
			preferButton.setImageResource(R.drawable.ic_view_list_white);
			resultList.setLayoutManager(new GridLayoutManager(this, 3));
		} else {
			gridMode = false;
			preferButton.setImageResource(R.drawable.ic_view_module_white);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
			resultList.addItemDecoration(new SpacingItemDecoration(40));
			resultList.setLayoutManager(linearLayoutManager);
		}

		resultList.setAdapter(new ResultAdapter(resultItems));
		
		preferButton.setOnClickListener(this::toggleGridMode);
		backButton.setOnClickListener(this::onBackClick);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int begin, int before, int count) {
				String input = charSequence.toString();
				// A lone space is erased, so it cannot switch the screen to results. Clearing the
				// field fires this listener again with empty text, which restores the mic and
				// genre state.
				if (input.equals(" ")) {
					searchEdit.setText("");
				} else {
					if (input.length() > 0) {
						endIconButton.setTag("clear");
						endIconButton.setImageResource(R.drawable.ic_close_white);
						genreSearchLayout.setVisibility(View.GONE);
						resultList.setVisibility(View.VISIBLE);

						// The layout toggle is offered only when there are results to rearrange.
						if (resultItems.size() != 0) {
							preferButton.setVisibility(View.VISIBLE);
						} else {
							preferButton.setVisibility(View.GONE);
						}
					} else {
						endIconButton.setTag("mic");
						endIconButton.setImageResource(R.drawable.mic);
						genreSearchLayout.setVisibility(View.VISIBLE);
						resultList.setVisibility(View.GONE);
						preferButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		
		endIconButton.setOnClickListener(this::onMicClick);
		scanButton.setOnClickListener(this::onScanClick);

		// Setup Genres
		ItemListHelper.loadGenres(genreItems);

		// Initial state: no loading bar, mic icon at the end of the search field
		loadingBar.setVisibility(View.GONE);
		endIconButton.setTag("mic");
		endIconButton.setImageResource(R.drawable.mic);

		searchEdit.setOnEditorActionListener(this::onEditorAction);

		// The tip sheet is skipped if either the "six" preference's "search" key or the "m"
		// preference's "m" key holds "yes".
		if (!sixPrefs.getString("search", "").equals("yes") && !mPrefs.getString("m", "").equals("yes")) {
			new TipSheet(this, "search");
		}
	}

	private void onScanClick(View view) {
		checkCameraPermission();
	}

	/**
	 * Every editor action starts a search, and returning true consumes the action.
	 */
	private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		performSearch();
		return true;
	}

	private void onMicClick(View view) {
		// The tag doubles as a mode: "mic" starts voice input, and any other value clears the
		// query and results.
		if (String.valueOf(endIconButton.getTag()).equals("mic")) {
			try {
				Intent voiceInput = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
						.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
						.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
						.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.searchbyvoice));

				// Request code 1 is matched in onActivityResult, which searches with the first
				// transcription.
				startActivityForResult(voiceInput, 1);
			} catch (ActivityNotFoundException e) {
				// No speech recognizer available
				Toast.makeText(this, "Voice search is not available on this device.", Toast.LENGTH_SHORT).show();
			}
		} else {
			endIconButton.setTag("mic");
			endIconButton.setImageResource(R.drawable.mic);
			resultList.setVisibility(View.GONE);
			genreSearchLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);

			searchEdit.setText("");
			// Reports the removal using the size before clearing. Once the list is cleared its
			// size would be 0 and no rows would be reported.
			resultList.getAdapter().notifyItemRangeRemoved(0, resultItems.size());
			resultItems.clear();
		}
	}

	private void onBackClick(View view) {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Switching to the grid uses 3 columns and a spacing decoration of -40; switching to the list
	 * uses a vertical layout and spacing of 40. Both choices are saved under "pref" so onCreate
	 * restores them.
	 */
	private void toggleGridMode(View view) {
		if (gridMode) {
			gridMode = false;
			prefPrefs.edit().putString("pref", "false").apply();
			preferButton.setImageResource(R.drawable.ic_view_module_white);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
			resultList.addItemDecoration(new SpacingItemDecoration(40));
			resultList.setLayoutManager(linearLayoutManager);
		} else {
			gridMode = true;
			prefPrefs.edit().putString("pref", "true").apply();
			preferButton.setImageResource(R.drawable.ic_view_list_white);
			resultList.setLayoutManager(new GridLayoutManager(this, 3));
			resultList.addItemDecoration(new SpacingItemDecoration(-40));
		}

		resultList.scheduleLayoutAnimation();
		// A full rebind is needed because getItemViewType now returns a different type for every
		// position, so each holder has to be recreated with the other layout.
		resultList.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * When camera permission is denied, a custom dialog explains it first and asks only after the
	 * user taps scan. When it is granted, scanning starts at once.
	 */
	private void checkCameraPermission() {
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			View view = getLayoutInflater().inflate(R.layout.dialog_qr_new, null);

			dialog.setView(view);

			TextView scanButton = view.findViewById(R.id.scan_btn);
			TextView cancelButton = view.findViewById(R.id.cancel);

			scanButton.setOnClickListener(v -> requestCameraPermission(dialog, v));
			cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));

			Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
		} else {
			startQrScan();
		}
	}

	private void requestCameraPermission(AlertDialog dialog, View view) {
		dialog.dismiss();
		// Request code 2 is the one onRequestPermissionsResult checks before starting the scan.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
	}

	private static void dismissDialog(AlertDialog dialog, View view) {
		dialog.dismiss();
	}

	/**
	 * Opens the ZXing scanner limited to QR codes, with no beep and a fixed orientation, using
	 * Capture as its screen. The result arrives in onActivityResult under
	 * IntentIntegrator.REQUEST_CODE.
	 */
	private void startQrScan() {
		new com.google.zxing.integration.android.IntentIntegrator(this)
				.setDesiredBarcodeFormats("QR_CODE")
				.setPrompt("SCAN A SURFNET QR CODE")
				.setBeepEnabled(false)
				.setOrientationLocked(true)
				.setCaptureActivity(Capture.class)
				.initiateScan();
	}

	private void performSearch() {
		// Empty text does nothing. Otherwise the query is trimmed in place before it is used to
		// build the URL.
		if (!searchEdit.getText().toString().equals("")) {
			searchEdit.setText(searchEdit.getText().toString().trim());
			searchEdit.setEnabled(false);
			searchEdit.setEnabled(true);

			if (new NetworkChecker(SearchAct.this).isConnected()) {
				loadingBar.setVisibility(View.VISIBLE);

				// The query is lowercased with Locale.ROOT, so the URL does not change with the
				// device language, and encoded before it is appended. Preference keys that are
				// missing add nothing.
				String searchLink = webPrefs.getString("link", "") + webPrefs.getString("sub-link-search", "") + StringUtil.encode(searchEdit.getText().toString().toLowerCase(Locale.ROOT));
				String firstPageLink = searchLink + webPrefs.getString("sub-link-search-end", "");
				// The second URL replaces every "1" in the end suffix with "2". For example, a
				// suffix of "/1" becomes "/2".
				String secondPageLink = searchLink + webPrefs.getString("sub-link-search-end", "").replace("1", "2");

				// Both requests share resultItems and this counter, so they must be reset before
				// either request starts; answers to an earlier search are dropped.
				finishedSearches = 0;
				searchCount++;
				// Clearing here means results from a previous query never mix with the new ones.
				resultList.getAdapter().notifyItemRangeRemoved(0, resultItems.size());
				resultItems.clear();

				runSearch(firstPageLink);
				runSearch(secondPageLink);
			} else {
				showSnackbar(getString(R.string.no_internet_connection));
			}
		}
	}

	private void runSearch(String path) {
		// Captures the search number at the moment the request is created, for the staleness
		// checks in both callbacks.
		final int searchNumber = searchCount;
		new UrlResolver(this, path, "search") {
			@Override
			public void onError(int status, String error) {
				// Answers to an older search are dropped without touching the UI.
				if (searchNumber != searchCount) return;
				// With a connection, the failure is treated as a server-side problem and a dialog
				// is shown; without one, a snackbar is shown. The loading bar is hidden directly
				// on both paths, because finishedSearches counts only successes.
				if (new NetworkChecker(SearchAct.this).isConnected()) {
					loadingBar.setVisibility(View.GONE);
					endIconButton.setTag("clear");
					endIconButton.setImageResource(R.drawable.ic_close_white);

					// The dialog appears only if neither request has delivered any items yet.
					if (resultItems.size() == 0) {
						new MessageDialog(SearchAct.this)
								.setTitle(SearchAct.this.getString(R.string.retry_infoandplay_title))
								.setMessage(SearchAct.this.getString(R.string.retry_infoandplay_vpn_message))
								.setNeutralButton(SearchAct.this.getString(R.string.okay), null)
								.setCancelable(false)
								.show();
					}
				} else {
					loadingBar.setVisibility(View.GONE);
					endIconButton.setTag("clear");
					endIconButton.setImageResource(R.drawable.ic_close_white);
					showSnackbar(SearchAct.this.getString(R.string.no_internet_connection));
				}
			}

			@Override
			public void onSuccess(int status, HashMap<String, Object> data) {
				if (searchNumber != searchCount) return;
				// The "data" value is serialized to JSON with Gson and parsed back to turn it into
				// a list of string-keyed maps.
				ArrayList<HashMap<String, Object>> result = new Gson().fromJson(new Gson().toJson(data.get("data")), new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType());
				// New rows are appended after the existing ones. For example, if 10 items are
				// present and 8 arrive, the list grows to 18 and rows 10 through 17 are reported
				// inserted.
				resultItems.addAll(result);
				//noinspection DataFlowIssue
				resultList.getAdapter().notifyItemRangeInserted(resultItems.size() - result.size(), result.size());

				if (resultItems.size() != 0) {
					preferButton.setVisibility(View.VISIBLE);
				}

				finishedSearches++;

				// Only when both requests have succeeded does the loading finish, and the no-data
				// dialog is shown if neither returned anything.
				if (finishedSearches == 2) {
					loadingBar.setVisibility(View.GONE);
					endIconButton.setTag("clear");
					endIconButton.setImageResource(R.drawable.ic_close_white);
					if (resultItems.size() == 0) {
						noDataDialog.show();
					}

				}
			}
		};
	}

	private void showSnackbar(String message) {
		Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Closes without a transition animation, the same as the back button.
	 */
	@SuppressWarnings("all")
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<String> transcriptions = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Takes the first of the recognizer's transcriptions and runs the search on it
					// right away.
					searchEdit.setText(transcriptions.get(0));
					performSearch();
				}
			}
		} else if (requestCode == com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE) {
			// get the result from the scanner
			com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (result.getContents() != null) {
				// Only scans containing this marker are handled; other QR contents are ignored.
				if (result.getContents().contains("search-surfnet:")) {
					// substring(15) cuts the first 15 characters, the length of the marker. The
					// title sub-link loses its first character before the scanned part is joined
					// between the site link and the end suffix.
					String url = webPrefs.getString("link", "") + webPrefs.getString("sub-link-title", "").substring(1) + result.getContents().substring(15) + webPrefs.getString("sub-link-end", "");
					new QuickViewSheet(this).putData("url", url).putData("title", "QR Search").populate().show();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grant array, which can happen when the request is interrupted, counts as a
		// refusal.
		if (requestCode == 2) {
			// Start scanning if the camera permission was granted, otherwise explain why it is needed
			boolean cameraPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (cameraPermission) {
				startQrScan();
			} else {
				Toast.makeText(this, "To scan a SurfNet QR code, you must have camera permission allowed.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Binds the fixed genre list loaded by ItemListHelper. A tap opens CategAct for the tapped
	 * genre.
	 */
	public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreHolder> {

		ArrayList<HashMap<String, Object>> genres;

		public GenreAdapter(ArrayList<HashMap<String, Object>> genres) {
			this.genres = genres;
		}

		@Override
		public GenreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.layout_search_genre, parent, false);

			return new GenreHolder(view);
		}

		@Override
		public void onBindViewHolder(GenreHolder holder, int position) {
			View itemView = holder.itemView;

			CardView card = itemView.findViewById(R.id.cardview1);
			TextView genreText = itemView.findViewById(R.id.textview49);

			// A new random background is picked on every bind, so a card can change its image when
			// it scrolls back into view.
			int randomIndex = new Random().nextInt(genreImages.length());
			@SuppressLint("ResourceType") int randomResId = genreImages.getResourceId(randomIndex, -1);
			genreText.setBackgroundResource(randomResId);
			//noinspection DataFlowIssue
			genreText.setText(genres.get(position).get("genre").toString());

			card.setOnClickListener(v -> openGenre(genreText, v));
		}

		private void openGenre(TextView genreText, View v) {
			// Stores "no" under "back" before CategAct opens.
			backPrefs.edit().putString("back", "no").apply();
			startActivity(
					new Intent()
							.putExtra("genre", genreText.getText().toString())
							.setClass(getApplicationContext(), CategAct.class)
			);
		}

		@Override
		public int getItemCount() {
			return genres.size();
		}

		public class GenreHolder extends RecyclerView.ViewHolder {
			public GenreHolder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Shows search results using one of two holder types chosen from gridMode. Each bind builds a
	 * QuickViewSheet for its item, which a debounced tap opens.
	 */
	public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		ArrayList<HashMap<String, Object>> items;

		public ResultAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// View type 2 is the list row and 1 is the grid cell. getItemViewType returns only
			// these two values.
			if (viewType == 2) {
				View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.layout_item_listview, parent, false);
				return new ListResultHolder(view);
			} else if (viewType == 1) {
				View view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.layout_similar_gridview, parent, false);
				return new GridResultHolder(view);
			}

			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
			View itemView = holder.itemView;

			if (holder instanceof ListResultHolder) {
				// Views
				LinearLayout base = itemView.findViewById(R.id.linear6);
				TextView title = itemView.findViewById(R.id.title);
				TextView byLine = itemView.findViewById(R.id.textview3);
				ImageView poster = itemView.findViewById(R.id.posterimage);

				// Posters are loaded with Glide only when the "m" preference is exactly "no";
				// otherwise the image view is left as it is.
				if (mPrefs.getString("m", "").equals("no")) {
					//noinspection DataFlowIssue
					com.bumptech.glide.Glide.with(getApplicationContext()).load(Uri.parse(items.get(position).get("poster").toString())).into(poster);
				}
				//noinspection DataFlowIssue
				title.setText(items.get(position).get("title").toString().replace("amp;", ""));
				//noinspection DataFlowIssue
				byLine.setText(items.get(position).get("byline").toString().replace("amp;", "").replace("&nbsp;", "").replaceAll("[^a-zA-Z0-9\\p{Pd}.' ]", ""));

				// The story is cleaned in three steps: "amp;" is removed, "&nbsp;" is removed,
				// then everything but letters, digits, dash punctuation, periods, apostrophes and
				// spaces is stripped. For example, "Tom &amp; Jerry!" becomes "Tom & Jerry!" and
				// then "Tom  Jerry".
				QuickViewSheet quickViewSheet = new QuickViewSheet(SearchAct.this)
						//noinspection DataFlowIssue
						.putData("poster", items.get(position).get("poster").toString())
						//noinspection DataFlowIssue
						.putData("title", items.get(position).get("title").toString().replace("amp;", ""))
						//noinspection DataFlowIssue
						.putData("url", items.get(position).get("link").toString())
						//noinspection DataFlowIssue
						.putData("story", items.get(position).get("byline").toString().replace("amp;", "").replace("&nbsp;", "").replaceAll("[^a-zA-Z0-9\\p{Pd}.' ]", ""))
						.populate();

				// After the sheet opens, the shared activity timer waits 1000 ms and then sets the
				// listener's enabled flag back to true on the UI thread.
				base.setOnClickListener(new DebouncedClickListener() {

					@Override
					public void onSafeClick(View v) {
						quickViewSheet.show();

						// Allow clicks again after a second
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									public void markReady() {
										// Writes the enabled field the anonymous Runnable sees
										// from the enclosing DebouncedClickListener.
										enabled = true;
									}

									@Override
									public void run() {
										markReady();
									}
								});

							}
						}, 1000);
					}
				});
			} else if (holder instanceof GridResultHolder) {
				// Views
				ImageView poster = itemView.findViewById(R.id.imageView7);
				TextView title = itemView.findViewById(R.id.textView15);
				LinearLayout base = itemView.findViewById(R.id.base);

				if (mPrefs.getString("m", "").equals("no")) {
					//noinspection DataFlowIssue
					com.bumptech.glide.Glide.with(getApplicationContext()).load(Uri.parse(items.get(position).get("poster").toString())).into(poster);
				}
				//noinspection DataFlowIssue
				title.setText(items.get(position).get("title").toString().replace("amp;", ""));

				QuickViewSheet quickViewSheet = new QuickViewSheet(SearchAct.this)
						//noinspection DataFlowIssue
						.putData("poster", items.get(position).get("poster").toString())
						//noinspection DataFlowIssue
						.putData("title", items.get(position).get("title").toString().replace("amp;", ""))
						//noinspection DataFlowIssue
						.putData("url", items.get(position).get("link").toString())
						//noinspection DataFlowIssue
						.putData("story", items.get(position).get("byline").toString().replace("amp;", "").replace("&nbsp;", "").replaceAll("[^a-zA-Z0-9\\p{Pd}.' ]", ""))
						.populate();

				// Uses the same one-second re-enable through the shared timer as the list row.
				// Those tasks stop when onDestroy cancels the timer.
				base.setOnClickListener(new DebouncedClickListener() {

					@Override
					public void onSafeClick(View v) {
						quickViewSheet.show();

						// Allow clicks again after a second
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									public void markReady() {
										enabled = true;
									}

									@Override
									public void run() {
										markReady();
									}
								});

							}
						}, 1000);
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class ListResultHolder extends RecyclerView.ViewHolder {
			public ListResultHolder(View v) {
				super(v);
			}
		}

		public class GridResultHolder extends RecyclerView.ViewHolder {
			public GridResultHolder(View v) {
				super(v);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Depends on the activity's gridMode rather than on the item, so every row has the
			// same type at any one time.
			if (gridMode) return 1;
			else return 2;
		}
	}

	/**
	 * Creates the banner on each start to pair with its destruction in onStop. The intent extras
	 * are read before super.onStart.
	 */
	@Override
	public void onStart() {
		// Banners
		bannerAdHelper = new BannerAdManager(this, findViewById(R.id.vungle_banner));

		// Handle notification intents, on the first start only
		if (!intentHandled && getIntent().getStringExtra("notif_title") != null) {
			// Setting this text fires the text watcher, which switches the screen to the results
			// view beneath the sheet. The branch is keyed on "notif_title", while the field is
			// filled from "notif_src_title".
			searchEdit.setText(getIntent().getStringExtra("notif_src_title"));
			new QuickViewSheet(this)
					.putData("poster", getIntent().getStringExtra("notif_poster"))
					.putData("title", getIntent().getStringExtra("notif_title"))
					.putData("url", getIntent().getStringExtra("notif_link"))
					.populate()
					.show();
		}

		// Handle automatic search intents, on the first start only
		if (!intentHandled && getIntent().getStringExtra("auto_search") != null) {
			// The connection is checked before searching, so an offline launch shows a snackbar
			// instead of leaving the field filled but unsearched.
			if (new NetworkChecker(this).isConnected()) {
				searchEdit.setText(getIntent().getStringExtra("auto_search"));
				performSearch();
			} else {
				showSnackbar(getString(R.string.no_internet_connection));
			}
		}
		intentHandled = true;

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the banner created in onStart, so each start creates a new one.
		bannerAdHelper.destroyBanner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending click re-enable tasks and then releases the genre image array.
		timer.cancel();
		genreImages.recycle();
	}

	/**
	 * Built once and reused; the success callback shows it when both requests succeed with no
	 * items.
	 */
	private void buildNoDataDialog() {

		// Create and configure the MessageDialog
		noDataDialog = new MessageDialog(this)
				.setTitle(getString(R.string.no_data_title))
				.setMessage(getString(R.string.no_data))
				.setNeutralButton(getString(R.string.okay), null);
	}
}
