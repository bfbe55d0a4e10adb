// Stand-in for a root-shell library's command-result callback: stores the output lines and exit code.
package output;

import java.util.List;

public class OutputCollector {
    public final int[] exitCodeHolder;
    public final List<String> output;

    public OutputCollector(int[] exitCodeHolder, List<String> output) {
        this.exitCodeHolder = exitCodeHolder;
        this.output = output;
    }

    // Called once per command batch; exitCode is -1 when the shell died or timed out.
    public void onResult(int exitCode, List<String> lines) {
        if (output != null) {
            output.addAll(lines);
        }
        exitCodeHolder[0] = exitCode;
    }
}
