/*
 * Runs as a foreground service that, on each start, checks whether the game is running and
 * restarts or kills it. onCreate picks storageRoot, the game's files location, which every later
 * read and write of the Res timestamp files uses. onStartCommand posts the notification, then runs
 * test commands in a "su" shell to decide which path to take. With root, a found process line
 * sends control to killStaleGame, and a missing one sends it to logAndRelaunch. Without root, the
 * game is relaunched when its heartbeat file is more than 120 seconds old.
 */
package app.altevo.vltk1m.crc;

import support.AlarmCompat;
import support.PermissionUtils;

import process.ShellBuilder;

import output.OutputCollector;

import app.crc.CrcManager;
import app.storage.StorageUtils;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import app.altevo.vltk1m.R;
import app.altevo.vltk1m.main.MainActivity;
import app.altevo.vltk1m.main.VL1MAlteVoApplication;

import shell.RootCheck;
import shell.Shell;
import shell.ShellException;
import shell.ShellSession;

import java.util.ArrayList;

import notification.NotificationBuilder;
import notification.NotificationExtras;
import notification.NotificationImpl;

public class VL1MCRCService extends Service {

    /**
     * Base location of the game's files, either a document tree URI or a file system path, chosen
     * in onCreate.
     */
    public String storageRoot;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Under scoped storage the game's directory is reached through a fixed document tree URI.
        // Otherwise the app's own external files path is rewritten, for example
        // ".../Android/data/app.altevo.vltk1m/files" becomes
        // ".../Android/data/vn.pg1.vltk1m/files".
        if (StorageUtils.isScopedStorage()) {
            storageRoot = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m%2Ffiles";
        } else {
            storageRoot = getExternalFilesDir(null).getAbsolutePath().replace("app.altevo.vltk1m", "vn.pg1.vltk1m");
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Intent intent2 = new Intent(this, MainActivity.class);
        int i3 = Build.VERSION.SDK_INT;
        // From API 31 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent2, i3 >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder notificationBuilder = new NotificationBuilder(this, "VL1MCRC_SERVICE_CHANNEL");
        // Text longer than 5120 characters is cut to that length. This literal is far shorter, so
        // it passes through unchanged.
        notificationBuilder.contentTitle = "GameMate VL1m".length() > 5120 ? "GameMate VL1m".subSequence(0, 5120) : "GameMate VL1m";
        notificationBuilder.notification.icon = R.drawable.ic_notification;
        String str = PermissionUtils.appName;
        // A null app name stays null instead of being truncated.
        notificationBuilder.contentText = str != null && str.length() > 5120 ? str.subSequence(0, 5120) : str;
        notificationBuilder.contentIntent = activity;
        NotificationImpl notificationImpl = new NotificationImpl(notificationBuilder);
        Notification.Builder builder = notificationImpl.platformBuilder;
        Notification build;
        // Picks how the notification is built by API level. At 24 and above it is built directly.
        // From 20 to 23 the extras are set on the builder. At 19 the action extras map is added
        // first. From 16 to 18 the notification is built and the extras are merged in afterwards.
        // Below 16 getNotification is used.
        if (i3 < 26 && i3 < 24) {
            Bundle extras = notificationImpl.extras;
            if (i3 < 21 && i3 < 20) {
                ArrayList actions = notificationImpl.actions;
                if (i3 < 19) {
                    if (i3 >= 16) {
                        build = builder.build();
                        Bundle bundle = NotificationExtras.getExtras(build);
                        Bundle bundle1 = new Bundle(extras);
                        // Only keys the built notification lacks are copied, so values the
                        // platform builder already set are kept.
                        for (String s : extras.keySet()) {
                            if (bundle.containsKey(s)) {
                                bundle1.remove(s);
                            }
                        }
                        bundle.putAll(bundle1);
                        SparseArray array = NotificationExtras.buildActionExtrasMap(actions);
                        if (array != null) {
                            NotificationExtras.getExtras(build).putSparseParcelableArray("android.support.actionExtras", array);
                        }
                    } else {
                        build = builder.getNotification();
                    }
                } else {
                    SparseArray array = NotificationExtras.buildActionExtrasMap(actions);
                    if (array != null) {
                        extras.putSparseParcelableArray("android.support.actionExtras", array);
                    }
                    AlarmCompat.setExtras(builder, extras);
                    build = builder.build();
                }
            } else {
                AlarmCompat.setExtras(builder, extras);
                build = builder.build();
            }
        } else {
            build = builder.build();
        }
        // Posted on every start, before the check, so that a slow root shell or resource copy
        // cannot miss the foreground deadline.
        startForeground(1, build);
        // Any failure in the check is swallowed.
        try {
            // Run the test commands in a root shell; the output is null when no root shell could be opened
            String[] testCommands = RootCheck.testCommands;
            // Opening the shell can throw ShellException, which is caught below and leaves list
            // null.
            ShellBuilder shellBuilder = Shell.create("su");
            ArrayList list = null;
            try {
                ShellSession session = shellBuilder.open();
                ArrayList output;
                int exitCode;
                try {
                    // A one-element array lets the output collector hand back the exit code set
                    // during the run.
                    int[] exitCodeHolder = new int[1];
                    output = new ArrayList<>();
                    session.addCommands(testCommands, new OutputCollector(exitCodeHolder, output));
                    session.waitForIdle();
                    exitCode = exitCodeHolder[0];
                } catch (Throwable e) {
                    session.close();
                    throw e;
                }
                // The session is closed on both branches, but the output is kept only for a
                // non-negative exit code, so a failed run leaves list null.
                if (exitCode < 0) {
                    session.close();
                } else {
                    session.close();
                    list = output;
                }
            } catch (ShellException e) {
            }
            // The game counts as running when findProcessLine returns a line. killStaleGame then
            // decides whether to kill it, and a null result goes straight to a relaunch.
            if (RootCheck.hasRoot(list, true)) {
                if (StorageUtils.findProcessLine() != null) {
                    killStaleGame();
                } else {
                    logAndRelaunch("Chạy game");
                }
            } else {
                // The heartbeat file holds seconds. A missing or unparsable value stays 0, which
                // makes the gap huge and forces a relaunch. For example, with a heartbeat of 1000
                // s and a clock of 1,125,000 ms, the gap is 125,000 ms, which is over 120,000, so
                // the game relaunches.
                long j = 0;
                try {
                    String firstLine = StorageUtils.readFirstLine(this, storageRoot, "Res/VL1MCRCHB");
                    if (firstLine != null) {
                        j = Long.parseLong(firstLine);
                    }
                } catch (Exception e) {
                }
                if (System.currentTimeMillis() - (j * 1000) > 120000) {
                    logAndRelaunch("Mở game");
                }
            }
        } catch (Exception e2) {
        }
        // 1 is START_STICKY, which asks the system to recreate the service after it is killed.
        return 1;
    }

    /**
     * Appends the message to the log and broadcasts UpdateVL1MCRCLog so listeners can refresh. It
     * then copies the resources into storageRoot and writes the current time in seconds to both
     * Res/VL1MCRC and Res/VL1MCRCOG before starting the game. Because the VL1MCRCOG stamp is
     * fresh, killStaleGame treats the game as current for the next five minutes.
     */
    public final void logAndRelaunch(String message) {
        PermissionUtils.appendLog(this, message);
        Intent intent = new Intent();
        intent.setAction("UpdateVL1MCRCLog");
        sendBroadcast(intent);
        CrcManager.copyAllResources(this, storageRoot);
        String now = Long.toString(System.currentTimeMillis() / 1000);
        StorageUtils.writeText(this, storageRoot, "Res/VL1MCRC", now);
        StorageUtils.writeText(this, storageRoot, "Res/VL1MCRCOG", now);
        Context baseContext = VL1MAlteVoApplication.instance.getBaseContext();
        // This is null when the game package has no launch intent, and then nothing is started.
        Intent launchIntentForPackage = baseContext.getPackageManager().getLaunchIntentForPackage("vn.pg1.vltk1m");
        if (launchIntentForPackage != null) {
            baseContext.startActivity(launchIntentForPackage);
        }
    }

    // Kills the running game when neither timestamp was written in the last five minutes
    public final void killStaleGame() {
        // Both stamps default to 0 when their file is missing or unparsable.
        long heartbeat = 0;
        try {
            String firstLine = StorageUtils.readFirstLine(this, storageRoot, "Res/VL1MCRCHB");
            if (firstLine != null) {
                heartbeat = Long.parseLong(firstLine);
            }
        } catch (Exception e) {
        }
        long lastLaunch = 0;
        try {
            String firstLine2 = StorageUtils.readFirstLine(this, storageRoot, "Res/VL1MCRCOG");
            if (firstLine2 != null) {
                lastLaunch = Long.parseLong(firstLine2);
            }
        } catch (Exception e2) {
        }
        // The newer stamp decides. For example, with a heartbeat of 1000, a launch of 1200 and a
        // clock of 1,400,000 ms, the gap is 200,000 ms, which is within 300,000, so the method
        // returns without killing.
        long newest = heartbeat < lastLaunch ? lastLaunch : heartbeat;
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - (newest * 1000) <= 300000) {
            return;
        }
        try {
            String findProcessLine = StorageUtils.findProcessLine();
            if (findProcessLine == null) {
                return;
            }
            String str = null;
            try {
                // The second whitespace-separated column is taken as the PID. For a line like
                // "u0_a1 4567 ...", the result is "4567".
                str = findProcessLine.split("\\s+")[1];
            } catch (Exception e4) {
            }
            // Runs the kill through the shared Shell instance, then logs and broadcasts the same
            // update action as logAndRelaunch.
            Shell.instance.runCommand("kill -9 " + str, null, null, false);
            PermissionUtils.appendLog(this, "Đóng game");
            Intent intent = new Intent();
            intent.setAction("UpdateVL1MCRCLog");
            sendBroadcast(intent);
        } catch (Exception e5) {
        }
    }
}
