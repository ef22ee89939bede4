/*
 * Has a single method, so callers can pass a lambda to receive the rename result.
 */
package app.interfaces;

/**
 * Receives the trimmed, non-blank name confirmed in the rename dialog.
 */
public interface RenameListener {
    void onRename(String name);
}
