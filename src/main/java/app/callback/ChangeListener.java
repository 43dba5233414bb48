/*
 * Callback reporting an int value together with a boolean state when something changes.
 */
package app.callback;

public interface ChangeListener {

    void onChanged(int value, boolean state);
}
