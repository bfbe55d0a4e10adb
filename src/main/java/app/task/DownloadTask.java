/*
 * Runs one of two background jobs chosen by taskType and delivers the result to payload on the
 * main thread. Type 0 runs the root test commands in an su shell and reports a Boolean to an
 * InstallDialogListener; cancellation is reported as false. Any other type downloads the URL in
 * the first argument into memory and publishes percent progress. It then parses the text as
 * AppConfig JSON into the SetupController of an InstallCallbackHolder and continues the install
 * flow, or shows the connection error dialog if parsing fails.
 */
package app.task;

import output.OutputCollector;

import process.ShellBuilder;

import app.dialog.MessageDialog;

import listeners.InstallCallbackHolder;
import listeners.InstallDialogListener;
import listeners.SetupController;

import app.storage.StorageUtils;

import android.os.AsyncTask;

import app.altevo.vltk1m.config.AppConfig;

import shell.RootCheck;
import shell.Shell;
import shell.ShellException;
import shell.ShellSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class DownloadTask extends AsyncTask {
    public final int taskType;
    /**
     * Cast by type: InstallDialogListener for type 0 and InstallCallbackHolder otherwise. A null
     * payload skips the result callback.
     */
    public final Object payload;

    public DownloadTask(int type, Object data) {
        super();
        taskType = type;
        payload = data;
    }

    private final void reset() {
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            ByteArrayOutputStream out = null;
            ArrayList result = null;
            Object output = null;
            // The cast happens before the switch, so both task types need params to be a String
            // array. The download reads its URL from args[0].
            String[] args = (String[]) params;
            switch (taskType) {
                case 0:
                    // Runs the check commands in an su shell and parses what they print
                    String[] command = RootCheck.testCommands;
                    ShellBuilder factory = Shell.create("su");
                    try {
                        ShellSession session = factory.open();
                        ArrayList lines;
                        int exitCode;
                        try {
                            // A one-element array lets the OutputCollector callback write the exit code back
                            // out of the closure.
                            int[] counts = new int[1];
                            lines = new ArrayList<>();
                            session.addCommands(command, new OutputCollector(counts, lines));
                            // waitForIdle blocks until the queued commands finish, so counts[0]
                            // holds the final exit code when it is read below.
                            session.waitForIdle();
                            exitCode = counts[0];
                        } catch (Throwable t) {
                            // The session is closed on any failure inside the block before the
                            // throwable is passed on.
                            session.close();
                            throw t;
                        }
                        // A negative exit code leaves result null, as does a ShellException thrown while
                        // opening the shell.
                        if (exitCode < 0) {
                            session.close();
                        } else {
                            session.close();
                            result = lines;
                        }
                    } catch (ShellException e) {
                    }
                    // The Boolean for onPostExecute comes from RootCheck.hasRoot over the collected lines, or
                    // over null when the shell failed.
                    return RootCheck.hasRoot(result, true);

                default:
                    // Downloads args[0] as text, publishing the progress in percent
                    InputStream input = null;
                    // The labelled blocks route control. break failed, taken for an ordinary
                    // Exception, closes the input and disconnects, and the result is null. break
                    // fail, taken for any other Throwable, cleans up and rethrows. break notOk,
                    // for a non-200 response, disconnects and returns null. break done, on
                    // success, turns the buffer into a String.
                    done:
                    {
                        HttpURLConnection connection;
                        failed:
                        {
                            Throwable fatal;
                            fail:
                            {
                                try {
                                    connection = (HttpURLConnection) new URL(args[0]).openConnection();
                                    input = null;
                                } catch (Exception ex) {
                                    connection = null;
                                    break failed;
                                } catch (Throwable t) {
                                    fatal = t;
                                    connection = null;
                                    break fail;
                                }
                                notOk:
                                {
                                    Exception failure;
                                    try {
                                        try {
                                            // Connect and read each time out after 30 seconds. A
                                            // timeout is an ordinary Exception, so it yields a
                                            // null result rather than a crash.
                                            connection.setConnectTimeout(30000);
                                            connection.setReadTimeout(30000);
                                            connection.connect();
                                            // Any status other than 200, such as 204 or 404, ends
                                            // with a null result.
                                            if (connection.getResponseCode() != 200) {
                                                break notOk;
                                            }
                                            input = connection.getInputStream();
                                            out = new ByteArrayOutputStream();
                                        } catch (Exception ex2) {
                                            failure = ex2;
                                            break failed;
                                        }
                                    } catch (Throwable t2) {
                                        fatal = t2;
                                        break fail;
                                    }
                                    try {
                                        try {
                                            int contentLength = connection.getContentLength();
                                            byte[] buffer = new byte[4096];
                                            long total = 0L;
                                            while (true) {
                                                int read = input.read(buffer);
                                                if (read == -1) {
                                                    break;
                                                }
                                                total += (long) read;
                                                out.write(buffer, 0, read);
                                                // getContentLength returns -1 when the server sends
                                                // no length, so progress is published only when the
                                                // length is known.
                                                if (contentLength > 0) {
                                                    // The percent is computed in long before narrowing.
                                                    // Example: after 3000 bytes of a 12000-byte body,
                                                    // 100 * 3000 / 12000 = 25.
                                                    publishProgress(new Integer[]{(int) (100L * total / contentLength)});
                                                }
                                            }
                                            out.flush();
                                        } catch (Exception ex3) {
                                            failure = ex3;
                                            break failed;
                                        }
                                    } catch (Throwable t3) {
                                        fatal = t3;
                                        // output is set to the buffer here only so that the
                                        // cleanup under fail knows out exists and closes it.
                                        output = out;
                                        break fail;
                                    }
                                    // Close failures after a complete read are ignored, so the
                                    // bytes already buffered are still returned.
                                    try {
                                        out.close();
                                        input.close();
                                    } catch (IOException ignored) {
                                    }
                                    connection.disconnect();
                                    break done;
                                }
                                connection.disconnect();
                                return output;
                            }
                            try {
                                if (output != null) {
                                    out.close();
                                }
                                if (input != null) {
                                    input.close();
                                }
                            } catch (IOException ignored) {
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                            // Rethrown, then passed unchanged through rethrow by the outer catch.
                            throw fatal;
                        }
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                        out = null;
                    }
                    if (out != null) {
                        // ByteArrayOutputStream.toString decodes the bytes with the platform
                        // default charset.
                        output = out.toString();
                    }
                    return output;
            }
        } catch (Throwable error) {
            // rethrow never returns. The throw statement only satisfies the compiler's need for a
            // value or a throw here.
            throw rethrow(error);
        }
    }

    @Override
    public void onCancelled() {
        switch (taskType) {
            case 0:
                InstallDialogListener listener = (InstallDialogListener) payload;
                if (listener != null) {
                    listener.onMemoryAccessResult(false);
                }
                return;

            default:
                super.onCancelled();
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        switch (taskType) {
            case 0:
                // For type 0, o is the Boolean from RootCheck.hasRoot.
                Boolean result = (Boolean) o;
                InstallDialogListener listener = (InstallDialogListener) payload;
                if (listener != null) {
                    listener.onMemoryAccessResult(result);
                }
                return;

            default:
                String json = (String) o;
                InstallCallbackHolder holder = (InstallCallbackHolder) payload;
                if (holder != null) {
                    SetupController setup = holder.app;
                    // Buttons are re-enabled first, so the screen is usable whichever way parsing
                    // goes.
                    setup.screen.setContentEnabled(true);
                    try {
                        // Gson returns null for null input, so after a failed download build()
                        // throws on the null config and control lands in the error branch.
                        setup.config = StorageUtils.gson.fromJson(json, AppConfig.class);
                        setup.config.build();
                        // With storage access the install check continues. Without it, status 7 is
                        // shown.
                        if (setup.hasStorageAccess()) {
                            setup.installer.checkAppInstalled(true);
                        } else {
                            setup.showStatus(7);
                        }
                    } catch (Exception ex) {
                        // checkingUpdate is cleared before the connection error dialog is offered.
                        // If showing that dialog throws, checkVersion runs directly instead.
                        setup.checkingUpdate = false;
                        try {
                            MessageDialog.showConnectError(new InstallCallbackHolder(setup));
                        } catch (Exception ex2) {
                            setup.checkVersion();
                        }
                    }
                }
        }
    }

    @Override
    public void onPreExecute() {
        switch (taskType) {
            case 0:
                return;

            default:
                super.onPreExecute();
        }
    }

    @Override
    public void onCancelled(Object o) {
        switch (taskType) {
            case 0:
                InstallDialogListener listener = (InstallDialogListener) payload;
                if (listener != null) {
                    listener.onMemoryAccessResult(Boolean.FALSE);
                }
                return;

            default:
                super.onCancelled(o);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
        // Because T is inferred as unchecked at the call site, no throws clause is needed.
        throw (T) thrown;
    }
}
