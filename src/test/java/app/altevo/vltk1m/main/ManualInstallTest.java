/*
 * Robolectric tests of the manual install flow, which runs when a folder tree has already been
 * chosen. Before each launch, setUp creates Download/AlteVo under the server root, takes read and
 * write grants on its tree URI and stores that URI as targetUri. The tests press the install
 * button and dialog buttons by their labels. started() turns the recorded intents, oldest first,
 * into strings of launch-adjacent flag bits plus data URI, or "home", and the tests compare these
 * with CHOSEN_RES and GAME_RES. filesApp registers a Files activity so that those content intents
 * resolve.
 */
package app.altevo.vltk1m.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import app.altevo.vltk1m.R;
import app.dialog.MessageDialog;

import host.ConfigServer;
import host.Game;
import host.Hosts;
import host.Screen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManualInstallTest {
    /**
     * Document tree of Download/AlteVo, the folder that setUp creates and grants.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3ADownload%2FAlteVo";
    /**
     * The expected started() entry for the chosen folder's Res: "0" means no
     * FLAG_ACTIVITY_LAUNCH_ADJACENT, followed by the Res document inside TREE.
     */
    private static final String CHOSEN_RES = "0" + TREE + "%2FRes/document/primary%3ADownload%2FAlteVo%2FRes";
    /**
     * The expected started() entry for the game's own Res folder under Android/data: 4096 is
     * FLAG_ACTIVITY_LAUNCH_ADJACENT (0x1000), so this intent carries that flag.
     */
    private static final String GAME_RES = "4096content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m%2Ffiles%2FRes";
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
        // The chosen folder must exist on disk for the install to write into it;
        // choosingAgainAfterTheFolderIsGoneAsksForAFolder deletes it.
        new File(root, "Download/AlteVo").mkdirs();
        // The grant and the stored targetUri together make the activity start with a folder
        // already picked.
        app.getContentResolver().takePersistableUriPermission(Uri.parse(TREE),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Hosts.prefs(app).edit().putString("targetUri", TREE).commit();
        launch();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * This is also called after an activity finishes, replacing c and a with a fresh instance.
     */
    private void launch() {
        c = Hosts.launch();
        a = c.get();
        Screen.settle(a);
    }

    private void click(String button) {
        // Fails, with the button label as the message, when no showing dialog has that button.
        assertTrue(button, Screen.clickDialogButton(button));
        // The screen is settled after each press so the next dialog or status is in place.
        Screen.settle(a);
    }

    private Dialog choices() {
        // Pressing install and then "Tiếp tục" reaches the dialog that lists the ways, and that
        // dialog is returned.
        Screen.click(a, R.id.install_button);
        click("Tiếp tục");
        return Screen.dialog();
    }

    private void filesApp() {
        filesApp(new ComponentName("com.google.android.documentsui", "com.android.documentsui.files.FilesActivity"));
    }

    /**
     * Registers the component for VIEW of content URIs with the LAUNCHER and DEFAULT categories.
     * checkActivities is then turned on, so an intent that nothing resolves throws
     * ActivityNotFoundException instead of being recorded.
     */
    private void filesApp(ComponentName files) {
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_LAUNCHER);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("content");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(files);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(files, view);
        shadowOf(app).checkActivities(true);
    }

    private List<String> started() {
        List<String> l = new ArrayList<>();
        // Robolectric hands back the most recent intent first, so inserting at index 0 restores
        // start order.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            l.add(0, i.hasCategory(Intent.CATEGORY_HOME) ? "home" : (i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) + i.getDataString());
        }
        return l;
    }

    @Test
    public void manualInstallWritesIntoChosenFolderAndOffersFourWays() throws Exception {
        // With a folder stored, the status asks the user to close the game and then press install.
        assertEquals("Vui lòng vào tới màn hình đăng nhập Game -> đóng hẳn Game -> nhấn CÀI ĐẶT ALTEVO để bắt đầu.", Screen.status(a));
        Screen.click(a, R.id.install_button);
        // Choosing the folder again and agreeing starts a picker for result with request code 42.
        click("Chọn lại thư mục");
        click("Đồng ý");
        assertEquals(42, shadowOf(a).getNextStartedActivityForResult().requestCode);

        Dialog d = choices();
        // "Tiếp tục" also writes the files, so they are checked once the ways dialog is up.
        assertEquals("Vui lòng đọc HƯỚNG DẪN để biết cách cài đặt AlteVo thủ công.", Screen.status(a));
        assertTrue(d instanceof MessageDialog);
        // The ways dialog is a MessageDialog that cannot be cancelled.
        assertFalse(shadowOf(d).isCancelable());
        // Every sample file the server offers must be in the chosen folder with the same UTF-8
        // text.
        for (Map.Entry<String, String> e : server.sampleFiles().entrySet()) {
            File f = new File(root, "Download/AlteVo/" + e.getKey());
            assertEquals(e.getValue(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void choicesOneAndThreeOpenBothResFoldersInTheirOrders() {
        filesApp();
        choices();
        click("Tiếp tục (cách 1)");
        // Way 1 first opens the game's Res beside the app, then the chosen Res, and it finishes
        // the activity.
        assertEquals(List.of(GAME_RES, CHOSEN_RES), started());
        assertTrue(a.isFinishing());
        // The activity has finished, so a new one is launched before trying way 3.
        launch();
        choices();
        click("Tiếp tục (cách 3)");
        // Way 3 opens the same two folders in reverse order.
        assertEquals(List.of(CHOSEN_RES, GAME_RES), started());
    }

    @Test
    public void olderFilesAppOpensEachFolderOnce() {
        // The older documentsui component name gets the same two intents in the same order.
        filesApp(new ComponentName("com.android.documentsui", "com.android.documentsui.FilesActivity"));
        choices();
        click("Tiếp tục (cách 1)");
        assertEquals(List.of(GAME_RES, CHOSEN_RES), started());
    }

    @Test
    public void choosingAgainAfterTheFolderIsGoneAsksForAFolder() throws Exception {
        Screen.click(a, R.id.install_button);
        // The folder is removed after the install press but before choosing again, so it is gone
        // when the app checks it.
        Files.delete(new File(root, "Download/AlteVo").toPath());
        click("Chọn lại thư mục");
        // The stale targetUri is cleared before the picker is asked for.
        assertEquals("", Hosts.prefs(app).getString("targetUri", ""));
        click("Đồng ý");
        assertEquals(42, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void withoutFilesAppHelpDialogLeadsToFacebook() {
        // No Files activity is registered, so the folder intents throw and the help dialog shows
        // instead.
        shadowOf(app).checkActivities(true);
        for (String way : new String[]{"Tiếp tục (cách 1)", "Tiếp tục (cách 3)"}) {
            choices();
            click(way);
            assertTrue(Screen.dialogTexts().get(0).startsWith("Không thể mở được app Files/Tệp"));
            // The activity stays open, which lets the loop try the next way in the same instance.
            assertFalse(a.isFinishing());
            // Turned off so the Facebook web intent is recorded even though nothing resolves it,
            // then turned back on at the end for the next way.
            shadowOf(app).checkActivities(false);
            click("Đồng ý");
            assertEquals(List.of("0https://www.facebook.com/altevo.vl1m"), started());
            shadowOf(app).checkActivities(true);
        }
    }

    @Test
    public void choiceTwoSplitsScreenBetweenBothResFolders() {
        filesApp();
        choices();
        click("Tiếp tục (cách 2)");
        // Way 2 first opens only the chosen Res, without the adjacent flag, and then finishes the
        // activity.
        assertEquals(List.of(CHOSEN_RES), started());
        assertTrue(a.isFinishing());
        // Turned off so the home intent and the delayed intent are recorded even without a home
        // app.
        shadowOf(app).checkActivities(false);
        // The main looper's clock moves only in idleFor. After 499 ms only the home intent has
        // been started, and one more millisecond brings the game's Res with the adjacent flag, so
        // it is due at 500 ms.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(List.of("home"), started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(GAME_RES), started());
    }

    @Test
    public void guideChoiceOpensManualInstallGuide() {
        choices();
        click("Xem hướng dẫn");
        // The guide choice opens the manual install guide page, without the adjacent flag.
        assertEquals(List.of("0https://altevo.example/cai-dat-thu-cong"), started());
    }
}
