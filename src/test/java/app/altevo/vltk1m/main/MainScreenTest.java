/*
 * A single Robolectric test of a first run: MainActivity is built with no config server, no stored
 * folder and no prior setup. The test then checks the initial status, the install button, the
 * hidden views, the version label and the folder hint dialog.
 */
package app.altevo.vltk1m.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.altevo.vltk1m.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void firstRunOpensWiredScreenAndShowsFolderHint() {
        // The default handler is saved before setup and restored after it, so any handler the
        // activity installs while starting does not remain for later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(previous);

        // With no storage permission yet, the status shows the permission-request text.
        assertEquals("Đang xin cấp quyền đọc ghi bộ nhớ trong", ((TextView) activity.findViewById(R.id.gui_status)).getText().toString());
        assertEquals("CÀI ĐẶT ALTEVO", ((Button) activity.findViewById(R.id.install_button)).getText().toString());
        // Both of these views stay hidden on a first run.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_crc_butt).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_crc_title).getVisibility());
        assertEquals("Phiên bản: 1.0", ((TextView) activity.findViewById(R.id.version_label)).getText().toString());
        // The latest alert dialog is the folder hint, and it must be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowMessage(dialog).contains("SỬ DỤNG THƯ MỤC NÀY"));
    }

    /**
     * Reads the dialog's message through its Robolectric shadow.
     */
    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }
}
