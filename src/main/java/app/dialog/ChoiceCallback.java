/*
 * Receives the integer choice code produced by a dialog button.
 */
package app.dialog;

public interface ChoiceCallback {
    void onChoice(int type);
}
