/*
 * Drives the setup activity's views. It looks views up by id through the context and enables or
 * disables every button under the content view. It also shows the newest lines of the auto-login
 * log file, switches the step texts, and draws the auto-login panel from the alarm state and
 * app.ready. app, context and statusText are public fields set from outside, and they must be
 * assigned before these methods run.
 */
package app.dialog;

import app.crc.CrcManager;
import app.altevo.vltk1m.R;
import app.storage.StorageUtils;

import view.ViewHost;

import listeners.SetupController;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Helper over the activity's views. context must be a ViewHost, because findView casts it.
 */
public final class ScreenController {
    public SetupController app;
    public Context context;
    public TextView statusText;

    /**
     * Depth-first walk. Only Button instances change state, and every nested ViewGroup is searched
     * recursively, so buttons at any depth are reached.
     */
    public static void setButtonsEnabled(boolean enabled, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                child.setEnabled(enabled);
            }
            if (child instanceof ViewGroup) {
                setButtonsEnabled(enabled, (ViewGroup) child);
            }
        }
    }

    public final View findView(int id) {
        return ((ViewHost) context).findViewById(id);
    }

    public final void setContentEnabled(boolean enabled) {
        // android.R.id.content is the activity's root content frame, so this reaches every button
        // in the layout.
        setButtonsEnabled(enabled, (ViewGroup) findView(android.R.id.content));
    }

    public final void setStatus(String text) {
        statusText.setText(text);
    }

    public final void refreshLog() {
        StringBuilder builder = new StringBuilder();
        Context ctx = app.context;
        // The log file is read from the app-specific external files directory of app.context, not
        // from this object's own context.
        String logPath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/VL1MCRCLog.txt";
        ArrayList fileLines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(logPath));
            while (reader.ready()) {
                fileLines.add(reader.readLine());
            }
            reader.close();
        } catch (Exception ignored) {
            fileLines = null;
        }
        if (fileLines != null) {
            // Newest lines first, at most 100 of them
            int index = fileLines.size() - 1;
            int count = 0;
            for (; index >= 0; index--) {
                builder.append((String) fileLines.get(index));
                builder.append("\n");
                if (++count >= 100) {
                    break;
                }
            }
        }
        ((TextView) findView(R.id.main_crc_log)).setText(builder.toString());
    }

    /**
     * Step 2 shows the step-two texts and step 1 the step-three texts; any other value leaves them
     * unchanged. INVISIBLE hides a view but keeps its layout space.
     */
    public final void showStep(int step) {
        View stepTwo = findView(R.id.main_crc_two);
        View stepThree = findView(R.id.main_crc_three);
        View stepTwoDetail = findView(R.id.main_crc_step2_detail);
        View stepThreeDetail = findView(R.id.main_crc_step3_detail);
        if (step == 2) {
            stepTwo.setVisibility(View.VISIBLE);
            stepThree.setVisibility(View.INVISIBLE);
            stepTwoDetail.setVisibility(View.VISIBLE);
            stepThreeDetail.setVisibility(View.INVISIBLE);
        } else if (step == 1) {
            stepTwo.setVisibility(View.INVISIBLE);
            stepThree.setVisibility(View.VISIBLE);
            stepTwoDetail.setVisibility(View.INVISIBLE);
            stepThreeDetail.setVisibility(View.VISIBLE);
        }
    }

    public final void showAutoLoginPanel(boolean show) {
        TextView title = (TextView) findView(R.id.main_crc_title);
        TextView description = (TextView) findView(R.id.main_crc_text);
        Button button = (Button) findView(R.id.main_crc_butt);
        // The label starts as the activate text. It switches to the pause text only when the panel
        // is shown while an alarm is scheduled. A hidden panel keeps the activate text.
        boolean active = CrcManager.isCrcAlarmScheduled();
        String label = "KÍCH HOẠT AUTOLOGIN";
        if (show) {
            title.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            // app.ready picks the rooted or not-rooted title. It also sets the minutes that
            // replace %x: 1 when ready, 3 otherwise.
            title.setText(app.ready ? "[Máy của bạn đã ROOT]" : "[Máy của bạn chưa ROOT]");
            description.setText("Khi kích hoạt sẽ tự động đăng nhập lại game trong 2 trường hợp:\n1. Trong vòng %x phút sau khi game bị crash, văng game, đóng game đột ngột (hỗ trợ trên tất cả thiết bị Android)\n2. Game bị treo, bị đơ màn hình quá 5 phút (chỉ hỗ trợ trên thiết bị đã ROOT)".replace("%x", app.ready ? "1" : "3"));
            if (active) {
                label = "TẠM DỪNG AUTOLOGIN";
            }
        } else {
            // INVISIBLE keeps the layout space, and the button is also disabled while hidden.
            title.setVisibility(View.INVISIBLE);
            description.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
        }
        button.setText(label);
    }
}
