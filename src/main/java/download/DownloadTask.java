/*
 * Downloads a URL over HTTP GET on an AsyncTask background thread, either into memory or into a
 * file, and shows percentage progress on the shared screen's status line. onPreExecute acquires a
 * partial wake lock. doInBackground reads the file name, URL and save directory from its params
 * and streams the body. onProgressUpdate formats each percentage, and onPostExecute passes the
 * in-memory bytes or null to the callback before releasing the lock. The acquire in onPreExecute
 * must therefore come before the release in onPostExecute.
 */
package download;

import listeners.SetupController;

import app.dialog.ScreenController;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public final class DownloadTask extends AsyncTask {
    /**
     * May be null, in which case onPostExecute only releases the wake lock.
     */
    public final DownloadCallback callback;
    /**
     * Read from the SetupController singleton at construction, so that singleton's screen must
     * already be set when the task is created.
     */
    public final ScreenController messenger;
    public String url;
    public String saveDir;
    public String fileName;
    /**
     * Created and acquired in onPreExecute and released in onPostExecute.
     */
    public PowerManager.WakeLock wakeLock;

    public DownloadTask(DownloadCallback callback) {
        this.messenger = SetupController.instance.screen;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Object result = null;
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        int count;
        // params must hold three strings in this order: file name, URL, save directory; a null
        // directory keeps the download in memory.
        this.fileName = ((String) params[0]);
        this.url = ((String) params[1]);
        this.saveDir = ((String) params[2]);
        URL requestUrl;
        try {
            // The timestamp query gives each request a distinct URL, so caches cannot answer with
            // a stored copy; a malformed URL returns null to the callback.
            requestUrl = new URL(this.url + "?time=" + System.currentTimeMillis());
        } catch (MalformedURLException e) {
            return null;
        }
        HttpURLConnection c = null;
        InputStream is = null;
        OutputStream output = null;
        boolean failed = false;
        try {
            // NO_PROXY makes the connection bypass any system proxy settings.
            c = (HttpURLConnection) requestUrl.openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("GET");
            c.setConnectTimeout(30 * 1000);
            c.setReadTimeout(30 * 1000);
            c.setRequestProperty("Accept-Encoding", "identity");
            c.setRequestProperty("Connection", "keep-alive");
            c.setChunkedStreamingMode(10 * 1024);
            c.connect();

            // Returning here still runs the finally block, which disconnects the connection.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = c.getContentLength();
            // download the file
            is = new BufferedInputStream(c.getInputStream());
            if (saveDir == null) {
                output = new ByteArrayOutputStream();
            } else {
                // An existing file with this name is overwritten.
                output = new FileOutputStream(saveDir + "/" + this.fileName);
            }

            byte[] data = new byte[10 * 1024];
            long total = 0;
            while ((count = is.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                {
                    // total is a long, so total * 100 cannot overflow int before the division; for
                    // example, 5120 of 20480 bytes publishes 25.
                    publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                }
            }
            output.flush();

        } catch (Exception e) {
            // a failed download yields no data; its stream is still closed below
            failed = true;
        } finally {
            // Errors while closing are ignored, so a close failure does not mark the download as
            // failed.
            try {
                if (output != null) {
                    output.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }

            if (c != null) {
                c.disconnect();
            }
        }

        // Only a successful in-memory download yields bytes; file downloads, failures and non-200
        // responses all return null.
        if (saveDir == null && !failed) {
            result = (ByteArrayOutputStream) output;
        }
        return result;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // keep the CPU awake while downloading
        PowerManager pm = (PowerManager) SetupController.instance.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                DownloadTask.class.getName());
        wakeLock.acquire();
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate((Integer[]) values);
        String msg = "Tải " + fileName + ": ";
        // The value is the single percentage published by doInBackground.
        int vI = ((Integer[]) values)[0];
        String dots = "";
        // vI % 11 gives 0 to 10 dot pairs that cycle as the percentage rises; for example, 25%
        // gives three.
        for (int i = 0; i < (vI % 11); i++) {
            dots += ". ";
        }
        messenger.setStatus(msg + vI + "% " + dots);
    }

    @Override
    public final void onPostExecute(Object r) {
        ByteArrayOutputStream baos = (ByteArrayOutputStream) r;
        if (callback != null) {
            callback.onDownloadFinished(baos);
        }
        // Pairs with the acquire in onPreExecute.
        wakeLock.release();
    }
}
