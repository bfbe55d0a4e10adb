package app.altevo.vltk1m.crc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.altevo.vltk1m.R;
import app.altevo.vltk1m.main.MainActivity;
import app.crc.CrcManager;
import host.ConfigServer;
import host.Game;
import host.Hosts;
import host.Screen;
import listeners.SetupController;
import shell.RootCheck;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private Application app;
    private ConfigServer server;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private File res;
    private Process game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = tmp.newFolder();
        server = Hosts.start(app, root);
        Game.writePatchList(app, server.gameVersion);
        Hosts.grantGameTree(app);
        res = new File(Game.dataFolder(app), "Res");
        res.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.destroyForcibly().waitFor();
        }
        server.stop();
    }

    private MainActivity installed() {
        MainActivity a = Hosts.launch().get();
        Screen.settle(a);
        Screen.click(a, R.id.install_button);
        assertEquals("AlteVo đã được cài đặt. Nhấn CHƠI GAME để vào Võ Lâm 1 Mobile.", Screen.status(a));
        return a;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private boolean activated() {
        return Hosts.prefs(app).getBoolean("isCRCActivated", false);
    }

    private String log() throws Exception {
        File f = new File(app.getExternalFilesDir(null), "VL1MCRCLog.txt");
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    @Test
    public void buttonTogglesAlarmPrefAndLabel() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = installed();
        Screen.click(a, R.id.main_crc_butt);
        assertEquals(1, alarms().size());
        assertEquals(VL1MCRCAlarmReceiver.class.getName(), shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activated());
        assertEquals("TẠM DỪNG AUTOLOGIN", Screen.text(a, R.id.main_crc_butt));
        Screen.click(a, R.id.main_crc_butt);
        assertTrue(alarms().isEmpty());
        assertFalse(CrcManager.isCrcAlarmScheduled());
        assertFalse(activated());
        assertEquals("KÍCH HOẠT AUTOLOGIN", Screen.text(a, R.id.main_crc_butt));
    }

    @Test
    public void withoutOverlayPermissionAgreeThenAskThenStart() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = installed();
        Screen.click(a, R.id.main_crc_butt);
        assertTrue(Screen.dialogTexts().get(0).contains("[HIỂN THỊ TRÊN CÁC ỨNG DỤNG KHÁC]"));
        assertTrue(alarms().isEmpty());
        assertTrue(Screen.clickDialogButton("Đồng ý"));
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(1, alarms().size());
        assertTrue(activated());
        assertTrue(log().contains("Kích hoạt AutoLogin"));
        assertEquals("TẠM DỪNG AUTOLOGIN", Screen.text(a, R.id.main_crc_butt));
        assertTrue(Screen.text(a, R.id.main_crc_log).split("\n")[0].endsWith("Kích hoạt AutoLogin"));
    }

    @Test
    public void showStatusStopsWhenHiddenAndRestartsSavedActivationOncePerProcess() throws Exception {
        Hosts.prefs(app).edit().putBoolean("isCRCActivated", true).commit();
        CrcManager.scheduleCrcAlarm(1000);
        MainActivity a = Hosts.launch().get();
        Screen.settle(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.main_crc_butt).getVisibility());
        assertFalse(activated());
        assertTrue(alarms().isEmpty());
        Hosts.prefs(app).edit().putBoolean("isCRCActivated", true).commit();
        Screen.click(a, R.id.install_button);
        assertEquals(1, alarms().size());
        assertEquals("TẠM DỪNG AUTOLOGIN", Screen.text(a, R.id.main_crc_butt));
        assertFalse(log().contains("Kích hoạt AutoLogin"));
        CrcManager.cancelCrcAlarm();
        SetupController.instance.showStatus(0);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void alarmTickStartsForegroundServiceAndRearmsOneAlarm() {
        CrcManager.scheduleCrcAlarm(1000);
        long now = System.currentTimeMillis();
        List<Intent> started = new ArrayList<>();
        new VL1MCRCAlarmReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                started.add(service);
                return super.startForegroundService(service);
            }
        }, new Intent(app, VL1MCRCAlarmReceiver.class));
        assertEquals(VL1MCRCService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(1, alarms().size());
        assertEquals(now + 60000, alarms().get(0).triggerAtTime, 1000);
    }

    @Test
    public void watchdogWithRootLaunchesMissingGameAndPostsNotification() throws Exception {
        Notification n = watchdog();
        assertTrue(log().contains("Chạy game"));
        String stamp = Files.readString(new File(res, "VL1MCRC").toPath());
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(stamp), 5);
        assertEquals(stamp, Files.readString(new File(res, "VL1MCRCOG").toPath()));
        assertTrue(new File(res, "20150109").exists());
        assertEquals(Game.ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("VL1MCRC_SERVICE_CHANNEL", n.getChannelId());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rootKeepsGameWithStampUnderFiveMinutesAndKillsStaleMissingOrUnreadable() throws Exception {
        check(ago(290), null, true);
        check(ago(400), ago(60), true);
        assertFalse(log().contains("Đóng game"));
        check(ago(310), ago(320), false);
        check(null, null, false);
        check("abc", null, false);
        assertTrue(log().contains("Đóng game"));
        assertFalse(log().contains("Chạy game"));
    }

    @Test
    public void withoutRootHeartbeatOverTwoMinutesOrMissingLaunchesGame() throws Exception {
        System.setProperty("su.path", new File(root, "no-su").getPath());
        try {
            stamp("VL1MCRCHB", ago(110));
            stamp("VL1MCRCOG", ago(400));
            watchdog();
            assertEquals("", log());
            stamp("VL1MCRCHB", ago(130));
            watchdog();
            assertTrue(log().trim().endsWith("Mở game"));
            stamp("VL1MCRCHB", null);
            watchdog();
            assertEquals(2, log().trim().split("\n").length);
        } finally {
            System.clearProperty("su.path");
        }
    }

    @Test
    public void rootAnswerNeedsUid0AndMarker() {
        assertTrue(RootCheck.hasRoot(List.of("uid=0(root) gid=0(root)", "-BOC-"), true));
        assertFalse(RootCheck.hasRoot(null, true));
        assertFalse(RootCheck.hasRoot(List.of("uid=0(root) gid=0(root)"), true));
        assertFalse(RootCheck.hasRoot(List.of("uid=10123(u0_a123)", "-BOC-"), true));
    }

    @Test
    public void logLinesReachOpenMainScreenNewestFirstAtMost100() throws Exception {
        StringBuilder old = new StringBuilder();
        for (int i = 1; i <= 120; i++) {
            old.append("line ").append(i).append('\n');
        }
        Files.writeString(new File(app.getExternalFilesDir(null), "VL1MCRCLog.txt").toPath(), old);
        MainActivity a = Hosts.launch().get();
        Screen.settle(a);
        watchdog();
        shadowOf(Looper.getMainLooper()).idle();
        String[] shown = Screen.text(a, R.id.main_crc_log).split("\n");
        assertEquals(100, shown.length);
        assertTrue(shown[0].endsWith(" Chạy game"));
        assertEquals("line 22", shown[99]);
    }

    private Notification watchdog() {
        VL1MCRCService s = Robolectric.buildService(VL1MCRCService.class).create().startCommand(0, 1).get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("GameMate VL1m", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return n;
    }

    private static String ago(int seconds) {
        return Long.toString(System.currentTimeMillis() / 1000 - seconds);
    }

    private void check(String hb, String og, boolean kept) throws Exception {
        stamp("VL1MCRCHB", hb);
        stamp("VL1MCRCOG", og);
        if (game == null) {
            File exe = new File(root, Game.PACKAGE);
            Files.copy(Path.of("/bin/sleep").toRealPath(), exe.toPath(), StandardCopyOption.REPLACE_EXISTING);
            game = new ProcessBuilder(exe.getPath(), "600").start();
        }
        watchdog();
        if (kept) {
            assertTrue(game.isAlive());
        } else {
            assertTrue(game.waitFor(5, TimeUnit.SECONDS));
            game = null;
        }
    }

    private void stamp(String name, String value) throws Exception {
        File f = new File(res, name);
        if (value == null) {
            f.delete();
        } else {
            Files.writeString(f.toPath(), value);
        }
    }
}
