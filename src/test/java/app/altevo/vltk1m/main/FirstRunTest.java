package app.altevo.vltk1m.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import app.altevo.vltk1m.R;

import host.ConfigServer;
import host.Game;
import host.Hosts;
import host.Screen;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String START = "Nhấn CÀI ĐẶT ALTEVO để bắt đầu!";
    private Application app;
    private ConfigServer server;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = tmp.newFolder();
        server = Hosts.start(app, root);
        Game.writePatchList(app, server.gameVersion);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void launch() {
        c = Hosts.launch();
        a = c.get();
        Screen.settle(a);
    }

    private void click(String button) {
        assertTrue(button, Screen.clickDialogButton(button));
        Screen.settle(a);
    }

    private Intent picker() {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(42, r.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, r.intent.getAction());
        return r.intent;
    }

    private void answer(Intent request, int code, Intent data) {
        c.pause();
        shadowOf(a).receiveResult(request, code, data);
        c.resume();
        Screen.settle(a);
    }

    private String target() {
        return Hosts.prefs(app).getString("targetUri", "");
    }

    private void legacy() throws Exception {
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 29);
        Game.writePatchList(app, server.gameVersion);
    }

    @Test
    public void hintOpensPickerAndOnlyAPickedFolderIsKept() {
        launch();
        click("Đồng ý");
        Intent request = picker();
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m",
                request.getParcelableExtra("android.provider.extra.INITIAL_URI").toString());
        answer(request, Activity.RESULT_CANCELED, null);
        assertEquals("", target());
        assertTrue(app.getContentResolver().getPersistedUriPermissions().isEmpty());
        assertTrue(server.requests.isEmpty());

        click("Đồng ý");
        click("Đồng ý");
        request = picker();
        answer(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(Hosts.GAME_TREE)));
        assertEquals(Hosts.GAME_TREE, target());
        assertEquals(Hosts.GAME_TREE, app.getContentResolver().getPersistedUriPermissions().get(0).getUri().toString());
        assertTrue(server.requests.contains("/config/app/android"));
        assertEquals(START, Screen.status(a));
        server.requests.clear();
        c.pause().resume();
        Screen.settle(a);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void updatedFilesAppAsksToUninstallUpdatesThenContinuesToPicker() {
        PackageInfo files = new PackageInfo();
        files.packageName = "com.google.android.documentsui";
        files.versionCode = 340916001;
        shadowOf(app.getPackageManager()).installPackage(files);
        launch();
        assertTrue(Screen.dialogTexts().contains("[Gỡ cài đặt cập nhật]"));
        click("Tiếp tục");
        assertTrue(Screen.dialogTexts().get(0).contains("thông thường bạn chỉ cần nhấn nút SỬ DỤNG THƯ MỤC NÀY"));
        click("Đồng ý");
        picker();
    }

    @Test
    public void onlyAnEarlierGrantForTheGameFolderIsAdopted() {
        Uri other = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        app.getContentResolver().takePersistableUriPermission(other, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launch();
        assertEquals("", target());
        app.getContentResolver().takePersistableUriPermission(Uri.parse(Hosts.GAME_TREE),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        launch();
        assertEquals(Hosts.GAME_TREE, target());
        assertEquals(START, Screen.status(a));
    }

    @Test
    public void legacyDeniedStorageAsksAgainAndGrantedRunsVersionCheck() throws Exception {
        legacy();
        launch();
        assertEquals(WRITE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        answer(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(Screen.dialogTexts().get(0).startsWith("Chưa được cấp quyền đọc ghi bộ nhớ trong!"));
        assertTrue(server.requests.isEmpty());
        click("Đồng ý");
        Intent again = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(WRITE);
        answer(again, Activity.RESULT_OK, null);
        assertTrue(server.requests.contains("/config/app/android"));
        assertEquals(START, Screen.status(a));
    }

    @Test
    public void rootCheckSetsAutoLoginTitleAndMinutes() throws Exception {
        legacy();
        shadowOf(app).grantPermissions(WRITE);
        File marker = new File(Game.dataFolder(app), "Res/20150109");
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        launch();
        assertEquals("[Máy của bạn đã ROOT]", Screen.text(a, R.id.main_crc_title));
        assertTrue(Screen.text(a, R.id.main_crc_text).contains("Trong vòng 1 phút"));
        System.setProperty("su.path", new File(marker.getParentFile(), "no-su").getPath());
        try {
            launch();
        } finally {
            System.clearProperty("su.path");
        }
        assertEquals("[Máy của bạn chưa ROOT]", Screen.text(a, R.id.main_crc_title));
        assertTrue(Screen.text(a, R.id.main_crc_text).contains("Trong vòng 3 phút"));
    }

    @Test
    public void eachOrientationShowsItsOwnSteps() {
        launch();
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals("1100", steps());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals("0011", steps());
    }

    private String steps() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.main_crc_two, R.id.main_crc_step2_detail, R.id.main_crc_three, R.id.main_crc_step3_detail}) {
            s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return s.toString();
    }
}
