package app.localization;

/**
 * The SDK's layouts, as its R names them.
 */
public final class LayoutIds {
    public static final int DRAFT_DIALOG = R.layout.sdk_draft_dialog;
    public static final int DRAFT_OVERLAY = R.layout.sdk_draft_overlay;
    public static final int ISSUE_OVERLAY = R.layout.sdk_issue_overlay;
    public static final int SPINNER_ITEM = R.layout.sdk_spinner_item;
    public static final int SPINNER_DROPDOWN = R.layout.sdk_spinner_dropdown;
}
