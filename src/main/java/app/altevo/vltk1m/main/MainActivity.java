/*
 * Hosts the setup screen and sends startup either to an install or to a version check. In
 * onCreate, with scoped storage and no saved target URI, a persisted tree permission whose URI
 * matches the fixed data-folder string is copied into preferences. hasStorageAccess then chooses
 * between startInstall and checkVersion. The folder picker returns through onActivityResult with
 * request code 42; a chosen folder has its permission persisted and is saved as targetUri, and
 * needsReload makes onResume run checkVersion. The remaining helpers open a file manager, in split
 * screen where asked, and finish this activity once one starts. The log-update receiver is
 * registered in onStart and unregistered in onStop.
 */
package app.altevo.vltk1m.main;

import compat.AlarmCompat;
import compat.ReceiverCompat;
import app.dispatch.ActionRunner;
import app.dispatch.LogUpdateReceiver;
import app.altevo.vltk1m.R;
import app.altevo.vltk1m.utils.SplitScreenModeUtilObserver;
import app.task.DownloadTask;
import view.ViewHost;
import listeners.CrashHandler;
import listeners.InstallDialogListener;
import listeners.SetupController;
import app.storage.StorageUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Iterator;

public class MainActivity extends ViewHost {
    public static final int initialState = 0;
    /**
     * Registered in onStart and unregistered in onStop, so it receives broadcasts only while the
     * activity is visible.
     */
    public final LogUpdateReceiver updateReceiver = new LogUpdateReceiver();
    public final ActionRunner listener = new ActionRunner(1, this);
    public SetupController controller;
	/**
	 * Set when the picker returns a folder; onResume reads it to start checkVersion.
	 */
	public boolean needsReload = false;
    /**
     * Used as the picker's initial location, so it must hold a parsable URI before
     * launchFolderPicker is called.
     */
    public String folderUri;

    public static void launchFolderPicker(MainActivity activity) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // Read, write and persistable grants are requested so that onActivityResult can persist
        // access to the chosen tree.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(activity.folderUri));
        // Request code 42 is matched in onActivityResult.
        activity.startActivityForResult(intent, 42);
    }

    public static Intent buildViewIntent(ComponentName component, String uri, boolean launchAdjacent) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(component);
        intent.setData(Uri.parse(uri));
        // NEW_TASK with MULTIPLE_TASK opens the target in its own task. LAUNCH_ADJACENT asks the
        // system to place it beside this window when multi-window is active.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (launchAdjacent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        return intent;
    }

    public final void runStartupTask() {
        new DownloadTask(0, new InstallDialogListener(this, 2)).execute(new String[0]);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 42) {
            // A cancelled picker returns no data.
            if (resultCode == RESULT_OK && intent != null) {
                Uri uri = intent.getData();
                // Assumes a successful result carries a data URI.
                String uriStr = uri.toString();
                // Persisting the grant keeps access to the tree after the app restarts.
                AlarmCompat.persistUriPermission(getContentResolver(), uri);
                SharedPreferences.Editor edit = ((SharedPreferences) this.controller.prefs.preferences).edit();
                edit.putString("targetUri", uriStr);
                edit.apply();
				needsReload = true; // 👈 đánh dấu cần tải lại
            }
            // Runs whether the picker was confirmed or cancelled.
            runStartupTask();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SetupController setupController = this.controller;
        if (setupController != null) {
            setupController.screen.showStep(newConfig.orientation);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);
        // Installed before the controller is built, so exceptions during setup also reach the
        // crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(0, this));
        this.controller = new SetupController(this);

        if (StorageUtils.isScopedStorage()) {
            // Runs only when no target URI is saved. Persisted permissions are scanned for an
            // exact string match; the first match is saved and the loop stops, and no match leaves
            // preferences unchanged.
            if (this.controller.prefs.getTargetUri().equals("")) {
                Iterator<UriPermission> it = getContentResolver().getPersistedUriPermissions().iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (it.next().getUri().toString().equals("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m")) {
                            SharedPreferences.Editor edit = ((SharedPreferences) this.controller.prefs.preferences).edit();
                            edit.putString("targetUri", "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m");
                            edit.apply();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
		
        // With storage access, the install starts at the fixed document URI of the data folder;
        // without it, only the version check runs.
        if (this.controller.hasStorageAccess()) {
            this.controller.startInstall("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m");
        } else {
            this.controller.checkVersion();
        }
    }

	@Override
	public final void onResume() {
		super.onResume();

		// Nếu cần tải lại thì gọi checkVersion
		if (needsReload && controller != null && !controller.checkingUpdate) {
			controller.checkVersion();
		}
	}

    public final boolean openFileManager(String targetUri, boolean launchAdjacent) {
        // Tries candidates in order and stops at the first that starts: the documentsui
        // FilesActivity in two packages, an older FilesActivity class, a plain VIEW, then BROWSE
        // and BROWSE_DOCUMENT_ROOT. The !(!a && !b) term equals a || b. The method returns false
        // only when all six fail.
        return tryStartIntent("android.intent.action.VIEW", new ComponentName("com.google.android.documentsui", "com.android.documentsui.files.FilesActivity"), targetUri, launchAdjacent) || tryStartIntent("android.intent.action.VIEW", new ComponentName("com.android.documentsui", "com.android.documentsui.files.FilesActivity"), targetUri, launchAdjacent) || !(!tryStartIntent("android.intent.action.VIEW", new ComponentName("com.android.documentsui", "com.android.documentsui.FilesActivity"), targetUri, launchAdjacent) && !tryStartIntent("android.intent.action.VIEW", null, targetUri, launchAdjacent)) || tryStartIntent("android.provider.action.BROWSE", null, targetUri, launchAdjacent) || tryStartIntent("android.provider.action.BROWSE_DOCUMENT_ROOT", null, targetUri, launchAdjacent);
    }

    public final void launchFileManagerSplit(ComponentName componentArg) {
        try {
            // The first intent opens the saved target's Res folder. The second points at a fixed
            // Res document URI and is marked to launch adjacent.
            Intent buildViewIntent = buildViewIntent(componentArg, StorageUtils.toDocumentUri(this.controller.prefs.getTargetUri() + "%2FRes"), false);
            Intent buildViewIntent2 = buildViewIntent(componentArg, "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m%2Ffiles%2FRes", true);
			ViewHost activity = (ViewHost) this.controller.context;
            // setFlags replaces the flags set by buildViewIntent, so MULTIPLE_TASK is dropped. The
            // intent instead starts in a cleared new task, kept out of recents and history.
            buildViewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            activity.startActivity(buildViewIntent);
            // The observer is attached before this activity finishes, so its ON_STOP handler runs
            // as this activity stops.
            activity.lifecycleRegistry.addObserver(new SplitScreenModeUtilObserver(activity, buildViewIntent, buildViewIntent2));
            ((Activity) this.controller.context).finish();
        } catch (Exception e) {
        }
    }

    public final boolean tryStartIntent(String action, ComponentName component, String uri, boolean launchAdjacent) {
        Intent intent = new Intent(action);
        if (component != null) {
            intent.setComponent(component);
        }
        intent.setData(Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (launchAdjacent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        try {
            // startActivity throws when no activity handles the intent, which makes this method
            // return false. On success this activity finishes.
            startActivity(intent);
            finish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // From API level 34, registration goes through ReceiverCompat; older levels use the plain
        // registerReceiver call.
        if (Build.VERSION.SDK_INT >= 34) {
            ReceiverCompat.registerReceiver(this, this.updateReceiver, new IntentFilter("UpdateVL1MCRCLog"));
        } else {
            registerReceiver(this.updateReceiver, new IntentFilter("UpdateVL1MCRCLog"));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(this.updateReceiver);
    }
}
