// Stand-in for the AppCompat AlertController: holds the dialog's content until AlertDialog.onCreate applies it.
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * This class only holds fields. AppCompat's AlertController inflates and wires the dialog views
 * itself in installContent, while in this stub AlertDialog.onCreate copies these fields into the
 * platform setters.
 */
public class AlertController {
    public final AlertDialog dialog;

    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public int iconId;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;

    // No list layout resource exists in the app; AlertBuilder inflates it only when an adapter is set.
    public int listLayout = 0;
    public int singleChoiceItemLayout = android.R.layout.simple_list_item_single_choice;
    public int listItemLayout = android.R.layout.simple_list_item_1;
    public ListAdapter adapter;
    public int checkedItem = -1;
    public ListView listView;

    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;

    public AlertController(AlertDialog dialog) {
        this.dialog = dialog;
    }

    // which is DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3).
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonListener = listener;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonListener = listener;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonListener = listener;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    // The list view type that a dialog list layout would hold.
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
