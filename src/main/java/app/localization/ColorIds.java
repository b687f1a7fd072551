package app.localization;

/**
 * The SDK's colours, as its R names them.
 */
public final class ColorIds {
    public static final int DROPDOWN_BACKGROUND = R.color.sdk_dropdown_background;
}
