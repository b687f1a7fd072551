/*
 * Tests init and string lookup through the SDK as the example app uses it. Lookup goes from the
 * current language to the base language, then to the app's own resources, then to the given
 * default or the key itself. Settings come from ExampleRun.settings, which each test may change
 * before startApp runs init. Restarts check what is stored across processes, such as the chosen
 * language and the enabled flag.
 */
package app.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.example.ExampleRun;
import app.example.MainActivity;

/**
 * Init, the string cache and string lookup, as the example host app uses them.
 */
public class StringLookupTest extends HostAppTest {

    @Test
    public void initLoadsTheSettingsIntoTheCache() {
        startApp();
        assertTrue(sdk.isInitDone());
        assertTrue(sdk.database.settingsLoaded);
        assertEquals("example-app", sdk.database.appId);
        assertTrue(sdk.database.hasLanguage("en") && sdk.database.hasLanguage("de"));
        assertEquals("Welcome", sdk.getString2("welcome", "Default"));
    }

    @Test(timeout = 20000)
    public void initThatFailsReturnsWithoutInitDone() throws Exception {
        startApp();
        assertTrue(new File(sdk.database.appDir, "notes").createNewFile());
        assertFalse(restart().isInitDone());
    }

    @Test
    public void withoutSettingsFileTheNotInitializedDialogShows() {
        // The settings file name points to a file that does not exist, so nothing is loaded, and
        // the first activity shows the init-failed message.
        ExampleRun.settings.putString("ApplangaSettingsFilename", "missing");
        startApp();
        assertFalse(sdk.database.settingsLoaded);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(10);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(StringIds.INIT_FAILED_MESSAGE),
                ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void lookupGoesFromDeviceLanguageToBaseLanguageResourcesAndDefault() {
        startApp();
        assertEquals("Willkommen", sdk.getString2("welcome", "Default"));
        assertEquals("Goodbye", sdk.getString2("farewell", "Default"));
        assertEquals("Nur in der App", sdk.getString2("only_in_app", "Default"));
        assertEquals("Default", sdk.getString2("unknown", "Default"));
        assertEquals("unknown", sdk.getString2("unknown", null));
        // a value that references another string gives that string
        assertEquals("Goodbye", sdk.getString2("welcome_link", null));
        // In show-id mode the key is returned instead of any value.
        sdk.setShowIdMode(true);
        assertEquals("welcome", sdk.getString2("welcome", "Default"));
    }

    @Test
    public void draftModeServesDrafts() {
        startApp();
        restartInDraftMode();
        assertTrue(sdk.isDraftMode());
        assertEquals("Welcome (draft)", sdk.getString2("welcome", null));
        assertEquals("Goodbye", sdk.getString2("farewell", null));
    }

    @Test
    public void formattedStringsFillMapPlaceholdersOrFormatArguments() {
        startApp();
        final Map<String, String> name = new HashMap<>();
        name.put("name", "Ann");
        assertEquals("Hello Ann", sdk.getFormattedString("greeting", null, -1, name));
        assertEquals("3 left", sdk.getFormattedString("remaining", null, -1, 3));
        // without conversion "%@" is no Java placeholder, and the text comes back unformatted
        assertEquals("You have %@ points", sdk.getFormattedString("points", null, -1, "5"));
    }

    @Test
    @Config(qualifiers = "de")
    public void allTranslationsMergeBaseAndDeviceLanguage() {
        startApp();
        final HashMap<String, String> all = sdk.getAllTranslations();
        assertEquals("Willkommen", all.get("welcome"));
        assertEquals("Goodbye", all.get("farewell"));
        assertEquals("Du hast %@ Punkte", all.get("points"));
    }

    @Test
    public void fillMissingTakesCachedValuesKeepsOwnAndDropsEmpty() {
        startApp();
        final HashMap<String, String> german = new HashMap<>();
        german.put("welcome", "mine");
        german.put("own_key", "Eigenes");
        german.put("empty_key", null);
        final HashMap<String, HashMap<String, String>> missing = new HashMap<>();
        missing.put("de", german);
        sdk.fillMissing(missing, false);
        assertEquals("Willkommen", german.get("welcome"));
        assertEquals("Eigenes", german.get("own_key"));
        assertFalse(german.containsKey("empty_key"));
    }

    @Test
    public void setLanguageSwitchesAndPersistsKnownLanguagesOnly() {
        startApp();
        assertEquals("Welcome", sdk.getString2("welcome", null));
        assertTrue(sdk.setLanguage("de"));
        assertEquals("Willkommen", sdk.getString2("welcome", null));
        assertEquals("Nur in der App", sdk.getString2("only_in_app", null));
        restart();
        assertEquals("Willkommen", sdk.getString2("welcome", null));
        assertFalse(sdk.setLanguage("it"));
        assertEquals("Willkommen", sdk.getString2("welcome", null));
    }

    @Test
    public void disabledSdkServesAppResourcesAndStaysDisabled() {
        startApp();
        sdk.setEnabled(false);
        assertEquals("Welcome (app)", sdk.getString2("welcome", "Default"));
        restart();
        assertFalse(sdk.isEnabled());
        assertEquals("Welcome (app)", sdk.getString2("welcome", "Default"));
        final List<Boolean> results = new ArrayList<>();
        sdk.updateStrings(null, null, results::add);
        assertEquals(List.of(false), results);
    }

    @Test
    public void convertedPlaceholdersFormatAndServeAllTranslations() {
        ExampleRun.settings.putBoolean("ApplangaConvertPlaceholders", true);
        startApp();
        assertTrue(sdk.isLocalConverted());
        assertEquals("You have 5 points", sdk.getFormattedString("points", null, -1, "5"));
        assertEquals("You have %s points", sdk.getAllTranslations().get("points"));
    }
}
