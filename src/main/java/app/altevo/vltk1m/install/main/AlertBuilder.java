/*
 * Serves three unrelated roles, chosen by the constructor, through the same two fields. With a
 * ResourceInstaller it is a download callback that chains downloads of pending files by index.
 * With an AlertDialogBuilder it builds and shows dialogs. With an Object[] it is a bounded pool
 * whose count sits in themeResId. Each method casts params to the type its role needs, so calling
 * a method from another role throws ClassCastException.
 */
package app.altevo.vltk1m.install.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import alert.AlertController.RecycleListView;

import alert.AlertController;
import alert.AlertDialog;
import alert.AlertDialogBuilder;
import alert.CheckedItemAdapter;
import alert.ItemClickListener;

import download.DownloadCallback;

import pool.PooledItem;

import java.io.ByteArrayOutputStream;

public final class AlertBuilder implements DownloadCallback {
    /**
     * Holds a ResourceInstaller, an AlertDialogBuilder or an Object[], depending on which
     * constructor ran.
     */
    public final Object params;
    /**
     * Holds the file index in the download role, the requested theme id in the dialog role, and
     * the current item count in the pool role.
     */
    public int themeResId;

    public AlertBuilder(ResourceInstaller resourceInstaller, int i) {
        this.params = resourceInstaller;
        this.themeResId = i;
    }

    @Override
    public void onDownloadFinished(ByteArrayOutputStream byteArrayOutputStream) {
        ResourceInstaller resourceInstaller = (ResourceInstaller) this.params;
        // The finished index is compared with the last pending index. For example, with 3 pending
        // files, index 2 equals 3-1, so the installer is reset; index 0 or 1 starts the next file.
        if (this.themeResId == resourceInstaller.pendingFiles.size() - 1) {
            resourceInstaller.resetInfo();
        } else {
            resourceInstaller.downloadItem(this.themeResId + 1);
        }
    }

    public AlertDialog buildDialog() {
        AlertDialogBuilder alertDialogBuilder = (AlertDialogBuilder) this.params;
        // The dialog constructors always wrap the context in a ContextThemeWrapper, which makes
        // this cast hold.
        AlertDialog alertDialog = new AlertDialog((ContextThemeWrapper) alertDialogBuilder.context, this.themeResId);
        AlertController alertController = alertDialog.controller;
        // A custom title view takes the place of both the title and the icon, so neither of those
        // is applied when it is set.
        View view = alertDialogBuilder.customTitleView;
        if (view != null) {
            alertController.customTitleView = view;
        } else {
            CharSequence charSequence = alertDialogBuilder.title;
            if (charSequence != null) {
                alertController.title = charSequence;
                TextView textView = alertController.titleView;
                // When the controller's views do not exist yet, only the stored field is set, and
                // the text is not pushed to a view.
                if (textView != null) {
                    textView.setText(charSequence);
                }
            }
            Drawable drawable = alertDialogBuilder.icon;
            if (drawable != null) {
                alertController.icon = drawable;
                // The resource id is cleared alongside storing the drawable.
                alertController.iconId = 0;
                ImageView imageView = alertController.iconView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    alertController.iconView.setImageDrawable(drawable);
                }
            }
        }
        CharSequence charSequence2 = alertDialogBuilder.message;
        if (charSequence2 != null) {
            alertController.message = charSequence2;
            TextView textView2 = alertController.messageView;
            if (textView2 != null) {
                textView2.setText(charSequence2);
            }
        }
        CharSequence charSequence3 = alertDialogBuilder.positiveButtonText;
        if (charSequence3 != null) {
            alertController.setButton(DialogInterface.BUTTON_POSITIVE, charSequence3, alertDialogBuilder.positiveButtonListener);
        }
        CharSequence charSequence4 = alertDialogBuilder.negativeButtonText;
        if (charSequence4 != null) {
            alertController.setButton(DialogInterface.BUTTON_NEGATIVE, charSequence4, alertDialogBuilder.negativeButtonListener);
        }
        CharSequence charSequence5 = alertDialogBuilder.neutralButtonText;
        if (charSequence5 != null) {
            alertController.setButton(DialogInterface.BUTTON_NEUTRAL, charSequence5, alertDialogBuilder.neutralButtonListener);
        }
        if (alertDialogBuilder.adapter != null) {
            RecycleListView recycleListView = (RecycleListView) alertDialogBuilder.inflater.inflate(alertController.listLayout, null);
            // Single-choice lists use the controller's single-choice row layout, and all others
            // use the plain item layout.
            int itemLayout = alertDialogBuilder.isSingleChoice ? alertController.singleChoiceItemLayout : alertController.listItemLayout;
            ListAdapter listAdapter2 = alertDialogBuilder.adapter;
            if (listAdapter2 == null) {
                listAdapter2 = new CheckedItemAdapter((ContextThemeWrapper) alertDialogBuilder.context, itemLayout);
            }
            alertController.adapter = listAdapter2;
            alertController.checkedItem = alertDialogBuilder.checkedItem;
            if (alertDialogBuilder.onClickListener != null) {
                // Item clicks are wired only when the builder has a click listener.
                recycleListView.setOnItemClickListener(new ItemClickListener(alertDialogBuilder, alertController));
            }
            if (alertDialogBuilder.isSingleChoice) {
                recycleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            alertController.listView = recycleListView;
        }
        boolean z = alertDialogBuilder.cancelable;
        alertDialog.setCancelable(z);
        // A cancelable dialog can also be dismissed by a touch outside it. A non-cancelable one
        // leaves that setting untouched.
        if (z) {
            alertDialog.setCanceledOnTouchOutside(true);
        }
        // The cancel and dismiss listeners are always cleared, even if the builder held some.
        alertDialog.setOnCancelListener(null);
        alertDialog.setOnDismissListener(null);
        DialogInterface.OnKeyListener onKeyListener = alertDialogBuilder.onKeyListener;
        if (onKeyListener != null) {
            alertDialog.setOnKeyListener(onKeyListener);
        }
        return alertDialog;
    }

    public void show() {
        buildDialog().show();
    }

    public void setNegativeButton(CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        AlertDialogBuilder alertDialogBuilder = (AlertDialogBuilder) this.params;
        alertDialogBuilder.negativeButtonText = charSequence;
        alertDialogBuilder.negativeButtonListener = onClickListener;
    }

    public Object pop() {
        int i = this.themeResId;
        // An empty pool returns null and leaves the count at 0.
        if (i <= 0) {
            return null;
        }
        int i2 = i - 1;
        Object[] objArr = (Object[]) this.params;
        Object obj = objArr[i2];
        // The slot is nulled so the pool stops referencing the item it hands out. For example,
        // with a count of 3, objArr[2] is returned and the count becomes 2.
        objArr[i2] = null;
        this.themeResId = i2;
        return obj;
    }

    public AlertBuilder(int i) {
        // The count starts at 0, the int default, so a new pool is empty with room for i items.
        if (i > 0) {
            this.params = new Object[i];
            return;
        }
        throw new IllegalArgumentException("The max pool size must be > 0");
    }

    public AlertBuilder(int i, PooledItem[] items) {
        this.themeResId = i;
        this.params = items;
    }

    public AlertBuilder(Context context) {
        // Theme id 0 asks resolveDialogTheme for the context's default dialog theme.
        this(context, AlertDialog.resolveDialogTheme(context, 0));
    }

    public AlertBuilder(Context context, int i) {
        // The context is wrapped with the resolved theme, but themeResId keeps the id as passed,
        // and buildDialog hands that id to AlertDialog.
        this.params = new AlertDialogBuilder(new ContextThemeWrapper(context, AlertDialog.resolveDialogTheme(context, i)));
        this.themeResId = i;
    }
}
