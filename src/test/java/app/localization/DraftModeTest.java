/*
 * Drives draft mode on a built MainActivity. Each test starts the app, optionally restarts it in
 * draft mode, and then builds the activity. Touches are sent as raw MotionEvents to the window's
 * decor view, and time moves forward through idle, so hold and swipe timing can be checked.
 * Screenshots and issue reports start from the draft overlay's buttons. Uploads happen on
 * background threads and are checked through the server's recorded screenshots, tags and issues.
 */
package app.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.example.MainActivity;
import app.example.R;
import app.server.TranslationServer;

/**
 * Draft mode on screen: the code dialog, gestures, the draft menu, screenshots and issue reports.
 */
public class DraftModeTest extends HostAppTest {

    /**
     * Set by startActivity; touch and addKeyedViews need it, so each test calls startActivity
     * first.
     */
    private MainActivity activity;

    /**
     * The SDK is started, and for draft mode restarted with the flag stored, before the activity
     * is built. The overlay permission is granted beforehand too, so the activity is created under
     * the state the test asks for.
     */
    private void startActivity(final boolean draftMode) {
        startApp();
        if (draftMode) {
            restartInDraftMode();
        }
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Types the code and presses OK. On a wrong code the dialog stays open with an error message,
     * so the same dialog can be used again.
     */
    private void enterCode(final Dialog dialog, final String code) {
        ((EditText)dialog.findViewById(ViewIds.DRAFT_CODE)).setText(code);
        dialog.findViewById(ViewIds.DIALOG_OK).performClick();
    }

    @Test
    public void theDraftCodeTogglesAndPersistsDraftMode() {
        // "abcd" is refused: the message shows the wrong-code text and draft mode stays off.
        // "C0DE" switches draft mode on and closes the dialog.
        startActivity(false);
        sdk.startDraftTimer(activity);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enable Draft Mode", ((TextView)dialog.findViewById(ViewIds.DIALOG_TITLE)).getText().toString());
        enterCode(dialog, "abcd");
        assertEquals(app.getString(StringIds.WRONG_DRAFT_CODE), ((TextView)dialog.findViewById(ViewIds.DIALOG_MESSAGE)).getText().toString());
        assertFalse(sdk.isDraftMode());
        enterCode(dialog, "C0DE");
        assertTrue(sdk.isDraftMode());
        assertFalse(dialog.isShowing());
        // restart drops the SDK instance and runs init again, so draft mode still being on shows
        // it was stored rather than only held in memory.
        restart();
        assertTrue(sdk.isDraftMode());
    }

    /**
     * Each x,y pair in xy becomes one finger, with pointer id equal to its index. Four values give
     * two fingers, and any odd last value is dropped by the integer division.
     */
    private void touch(final int action, final long downTime, final long time, final float... xy) {
        final int count = xy.length / 2;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime and time are in milliseconds. The remaining arguments (meta state, button
        // state, precision 1, device, edge flags, source, flags) are neutral, so only the pointers
        // and the action matter.
        final MotionEvent event = MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    /**
     * The pointer index sits in the action's index bits. Index 1 shifted by 8 gives 256, so
     * secondDown is 5 | 256 = 261 and secondUp is 6 | 256 = 262; both mean "the finger at index 1
     * went down or up".
     */
    private static final int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void twoFingersHeldOpenTheCodeDialogAndLiftedEarlyDoNot() {
        startActivity(false);
        touch(MotionEvent.ACTION_DOWN, 0, 0, 100, 300);
        touch(secondDown, 0, 10, 100, 300, 200, 300);
        idle(2_000);
        touch(secondUp, 0, 2_000, 100, 300, 200, 300);
        touch(MotionEvent.ACTION_UP, 0, 2_010, 100, 300);
        idle(5_000);
        assertNull(ShadowDialog.getLatestDialog());

        // The second gesture starts at 10,000 with its own down time, so it is not read as part of
        // the first.
        touch(MotionEvent.ACTION_DOWN, 10_000, 10_000, 100, 300);
        touch(secondDown, 10_000, 10_010, 100, 300, 200, 300);
        idle(5_000);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(ViewIds.DRAFT_CODE));
    }

    @Test
    public void aTwoFingerSwipeUpTogglesTheDraftMenu() {
        startActivity(true);
        touch(MotionEvent.ACTION_DOWN, 0, 0, 100, 400);
        touch(secondDown, 0, 10, 100, 400, 200, 400);
        touch(MotionEvent.ACTION_MOVE, 0, 300, 100, 100, 200, 100);
        assertNotNull(sdk.draftOverlay);
        touch(secondUp, 0, 310, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_UP, 0, 320, 100, 100);
        // a slow swipe is no gesture
        touch(MotionEvent.ACTION_DOWN, 1_000, 1_000, 100, 400);
        touch(secondDown, 1_000, 1_010, 100, 400, 200, 400);
        touch(MotionEvent.ACTION_MOVE, 1_000, 2_000, 100, 100, 200, 100);
        assertNotNull(sdk.draftOverlay);
    }

    @Test
    public void theDraftMenuShowsTheServersTagsOnlyInDraftMode() throws Exception {
        // Outside draft mode, showing the menu is refused and returns false, with no overlay made.
        // After a restart into draft mode it succeeds.
        startActivity(false);
        assertFalse(sdk.setDraftMenuVisible(true));
        assertNull(sdk.draftOverlay);
        restartInDraftMode();
        assertTrue(sdk.setDraftMenuVisible(true));
        // idle(0) runs the pending main-thread work that attaches the overlay window.
        idle(0);
        assertTrue(sdk.draftOverlay.isAttachedToWindow());
        final Spinner spinner = sdk.draftOverlay.findViewById(ViewIds.TAG_SPINNER);
        // The tag list is filled from the server off the main thread, so the test waits for it.
        // The server knows only the "home" tag.
        await(() -> spinner.getAdapter().getCount() == 1);
        assertEquals("home", spinner.getAdapter().getItem(0));
        // Hiding returns true and sets the overlay field back to null.
        assertTrue(sdk.setDraftMenuVisible(false));
        assertNull(sdk.draftOverlay);
    }

    /**
     * Kept so the capture test can compare this view's screen position and height with what was
     * uploaded.
     */
    private TextView plainText;

    /**
     * Keys are attached as view tags: TEXT_KEY_TAG for a text and HINT_KEY_TAG for a hint.
     * "not_a_key" is a tag value that is not a key. The navigation menu is inflated into the view
     * held in navigation, and that view holds a menu item view showing "Home".
     */
    private void addKeyedViews() {
        activity.welcome.setTag(ViewIds.TEXT_KEY_TAG, "welcome");
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(activity);
        search.setHint("Search");
        search.setTag(ViewIds.HINT_KEY_TAG, "search_hint");
        layout.addView(search);
        plainText = new TextView(activity);
        plainText.setText("Plain text");
        plainText.setTag(ViewIds.TEXT_KEY_TAG, "not_a_key");
        layout.addView(plainText);
        final ce.a_2 navigation = new ce.a_2(activity);
        activity.getMenuInflater().inflate(R.menu.navigation, navigation.getMenu());
        final NavigationMenuView list = new NavigationMenuView(activity);
        final NavigationMenuItemView item = new NavigationMenuItemView(activity);
        final TextView itemText = new TextView(activity);
        itemText.setText("Home");
        item.addView(itemText);
        list.addView(item);
        navigation.addView(list);
        layout.addView(navigation);
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs pending layout so every added view has a size and a screen position before a
        // capture reads them.
        idle(0);
    }

    /**
     * Opens the draft menu, types the tag name and presses capture. The upload itself happens
     * later, off the main thread.
     */
    private void capture(final String tag) {
        sdk.setDraftMenuVisible(true);
        ((EditText)sdk.draftOverlay.findViewById(ViewIds.TAG_NAME)).setText(tag);
        sdk.draftOverlay.findViewById(ViewIds.CAPTURE).performClick();
    }

    @Test
    public void captureUploadsTheScreenAndItsStringPositions() throws Exception {
        startActivity(true);
        addKeyedViews();
        capture("start");
        await(() -> server.screenshots.size() == 1);
        final TranslationServer.Screenshot screenshot = server.screenshots.get(0);
        assertEquals("start", screenshot.tag);
        // 0x89 followed by "PNG" is the start of the PNG file signature.
        assertEquals((byte)0x89, screenshot.png[0]);
        assertEquals("PNG", new String(screenshot.png, 1, 3));
        assertTrue(screenshot.body.get("width").getAsInt() > 0 && screenshot.body.get("height").getAsInt() > 0);
        assertEquals("en", screenshot.body.get("deviceLanguageLong").getAsString());
        final List<String> keys = new ArrayList<>();
        JsonObject plain = null;
        for (final JsonElement element : screenshot.body.getAsJsonArray("stringPositions")) {
            final JsonObject position = element.getAsJsonObject();
            if (position.has("key")) {
                keys.add(position.get("key").getAsString());
            } else if (position.has("text") && position.get("text").getAsString().equals("Plain text")) {
                plain = position;
            }
        }
        assertTrue(keys.toString(), keys.contains("welcome") && keys.contains("search_hint") && keys.contains("nav_home_title"));
        // a text whose tag is no key of the base language goes as text, with its place
        assertNotNull(plain);
        final int[] xy = new int[2];
        plainText.getLocationOnScreen(xy);
        // Only y and height are compared with the view's own measures; x and width are not
        // checked.
        assertEquals(xy[1], plain.get("y").getAsInt());
        assertEquals(plainText.getHeight(), plain.get("height").getAsInt());
        assertTrue(server.screenTags().contains("start"));
    }

    @Test
    public void aScreenshotHandlerTakesTheTagInsteadOfAnUpload() throws Exception {
        startActivity(true);
        final List<String> tags = new ArrayList<>();
        Applanga.screenshotHandler = tags::add;
        capture("start");
        assertEquals("[start]", tags.toString());
        Thread.sleep(200);
        assertTrue(server.screenshots.isEmpty());
    }

    @Test
    public void anEmptyTagUploadsNothing() throws Exception {
        startActivity(true);
        final List<Boolean> results = new ArrayList<>();
        sdk.captureScreenshot("", null, false, results::add);
        Thread.sleep(200);
        idle(0);
        assertTrue(results.isEmpty());
        assertTrue(server.screenshots.isEmpty());
    }

    /**
     * Opens the issue overlay from the draft menu and fills in summary and description. Pressing
     * report must close the overlay at once, whatever the server answers.
     */
    private void report(final String summary) {
        sdk.setDraftMenuVisible(true);
        sdk.draftOverlay.findViewById(ViewIds.CREATE_ISSUE).performClick();
        assertNotNull(sdk.issueOverlay);
        ((EditText)sdk.issueOverlay.findViewById(ViewIds.ISSUE_SUMMARY)).setText(summary);
        ((EditText)sdk.issueOverlay.findViewById(ViewIds.ISSUE_DESCRIPTION)).setText("Seen on the start screen");
        sdk.issueOverlay.findViewById(ViewIds.ISSUE_REPORT).performClick();
        assertNull(sdk.issueOverlay);
    }

    @Test
    public void anIssueReportSendsTheIssueAndAScreenshotUnderItsTag() throws Exception {
        startActivity(true);
        report("Cut-off text");
        assertEquals("Cut-off text", server.issues.get(0).get("summary").getAsString());
        await(() -> server.screenshots.size() == 1);
        assertEquals("issue-1", server.screenshots.get(0).tag);
    }

    @Test
    public void aRefusedIssueReportShowsTheErrorDialog() {
        startActivity(true);
        server.app().addProperty("issueReportingEnabled", false);
        report("Cut-off text");
        assertTrue(server.issues.isEmpty());
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
