/*
 * Hosts the app's main screen: four tab fragments sit in one container under a bottom navigation
 * bar, and a toolbar menu opens search and account screens. onCreate reads several preference
 * files to choose the startup ad path, the premium entry button, the announcement dialog, the tip
 * sheet, premium status sheets and a one-time notification-permission prompt. The "offline" intent
 * extra switches to a downloads-only layout with both bars hidden. Tab taps go through
 * onNavItemSelected to switchFragment, which hides the other visible tabs and shows or adds the
 * chosen one, so all four fragment fields must be set in onCreate before any tap.
 */
package xyz.garlario.srfnt.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import announcements.AnnouncementAct;

import app.genres.DownloadsFragment;
import app.genres.GenreListFragment;
import app.genres.HomeFragment;
import app.genres.WatchlistFragment;

import app.ui.AnnouncementDialog;
import app.ui.InterstitialAdManager;
import app.ui.PremiumStatusSheet;
import app.ui.TipSheet;
import app.ui.VungleAdManager;

import java.util.Objects;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.MediaUtils;
import xyz.garlario.srfnt.util.MessageDialog;

public class FragmentAct extends AppCompatActivity {
	public static String sessionTag = "34v43g34ftq";
	private BottomNavigationView bottomNav;
	private AppBarLayout appBar;
	/**
	 * Each fragment is created once and then only hidden or shown, so its state survives tab
	 * switches; switchFragment reads all four, so none may be null.
	 */
	private Fragment homeFragment, genresFragment, watchlistFragment, downloadsFragment;
	
	private final BottomNavigationView.OnNavigationItemSelectedListener navListener =
			this::onNavItemSelected;
	
	/**
	 * The tag alone decides which fragments get hidden, so it must belong to the fragment passed
	 * in; an unknown tag hides nothing and the fragment is shown on top of whatever is visible.
	 */
	private void switchFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction =
				getSupportFragmentManager().beginTransaction();
		// Hide every other visible tab before showing the selected one
		switch (tag) {
			case "home":
				if (watchlistFragment.isVisible()) transaction.hide(watchlistFragment);
				if (downloadsFragment.isVisible()) transaction.hide(downloadsFragment);
				if (genresFragment.isVisible()) transaction.hide(genresFragment);
				break;
			case "explore":
				if (watchlistFragment.isVisible()) transaction.hide(watchlistFragment);
				if (downloadsFragment.isVisible()) transaction.hide(downloadsFragment);
				if (homeFragment.isVisible()) transaction.hide(homeFragment);
				break;
			case "watchlist":
				if (genresFragment.isVisible()) transaction.hide(genresFragment);
				if (downloadsFragment.isVisible()) transaction.hide(downloadsFragment);
				if (homeFragment.isVisible()) transaction.hide(homeFragment);
				break;
			case "downloads":
				if (watchlistFragment.isVisible()) transaction.hide(watchlistFragment);
				if (homeFragment.isVisible()) transaction.hide(homeFragment);
				if (genresFragment.isVisible()) transaction.hide(genresFragment);
				break;
		}
		// The first visit adds the fragment to the container and later visits only show it, so it
		// is never added twice or recreated.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.frameContainer, fragment);
		}
		
		// commit schedules the transaction rather than running it at once, and isVisible above
		// reflects only transactions that have already run.
		transaction.commit();
	}
	
	/**
	 * All four items are first put back to one set of icon values, then the matched branch gives
	 * only the tapped item a different value, so exactly one item carries it.
	 */
	private boolean onNavItemSelected(MenuItem item) {
		Menu menu = bottomNav.getMenu();
		menu.findItem(R.id.home).setIcon(2131230916);
		menu.findItem(R.id.genres).setIcon(2131230911);
		menu.findItem(R.id.wl).setIcon(2131230948);
		menu.findItem(R.id.downloads).setIcon(2131230903);
		if (item.getItemId() == R.id.home) {
			appBar.setExpanded(true);
			menu.findItem(R.id.home).setIcon(2131230915);
			switchFragment(homeFragment, "home");
		} else if (item.getItemId() == R.id.genres) {
			appBar.setExpanded(true);
			menu.findItem(R.id.genres).setIcon(2131230910);
			switchFragment(genresFragment, "explore");
		} else if (item.getItemId() == R.id.wl) {
			appBar.setExpanded(true);
			menu.findItem(R.id.wl).setIcon(2131230947);
			switchFragment(watchlistFragment, "watchlist");
		} else if (item.getItemId() == R.id.downloads) {
			appBar.setExpanded(true);
			menu.findItem(R.id.downloads).setIcon(2131230902);
			switchFragment(downloadsFragment, "downloads");
		} else return false;
		return true;
	}
	
	private void showStartupAd() {
		Toast.makeText(this, getString(R.string.ot_startup_ad), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs from the first-launch dialog's button: storing false keeps the dialog from appearing on
	 * later launches, and the ad manager is built only after the user confirms.
	 */
	private void markFirstTimeShown(SharedPreferences prefs) {
		prefs.edit().putBoolean("isFirstTime", false).apply();
		new VungleAdManager(this);
	}
	
	private void openAnnouncement(View v) {
		startActivity(new Intent().setClass(getApplicationContext(), AnnouncementAct.class));
		// Zero resource ids turn off the enter and exit animations.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * The sheet is dismissed first so it does not stay open over the premium screen.
	 */
	private void openPremiumFromSheet(BottomSheetDialog sheet, View v) {
		sheet.dismiss();
		startActivity(new Intent().setClass(this, PremAct.class));
	}
	
	private void showPremiumSheet(View v) {
		final BottomSheetDialog sheet = new BottomSheetDialog(this);
		sheet.setContentView(R.layout.sheet_prem);
		final TextView get = sheet.findViewById(R.id.get);
		// requireNonNull throws at once if the sheet layout has no view with this id.
		Objects.requireNonNull(get)
				.setOnClickListener(view -> openPremiumFromSheet(sheet, view));
		// Forcing the expanded state opens the sheet at full height instead of its partly shown
		// peek height.
		sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
		sheet.show();
	}
	
	/**
	 * Request code 154 has to match the value checked in onRequestPermissionsResult, or the answer
	 * is ignored.
	 */
	private void requestNotificationPermission() {
		ActivityCompat.requestPermissions(
				this,
				new String[]{Manifest.permission.POST_NOTIFICATIONS},
				154
		);
	}
	
	private static void setAccountIcon(Menu menu, Drawable drawable) {
		// Index 1 is a position in the inflated toolbar menu, not an id, so reordering that menu
		// changes which item gets the photo.
		menu.getItem(1).setIcon(drawable);
	}
	
	/**
	 * Runs on the background thread started in onCreateOptionsMenu; only the menu update is posted
	 * to the UI thread, and any exception from loading leaves the default icon as it is.
	 */
	private void loadAccountIcon(GoogleSignInAccount acc, Menu menu) {
		try {
			Drawable d = MediaUtils.loadDrawable(
					acc.getPhotoUrl().toString()
			);
			runOnUiThread(() -> setAccountIcon(menu, d));
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Multi-touch events are swallowed
		if (event.getPointerCount() == 1) return super.dispatchTouchEvent(event);
		else return false;
	}
	
	@Override
	public void onBackPressed() {
		try {
			startActivity(new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} catch (IllegalStateException e) {
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fragment);
		setSupportActionBar(findViewById(R.id.toolbar));
		// Throws if the toolbar set just above did not become the action bar.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
		
		
		
		appBar = findViewById(R.id.appBarLayout);
		bottomNav = findViewById(R.id.nav_view);
		
		// === VIEWS ===
		LinearLayout removeAd = findViewById(R.id.remove_ad);
		
		// === SHARED PREFS ===
		SharedPreferences showAd = getSharedPreferences("s", MODE_PRIVATE);
		SharedPreferences prem = getSharedPreferences("m", MODE_PRIVATE);
		SharedPreferences preOre = getSharedPreferences("pre", MODE_PRIVATE);
		SharedPreferences isFirst = getSharedPreferences(
				"ad_notice_one_time_startup",
				MODE_PRIVATE
		);
		
		// === ADS LOGIC ===
		if (showAd.getString("a_per_min_switch", "yes").equals("yes")) {
			// A missing key reads as "yes", so a fresh install takes the interstitial path.
			new InterstitialAdManager(this, this::showStartupAd);
		} else {
			// The default of true shows the dialog on first use; it is non-cancelable, so only its
			// button, via markFirstTimeShown, stores false.
			if (isFirst.getBoolean("isFirstTime", true)) {
				new MessageDialog(this)
						.setTitle(getString(R.string.ot_startup_ad))
						.setNeutralButton(
								getString(R.string.okay),
								() -> markFirstTimeShown(isFirst)
						)
						.setCancelable(false)
						.show();
			} else {
				new VungleAdManager(this);
			}
		}
		
		// === ANNOUNCEMENT BUTTON ===
		findViewById(R.id.ann).setOnClickListener(this::openAnnouncement);
		
		// === PREMIUM UI ===
		if (preOre.getString("pre", "").equals("yes") &&
				preOre.getString("p", "").equals("no") &&
				prem.getString("m", "").equals("no")) {
			
			// The entry appears only when all three stored values match; a missing key reads as ""
			// and keeps it hidden.
			removeAd.setOnClickListener(this::showPremiumSheet);
			removeAd.setVisibility(View.VISIBLE);
		}
		
		// === BOTTOM NAV + FRAGMENTS ===
		bottomNav.setOnNavigationItemSelectedListener(navListener);
		
		homeFragment = new HomeFragment();
		genresFragment = new GenreListFragment();
		watchlistFragment = new WatchlistFragment();
		downloadsFragment = new DownloadsFragment();
		
		// This is a plain null check: any value of the "offline" extra, even "false", selects the
		// downloads-only layout.
		if (Objects.equals(getIntent().getStringExtra("offline"), null)) {
			bottomNav.getMenu().findItem(R.id.home).setIcon(2131230915);
			
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.frameContainer, homeFragment)
					.addToBackStack(null)
					.commit();
		} else {
			// With both bars gone the user has no way to switch tabs in this mode.
			appBar.setVisibility(View.GONE);
			bottomNav.setVisibility(View.GONE);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("offline", true);
			// The arguments are set before the fragment is added so it can read them when it is
			// created.
			downloadsFragment.setArguments(bundle);
			
			bottomNav.getMenu().findItem(R.id.downloads).setIcon(2131230902);
			
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.frameContainer, downloadsFragment)
					.addToBackStack(null)
					.commit();
		}
		
		// === ANNOUNCEMENT DIALOG ===
		if (getIntent().getStringExtra("from_downloads") == null &&
				!prem.getString("m", "").equals("yes")) {
			
			SharedPreferences oldAnn = getSharedPreferences("ann", MODE_PRIVATE);
			SharedPreferences newAnn = getSharedPreferences("nn", MODE_PRIVATE);
			
			// Shown when the stored announcement is non-empty and differs from the last one seen,
			// which is then recorded; e.g. last seen "A" with stored "B" shows "B" once, and the
			// next launch finds them equal.
			if (!oldAnn.getString("ann", "").equals(newAnn.getString("ann_user", "")) &&
					!newAnn.getString("ann_user", "").equals("")) {
				
				oldAnn.edit()
						.putString("ann", newAnn.getString("ann_user", ""))
						.apply();
				
				new AnnouncementDialog(newAnn.getString("ann_user", ""), this);
				
			} else if (newAnn.getString("ann_user_stay", "").equals("yes") &&
					!newAnn.getString("ann_user", "").equals("")) {
				
				oldAnn.edit()
						.putString("ann", newAnn.getString("ann_user", ""))
						.apply();
				
				new AnnouncementDialog(newAnn.getString("ann_user", ""), this);
			}
		}
		
		// === TIPS ===
		SharedPreferences seen = getSharedPreferences("six", MODE_PRIVATE);
		
		// The tip sheet keeps appearing until the "home" key in the "six" file equals "yes"; this
		// class only reads that key.
		if (!seen.getString("home", "").equals("yes") &&
				!prem.getString("m", "").equals("yes")) {
			new TipSheet(this, "home");
		}
		
		// === PREMIUM ALERTS ===
		SharedPreferences status = getSharedPreferences("pre", MODE_PRIVATE);
		// Only these three values open a sheet; any other value, or a missing key, shows nothing.
		switch (status.getString("status", "")) {
			case "adjusted":
				new PremiumStatusSheet(this).setStatus("adjusted");
				break;
			case "new":
				new PremiumStatusSheet(this).setStatus("new");
				break;
			case "expired":
				new PremiumStatusSheet(this).setStatus("expired");
				break;
		}
		
		// === NOTIFICATION PERMISSION POPUP ===
		int newCheck = showAd.getInt("show_notification", 0) + 1;
		if (newCheck < 4) {
			showAd.edit().putInt("show_notification", newCheck).apply();
		}
		
		// The prompt can therefore appear on the third launch only, and never again even if it is
		// dismissed.
		if (newCheck == 3) {
			// POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip
			// the prompt.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					ContextCompat.checkSelfPermission(this,
							Manifest.permission.POST_NOTIFICATIONS)
							!= PackageManager.PERMISSION_GRANTED) {
				
				new MessageDialog(this)
						.setTitle(getString(R.string.enable_notif))
						.setMessage(getString(R.string.enable_notif_desc))
						.setPositiveButton(
								getString(R.string.grant_permission),
								this::requestNotificationPermission
						)
						.setNeutralButton(getString(R.string.cancel), null)
						.show();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toolbar_navigation_menu, menu);
		
		// Set the account pfp
		SharedPreferences loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
		// The photo is loaded only for a stored login of type "google" that the sign-in library
		// still reports with a photo URL.
		boolean isLoggedIn = loginPrefs.getString("status", "").equals("yes");
		boolean isGoogle = "google".equals(loginPrefs.getString("type", ""));
		if (isLoggedIn && isGoogle) {
			GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
			if (acc != null && acc.getPhotoUrl() != null) {
				// The image load runs off the main thread; the method returns true at once, so the
				// menu first appears with its default icon.
				new Thread(() -> loadAccountIcon(acc, menu)).start();
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Search and account open without transition animations; any other item goes to the
		// default handling.
		if (item.getItemId() == R.id.search) {
			intent = new Intent();
			startActivity(
					intent.setClass(getApplicationContext(), SearchAct.class)
			);
			overridePendingTransition(0, 0);
		} else if (item.getItemId() == R.id.account) {
			intent = new Intent();
			startActivity(
					intent.setClass(getApplicationContext(), AccAct.class)
			);
			overridePendingTransition(0, 0);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the notification request started with code 154 is handled here; an interrupted
		// request delivers no results and counts as cancelled.
		if (requestCode == 154 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this,
						getString(R.string.permission_granted),
						Toast.LENGTH_SHORT
				).show();
			} else {
				// The same request code is passed to the shared denied-permission dialog.
				MediaUtils.showPermissionDeniedDialog(this, 154);
			}
		}
	}
}
