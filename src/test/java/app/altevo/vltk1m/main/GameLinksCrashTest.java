/*
 * Robolectric tests of MainActivity's game launch and link labels, its crash handler and the
 * application's notification channel. launch runs before each test: it starts a ConfigServer in a
 * temporary folder, writes the game patch list at that server's gameVersion, calls
 * Hosts.grantGameTree and opens the activity; stop shuts the server down after each test. The
 * click tests read the intents the activity starts through clickAndTakeStarted. The crash test
 * calls CrashHandler directly, under a SecurityManager that turns System.exit into an exception.
 */
package app.altevo.vltk1m.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.altevo.vltk1m.R;
import host.ConfigServer;
import host.Game;
import host.Hosts;
import host.Screen;
import listeners.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GameLinksCrashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ConfigServer server;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Hosts.start(app, tmp.newFolder());
        Game.writePatchList(app, server.gameVersion);
        Hosts.grantGameTree(app);
        activity = Hosts.launch().get();
        Screen.settle(activity);
    }

    @After
    public void stop() {
        // Stopping the server in @After rather than in each test means it also stops when an
        // assertion fails.
        server.stop();
    }

    private Intent clickAndTakeStarted(int id) {
        // The empty loop throws away every intent already recorded, such as one from launch or an
        // earlier click, so the call below sees only what this click started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        Screen.click(activity, id);
        // Robolectric returns null when the click started nothing, and the uninstall case relies
        // on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startGameCopiesResourcesThenLaunchesTheGameOnlyWhenItHasALauncher() {
        Intent started = clickAndTakeStarted(R.id.start_game_button);
        // One click both copies the Res resources and launches the game, so the copy is checked
        // before the intent is.
        assertTrue(new File(Game.dataFolder(app), "Res/20150109").exists());
        assertEquals(Game.PACKAGE, started.getComponent().getPackageName());

        // With the game removed, the click still runs but starts no activity, so the helper
        // returns null.
        Game.uninstall(app);
        assertNull(clickAndTakeStarted(R.id.start_game_button));
    }

    @Test
    public void linkLabelsOpenTheConfigLinksAndFacebookGoesThroughTheAppWhenEnabled() {
        String facebook = "https://www.facebook.com/altevo.vl1m";
        // The upgrade label gives the Facebook page, while guide and support both give the same
        // Discord link.
        assertEquals(facebook, clickAndTakeStarted(R.id.upgrade_label).getDataString());
        assertEquals("https://discord.gg/altevo", clickAndTakeStarted(R.id.guide_label).getDataString());
        assertEquals("https://discord.gg/altevo", clickAndTakeStarted(R.id.support_label).getDataString());

        // Facebook is installed but disabled, so the terms label still gives the plain web URL.
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        katana.applicationInfo = new ApplicationInfo();
        katana.applicationInfo.packageName = katana.packageName;
        katana.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(katana);
        assertEquals(facebook, clickAndTakeStarted(R.id.terms_label).getDataString());
        katana.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(katana);
        assertEquals("fb://facewebmodal/f?href=" + facebook, clickAndTakeStarted(R.id.terms_label).getDataString());
    }

    @Test
    public void crashIsLoggedRelaunchIsArmedActivityFinishesAndProcessEnds() throws Exception {
        // This is an array so that the anonymous SecurityManager can record the status it saw.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops System.exit, so the test JVM keeps running; the catch below
                // swallows the exception.
                throw new SecurityException("exit");
            }
        });
        // This is the lower bound for the alarm's trigger time.
        long before = System.currentTimeMillis();
        try {
            new CrashHandler(0, activity).uncaughtException(Thread.currentThread(), new RuntimeException());
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed in finally so that later code can exit normally.
            System.setSecurityManager(null);
        }
        // The log, the alarm and the finish must all happen before System.exit(2), because the
        // thrown exception cuts off anything after it.
        assertEquals(2, exitStatus[0]);
        assertTrue(activity.isFinishing());
        // The crash log sits in the app's external files dir, and its last line must be the crash
        // message.
        String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "VL1MCRCLog.txt").toPath()), "UTF-8");
        assertTrue(log.trim().endsWith("App AlteVo bị crash"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm is set about 2000 ms after the crash: with before = 10000 and this check at
        // 10040, the trigger must fall in 12000..12040.
        assertTrue(alarm.getTriggerAtMs() >= before + 2000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2000);
        // The alarm's PendingIntent reopens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void applicationCreatesTheServiceNotificationChannel() {
        // Robolectric creates the application before the test runs, so the channel must already
        // exist.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("VL1MCRC_SERVICE_CHANNEL"));
    }
}
