// Stand-in for a root-shell library's interactive session: commands go to stdin, output ends at a marker line.
package shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import output.OutputCollector;

public class ShellSession implements AutoCloseable {
    private static final long TIMEOUT_MS = 10_000;

    // One addCommands call: its collector, end marker and the output read so far.
    private static final class Batch {
        final OutputCollector collector;
        final String marker = UUID.randomUUID().toString();
        final List<String> lines = new ArrayList<>();
        int exitCode = -1;
        boolean done;

        Batch(OutputCollector collector) {
            this.collector = collector;
        }
    }

    private final Process process;
    private final OutputStream stdin;
    // Batches sent to the shell whose marker has not been read yet, oldest first.
    private final ArrayDeque<Batch> running = new ArrayDeque<>();
    // Batches sent but not yet reported to their collector.
    private final List<Batch> unreported = new ArrayList<>();

    public ShellSession(Process process) {
        this.process = process;
        this.stdin = process.getOutputStream();
        Thread reader = new Thread(this::readOutput, "shell-session-out");
        reader.setDaemon(true);
        reader.start();
        Shell.drain(process.getErrorStream(), null);
    }

    public void addCommands(String[] commands, OutputCollector collector) {
        Batch batch = new Batch(collector);
        StringBuilder script = new StringBuilder();
        for (String c : commands) {
            script.append(c).append('\n');
        }
        // The leading newline ends any unterminated last line; $? is expanded before printf runs.
        script.append("printf '\\n%s %d\\n' ").append(batch.marker).append(" $?\n");
        synchronized (this) {
            running.add(batch);
            unreported.add(batch);
        }
        try {
            stdin.write(script.toString().getBytes(StandardCharsets.UTF_8));
            stdin.flush();
        } catch (IOException e) {
            finishAll();
        }
    }

    // Waits until every batch has ended (10 s at most), then reports each to its collector.
    public void waitForIdle() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        List<Batch> batches;
        synchronized (this) {
            while (!running.isEmpty()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            batches = new ArrayList<>(unreported);
            unreported.clear();
        }
        for (Batch b : batches) {
            List<String> lines;
            int code;
            synchronized (this) {
                lines = new ArrayList<>(b.lines);
                code = b.done ? b.exitCode : -1;
            }
            b.collector.onResult(code, lines);
        }
    }

    @Override
    public void close() {
        try {
            stdin.write("exit\n".getBytes(StandardCharsets.UTF_8));
            stdin.close();
        } catch (IOException ignored) {
            // Shell already gone.
        }
        try {
            process.waitFor(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        process.destroy();
    }

    private void readOutput() {
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                onLine(line);
            }
        } catch (IOException ignored) {
            // Stream closed with the process.
        }
        finishAll();
    }

    private synchronized void onLine(String line) {
        Batch b = running.peek();
        if (b == null) {
            return;
        }
        if (line.startsWith(b.marker)) {
            try {
                b.exitCode = Integer.parseInt(line.substring(b.marker.length()).trim());
            } catch (NumberFormatException e) {
                b.exitCode = -1;
            }
            b.done = true;
            // Drop the empty line the leading newline made.
            int last = b.lines.size() - 1;
            if (last >= 0 && b.lines.get(last).isEmpty()) {
                b.lines.remove(last);
            }
            running.poll();
            notifyAll();
        } else {
            b.lines.add(line);
        }
    }

    // The shell ended: batches still running keep exit code -1.
    private synchronized void finishAll() {
        running.clear();
        notifyAll();
    }
}
