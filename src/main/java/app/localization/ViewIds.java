package app.localization;

/**
 * The ids of the SDK's views and view tag keys, as its R names them.
 */
public final class ViewIds {
    public static final int DIALOG_TITLE = R.id.sdk_dialog_title;
    public static final int DIALOG_MESSAGE = R.id.sdk_dialog_message;
    public static final int DRAFT_CODE = R.id.sdk_draft_code;
    public static final int DIALOG_OK = R.id.sdk_dialog_ok;
    public static final int DIALOG_CANCEL = R.id.sdk_dialog_cancel;
    public static final int TAG_SPINNER = R.id.sdk_tag_spinner;
    public static final int TAG_NAME = R.id.sdk_tag_name;
    public static final int ACTION_PANEL = R.id.sdk_action_panel;
    public static final int SHOW_ACTIONS = R.id.sdk_show_actions;
    public static final int CLOSE_ACTIONS = R.id.sdk_close_actions;
    public static final int OPEN_TAGS = R.id.sdk_open_tags;
    public static final int CAPTURE = R.id.sdk_capture;
    public static final int CLOSE_OVERLAY = R.id.sdk_close_overlay;
    public static final int CREATE_ISSUE = R.id.sdk_create_issue;
    public static final int ISSUE_SUMMARY = R.id.sdk_issue_summary;
    public static final int ISSUE_DESCRIPTION = R.id.sdk_issue_description;
    public static final int ISSUE_CANCEL = R.id.sdk_issue_cancel;
    public static final int ISSUE_REPORT = R.id.sdk_issue_report;
    public static final int TEXT_KEY_TAG = R.id.sdk_text_key_tag;
    public static final int HINT_KEY_TAG = R.id.sdk_hint_key_tag;
}
