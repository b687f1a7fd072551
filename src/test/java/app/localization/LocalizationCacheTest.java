/*
 * Checks what init and a freshly built LocalizationCache do with the stored settings version, with
 * a store whose database is closed under it, and with the parsed meta file. Each test starts the
 * app first, so prefs and the meta file have been set up by init.
 */
package app.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.meta.MetaFile;

/**
 * The settings version check, the cache reset and the meta file, as init leaves them.
 */
public class LocalizationCacheTest extends HostAppTest {

    /**
     * The stored settings version key joins "settingsFileVersion" with the app id "example-app".
     */
    private static final String versionKey = "settingsFileVersionexample-app";

    @Test
    public void anOlderStoredSettingsVersionIsRaisedAndTheSettingsLoadAgain() {
        startApp();
        assertEquals(1, AppUtils.prefs.getInt(versionKey, -1));
        AppUtils.prefs.edit().putInt(versionKey, 0).commit();
        final LocalizationCache cache = new LocalizationCache(app);
        assertEquals(1, AppUtils.prefs.getInt(versionKey, -1));
        assertTrue(cache.settingsLoaded);
        assertEquals("Willkommen", cache.valueForKey("welcome", "de"));
    }

    @Test
    public void aNewerStoredSettingsVersionKeepsItsValue() {
        startApp();
        AppUtils.prefs.edit().putInt(versionKey, 7).commit();
        final LocalizationCache cache = new LocalizationCache(app);
        assertEquals(7, AppUtils.prefs.getInt(versionKey, -1));
        assertEquals("Welcome", cache.valueForKey("welcome", "en"));
    }

    @Test
    public void aBrokenStoreResetsTheCacheFromTheSettings() {
        startApp();
        final LocalizationCache cache = sdk.database;
        ((LocalizationCache.SqliteLanguageStore)cache.getStore("de", false)).database.close();
        assertEquals("Willkommen", cache.valueForKey("welcome", "de"));
        assertEquals(1, cache.retryCount);
    }

    @Test
    public void theMetaFileIsParsed() {
        startApp();
        final MetaFile meta = AppUtils.metaFile;
        assertTrue(meta.isMetaFound());
        assertTrue(AppUtils.isAllowedKey("welcome") && AppUtils.isAllowedKey("draft_key"));
        assertEquals("4.0.0", meta.getProjectModules().iterator().next().version);
        assertTrue(AppUtils.isSameModuleVersion() && AppUtils.isSdkVersionMatched());
        assertEquals("app.example", AppUtils.rPackageOf(AppUtils.mainPackageName()));
        assertEquals("nav_home_title", meta.findMenuItemById("nav_home").getTitle());
        assertEquals("nav_more", meta.findMenuItemById("nav_more").getTitle());
        assertEquals("sync_entries", meta.preferences.get(0).entries);
        assertEquals("sync_values", meta.preferences.get(0).entryValues);
        // Reference strings from the meta file are given for German; for English, which is also
        // the base language here, colors[1] has none.
        assertEquals("Grün (Referenz)", AppUtils.overrideString("de", "colors[1]", "en"));
        assertEquals("Abgleich (Referenz)", AppUtils.overrideString("de", "sync_title", "en"));
        assertNull(AppUtils.overrideString("en", "colors[1]", "en"));
    }
}
