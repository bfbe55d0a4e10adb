// Stand-in for the AppCompat dialog list click listener: reports the row and closes plain lists.
package alert;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialogBuilder builder;
    public final AlertController controller;

    public ItemClickListener(AlertDialogBuilder builder, AlertController controller) {
        this.builder = builder;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        builder.onClickListener.onClick(controller.dialog, position);
        // A single-choice list stays open so the user can confirm with a button.
        if (!builder.isSingleChoice) {
            controller.dialog.dismiss();
        }
    }
}
