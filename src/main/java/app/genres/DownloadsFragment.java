/*
 * Lists the app's download folder under the public Downloads directory as a browsable list of .mp4
 * files and subfolders, once the needed storage permissions are held. From Android 13 the
 * notification permission is also needed. checkPermissions runs when the view is created and on
 * each pull-to-refresh; when the permissions are held, startScan creates the folder on a worker
 * thread, then initAdapter and loadFolder on the UI thread refill the shared items list that
 * DownloadsAdapter reads. Tapping a folder reloads the list in place, and tapping a video opens
 * the offline player with its path and title as JSON. The request codes record whether a
 * permission request came from first setup or from a refresh, and onRequestPermissionsResult
 * continues the flow from that code.
 */
package app.genres;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import com.google.gson.Gson;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.activity.OfflinePlayerAct;
import xyz.garlario.srfnt.pump.utils.DownloadsAct;
import xyz.garlario.srfnt.util.MessageDialog;

public class DownloadsFragment extends Fragment {
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout noDownloadsLayout;
	private LinearLayout noPermissionLayout;
	private TextView noPermissionText;

	private ImageView fileManagerButton;
	private ImageView historyButton;
	private ImageView backButton;

	private TextView folderNameView;
	private LinearLayout nameLayout;
	/**
	 * Path last passed to loadFolder; goUpFolder cuts it at its last slash to find the folder to
	 * show next.
	 */
	private String currentFolder = "";
	private RecyclerView recyclerView;

	/**
	 * Root of the listing, built once when the fragment is constructed; the file-manager actions
	 * show, open or copy this same path.
	 */
	private final String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/SurfNet Downloads";
	private boolean offlineMode = false;
	/**
	 * Scratch buffer that FileUtils.listChildPaths fills with every child path before filtering;
	 * it is cleared on each load.
	 */
	private final ArrayList<String> paths = new ArrayList<>();
	/**
	 * Each entry is a map with one key, "path". The adapter holds this same list object, so loads
	 * must clear and refill it in place rather than replace it.
	 */
	private final ArrayList<HashMap<String, Object>> items = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		try {
			// requireArguments throws when the fragment has no arguments; the catch then leaves
			// offlineMode false.
			offlineMode = requireArguments().getBoolean("offline");
		} catch(Exception ignored) {}
		return inflater.inflate(R.layout.fragment_d, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		refreshLayout = view.findViewById(R.id.refresh);
		noDownloadsLayout = view.findViewById(R.id.no_downloads);
		noPermissionLayout = view.findViewById(R.id.no_permission);
		noPermissionText = view.findViewById(R.id.no_permission_tv);

		fileManagerButton = view.findViewById(R.id.file_manager);
		backButton = view.findViewById(R.id.back_folder);
		folderNameView = view.findViewById(R.id.name_folder);
		nameLayout = view.findViewById(R.id.name_layout);
		recyclerView = view.findViewById(R.id.recyclerview1);
		historyButton = view.findViewById(R.id.history);
		if(offlineMode) historyButton.setVisibility(android.view.View.GONE);
		noPermissionLayout.setOnClickListener(this::openAppSettingsView);
		refreshLayout.setOnRefreshListener(this::onRefresh);
		// The first check passes false, so a held permission also attaches the layout manager and
		// button listeners before the scan.
		checkPermissions(false);
	}

	// Request codes 151-153 come from a refresh, 155-157 from the first setup.
	private void checkPermissions(boolean fromRefresh) {
		int sdkInt = Build.VERSION.SDK_INT;
		if(sdkInt >= Build.VERSION_CODES.TIRAMISU) {
			// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only if both
			// are granted; with one denied it is -1 and the request path runs.
			if(ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) + ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
				int requestCode = fromRefresh ? 153 : 157;
				String[] permissions = new String[]{
					Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_VIDEO
				};
				showPermissionRationale(permissions, requestCode);
				return;
			}
			else if(!fromRefresh) setupListeners();
		}
		else if(sdkInt == Build.VERSION_CODES.R || sdkInt == Build.VERSION_CODES.S || sdkInt == Build.VERSION_CODES.S_V2) {
			// Android 11 and 12 need read access only, so one permission and one grant result are
			// involved.
			if(ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				int requestCode = fromRefresh ? 152 : 155;
				String[] permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE
				};
				showPermissionRationale(permissions, requestCode);
				return;
			}
			else if(!fromRefresh) setupListeners();
		}
		else if(sdkInt <= Build.VERSION_CODES.Q) {
			// Up to Android 10 both read and write are needed, tested with the same sum.
			if(ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				int requestCode = fromRefresh ? 151 : 156;
				String[] permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				showPermissionRationale(permissions, requestCode);
				return;
			}
			else if(!fromRefresh) setupListeners();
		}
		// Reached only when this SDK's permissions are already held; every denied branch returns
		// above and waits for onRequestPermissionsResult.
		startScan();
	}

	private void setupListeners() {
		// startScan tests for this layout manager to tell whether setupListeners has already run.
		RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(lm);
		fileManagerButton.setOnClickListener(this::openFileManager);
		historyButton.setOnClickListener(this::openDownloadsApp);
	}

	private void initAdapter() {
		// Runs on the UI thread after every scan: it makes a fresh adapter over the shared items
		// list and always reloads the root, so a refresh returns to the top from any subfolder.
		backButton.setOnClickListener(this::goUpFolder);
		DownloadsAdapter adapter = new DownloadsAdapter(items);
		recyclerView.setAdapter(adapter);
		loadFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/SurfNet Downloads");
	}

	/**
	 * Runs on the worker thread started by startScan, so mkdirs stays off the UI thread; view work
	 * is then handed back to the UI thread.
	 */
	private void ensureDownloadsDir() {
		File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/SurfNet Downloads");
		if(!saveDir.exists()) saveDir.mkdirs();
		requireActivity().runOnUiThread(this::initAdapter);
	}

	// Lists the folder, keeping only .mp4 files and subfolders.
	private void loadFolder(final String path) {
		paths.clear();
		items.clear();
		// Fills paths with the children of path; entries that fail the filter below are dropped.
		FileUtils.listChildPaths(path, paths);
		try {
			for(int i = 0; i < paths.size(); i++) {
				// For example "Clip.mp4" and a subfolder are kept, while "notes.txt" is skipped.
				if(paths.get(i).endsWith(".mp4") || FileUtils.isExistingDirectory(paths.get(i))) {
					HashMap<String, Object> item = new HashMap<>();
					item.put("path", paths.get(i));
					items.add(item);
				}
			}
		}
		catch(Exception ignored) {}

		// Set only after the listing is built, so goUpFolder always works from the folder now on
		// screen.
		currentFolder = path;
		// In every call shown here loadFolder already runs on the UI thread, and there
		// runOnUiThread runs updateList at once.
		requireActivity().runOnUiThread(this::updateList);
	}

	private void updateList() {
		recyclerView.scheduleLayoutAnimation();
		// The adapter holds the same items list, so a full change notice is enough to redraw it.
		Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
		// The empty-state view shows only when the filter kept nothing.
		if(items.size() == 0) {
			noDownloadsLayout.setVisibility(android.view.View.VISIBLE);
		}
		else {
			noDownloadsLayout.setVisibility(android.view.View.GONE);
		}

		// Stops the spinner that startScan turned on.
		refreshLayout.setRefreshing(false);
	}

	private void openFileManager(View view) {
		Intent intent;
		// Lowercased so the switch matches "Samsung" and "samsung" alike.
		String manufacturer = Build.MANUFACTURER.toLowerCase();

		switch(manufacturer) {
			case "samsung":
				intent = requireActivity().getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
				intent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES").putExtra("samsung.myfiles.intent.extra.START_PATH", downloadsPath);
				startActivity(intent); break;
			case "xiaomi":
				intent = requireActivity().getPackageManager().getLaunchIntentForPackage("com.mi.android.globalFileexplorer");
				intent.setAction("miui.intent.action.OPEN").setData(Uri.parse("file://" + downloadsPath));
				startActivity(intent); break;
			default:
				// Any other maker gets a dialog that shows the path, with buttons to open the
				// system downloads screen or copy the path.
				new MessageDialog(requireActivity())
					.setTitle(getString(R.string.dl_directory_title))
					.setMessage(getString(R.string.dl_directory) + downloadsPath)
					.setPositiveButton(getString(R.string.go_to_files), this::openSystemDownloads)
					.setNeutralButton(getString(R.string.copy), this::copyPathToClipboard)
					.show();
				return;
		}
	}

	private void openDownloadsApp(View view) {
		// CLEAR_TOP reuses an existing instance of that activity instead of stacking a new one.
		Intent intent = new Intent(requireActivity(), DownloadsAct.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Passing 0 for both animations makes the switch happen without a transition.
		requireActivity().overridePendingTransition(0, 0);
	}

	private void openSystemDownloads() {
		startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
	}

	private void copyPathToClipboard() {
		ClipboardManager clipboardManager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the text is meant to be pasted; "clipboard" is the clip's label.
		clipboardManager.setPrimaryClip(ClipData.newPlainText("clipboard", downloadsPath));
		Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds each map in the shared items list to a row, choosing a video thumbnail or a folder
	 * icon from whether the path is an existing file.
	 */
	public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.DownloadViewHolder> {
		ArrayList<HashMap<String, Object>> items;

		public class DownloadViewHolder extends RecyclerView.ViewHolder {
			public DownloadViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

		public DownloadsAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		@NonNull
		@Override
		public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_downloads, parent, false);
			return new DownloadViewHolder(v);
		}

		// A file opens in the offline player, a folder is opened in the list.
		private void onItemClick(final int i, View view) {
			// An existing file counts as a video, because loadFolder keeps only .mp4 files and
			// directories; anything else is treated as a folder.
			if(FileUtils.isExistingFile(Objects.requireNonNull(items.get(i).get("path")).toString())) {
				HashMap<String, String> dataMap = new HashMap<>();
				dataMap.put("video", items.get(i).get("path").toString());
				dataMap.put("title", Uri.parse(Uri.parse(items.get(i).get("path").toString()).getLastPathSegment()).getLastPathSegment().replace("[FromSurfNetApp]", ""));
				// The map goes through Gson and is passed to the player as the "data" extra.
				String data = new Gson().toJson(dataMap);
				startActivity(new Intent().putExtra("data", data).setClass(getContext(), OfflinePlayerAct.class));
			}
			else {
				nameLayout.setVisibility(android.view.View.VISIBLE);
				String path = Objects.requireNonNull(items.get(i).get("path")).toString();
				// For ".../SurfNet Downloads/Music" the header shows "Music".
				folderNameView.setText(path.substring(path.lastIndexOf("/") + 1));
				// Calls the outer fragment, which refills the shared list that this adapter reads.
				DownloadsFragment.this.loadFolder(Objects.requireNonNull(items.get(i).get("path")).toString());
			}
		}

		private boolean onItemLongClick(View view) {
			new MessageDialog(requireActivity())
				.setTitle(getString(R.string.file_deletion))
				.setMessage(getString(R.string.file_deletion_message))
				.setNeutralButton(getString(R.string.okay), null)
				.show();
			// Returns true, so the long press is consumed and no click follows it.
			return true;
		}

		@Override
		public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
			final int pos = position;
			final View view = holder.itemView;
			TextView filename = view.findViewById(R.id.filename);
			ImageView thumbnail = view.findViewById(R.id.thumbnail);
			LinearLayout base = view.findViewById(R.id.base);

			try {
				// The shown name is the last path segment with the "[FromSurfNetApp]" tag
				// removed.
				filename.setText(Uri.parse(Uri.parse(items.get(pos).get("path").toString()).getLastPathSegment()).getLastPathSegment().replace("[FromSurfNetApp]", ""));
				// Existing files get a thumbnail and play icon; folders get the folder icon on a
				// dark background.
				if(FileUtils.isExistingFile(Objects.requireNonNull(items.get(pos).get("path")).toString())) {
					if(filename.getText().toString().endsWith(".mp4")) {
						// Decodes a small frame from the video on the UI thread during binding.
						thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(items.get(pos).get("path").toString(), MediaStore.Images.Thumbnails.MINI_KIND));
						view.findViewById(R.id.play_ic).setVisibility(android.view.View.VISIBLE);
					}
					else {
						thumbnail.setImageResource(R.drawable.file_ic);
					}
				}
				else {
					view.findViewById(R.id.play_ic).setVisibility(android.view.View.GONE);
					thumbnail.setImageResource(R.drawable.folder_ic);
					thumbnail.setBackgroundColor(Color.parseColor("#333333"));
				}
				view.findViewById(R.id.base).setOnClickListener((v) -> onItemClick(pos, v));
			}
			catch(Exception ignored) {}
			// Set outside the try, so the long-press notice works even when binding the row threw.
			base.setOnLongClickListener(this::onItemLongClick);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Opens this app's system details screen; used as the dialog button callback in
	 * showPermissionDenied.
	 */
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	private void onPermissionDenied(int requestCode) {
		showPermissionDenied(requestCode);
	}

	private void grantPermissions(String[] permissions, int requestCode) {
		// The user's answer comes back through onRequestPermissionsResult with the same request
		// code.
		requestPermissions(permissions, requestCode);
	}

	private void showPermissionRationale(String[] permissions, int requestCode) {
		// Codes 153 and 157 are the Android 13 requests, so their text also mentions
		// notifications. The dialog cannot be dismissed, so one of its two buttons must be chosen.
		new MessageDialog(requireActivity())
			.setTitle(getString(R.string.download_feature))
			.setMessage(requestCode == 157 || requestCode == 153 ? getString(R.string.download_feature_with_notification_message) : getString(R.string.download_feature_message))
			.setPositiveButton(getString(R.string.grant_permission), () -> grantPermissions(permissions, requestCode))
			.setNeutralButton(getString(R.string.cancel), () -> onPermissionDenied(requestCode))
			.setCancelable(false)
			.show();
	}

	private void showPermissionDenied(int requestCode) {
		// For other codes the banner keeps the text from its layout.
		if(requestCode == 157 || requestCode == 153) noPermissionText.setText(getString(R.string.storage_not_allowed_with_notification));
		noPermissionLayout.setVisibility(android.view.View.VISIBLE);
		noDownloadsLayout.setVisibility(android.view.View.GONE);
		refreshLayout.setRefreshing(false);
		new MessageDialog(requireActivity())
			.setTitle(getString(R.string.permission_denied))
			.setMessage(requestCode == 157 || requestCode == 153 ? getString(R.string.permission_denied_with_notification_m) : getString(R.string.permission_denied_m))
			.setNeutralButton(getString(R.string.okay), this::openAppSettings)
			.setCancelable(false)
			.show();
	}

	/**
	 * Same intent as openAppSettings, but with a View parameter so it can serve as the banner's
	 * click listener.
	 */
	private void openAppSettingsView(View view) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	private void goUpFolder(View view) {
		nameLayout.setVisibility(android.view.View.GONE);
		// From ".../SurfNet Downloads/Clips" this loads ".../SurfNet Downloads/", keeping the
		// trailing slash.
		loadFolder(currentFolder.substring(0, currentFolder.lastIndexOf("/") + 1));
	}

	private void onRefresh() {
		// A refresh goes through the same permission check, so a permission revoked in settings is
		// noticed here.
		checkPermissions(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request delivers empty arrays; it counts as refused.
		if(grantResults.length == 0) {
			showPermissionDenied(requestCode);
			return;
		}
		// Codes 155 to 157 come from first setup and attach the listeners before scanning.
		switch(requestCode) {
			case 155:
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setupListeners();
					startScan();
					noPermissionLayout.setVisibility(android.view.View.GONE);
					Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
				}
				else showPermissionDenied(requestCode);
				break;
			case 156:
				// Two results that add up to 0 means both were granted, as in checkPermissions.
				if(grantResults[0] + grantResults[1] == 0) {
					setupListeners();
					startScan();
					noPermissionLayout.setVisibility(android.view.View.GONE);
					Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
				}
				else showPermissionDenied(requestCode);
				break;
			// The refresh codes skip setupListeners here; startScan attaches them if the first setup
			// could not.
			case 151:
				if(grantResults[0] + grantResults[1] == 0) {
					startScan();
					noPermissionLayout.setVisibility(android.view.View.GONE);
					Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
				}
				else showPermissionDenied(requestCode);
				break;
			case 157:
				if(grantResults[0] + grantResults[1] == 0) {
					setupListeners();
					startScan();
					noPermissionLayout.setVisibility(android.view.View.GONE);
					Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
				}
				else showPermissionDenied(requestCode);
				break;
			case 152:
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startScan();
					noPermissionLayout.setVisibility(android.view.View.GONE);
					Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
				}
				else showPermissionDenied(requestCode);
				break;
			case 153:
				if(grantResults[0] + grantResults[1] == 0) {
					startScan();
					noPermissionLayout.setVisibility(android.view.View.GONE);
					Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
				}
				else showPermissionDenied(requestCode);
				break;
		}
	}

	private void startScan() {
		// A first setup whose permission was refused attached no listeners; the first scan after a
		// later grant attaches them, or the list has no layout manager and shows nothing.
		if(recyclerView.getLayoutManager() == null) setupListeners();
		// Hides the no-permission banner left by an earlier refusal.
		if(noPermissionLayout.isShown()) noPermissionLayout.setVisibility(android.view.View.GONE);
		// updateList or showPermissionDenied turns the spinner off again.
		refreshLayout.setRefreshing(true);
		// The scan is not tied to the fragment's lifecycle; ensureDownloadsDir calls
		// requireActivity from this thread.
		new Thread(this::ensureDownloadsDir).start();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
