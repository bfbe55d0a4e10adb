// Stands in for the game, package vn.pg1.vltk1m: its launcher activity and its data folder with PatchFileList.json.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowPackageManager;

public final class Game {
    public static final String PACKAGE = "vn.pg1.vltk1m";
    public static final String ACTIVITY = PACKAGE + ".GameActivity";

    private Game() {
    }

    /** Installs the game with a MAIN/LAUNCHER activity. */
    public static void install(Context app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.enabled = true;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName activity = new ComponentName(PACKAGE, ACTIVITY);
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, launcher);
    }

    public static void uninstall(Context app) {
        shadowOf(app.getPackageManager()).deletePackage(PACKAGE);
    }

    /**
     * The game's data folder as the app finds it: above SDK 29 the folder behind document
     * primary:Android/data/vn.pg1.vltk1m/files of the storage provider's root; else the app's
     * external files dir with its package name swapped for the game's.
     */
    public static File dataFolder(Context app) {
        if (Build.VERSION.SDK_INT > 29) {
            return new File(StorageProvider.root, "Android/data/" + PACKAGE + "/files");
        }
        return new File(app.getExternalFilesDir(null).getAbsolutePath().replace("app.altevo.vltk1m", PACKAGE));
    }

    /** Creates the data folder and PatchFileList.json with this UpdateVersion. */
    public static File writePatchList(Context app, int updateVersion) throws IOException {
        File dir = dataFolder(app);
        dir.mkdirs();
        File file = new File(dir, "PatchFileList.json");
        String json = "{\"MainVersion\":\"1.0\",\"UpdateVersion\":" + updateVersion
                + ",\"isDone\":true,\"FileList\":{}}";
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
