package app.localization;

/**
 * The SDK's own strings, as its R names them.
 */
public final class StringIds {
    public static final int MEMORY_LOW_TITLE = R.string.sdk_memory_low_title;
    public static final int MEMORY_LOW_MESSAGE = R.string.sdk_memory_low_message;
    public static final int INIT_FAILED_TITLE = R.string.sdk_init_failed_title;
    public static final int INIT_FAILED_MESSAGE = R.string.sdk_init_failed_message;
    public static final int WRONG_DRAFT_CODE = R.string.sdk_wrong_draft_code;
}
