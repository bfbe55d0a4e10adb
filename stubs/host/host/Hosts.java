// Stands in for what the device gives the app: its HTTP stack, the external storage provider, persisted folder grants.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.altevo.vltk1m.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public final class Hosts {
    /** The game's folder tree the app asks the user to grant. */
    public static final String GAME_TREE =
            "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m";

    private static boolean httpInstalled;

    private Hosts() {
    }

    /**
     * Puts android-all's own HTTP stack (com.android.okhttp) behind http URLs, as on a device: the
     * JVM's one refuses a GET in chunked streaming mode. Once per JVM.
     */
    public static synchronized void installHttpHandler() {
        if (httpInstalled) {
            return;
        }
        try {
            URL.setURLStreamHandlerFactory(protocol ->
                    "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
        httpInstalled = true;
    }

    /**
     * Brings up what the app talks to: the server, Android's HTTP handler, the storage provider
     * over root, the game package, and the app's configUrl pointing at the server.
     */
    public static ConfigServer start(Context app, File root) throws IOException {
        ConfigServer server = ConfigServer.start();
        installHttpHandler();
        installStorage(app, root);
        Game.install(app);
        useConfigUrl(app, server.configUrl());
        return server;
    }

    /** Registers the external storage documents provider over root (the "primary" volume). */
    public static StorageProvider installStorage(Context app, File root) {
        root.mkdirs();
        StorageProvider.root = root;
        ProviderInfo info = new ProviderInfo();
        info.authority = StorageProvider.AUTHORITY;
        info.name = StorageProvider.class.getName();
        info.packageName = "com.android.externalstorage";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = "android.permission.MANAGE_DOCUMENTS";
        info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        StorageProvider provider = Robolectric.buildContentProvider(StorageProvider.class).create(info).get();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addOrUpdateProvider(info);
        pm.addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return provider;
    }

    /** Points the app at the stand-in server (the app reads the preference "configUrl"). */
    public static void useConfigUrl(Context app, String configUrl) {
        prefs(app).edit().putString("configUrl", configUrl).commit();
    }

    /** As if the user had granted the game's folder in the picker: a persisted grant and "targetUri". */
    public static void grantGameTree(Context app) {
        app.getContentResolver().takePersistableUriPermission(Uri.parse(GAME_TREE),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        prefs(app).edit().putString("targetUri", GAME_TREE).commit();
    }

    public static android.content.SharedPreferences prefs(Context app) {
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Creates, starts and resumes MainActivity. Its crash handler (which ends the JVM) is taken
     * out again right after.
     */
    public static ActivityController<MainActivity> launch() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            return Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
