// Stand-in for a root-shell library's "shell could not be opened" exception.
package shell;

public class ShellException extends Exception {
    public ShellException(String message, Throwable cause) {
        super(message, cause);
    }
}
