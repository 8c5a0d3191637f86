/*
 * Account screen that reads several SharedPreferences files to decide what to show: a list of
 * settings links, a website value to share, a premium banner, and sign-in or sign-out controls.
 * All setup happens in one pass in onCreate, which fills settingsItems through buildSettingsItems
 * and hands that list to the inner adapter, which reads each row's "title", "message" and "link"
 * keys. Both sign-out paths write "status" = "no" to the login preferences and then restart the
 * flow through goToInit.
 */
package xyz.garlario.srfnt.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import com.google.android.gms.tasks.Task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.initApp;

import com.bumptech.glide.Glide;

public class AccAct extends AppCompatActivity {
	
	/**
	 * Rows for the settings list, each map holding "title", "message" and "link" strings; filled
	 * only when the "m" flag is "no", otherwise it stays empty and no adapter is set.
	 */
	private final ArrayList<HashMap<String, Object>> settingsItems = new ArrayList<>();
	private TextView emailText, websiteText, websiteCopy;
	private ImageView profileImage;
	/**
	 * Copied from the "userId" login preference and appended below the email by copyEmail, whose
	 * listener is attached only when signed in.
	 */
	private String userId;
	private SharedPreferences genrePickPrefs, websitePrefs, webPrefs, loginPrefs;

	/**
	 * Last signed-in Google account or null; only its photo URL is used, for the profile image.
	 */
	GoogleSignInAccount account;

	GoogleSignInOptions signInOptions;

	GoogleSignInClient signInClient;
	
	/**
	 * Finishes with no transition animation, the same as closeScreen.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_acc);
		
		LinearLayout premium = findViewById(R.id.premium);
		TextView get_premium = findViewById(R.id.get_premium);
		CardView tg_join = findViewById(R.id.tg_join);
		TextView privacy = findViewById(R.id.privacy);
		TextView terms = findViewById(R.id.terms);
		RecyclerView recyclerView = findViewById(R.id.recyclerview1);
		ImageView back_btn = findViewById(R.id.back_btn);
		websiteCopy = findViewById(R.id.website_copy);
		TextView benefits = findViewById(R.id.benefits);
		websiteText = findViewById(R.id.website_tv);
		TextView copy_id = findViewById(R.id.copy_id);
		TextView tg_copy = findViewById(R.id.tg_copy);
		LinearLayout s_genrepick = findViewById(R.id.linear67);
		emailText = findViewById(R.id.email);
		profileImage = findViewById(R.id.imageview9);
		TextView signout_login = findViewById(R.id.signout_login);
		
		// "genre_pick", "website", "web" and "login" are kept in fields for later handlers; "pre"
		// and "wtc_saver" are only needed during onCreate.
		genrePickPrefs = getSharedPreferences("genre_pick", Activity.MODE_PRIVATE);
		websitePrefs = getSharedPreferences("website", Activity.MODE_PRIVATE);
		webPrefs = getSharedPreferences("web", Activity.MODE_PRIVATE);
		loginPrefs = getSharedPreferences("login", Activity.MODE_PRIVATE);
		SharedPreferences precheck = getSharedPreferences("pre", Activity.MODE_PRIVATE);
		SharedPreferences loadSaver = getSharedPreferences("wtc_saver", Activity.MODE_PRIVATE);

		// Configure Google Sign In
		signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

		signInClient = GoogleSignIn.getClient(this, signInOptions);

		// Read before the login branch below; stays null when no Google account is cached on the
		// device.
		account = GoogleSignIn.getLastSignedInAccount(this);
		
		// When "m" equals "no", the settings list and the openTelegram button appear and the
		// "website" preference is shown; any other value, including a missing one (default ""),
		// shows "gplay_link" and hides the join card.
		if (getSharedPreferences("m", Activity.MODE_PRIVATE).getString("m", "").equals("no")) {
			buildSettingsItems();
			recyclerView.setLayoutManager(new LinearLayoutManager(AccAct.this, RecyclerView.VERTICAL, false));
			recyclerView.setAdapter(new SettingsAdapter(settingsItems));
			setWebsite(websitePrefs.getString("website", ""));
			tg_copy.setOnClickListener(this::openTelegram);
		}else {
			setWebsite(websitePrefs.getString("gplay_link", ""));
			tg_join.setVisibility(View.GONE);
		}
		
		// If "pre" is "yes", the banner shows, and "p" = "no" makes the button open the premium
		// sheet, while any other "p" shows the saved expiry. If "pre" is not "yes", the banner
		// appears only when "p" is not "no", which includes an absent "p", because the default ""
		// differs from "no".
		if (precheck.getString("pre", "").equals("yes")) {
			premium.setVisibility(View.VISIBLE);
			if (precheck.getString("p", "").equals("no")) {
				get_premium.setOnClickListener(this::showPremiumSheet);
			}else {
				// Gson parses the saved JSON into a map and the text appends its "p" entry; a JSON
				// number comes back as a Double, so 5 would print as "5.0".
				@SuppressWarnings("unchecked") HashMap<String, Object> premiumData = (HashMap<String, Object>) new Gson().fromJson(loadSaver.getString("wtc_saver", ""), new TypeToken<HashMap<String, Object>>() {}.getType());
				get_premium.setText(new StringBuilder().append("Premium Valid until ").append(premiumData.get("p")).toString());
				benefits.setText(getString(R.string.sn_premium_activated));
			}
		}else {
			if (!precheck.getString("p", "").equals("no")) {
				premium.setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked") HashMap<String, Object> premiumData = (HashMap<String, Object>) new Gson().fromJson(loadSaver.getString("wtc_saver", ""), new TypeToken<HashMap<String, Object>>() {}.getType());
				get_premium.setText(new StringBuilder().append("Premium Valid until ").append(premiumData.get("p")).toString());
				benefits.setText(getString(R.string.sn_premium_activated));
			}
		}
		
		s_genrepick.setOnClickListener(this::openGenrePicker);
		
		back_btn.setOnClickListener(this::closeScreen);
		
		privacy.setOnClickListener(this::openPrivacy);
		
		terms.setOnClickListener(this::openTerms);
		
		// "type" picks the sign-out path; a type other than "email" or "google" leaves the button
		// with no listener, though the email is still shown.
		if (loginPrefs.getString("status", "").equals("yes")) {
			copy_id.setOnClickListener(this::copyEmail);
			switch (loginPrefs.getString("type", "")) {
				case "email":
					signout_login.setOnClickListener(this::signOutEmail);
					break;
				case "google":
					signout_login.setOnClickListener(this::signOutGoogle);

					// Glide loads the photo asynchronously, so the ImageView may stay empty if the
					// load fails.
					if (null != account && null != account.getPhotoUrl()) {
						Glide.with(getApplicationContext()).load(Uri.parse(account.getPhotoUrl().toString())).into(profileImage);
					}else {
						profileImage.setImageResource(R.drawable.ic_account_circle_accent_48dp);
					}

					// After 3000 ms, ensureProfileImage puts back the default icon if no image
					// arrived; the Handler runs on the looper of the main thread, where onCreate
					// runs.
					new Handler().postDelayed(this::ensureProfileImage, 3000);

					break;
			}

			emailText.setText(loginPrefs.getString("userEmail", ""));
			userId = loginPrefs.getString("userId", "");
		}else {
			emailText.setVisibility(View.GONE);
			copy_id.setVisibility(View.GONE);
			signout_login.setText(getString(R.string.login));
			signout_login.setOnClickListener(this::openLogin);
		}
	}

	/**
	 * True when the view has a drawable, and for a BitmapDrawable only if its bitmap is non-null;
	 * any other drawable type, such as the default resource icon, counts as an image.
	 */
	private boolean hasImage(ImageView view) {
		Drawable drawable = view.getDrawable();
		boolean hasImage = (drawable != null);

		if (hasImage && (drawable instanceof BitmapDrawable)) {
			hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
		}

		return hasImage;
	}

	private void openTelegram(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.telegram_link))));
	}

	/**
	 * The sheet is dismissed before PremAct starts so it is not left open behind the new screen.
	 */
	private void dismissAndOpenPremium(BottomSheetDialog bs, View view) {
		bs.dismiss();
		startActivity(new Intent().setClass(AccAct.this, PremAct.class));
	}

	private void ensureProfileImage() {
		if (!hasImage(profileImage)) {
			profileImage.setImageResource(R.drawable.ic_account_circle_accent_48dp);
		}
	}

	/**
	 * Only local preferences change; "pick_genres" goes back to "no", which openGenrePicker later
	 * passes on as the "repick" extra.
	 */
	private void signOutEmail(View view) {
		loginPrefs.edit().putString("status", "no").putString("pick_genres", "no").apply();
		goToInit();
	}

	private void openLogin(View view) {
		startActivity(new Intent().setClass(getApplicationContext(), LoginGAct.class));
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	/**
	 * The sheet is expanded before it is shown so the whole layout is visible; requireNonNull
	 * throws if sheet_prem has no view with id get.
	 */
	private void showPremiumSheet(View view) {
		BottomSheetDialog bs = new BottomSheetDialog(AccAct.this);
		bs.setContentView(R.layout.sheet_prem);
		TextView get = bs.findViewById(R.id.get);
		Objects.requireNonNull(get).setOnClickListener(v -> dismissAndOpenPremium(bs, v));
		bs.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
		bs.show();
	}

	private void openGenrePicker(View view) {
		// The "repick" extra carries the login "pick_genres" value, "no" if absent, read fresh
		// from the same "login" file that loginPrefs points to.
		startActivity(new Intent().putExtra("repick", getSharedPreferences("login", Activity.MODE_PRIVATE).getString("pick_genres", "no")).setClass(getApplicationContext(), GPickerAct.class));
	}

	private void closeScreen(View view) {
		finish();
		overridePendingTransition(0, 0);
	}

	private void openPrivacy(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link))));
	}

	private void openTerms(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_link))));
	}

	/**
	 * The clipboard text is a header line, then the displayed email, then userId, joined by
	 * newlines.
	 */
	private void copyEmail(View view) {
		String text = "SurfNet Account: " +
				"\n" +
				emailText.getText().toString() +
				"\n" +
				userId;

		ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("clipboard", text));
		Toast.makeText(AccAct.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs once the sign-out task completes, and the task's success is not checked, so the local
	 * flags are cleared either way before goToInit.
	 */
	private void onGoogleSignOutComplete(Task<Void> task) {
		loginPrefs.edit().putString("status", "no").putString("pick_genres", "no").apply();
		goToInit();
	}

	private void signOutGoogle(View view) {
		// The listener is scoped to this activity, so Play services drops it if the activity stops
		// before the task completes.
		signInClient.signOut().addOnCompleteListener(AccAct.this, AccAct.this::onGoogleSignOutComplete);
	}

	/**
	 * Holds the list passed in rather than a copy, so the rows are exactly what buildSettingsItems
	 * put in settingsItems.
	 */
	public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

		ArrayList<HashMap<String, Object>> items;

		public SettingsAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		@NonNull
		@Override
		public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings, parent, false);
			return new SettingsViewHolder(view);
		}

		/**
		 * The link "app_notifications" is a marker that opens the system notification settings for
		 * this package; any other link is parsed as a URI and opened with ACTION_VIEW, so the
		 * support row opens a mail app through its mailto link.
		 */
		private void onItemClick(int pos, View v){
			if (Objects.equals(items.get(pos).get("link"), "app_notifications")) {
				startActivity(new Intent().setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName()));
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Objects.requireNonNull(items.get(pos).get("link")).toString())));
			}
		}

		@Override
		public void onBindViewHolder(@NonNull SettingsViewHolder holder, int position) {
			View view = holder.itemView;

			((TextView) view.findViewById(R.id.title)).setText(Objects.requireNonNull(items.get(position).get("title")).toString());
			((TextView) view.findViewById(R.id.message)).setText(Objects.requireNonNull(items.get(position).get("message")).toString());

			// The listener captures the position from bind time, which matches the row because the
			// list does not change after the adapter is set.
			view.findViewById(R.id.main).setOnClickListener((v)->{
				onItemClick(position, v);
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Keeps no view references, so onBindViewHolder looks up the title, message and main views
		 * on every bind.
		 */
		public class SettingsViewHolder extends RecyclerView.ViewHolder {

			public SettingsViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Rows are added in a fixed order: notifications, one download row chosen by
	 * R.string.app_type, website, support and update check. For "pro" the link is "gplay_link",
	 * falling back to "website_app_download" when that is empty; otherwise it is the "website"
	 * value with "/apk" appended, so a value ending in "/site" becomes "/site/apk".
	 */
	private void buildSettingsItems(){
		HashMap<String, Object> notificationsItem = new HashMap<>();
		notificationsItem.put("title", "App Notifications");
		notificationsItem.put("message", "New releases, suggested titles, and other SurfNet notifications.");
		notificationsItem.put("link", "app_notifications");

		settingsItems.add(notificationsItem);
		if (getString(R.string.app_type).equals("pro")) {
			String gplay_link = (websitePrefs.getString("gplay_link", "").equals("") ? websitePrefs.getString("website_app_download", "") : websitePrefs.getString("gplay_link", ""));
			HashMap<String, Object> playStoreItem = new HashMap<>();
			playStoreItem.put("title", "Try SurfNet (Google Play)");
			playStoreItem.put("message", "Get SurfNet on Google Play Store.");
			playStoreItem.put("link", gplay_link);

			settingsItems.add(playStoreItem);
		} else {
			HashMap<String, Object> apkItem = new HashMap<>();
			apkItem.put("title", "Try SurfNetPro (APK)");
			apkItem.put("message", "Get SurfNet on SurfNet website.");
			apkItem.put("link", websitePrefs.getString("website", "")+"/apk");

			settingsItems.add(apkItem);
		}

		HashMap<String, Object> websiteItem = new HashMap<>();
		websiteItem.put("title", "Visit Website");
		websiteItem.put("message", "Get latest news and updates.");
		websiteItem.put("link", websitePrefs.getString("website", ""));

		settingsItems.add(websiteItem);

		HashMap<String, Object> supportItem = new HashMap<>();
		supportItem.put("title", "Online Support");
		supportItem.put("message", "We provide online assistance via email.");

		// The address comes from the "support" key of the "web" preferences; the subject and body
		// are percent-encoded, with %0D%0A for a line break, %2C for a comma and %20 for a space.
		supportItem.put("link", new StringBuilder()
				.append("mailto:")
				.append(webPrefs.getString("support", ""))
				.append("?subject=ONLINE%20SUPPORT")
				.append("&body=")
				.append("Hi%2C")
				.append("%0D%0A")
				.append("%0D%0AProvide%20your%20statement%20here...")
				.append("%0D%0A%0D%0A%0D%0AThank%20you%2C")
				.append("%0D%0A%E2%80%94Your%20user")
				.toString());
		settingsItems.add(supportItem);

		HashMap<String, Object> updateItem = new HashMap<>();
		updateItem.put("title", "Check Update");
		updateItem.put("message", "Check for the most latest releases.");
		updateItem.put("link", websitePrefs.getString("website_check_update", ""));
		settingsItems.add(updateItem);
	}
	
	/**
	 * Shows the given text and makes the copy button share that same string through ACTION_SEND as
	 * plain text; calling it again replaces both the text and the listener.
	 */
	private void setWebsite(String string) {
		websiteText.setText(string);
		
		websiteCopy.setOnClickListener((v)->{
			startActivity(new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, string).setType("text/plain"));
		});
	}
	
	/**
	 * Marks genre picking as "undone" so initApp can route the user back through it; this activity
	 * is not finished here and stays in the back stack.
	 */
	private void goToInit() {
		genrePickPrefs.edit().putString("genre_pick", "undone").apply();
		startActivity(new Intent().setClass(getApplicationContext(), initApp.class));
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}
}
