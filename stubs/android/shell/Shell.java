// Stand-in for a root-shell library's entry point: one-shot root commands and interactive sessions.
package shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import process.ShellBuilder;

public class Shell {
    // Runs commands as root.
    public static final Shell instance = new Shell("su");

    public final String command;

    public Shell(String command) {
        this.command = command;
    }

    public static ShellBuilder create(String command) {
        return new ShellBuilder(command);
    }

    // Starts a program as the device would: "su" is the one the system property su.path names
    // (a device without root has none), and ps prints the device's columns (USER PID PPID ... NAME).
    public static Process start(String command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder("su".equals(command) ? System.getProperty("su.path", "su") : command);
        builder.environment().put("PS_FORMAT", "user,pid,ppid,vsz,rss,wchan,addr,s,comm");
        return builder.start();
    }

    // Runs one command in a fresh shell; out and err may be null to discard. Failures are unchecked.
    public void runCommand(String commandLine, List<String> out, List<String> err, boolean waitForResult) {
        Process process;
        try {
            process = start(command);
            OutputStream in = process.getOutputStream();
            in.write((commandLine + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot run " + command, e);
        }
        Thread outReader = drain(process.getInputStream(), out);
        Thread errReader = drain(process.getErrorStream(), err);
        if (!waitForResult) {
            return;
        }
        try {
            outReader.join();
            errReader.join();
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Reads lines into target (or drops them) on a daemon thread.
    static Thread drain(InputStream stream, List<String> target) {
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (target != null) {
                        synchronized (target) {
                            target.add(line);
                        }
                    }
                }
            } catch (IOException ignored) {
                // Stream closed with the process.
            }
        }, "shell-drain");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
