// Stand-in for the AppCompat AlertDialog: a platform AlertDialog filled from an AlertController.
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This stub extends the platform AlertDialog, which builds its views in super.onCreate;
 * AppCompat's AlertDialog extends AppCompatDialog instead.
 */
public class AlertDialog extends android.app.AlertDialog {
    public final AlertController controller;

    public AlertDialog(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
        controller = new AlertController(this);
    }

    // A full resource id (package byte set) is used as is; otherwise the theme's alertDialogTheme, or 0.
    public static int resolveDialogTheme(Context context, int resid) {
        if ((resid >>> 24) >= 1) {
            return resid;
        }
        TypedValue value = new TypedValue();
        // This stub resolves the platform alertDialogTheme attribute, where AppCompat resolves the
        // attribute from its own library.
        if (context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AlertController c = controller;
        // The platform builds its views in super.onCreate, so the content goes in first.
        if (c.customTitleView != null) {
            setCustomTitle(c.customTitleView);
        } else {
            if (c.title != null) {
                setTitle(c.title);
            }
            if (c.icon != null) {
                setIcon(c.icon);
            } else if (c.iconId != 0) {
                setIcon(c.iconId);
            }
        }
        if (c.message != null) {
            setMessage(c.message);
        }
        setButtonIfSet(DialogInterface.BUTTON_POSITIVE, c.positiveButtonText, c.positiveButtonListener);
        setButtonIfSet(DialogInterface.BUTTON_NEGATIVE, c.negativeButtonText, c.negativeButtonListener);
        setButtonIfSet(DialogInterface.BUTTON_NEUTRAL, c.neutralButtonText, c.neutralButtonListener);
        if (c.listView != null) {
            c.listView.setAdapter(c.adapter);
            if (c.checkedItem >= 0) {
                c.listView.setItemChecked(c.checkedItem, true);
            }
            setView(c.listView);
        }
        super.onCreate(savedInstanceState);
        // Any of these may be missing from the platform layout.
        int titleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
        c.titleView = titleId != 0 ? (TextView) findViewById(titleId) : null;
        c.messageView = (TextView) findViewById(android.R.id.message);
        c.iconView = (ImageView) findViewById(android.R.id.icon);
    }

    private void setButtonIfSet(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            setButton(which, text, listener);
        }
    }
}
