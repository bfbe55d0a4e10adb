/*
 * Unchecked exception for value parsing failures, carrying a message, a cause, or both.
 */
package json.model;

public class ValueParseException extends RuntimeException {
    public ValueParseException(Exception cause) {
        super(cause);
    }

    public ValueParseException(String message) {
        super(message);
    }

    public ValueParseException(String message, Exception cause) {
        super(message, cause);
    }
}
