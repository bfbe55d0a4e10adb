/*
 * Adapts a dialog button click to a ChoiceCallback. The fixed action code picks the choice number
 * sent, and the button index Android reports is ignored. Only code 0 tolerates a null callback.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ChoiceCallback listener;

    public DialogClickListener(ChoiceCallback callback, int actionType) {
        action = actionType;
        listener = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Code 0 sends 1. Codes 1 and 3 send 3. Code 2, code 4 and any other value send 2.
        switch (action) {
            case 0:
                ChoiceCallback choice = listener;
                if (choice != null) {
                    choice.onChoice(1);
                }
                return;

            case 1:
                listener.onChoice(3);
                return;

            case 2:
                listener.onChoice(2);
                return;

            case 3:
                listener.onChoice(3);
                return;

            default:
                listener.onChoice(2);
        }
    }
}
