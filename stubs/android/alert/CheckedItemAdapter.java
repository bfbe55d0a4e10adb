// Stand-in for the AppCompat checked-item list adapter: an empty ArrayAdapter with stable ids.
package alert;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
    public CheckedItemAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
