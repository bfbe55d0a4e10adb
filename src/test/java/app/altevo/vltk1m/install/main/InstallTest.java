package app.altevo.vltk1m.install.main;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.altevo.vltk1m.R;
import app.altevo.vltk1m.main.MainActivity;

import host.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    ConfigServer server;
    MainActivity activity;
    final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Hosts.start(app, tmp.newFolder());
        Game.dataFolder(app).getParentFile().mkdirs();
        Hosts.grantGameTree(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void start() {
        activity = Hosts.launch().get();
        ((TextView) activity.findViewById(R.id.gui_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable e) { seen.add(e.toString()); }
        });
        Screen.settle(activity);
    }

    void shows(String part) {
        assertTrue(Screen.status(activity), Screen.status(activity).contains(part));
    }

    void legacy() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    void install() {
        Screen.click(activity, R.id.install_button);
    }

    File installAndCheck() throws Exception {
        File dir = Game.writePatchList(app, 120).getParentFile();
        File info = new File(dir, "Res/info.ini");
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), new byte[]{1});
        start();
        shows("để bắt đầu!");
        install();
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("Tải data\\.dat: \\d+% .*")));
        assertFalse(info.exists());
        for (Map.Entry<String, String> e : server.sampleFiles().entrySet()) {
            assertEquals(e.getValue(), new String(Files.readAllBytes(new File(dir, e.getKey()).toPath()), "UTF-8"));
        }
        shows("AlteVo đã được cài đặt");
        assertEquals("visible", Screen.visibility(activity.findViewById(R.id.main_crc_butt)));
        return dir;
    }

    @Test
    public void configCheckRetriesAfterConnectError() throws Exception {
        server.stop();
        start();
        assertTrue(Screen.dialogTexts().toString(), Screen.dialogTexts().contains("Kết nối server thất bại. Vui lòng kiểm tra đường truyền và thử lại"));
        server.restart();
        assertTrue(Screen.clickDialogButton("Đồng ý"));
        Screen.settle(activity);
        shows("để bắt đầu!");
    }

    @Test
    public void installedStateCheckLegacyFolderThenGameMissing() {
        legacy();
        start();
        shows("Không tìm thấy thư mục dữ liệu Game");
        Game.uninstall(app);
        start();
        shows("Chưa cài đặt Võ Lâm 1 Mobile!");
    }

    @Test
    public void installScopedStorage() throws Exception {
        installAndCheck();
    }

    @Test
    public void installLegacyStorage() throws Exception {
        legacy();
        installAndCheck();
    }

    @Test
    public void installGatePatchListAndGameVersion() throws Exception {
        start();
        install();
        shows("Không tìm thấy thư mục dữ liệu Game");
        Game.writePatchList(app, 119);
        install();
        shows("Vui lòng cập nhật phiên bản mới nhất");
        Game.writePatchList(app, 121);
        install();
        shows("Auto chưa hỗ trợ Võ Lâm 1 Mobile phiên bản 121");
    }

    @Test
    public void checksAfterInstallUpdateChangedFileDamagedArchive() throws Exception {
        File dir = installAndCheck();
        server.putSampleFile("altevo.lua", "-- v2");
        start();
        shows("để cập nhật ngay");
        Files.write(new File(dir, "Res/config.ini").toPath(), new byte[]{0});
        start();
        shows("để bắt đầu!");
        server.damageArchive();
        install();
        shows("Cài đặt AlteVo thất bại");
    }
}
