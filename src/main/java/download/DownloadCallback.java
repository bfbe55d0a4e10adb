/*
 * Contract for receiving a finished download's in-memory bytes, or null.
 */
package download;

import java.io.ByteArrayOutputStream;

public interface DownloadCallback {

    void onDownloadFinished(ByteArrayOutputStream data);
}
