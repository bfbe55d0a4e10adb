// Stand-in for a ContentResolver compat helper: keeps a picked document tree readable and writable.
package compat;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

public class AlarmCompat {
    public static void persistUriPermission(ContentResolver resolver, Uri uri) {
        resolver.takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
