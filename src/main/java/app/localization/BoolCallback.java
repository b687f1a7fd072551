package app.localization;

/**
 * Receives whether an update succeeded.
 */
public interface BoolCallback {
    void onResult(boolean result);
}
