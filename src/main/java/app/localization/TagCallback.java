package app.localization;

/**
 * Receives the screen tag that the capture button would upload a screenshot under.
 */
public interface TagCallback {
    void onTag(String tag);
}
