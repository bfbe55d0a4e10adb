// Stand-in for a root-shell library's session builder: starts the shell program.
package process;

import java.io.IOException;

import shell.Shell;
import shell.ShellException;
import shell.ShellSession;

public class ShellBuilder {
    public final String command;

    public ShellBuilder(String command) {
        this.command = command;
    }

    // Starts the shell, e.g. "su"; a missing program becomes ShellException.
    public ShellSession open() throws ShellException {
        try {
            return new ShellSession(Shell.start(command));
        } catch (IOException e) {
            throw new ShellException("Cannot start " + command, e);
        }
    }
}
