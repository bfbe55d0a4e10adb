/*
 * Builds the setup flow's dialogs. The static helpers show non-cancelable alerts through
 * AlertBuilder on SetupController.instance's context. Each button is wired to a
 * DialogClickListener whose code decides the choice number passed back. An instance is a
 * four-button install dialog with a fixed message; it reports the tapped button as choice 4 to 7
 * and then dismisses itself. SetupController.instance must be set before any helper runs.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.altevo.vltk1m.R;
import app.altevo.vltk1m.install.main.AlertBuilder;
import app.altevo.vltk1m.install.main.StatusListener;

import alert.AlertDialogBuilder;

import listeners.InstallCallbackHolder;
import listeners.SetupController;

public final class MessageDialog extends Dialog implements View.OnClickListener {
    public final ChoiceCallback callback;
    public final String message;
    public final String[] choices;
    public TextView messageView;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public Button fourthButton;

    /**
     * The message is fixed, and only the button labels come from the caller.
     */
    public MessageDialog(Activity activity, StatusListener listener, String[] choices) {
        super(activity);
        callback = listener;
        message = "Nhấn TIẾP TỤC (nếu cách 1 bị lỗi thì đóng tất cả các cửa sổ đang mở và thử cách 2, 3) để cài đặt Auto thủ công. Nếu bạn chưa biết cách làm, vui lòng chọn XEM HƯỚNG DẪN và quay lại đây sau.";
        this.choices = choices;
    }

    /**
     * The positive button sends choice 2 through code 4. The negative button, labelled with
     * negativeText, sends choice 3 through code 3.
     */
    public static void showOptions(String text, String negativeText, ChoiceCallback callback) {
        AlertBuilder builder = new AlertBuilder(SetupController.instance.context);
        AlertDialogBuilder alert = (AlertDialogBuilder) builder.params;
        // Not cancelable, so the dialog closes only through one of its buttons.
        alert.cancelable = false;
        alert.message = text;
        DialogClickListener continueListener = new DialogClickListener(callback, 4);
        alert.positiveButtonText = "Tiếp tục";
        alert.positiveButtonListener = continueListener;
        builder.setNegativeButton(negativeText, new DialogClickListener(callback, 3));
        builder.show();
    }

    /**
     * The single neutral button sends choice 1 through code 0, which also allows callback to be
     * null.
     */
    public static void showAgreeDialog(String text, ChoiceCallback callback) {
        AlertBuilder builder = new AlertBuilder(SetupController.instance.context);
        AlertDialogBuilder alert = (AlertDialogBuilder) builder.params;
        alert.cancelable = false;
        alert.message = text;
        DialogClickListener agreeListener = new DialogClickListener(callback, 0);
        alert.neutralButtonText = "Đồng ý";
        alert.neutralButtonListener = agreeListener;
        builder.show();
    }

    /**
     * The holder is passed as the ChoiceCallback. The OK button sends choice 2 and the cancel
     * button sends choice 3.
     */
    public static void showConnectError(InstallCallbackHolder holder) {
        AlertBuilder builder = new AlertBuilder(SetupController.instance.context);
        AlertDialogBuilder alert = (AlertDialogBuilder) builder.params;
        alert.cancelable = false;
        alert.message = "Kết nối server thất bại. Vui lòng kiểm tra đường truyền và thử lại";
        DialogClickListener okListener = new DialogClickListener(holder, 2);
        alert.positiveButtonText = "Đồng ý";
        alert.positiveButtonListener = okListener;
        builder.setNegativeButton("Hủy", new DialogClickListener(holder, 1));
        builder.show();
    }

    @Override
    public final void onClick(View v) {
        // The four install buttons map to choices 4 to 7 in order. A click from any other view
        // sends no choice but still dismisses the dialog.
        int id = v.getId();
        ChoiceCallback target = callback;
        if (id == R.id.install_butt_one) {
            target.onChoice(4);
        } else if (id == R.id.install_butt_two) {
            target.onChoice(5);
        } else if (id == R.id.install_butt_three) {
            target.onChoice(6);
        } else if (id == R.id.install_butt_four) {
            target.onChoice(7);
        }
        dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_install);
        messageView = findViewById(R.id.install_message);
        firstButton = findViewById(R.id.install_butt_one);
        secondButton = findViewById(R.id.install_butt_two);
        thirdButton = findViewById(R.id.install_butt_three);
        fourthButton = findViewById(R.id.install_butt_four);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        messageView.setText(message);
        // texts[0] to texts[3] are read here, so an array with fewer than four entries throws
        // ArrayIndexOutOfBoundsException when the dialog is created.
        String[] texts = choices;
        firstButton.setText(texts[0]);
        secondButton.setText(texts[1]);
        thirdButton.setText(texts[2]);
        fourthButton.setText(texts[3]);
    }

}
