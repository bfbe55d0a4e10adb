/*
 * Builds and wires the setup screen. The constructor registers itself as the static instance and
 * creates the installer, the screen, two CrcManager objects and a preferences wrapper, each linked
 * back to this controller. initScreen then binds click actions 0 to 6 to the buttons and labels.
 * showStatus maps a status code to a message and an install-button state, then starts or stops the
 * CRC alarm depending on whether the login panel is shown. checkVersion downloads the config URL
 * with a callback holder. startInstall reuses a stored folder, shows a Files-app or folder-picker
 * prompt, or requests write permission on storage without scoped access.
 */
package listeners;

import app.prefs.DialogActionListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.crc.CrcManager;
import app.dialog.ActionClickListener;
import app.dialog.MessageDialog;
import app.dialog.ScreenController;
import app.permission.PermissionDialogBuilder;
import app.altevo.vltk1m.R;
import app.altevo.vltk1m.config.AppConfig;
import app.altevo.vltk1m.install.main.ResourceInstaller;
import app.altevo.vltk1m.main.MainActivity;
import app.altevo.vltk1m.main.VL1MAlteVoApplication;
import app.storage.StorageUtils;
import app.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;

public final class SetupController {
	/**
	 * Overwritten by each new controller, so it always refers to the most recently constructed
	 * one.
	 */
	public static SetupController instance;

	public AppConfig config;
	public final Context context;
	public final ResourceInstaller installer;
	public final ScreenController screen;
	public final CrcManager storage;
	public final CrcManager patcher;
	public final DialogActionListener prefs;
	/**
	 * Set true by checkVersion and reset to false by startInstall.
	 */
	public boolean checkingUpdate;
	public boolean ready;

	public SetupController(Context context) {
		this.context = context;
		// Must be assigned before initScreen and the links below, because they read instance
		// rather than this.
		instance = this;
		installer = new ResourceInstaller();
		screen = new ScreenController();
		storage = new CrcManager(5);
		patcher = new CrcManager(3);
		prefs = new DialogActionListener(5, false);
		
		// The screen must already exist here, because initInstaller stores it as the installer's
		// screen.
		initInstaller(installer);
		initScreen(screen);
		
		storage.target = instance;
		patcher.value = instance;
		patcher.context = instance.context;
		// The packageName + "_preferences" name in private mode is the same file Android uses for
		// default shared preferences.
		prefs.preferences = instance.context.getSharedPreferences(instance.context.getPackageName() + "_preferences", 0);
		
		checkingUpdate = false;
		ready = false;
	}

	private void initInstaller(ResourceInstaller installer) {
		installer.controller = this;
		installer.screen = screen;
		installer.pendingFiles = new ArrayList<>();
		// Pending files are resolved against the app's internal files directory.
		installer.localDir = installer.controller.context.getFilesDir().getAbsolutePath();
	}

	private void initScreen(ScreenController screen) {
		screen.app = instance;
		screen.context = screen.app.context;
		Button installButton = (Button) screen.findView(R.id.install_button);
		installButton.setOnClickListener(new ActionClickListener(screen, 0));
		Button startGameButton = (Button) screen.findView(R.id.start_game_button);
		startGameButton.setOnClickListener(new ActionClickListener(screen, 1));
		Button clickableButton = (Button) screen.findView(R.id.main_crc_butt);
		clickableButton.setOnClickListener(new ActionClickListener(screen, 2));
		// The CRC button starts hidden, and nothing in this file makes it visible.
		clickableButton.setVisibility(View.INVISIBLE);
		screen.statusText = (TextView) screen.findView(R.id.gui_status);
		screen.statusText.setText("Đang xin cấp quyền đọc ghi bộ nhớ trong");
		TextView upgradeLabel = (TextView) screen.findView(R.id.upgrade_label);
		upgradeLabel.setOnClickListener(new ActionClickListener(screen, 3));
		upgradeLabel.setPaintFlags(upgradeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView termsLabel = (TextView) screen.findView(R.id.terms_label);
		termsLabel.setOnClickListener(new ActionClickListener(screen, 4));
		termsLabel.setPaintFlags(termsLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView guideLabel = (TextView) screen.findView(R.id.guide_label);
		guideLabel.setOnClickListener(new ActionClickListener(screen, 5));
		guideLabel.setPaintFlags(guideLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView supportLabel = (TextView) screen.findView(R.id.support_label);
		supportLabel.setOnClickListener(new ActionClickListener(screen, 6));
		supportLabel.setPaintFlags(supportLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView manageLabel = (TextView) screen.findView(R.id.login_label);
		manageLabel.setVisibility(View.INVISIBLE);
		TextView guiAutoStatus = (TextView) screen.findView(R.id.gui_auto_status);
		guiAutoStatus.setVisibility(View.INVISIBLE);
		TextView versionLabel = (TextView) screen.findView(R.id.version_label);
		Context appContext = screen.app.context;
		// If the package lookup throws, versionName stays null and the label reads "Phiên bản:
		// null".
		String versionName = null;
		try {
			versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (Exception ignored) {
		}
		versionLabel.setText("Phiên bản: " + versionName);
		screen.refreshLog();
		// showStep receives the raw orientation constant from the current configuration.
		screen.showStep(screen.context.getResources().getConfiguration().orientation);
	}

	/**
	 * Returns true when no folder is stored, when the stored one can no longer be opened, or when
	 * it equals the fixed tree URI. It returns false only for a different folder that is still
	 * accessible. An unreadable stored folder is cleared from preferences as a side effect.
	 */
	public final boolean hasStorageAccess() {
		String folderUri = prefs.getTargetUri();
		// getTargetUri must not return null, or equals throws here.
		if (folderUri.equals("")) return true;

		try {
			CrcManager folder = CrcManager.fromTreeUri(context, Uri.parse(folderUri));
			if (folder == null || !folder.documentExists()) {
				// The stored folder is no longer accessible, forget it
				SharedPreferences.Editor editor = ((SharedPreferences) prefs.preferences).edit();
				editor.putString("targetUri", "");
				editor.apply();
				return true;
			}
			if("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m".equals(folderUri)) {
				return true;
			}
		} catch (Exception ignored) {
			// Any failure while parsing or opening the URI is handled like a missing folder: it is
			// forgotten and the method returns true.
			SharedPreferences.Editor editor = ((SharedPreferences) prefs.preferences).edit();
			editor.putString("targetUri", "");
			editor.apply();
			return true;
		}
		return false;
	}

	/**
	 * Codes 1, 2, 7 and 100, plus every unlisted code including 0, enable the install button;
	 * codes 3 to 6 and 8 disable it.
	 */
	public final void showStatus(int status) {
		String message;
		boolean installVisible = false;
		switch (status) {
			case 1:
				message = "Nhấn CÀI ĐẶT ALTEVO để cập nhật ngay phiên bản AlteVo mới nhất!";
				installVisible = true;
				break;
			case 2:
				message = "Cài đặt AlteVo thất bại. Vui lòng thử lại hoặc nhấn HỖ TRỢ để được trợ giúp.";
				installVisible = true;
				break;
			case 3:
				message = "Chưa cài đặt Võ Lâm 1 Mobile!";
				break;
			case 4:
				message = "Không tìm thấy thư mục dữ liệu Game. Vui lòng vào tới màn hình đăng nhập Game rồi tắt hẳn Game trước khi CÀI ĐẶT ALTEVO.";
				break;
			case 5:
				message = "Vui lòng cập nhật phiên bản mới nhất của Võ Lâm 1 Mobile trước khi cài đặt AlteVo";
				break;
			case 6:
				message = String.format("Auto chưa hỗ trợ Võ Lâm 1 Mobile phiên bản %d", screen.app.storage.readPatchVersion());
				break;
			case 7:
				// hasStorageAccess may clear a stale stored folder while choosing between the two
				// start messages.
				if(screen.app.hasStorageAccess()) {
					message = "Nhấn CÀI ĐẶT ALTEVO để bắt đầu!";
				} else {
					message = "Vui lòng vào tới màn hình đăng nhập Game -> đóng hẳn Game -> nhấn CÀI ĐẶT ALTEVO để bắt đầu.";
				}
				installVisible = true;
				break;
			case 8:
				message = "Thiết bị của bạn chưa được root! Vui lòng root máy trước khi cài đặt AlteVo.";
				break;
			case 100:
				message = "Vui lòng đọc HƯỚNG DẪN để biết cách cài đặt AlteVo thủ công.";
				installVisible = true;
				break;
			default:
				message = "AlteVo đã được cài đặt. Nhấn CHƠI GAME để vào Võ Lâm 1 Mobile.";
				installVisible = true;
		}

		screen.setStatus(message);
		screen.findView(R.id.install_button).setEnabled(installVisible);

		// The constructor set patcher.value to the instance, so app is normally this controller.
		SetupController app = (SetupController) patcher.value;
		// storage.path must hold a String, or this cast throws.
		File marker = new File((String) app.storage.path, "Res/20150109");
		// The login panel shows when the status is 0 or when the marker file exists in the storage
		// path, whatever the status.
		boolean realLoginVisible = (status == 0 || marker.exists());
		boolean crcStarted = ((SharedPreferences) app.prefs.preferences).getBoolean("isCRCActivated", false);
		boolean crcScheduled = CrcManager.isCrcAlarmScheduled();
		if(realLoginVisible) {
			VL1MAlteVoApplication appInstance = VL1MAlteVoApplication.instance;
			// screenReady limits the CRC restart to the first time the panel becomes visible in
			// this application instance. Any scheduled alarm is stopped before it restarts, and it
			// restarts only if the activated flag is set.
			if(!appInstance.screenReady) {
				appInstance.screenReady = true;
				if(crcScheduled) patcher.stopCrc();
				if(crcStarted) patcher.startCrc(true);
			}
		} else if(crcStarted || crcScheduled) {
			app.patcher.stopCrc();
		}
		app.screen.showAutoLoginPanel(realLoginVisible);
		app.screen.refreshLog();
	}

	/**
	 * The screen is disabled while checking; the config URL comes from preferences, with a
	 * built-in default if none is stored.
	 */
	public final void checkVersion() {
		checkingUpdate = true;
		screen.setContentEnabled(false);
		screen.setStatus("Đang kiểm tra phiên bản");
		String configUrl = ((SharedPreferences) prefs.preferences).getString("configUrl", "https://config-service.example:9002/config/app/android");
		DownloadTask downloadTask = new DownloadTask(1, new InstallCallbackHolder(this));
		downloadTask.execute(new String[]{configUrl});
	}

	public final void startInstall(String folderUri) {
		checkingUpdate = false;
		// The context passed to the constructor must be a MainActivity, or this cast throws
		// ClassCastException.
		MainActivity activity = ((MainActivity) context);
		activity.controller.screen.setContentEnabled(false);
		activity.folderUri = folderUri;
		// needsReload is reset first and set true only in the stored-folder branch below.
		activity.needsReload = false;
		if (StorageUtils.isScopedStorage()) {
			// The game's folder, stored and still accessible, skips all prompts and reruns startup
			// with a reload. hasStorageAccess runs first, so a stored folder that is gone is
			// forgotten and asked for again.
			if (activity.controller.hasStorageAccess() && !activity.controller.prefs.getTargetUri().equals("")) {
				activity.needsReload = true;
				activity.runStartupTask();
			} else {
				// If the Files app is missing or its lookup fails, the version stays 0 and the
				// folder-picker explanation is shown instead.
				int filesVersion = 0;
				try {
					filesVersion = activity.getPackageManager().getPackageInfo("com.google.android.documentsui", 0).versionCode;
				} catch (Exception ignored) {
				}
				// Versions above this threshold get a dialog that explains how to uninstall Files
				// updates, with an option to continue with the manual install.
				if (filesVersion > 340916000) {
					MessageDialog.showOptions("Để có thể cài đặt AlteVo MỘT CÁCH TỰ ĐỘNG, bạn cần GỠ CÀI ĐẶT BẢN CẬP NHẬT của ứng dụng Files. Sau khi gỡ cài đặt cập nhật Files, nếu bạn vẫn thấy thông báo này tức là thiết bị của bạn chỉ có thể cài đặt AlteVo THEO CÁCH THỦ CÔNG bằng cách nhấn nút TIẾP TỤC.\n" +
							"\n" +
							"Cách gỡ cài đặt cập nhật Files:\n" +
							"1. Nhấn nút GỠ CÀI ĐẶT CẬP NHẬT\n" +
							"2. Nhấn vào biểu tượng 3 chấm ở GÓC PHẢI TRÊN CÙNG hoặc ở DƯỚI CÙNG màn hình => chọn GỠ CÀI ĐẶT BẢN CẬP NHẬT\n" +
							"3. Mở lại app AlteVo", "Gỡ cài đặt cập nhật", new InstallDialogListener(activity, 0));
				} else {
					// On API 26 and above the user is told to just accept the folder offered;
					// below that, to navigate to Android/data and select it.
					MessageDialog.showAgreeDialog(Build.VERSION.SDK_INT >= 26 ? "Để có thể cài đặt AlteVo thành công, trong màn hình tiếp theo, bạn KHÔNG CẦN CHỌN THƯ MỤC NÀO HẾT mà chỉ cần nhấn nút SỬ DỤNG THƯ MỤC NÀY (ở phía dưới cùng màn hình) rồi chọn CHO PHÉP." : "Để có thể cài đặt AlteVo thành công, trong cây thư mục ở màn hình tiếp theo, bạn vui lòng nhấn vào biểu tượng ||| (3 gạch ngang) ở góc trái trên màn hình, rồi chọn [BỘ NHỚ TRONG / INTERNAL STORAGE] ► [Android] ► [data] và nhấn nút [CHỌN THƯ MỤC \"data\" / SELECT \"data\"] ở phía dưới cùng màn hình", new InstallDialogListener(activity, 1));
				}
			}
		} else {
			// Without scoped storage, write access is requested as a runtime permission, and the
			// message is shown if the user refuses.
			PermissionDialogBuilder permissionDialog = new PermissionDialogBuilder(activity);
			permissionDialog.listener = activity.listener;
			permissionDialog.message = "Nếu bạn không CHO PHÉP thì việc cài đặt AlteVo sẽ không thể hoàn tất!\n" +
					"\n" +
					"Vui lòng vào [SETTING] > [Quyền truy cập ứng dụng] và bật quyền truy cập [Bộ nhớ].";
			permissionDialog.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
			permissionDialog.show();
		}
	}
}
