/*
 * Keeps localized strings in one SQLite database per language, stored as "<language>.sqlite" files
 * in a folder named after the app id inside the app's private "Applanga" directory. The
 * constructor runs loadSettings, which finds and unpacks a settings file, reads its JSON and
 * passes it to applyAppInfo to seed the stores. Later server responses stream through
 * parseServerResponse, which writes groups and entries in per-store transactions and then deletes
 * language files the response did not list. Lookups go through getStore, which opens each
 * SqliteLanguageStore lazily and caches it in the synchronized stores map. When a read reports a
 * corrupt database, the reader calls resetCache, which wipes the directory, reloads settings and
 * retries the read a bounded number of times.
 */
package app.localization;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.BaseBundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.meta.ErrorKind;
import app.meta.Logger;
import app.meta.PlaceholderConverter;
import app.meta.StoreException;
import app.stream.ContentReader;

public class LocalizationCache {

    /**
     * Set only when the constructor gets a non-null context. loadSettings reads resources, assets
     * and manifest meta-data through it.
     */
    public Context context;
    /**
     * Preference key for the stored settings-file version, filled with appId. For example, app id
     * "abc" gives "settingsFileVersionabc", so each app id keeps its own version.
     */
    public static String settingsVersionKeyFormat = "settingsFileVersion%s";
    /**
     * Prefix for the per-language deletion flag built by deletedKey.
     */
    public static String deletedLanguagesKey = "deletedLanguages";
    /**
     * Set by applyAppInfo from "baseLanguage", or from "masterLanguage" as a fallback.
     * parseServerResponse replaces it only when the server's version is newer.
     */
    public String baseLanguage;
    /**
     * Path template set by loadSettings, with a single %s for the language code. getStore formats
     * it, so getStore depends on loadSettings having set it first.
     */
    public String databasePathFormat;
    /**
     * Maps a language code to its open store. The map is synchronized, and getStore also locks on
     * it while it creates a store, so each language gets a single cached store object.
     */
    public final Map<String, LanguageStore> stores;
    /**
     * Language codes derived from the file names in appDir. applyAppInfo and parseServerResponse
     * add to it, removeStaleLanguages and resetCache remove from it, and hasLanguage and
     * convertAllPlaceholders read it.
     */
    public HashSet<String> availableLanguages;
    public File cacheDir;
    public String apiSecret;
    /**
     * cacheDir's absolute path plus "/" plus appId. All language database files live directly
     * inside it.
     */
    public String appDir;
    /**
     * Reset to -1 at the start of loadSettings and then taken from the settings JSON "__v".
     * parseServerResponse raises it only when the server sends a larger number, and does not write
     * it to preferences.
     */
    public int settingsVersion;
    public boolean collectMissingEnabled;
    public boolean draftModeEnabled;
    /**
     * Counts the resets done by resetCache. It is not set back to zero anywhere in this class, so
     * the limit holds for the object's whole life.
     */
    public int retryCount = 0;
    /**
     * The settings JSON "_id". It names appDir and the preference key for the settings version.
     */
    public String appId;
    /**
     * Becomes true once the unpacked app.applanga file exists, even if reading or parsing it fails
     * afterwards.
     */
    public boolean settingsLoaded = false;

    // <editor-fold desc="Public functions">

    public LocalizationCache(Context context) {
        // The map is created before the null check, so it exists even when context is null. In
        // that case availableLanguages and every setting stay unset.
        this.stores = Collections.synchronizedMap(new HashMap<String, LanguageStore>());
        if (context != null) {
            this.context = context;
            this.availableLanguages = new HashSet<>();
            // unpack is true on this first load. resetCache and the version-upgrade path in
            // loadSettings reload with false.
            this.loadSettings(true);
            // A store created during loading whose database failed to open is still cached. When
            // nothing went wrong and such a store exists, the whole cache is wiped and reloaded
            // once through resetCache.
            if (ErrorKind.lastError == ErrorKind.Type.NO_ERROR && !stores.isEmpty()) {
                boolean hasClosedStore = false;
                for (LanguageStore store : stores.values()) {
                    if (!store.isOpen()) {
                        hasClosedStore = true;
                        break;
                    }
                }
                if (hasClosedStore) {
                    resetCache();
                }
            }
        }

    }

    /**
     * Builds the preference key for a language's deletion flag. For example, "de" gives
     * "deletedLanguages_de".
     */
    public static String deletedKey(String language){
        return String.format("%s_%s",deletedLanguagesKey, language);
    }

    /**
     * Returns the cached store or opens a new one. It reads the map once without the lock and
     * checks again while holding it, so two threads cannot create two stores for the same
     * language. With create false and no file on disk it returns null and caches nothing. It also
     * returns null for a name that does not map to a file directly inside the app folder.
     */
    public LanguageStore getStore(String language, boolean create) {
        LanguageStore result = stores.get(language);
        if (result == null) {
            synchronized (stores) {
                result = stores.get(language);
                if (result == null) {
                    // For example, template "/files/Applanga/abc/%s.sqlite" and language "de" give
                    // "/files/Applanga/abc/de.sqlite".
                    String dbPath = String.format(databasePathFormat, language);
                    File dbFile = new File(dbPath);
                    // Filling the template with "" gives ".../abc/.sqlite", whose parent is the
                    // app folder itself.
                    File baseDir = new File(String.format(databasePathFormat, "")).getParentFile();
                    // Rejects names that leave the app folder. For example, "../x" becomes
                    // ".../abc/../x.sqlite", whose canonical parent is ".../Applanga", not
                    // ".../abc". "a/b" is rejected as well, because its parent is ".../abc/a".
                    if (!isInsideDirectory(dbFile, baseDir)) {
                        Logger.error("Invalid language name: %s", language);
                        return null;
                    }
                    // With create set, the store opens even when no file exists yet, because
                    // SqliteLanguageStore opens with CREATE_IF_NECESSARY. The store is cached even
                    // if its database failed to open.
                    if (create || dbFile.exists()) {
                        result = new SqliteLanguageStore(dbPath);
                        stores.put(language, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the file's canonical parent equals the directory's canonical form. Nested
     * subfolders therefore fail, and so does any path that cannot be canonicalized, because the
     * IOException becomes false.
     */
    private static boolean isInsideDirectory(File file, File dir) {
        if (file == null || dir == null) {
            return false;
        }
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the language has no store or the key has no row. While it holds the
     * store's lock, a StoreException triggers resetCache and then a recursive retry, which stops
     * once resetCache refuses.
     */
    public Entry getEntry(String key, String language) {
        if(key == "mealSwap.error.chatText"){
            Logger.verbose("ApplangaHF, entryWithKey ALDatabase " + "742 lang: " + language);
        }
        Entry result = null;
        LanguageStore store = getStore(language, false);
        if (store != null) {
            synchronized (store) {
                try {
                    result = store.getEntry(key);
                }
                catch (StoreException e) {
                    // resetCache empties the stores map, so the retry looks up and opens a fresh
                    // store instead of reusing the failed one.
                    if (resetCache()) {
                        result = this.getEntry(key, language);
                    }
                }
            }
        }
        if(key == "mealSwap.error.chatText"){
            Logger.verbose("ApplangaHF, entryWithKey ALDatabase returning: " + result);
        }
        return result;
    }

    /**
     * Streams a JSON object of the form {"__v", settings fields, "data": {language: {group:
     * {"version", "entries": {key: {"v", "d"}}}}}}. "__v" must come before any other recognized
     * field, or an IOException ends the parse. Each failure returns false after the finally block
     * closes the reader. Stale-language removal and the language list refresh run only after a
     * successful parse.
     */
    public boolean parseServerResponse(ContentReader reader) throws IOException {
        PlaceholderConverter placeholderConverter = new PlaceholderConverter();
        Logger.verbose("parsing Server response...");
        // Collects every language named under "data". removeStaleLanguages deletes each local file
        // whose language is not in this list, so a successful response with no "data" field leaves
        // the list empty.
        ArrayList<String> serverResponseLanguages = new ArrayList<>();
        if (reader == null) {
            Logger.verbose("Empty Response");
            return false;
        }
        long entryCount = 0;
        try {
            reader.beginObject();
            // Settings fields are applied only when isNewerVersion is set and are skipped
            // otherwise. "data" is handled whatever the version, because each group carries its
            // own version.
            boolean hasVersion = false, isNewerVersion = false, hasBaseLanguage = false;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("__v")) {
                    try {
                        int serverSettingsVersion = reader.nextInt();
                        // For example, a local version of 5 and a server version of 7 sets
                        // settingsVersion to 7 and applies the settings fields. A server version
                        // of 5 leaves everything unchanged, and those fields are skipped.
                        if (settingsVersion < serverSettingsVersion) {
                            settingsVersion = serverSettingsVersion;
                            isNewerVersion = true;
                        }
                        hasVersion = true;
                    } catch (IOException e) {
                        Logger.error("Error 113 - Missing Version Info.", e);
                        return false;
                    }
                } else if (name.equals("baseLanguage")) {
                    if (!hasVersion) {
                        // Thrown inside the outer try, so the Error 122 handler catches it, the
                        // reader is closed and the method returns false.
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    if (isNewerVersion) {
                        try {
                            baseLanguage = reader.nextString();
                        } catch (IOException e) {
                            Logger.error("Error 114 - Missing Baselanguage.", e);
                            return false;
                        }
                        hasBaseLanguage = true;
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("masterLanguage")) {
                    if (!hasVersion) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    // only used when no baseLanguage was read
                    if (isNewerVersion && !hasBaseLanguage) {
                        try {
                            baseLanguage = reader.nextString();
                        } catch (IOException e) {
                            Logger.error("Error 115 - Missing Baselanguage.", e);
                            return false;
                        }
                        hasBaseLanguage = true;
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("collectMissingEnabled")) {
                    if (!hasVersion) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    if (isNewerVersion) {
                        try {
                            collectMissingEnabled = reader.nextBoolean();
                        } catch (IOException e) {
                            Logger.error("Error 116 - Missing collectMissingEnabled.", e);
                            return false;
                        }
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("draftModeEnabled")) {
                    if (!hasVersion) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    if (isNewerVersion) {
                        try {
                            draftModeEnabled = reader.nextBoolean();
                        } catch (IOException e) {
                            Logger.error("Error 117 - Missing draftModeEnabled.", e);
                            return false;
                        }
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("data")) {
                    if (!hasVersion) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    Logger.verbose("Parsing entry data...");
                    try {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String language = reader.nextName();
                            Logger.verbose("Parsing language: '%s'", language);
                            serverResponseLanguages.add(language);
                            // The store is requested with create set, so a language that appears
                            // in the response gets a database file even when none of its groups
                            // needs writing.
                            LanguageStore store = getStore(language, true);
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String groupName = reader.nextName();
                                Logger.verbose("Parsing group: '%s'", groupName);
                                try {
                                    reader.beginObject();
                                    // Both versions start at -1. For example, a server group
                                    // version of 3 against a local one of 3 is skipped, while a
                                    // local version of 2, or no local group, lets it be written.
                                    int groupVersion = -1;
                                    int localGroupVersion = -1;
                                    boolean hasGroupVersion = false;
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("version")) {
                                            groupVersion = reader.nextInt();
                                            // In draft mode the local version is not looked up and
                                            // stays -1, so every group whose server version is 0
                                            // or more is rewritten.
                                            if (!Applanga.getInstance().isDraftMode()) {
                                                localGroupVersion = getGroupVersion(groupName, language);
                                            }
                                            hasGroupVersion = true;
                                        } else if (name.equals("entries")) {
                                            // When "entries" comes before "version", this
                                            // IOException reaches the Error 120 handler and the
                                            // method returns false.
                                            if (!hasGroupVersion) {
                                                throw new IOException("Trying to parse entries without reading groupVersion!");
                                            }
                                            // entries are only stored when the server group is newer than the local one
                                            if (localGroupVersion < groupVersion) {
                                                try {
                                                    // The lock is held for the whole group, and the
                                                    // lookup methods of this class lock on the same
                                                    // store, so they wait until the group commits or
                                                    // rolls back.
                                                    synchronized (store) {
                                                        store.beginTransaction();
                                                        // The group version is written inside the same
                                                        // transaction as its entries, so a rollback drops
                                                        // both together.
                                                        store.saveGroup(groupName, groupVersion);
                                                        reader.beginObject();
                                                        while (reader.hasNext()) {
                                                            String key = reader.nextName();
                                                            try {
                                                                reader.beginObject();
                                                                // Only "v" (value) and "d" (draft) are read; other
                                                                // fields are skipped. A missing field stays null,
                                                                // and the converted copies are filled only when
                                                                // preferConverted is set.
                                                                String value = null, draft = null, convertedFieldValue = null, convertedFieldDraft = null;
                                                                while (reader.hasNext()) {
                                                                    String fieldName = reader.nextName();
                                                                    if (fieldName.equals("v")) {
                                                                        value = reader.nextString();
                                                                        if(Applanga.getInstance().preferConverted){
                                                                            convertedFieldValue = placeholderConverter.convert(value);
                                                                        }
                                                                    } else if (fieldName.equals("d")) {
                                                                        draft = reader.nextString();
                                                                        if(Applanga.getInstance().preferConverted){
                                                                            convertedFieldDraft = placeholderConverter.convert(draft);
                                                                        }
                                                                    } else {
                                                                        reader.skipValue();
                                                                    }
                                                                }
                                                                reader.endObject();
                                                                // Fields missing from the entry are passed as null
                                                                // and stored as NULL. saveEntry also removes CDATA
                                                                // markers before writing.
                                                                store.saveEntry(key, value, draft, convertedFieldValue, convertedFieldDraft);
                                                                entryCount++;
                                                            } catch (IOException e) {
                                                                // One malformed entry aborts the entire response,
                                                                // not just its group, and drops the group's writes.
                                                                Logger.error("Error 118 - Error parsing entry content. Error: %s", e, e);
                                                                store.rollbackTransaction();
                                                                return false;
                                                            }
                                                        }
                                                        // The commit happens only after the entries object
                                                        // has closed without errors.
                                                        reader.endObject();
                                                        store.commitTransaction();
                                                    }
                                                } catch (IOException e) {
                                                    Logger.error("Error 119 - Error parsing entries. Error: %s", e, e);
                                                    store.rollbackTransaction();
                                                    return false;
                                                } catch (Exception e) {
                                                    Logger.error("Error 119a - Error parsing entries. Error: %s", e, e);
                                                    if (store != null) {
                                                        store.rollbackTransaction();
                                                    }
                                                    return false;
                                                }
                                                Logger.verbose("Entries parsed so far: %s", entryCount);
                                            } else {
                                                // The server group is not newer, so its entries
                                                // object is skipped unread.
                                                reader.skipValue();
                                            }
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                } catch (IOException e) {
                                    Logger.error("Error 120 - Error parsing groups. Error: %s", e, e);
                                    return false;
                                }
                            }
                            reader.endObject();
                        }
                        reader.endObject();
                    } catch (IOException e) {
                        Logger.error("Error 121 - Error parsing languages. Error: %s", e, e);
                        return false;
                    }
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Opens, or creates, the store for the base language named in this response.
            if (hasBaseLanguage) {
                getStore(baseLanguage, true);
            }
        }
        catch (IOException e) {
            Logger.error("Error 122 - Error parsing repsonse. Error: %s", e, e);
            return false;
        }
        finally {
            Logger.verbose("Entries parsed in total: %s", entryCount);
            reader.close();
        }
        // Reached only when parsing succeeded.
        removeStaleLanguages(serverResponseLanguages);

        // update available languages
        File file = new File(this.appDir);
        File[] files = file.listFiles();

        // A language code is the file name up to its first dot. For example, "de.sqlite" gives
        // "de", and so does a "de.sqlite-journal" file. Codes are added here, never removed.
        for (File f: files) {
            String name = f.getName();
            String language = name.substring(0, name.indexOf('.'));
            availableLanguages.add(language);
        }
        return true;
    }

    /**
     * Returns false for null, and true without changes for an empty object. "__v", a base language
     * and both flags must be present. Fields read before a missing one stay assigned, so a missing
     * flag still leaves settingsVersion updated. Entries are written without any version
     * comparison.
     */
    public boolean applyAppInfo(JSONObject appInfo) {
        if (appInfo == null) { return false; }
        if (appInfo.length() == 0) {
            Logger.verbose("App Info up to date.");
            return true;
        }
        try {
            settingsVersion = appInfo.getInt("__v");
        } catch (JSONException e) {
            Logger.error("Error 123 - Missing Version Info.", e);
            return false;
        }
        // "masterLanguage" is tried only when "baseLanguage" is missing or not a string.
        try {
            baseLanguage = appInfo.getString("baseLanguage");
        } catch (JSONException e) {
            try {
                baseLanguage = appInfo.getString("masterLanguage");
            } catch (JSONException f) {
                Logger.error("Error 124 - Missing Baselanguage.", e);
                return false;
            }
        }
        try {
            collectMissingEnabled = appInfo.getBoolean("collectMissingEnabled");
        } catch (JSONException e) {
            Logger.error("Error 125 - Missing collectMissingEnabled.", e);
            return false;
        }
        try {
            draftModeEnabled = appInfo.getBoolean("draftModeEnabled");
        } catch (JSONException e) {
            Logger.error("Error 126 - Missing draftModeEnabled.", e);
            return false;
        }
        // "languages" is optional. Each item needs a "name", while its "entrys" array may be
        // missing or empty, in which case no store is opened for it.
        if (appInfo.has("languages")) {
            try {
                PlaceholderConverter placeholderConverter = new PlaceholderConverter();
                JSONArray languages = appInfo.getJSONArray("languages");
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject languageObject = languages.getJSONObject(i);
                    String languageName = languageObject.getString("name");

                    JSONArray entries = languageObject.optJSONArray("entrys");
                    if (entries != null && entries.length() > 0) {
                        LanguageStore store = getStore(languageName, true);
                        // getStore returns null for names outside the app folder, and such a
                        // language is skipped.
                        if (store == null) {
                            continue;
                        }
                        synchronized (store) {
                            store.beginTransaction();
                            // Every entry from the settings goes into group "main", tagged with
                            // the settings version.
                            store.saveGroup("main", this.settingsVersion);
                            for (int j = 0; j < entries.length(); j++) {
                                JSONObject entryObject = entries.getJSONObject(j);
                                // Each field is read on its own, so a missing key, value or draft
                                // stays null without affecting the others. saveEntry logs a null
                                // key and skips that entry.
                                String key = null, value = null, draft = null, convertedFieldValue = null,convertedFieldDraft = null;
                                try {
                                    key = entryObject.getString("key");
                                } catch (JSONException e) { }
                                try {
                                    value = entryObject.getString("value");
                                } catch (JSONException e) { }
                                try {
                                    draft = entryObject.getString("draft");
                                } catch (JSONException e) { }
                                try {
                                    // preferConverted is read at the moment of the call. During
                                    // loadSettings it still holds the setting from before this
                                    // load, because the manifest flag is applied afterwards.
                                    if(Applanga.getInstance().preferConverted){
                                        convertedFieldValue = placeholderConverter.convert( entryObject.getString("value") );
                                    }
                                } catch (JSONException e) { }
                                try {
                                    if(Applanga.getInstance().preferConverted) {
                                        convertedFieldDraft = placeholderConverter.convert(entryObject.getString("draft"));
                                    }
                                } catch (JSONException e) { }
                                store.saveEntry(key,value,draft,convertedFieldValue,convertedFieldDraft);
                            }
                            store.commitTransaction();
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error("Error 127 - Error parsing languages. Error: %s", e.getLocalizedMessage(), e);
                return false;
            }
        }

        // Rebuilds the language list from the files on disk, in the same way as at the end of
        // parseServerResponse.
        File file = new File(this.appDir);
        File[] files = file.listFiles();

        for (File f: files) {
            String name = f.getName();
            String language = name.substring(0, name.indexOf('.'));
            Logger.verbose("setting up available languages : " + language);
            availableLanguages.add(language);
        }

        return true;
    }

    /**
     * Returns -1 when the language has no store, its database is closed or the group has no row. A
     * StoreException leads to a reset and a retry, as in getEntry.
     */
    public int getGroupVersion(String groupName, String language) {
        int result = -1;
        LanguageStore store = getStore(language, false);
        if (store != null) {
            synchronized (store) {
                try {
                    result = store.getGroupVersion(groupName);
                }
                catch (StoreException e) {
                    if (resetCache()) {
                        result = this.getGroupVersion(groupName, language);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Logs integrity for each store currently cached in the map. Languages not yet opened through
     * getStore are not checked.
     */
    public void checkIntegrity() {
        for (HashMap.Entry<String, LanguageStore> store : stores.entrySet()) {
            store.getValue().logIntegrity();
        }
    }

    /**
     * Returns null when the language has no store or the key has no row, and "" when the row
     * exists but its text is NULL. The store chooses between converted and plain text. A
     * StoreException leads to a reset and a retry.
     */
    public String valueForKey(String key, String language) {
        if(key == "mealSwap.error.chatText"){
            Logger.verbose("ApplangaHF valueWithKey, key : " + key + ", language : " + language);
        }
        String result = null;
        LanguageStore store = getStore(language, false);
        if (store != null) {
            synchronized (store) {
                try {
                    result = store.getValue(key);
                }
                catch (StoreException e) {
                    if (resetCache()) {
                        result = this.valueForKey(key, language);
                    }
                }
            }
        }
        if(key == "mealSwap.error.chatText"){
            Logger.verbose("ApplangaHF valueWithKey final value: " + result);
        }
        return result;
    }

    /**
     * Checks only the in-memory set, which is filled from the folder listing after settings or
     * server data are applied. It does not look at the disk.
     */
    public boolean hasLanguage(String language) {
        return this.availableLanguages.contains(language);
    }

    /**
     * Returns null when the language has no store. Otherwise it returns every key with its chosen
     * text, after a reset and retry if the store reports corruption.
     */
    public HashMap<String, String> getAllStrings(String language) {
        HashMap<String, String> result = null;
        LanguageStore store = getStore(language, false);
        if (store != null) {
            synchronized (store) {
                try {
                    result = store.getAllValues();
                }
                catch (StoreException e) {
                    if (resetCache()) {
                        result = getAllStrings(language);
                    }
                }
            }
        }
        return result;
    }

    // </editor-fold>

    // <editor-fold desc="Private functions">

    private void storeSettingsVersion(int version) {
        // commit writes the preference synchronously before returning.
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putInt(String.format(settingsVersionKeyFormat, this.appId), version);
        editor.commit();
    }

    private int storedSettingsVersion() {
        // -1 means no version was ever stored for this app id.
        return AppUtils.prefs.getInt(String.format(settingsVersionKeyFormat, this.appId), -1);
    }

    /**
     * For each file in appDir whose language is not in the list, the language is flagged as
     * deleted in preferences, the file is deleted and the language leaves availableLanguages.
     * Listed languages get their flag cleared. For example, files de.sqlite and fr.sqlite with the
     * list [de] delete fr.sqlite.
     */
    private void removeStaleLanguages(ArrayList<String> languages) {
        // delete local languages that do not exist on dashboard
        File file = new File(this.appDir);
        File[] files = file.listFiles();

        for (File f: files) {
            String name = f.getName();
            String language = name.substring(0, name.indexOf('.'));
            if (!languages.contains(language)) {
                markLanguageDeleted(language);
                f.delete();
                availableLanguages.remove(language);
            }else {
                unmarkLanguageDeleted(language);
            }
        }
    }

    /**
     * Resets the three server settings, then finds the settings file, unpacks it into cacheDir,
     * reads its JSON, applies it and finally handles placeholder conversion. unpack is passed on
     * to ErrorKind.unpack and also decides whether conversion is forced.
     */
    private void loadSettings(boolean unpack) {
        this.settingsVersion = -1;
        this.collectMissingEnabled = false;
        this.draftModeEnabled = false;

        // getDir returns the app-private directory and creates it if needed. The mkdirs call is an
        // extra guard.
        this.cacheDir = context.getDir("Applanga", Context.MODE_PRIVATE);
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }

        String filename = null;
        try {
            // Manifest meta-data may name the settings file. Any failure here falls back to the
            // default name.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle meta = ai.metaData;
            if (meta != null) {
                filename = meta.getString("ApplangaSettingsFilename");
                if (filename != null) {
                    Logger.info("Applanga Setting found : %s value : %s", "ApplangaSettingsFilename", filename);
                }
            }
        }
        catch (Exception e) {
            Logger.debug("Error getting SettingsFile name. %s", e.getMessage());
            filename = null;
        }

        if (filename == null) {
            filename = "applanga_settings";
        }

        // A raw resource id of 0 means no resource has that name. The lookup then tries the asset
        // "<filename>.applanga" and after that a fixed asset path, and it gives up with
        // settingsLoaded still false.
        int resource = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
        InputStream is;
        if (resource == 0) {
            Logger.debug("Error 107 - Could not find %s file in raw folder!", filename);
            try {
                is = context.getAssets().open(filename + ".applanga");
            } catch (IOException e) {
                try {
                    is = context.getAssets().open("flutter_assets/assets/applanga_settings.applanga");
                } catch (IOException f) {
                    Logger.error("Error 108 - Could not find %s file!", filename);
                    return;
                }
            }
        }
        else {
            is = context.getResources().openRawResource(resource);
        }
        // A failed unpack wipes the cache directory. Running out of memory stops loading here; any
        // other error falls through, and the existence check below decides.
        if (!ErrorKind.unpack(this.cacheDir.getPath(), is, unpack)) {
            ErrorKind.clear(this.cacheDir.getPath(), true);
            if (ErrorKind.lastError == ErrorKind.Type.NO_MEMORY_LEFT) {
                Logger.error("Error 103a - Settingsfile could not be successfully unpacked, no memory left.");
                return;
            }
            if (ErrorKind.lastError == ErrorKind.Type.ARCHIVE_ERROR) {
                Logger.error("Error 103p - Archive Error");
            }
        }

        // The unpacked settings JSON is expected at this fixed name directly in cacheDir.
        File file = new File(this.cacheDir.getAbsolutePath() + File.separator + "app.applanga");
        if (!file.exists()) {
            Logger.error("Error 109 - Applanga settings file missing or outdated! Please download the settings file for your app from the dashboard.");
            return;
        }
        this.settingsLoaded = true;

        FileInputStream fis = null;
        String json = null;
        try {
            fis = new FileInputStream(file);
            Reader reader = new BufferedReader(new InputStreamReader(fis));
            // Reads the whole file in 1024-character chunks, decoded with the platform's default
            // charset. read returns -1 at the end of the stream, which ends the loop.
            StringBuffer buffer = new StringBuffer();
            char[] part = new char[1024];
            int n = 0;
            while((n = reader.read(part)) > 0) {
                buffer.append(part, 0, n);
            }
            json = buffer.toString();
        }
        catch (FileNotFoundException e) {
            Logger.error("Error 111 - Error reading Settings File. %s", e.getLocalizedMessage(), e);
            return;
        }
        catch(IOException e)  {
            Logger.error("Error 110 - Error reading Settings File. %s", e.getLocalizedMessage(), e);
            return;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {}
            }
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            this.appId = jsonObject.getString("_id");
            int storedSettingsFileVersion = this.storedSettingsVersion();
            int newSettingsFileVersion = jsonObject.getInt("__v");

            Logger.debug(String.format("storedSettingsFileVersion = %s, newSettingsFileVersion = %s", storedSettingsFileVersion, newSettingsFileVersion));
            // -1 means a first run, so the file's version is stored and loading continues. A
            // stored version lower than the file's stores the new one and reloads with unpack
            // false. For example, stored 4 and file 6 store 6 and recurse, and the nested call
            // sees 6 against 6 and continues. A stored version higher than the file's continues
            // without storing.
            if (storedSettingsFileVersion == -1) {
                this.storeSettingsVersion(newSettingsFileVersion);
            }
            else if (storedSettingsFileVersion < newSettingsFileVersion) {
                this.storeSettingsVersion(newSettingsFileVersion);
                loadSettings(false);
                // The nested call has already applied settings and placeholder handling, so this
                // call stops here.
                return;
            }

            this.apiSecret = jsonObject.getString("apiSecret");
            this.appDir = this.cacheDir.getAbsolutePath() + "/" + this.appId;
            // applyAppInfo writes the stores, so their folder and path format come first. For
            // example, appDir "/data/.../<appId>" gives "/data/.../<appId>/%s.sqlite", filled with
            // the language code by getStore.
            new File(this.appDir).mkdirs();
            this.databasePathFormat = this.appDir + "/%s.sqlite";

            // The whole settings JSON is passed as app info, and its boolean result is not checked
            // here.
            applyAppInfo(jsonObject);
        }
        catch (JSONException e) {
            Logger.error("Error 112 - Could not parse Settings File. %s", e.getLocalizedMessage(), e);
        }

        // The placeholder option comes from manifest meta-data and defaults to false. When it is
        // off, the local-converted flag is cleared, so turning it on later triggers a full
        // conversion again. Any exception here leaves preferConverted unchanged.
        boolean convertPlaceholders = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle meta = ai.metaData;
            if (meta != null) {
                if (meta.containsKey("ApplangaConvertPlaceholders")) {
                    convertPlaceholders = meta.getBoolean("ApplangaConvertPlaceholders");
                    Logger.info("Applanga Setting found: %s value: %s", "ApplangaConvertPlaceholders", convertPlaceholders);
                }
            }
            if (!convertPlaceholders) {
                Applanga.getInstance().setLocalConverted(false);
            }
            Applanga.getInstance().preferConverted = convertPlaceholders;

        } catch (Exception e) {
            // the placeholder setting is optional
        }


        // Conversion runs when preferConverted is set and either this is a reload or the
        // local-converted flag is clear. For example, a first constructor load with the flag clear
        // converts, a later one with the flag set skips, and a reload from resetCache converts
        // regardless.
        if (Applanga.getInstance().preferConverted && (!unpack || !Applanga.getInstance().isLocalConverted()) ) {

            // The flag is set only after full success, so a failed run is tried again on the next
            // load.
            boolean ok = convertAllPlaceholders();
            if (ok) {
                Logger.debug("Placeholder conversion runs successfully in all databases.");
                Applanga.getInstance().setLocalConverted(true);
            }
            else {
                Logger.debug("Placeholder conversion runs failed.");
            }
        }
    }

    /**
     * Returns true when a reset happened and the caller should retry, and false once the limit is
     * passed. With retryCount at 0, 1 and 2 it resets, and at 3 it refuses. The map is cleared
     * before reloading, so the reload and later lookups create fresh stores.
     */
    private boolean resetCache() {
        if (this.retryCount > 2) {
            return false;
        }
        Logger.warning("There was an error with the cached database! Clearing cache and trying again...");
        this.stores.clear();
        this.availableLanguages.clear();
        ErrorKind.clear(cacheDir.getPath(), true);
        this.loadSettings(false);
        this.retryCount++;
        return true;
    }

    /**
     * An entry's texts as read by getEntry, where a NULL column becomes "".
     */
    public class Entry {

        public Entry(String key, String value, String draft, String converted, String draftConverted) {
            this.key = key;
            this.value = value;
            this.draft = draft;
            this.converted = converted;
            this.draftConverted = draftConverted;
        }

        public String key;
        public String value;
        public String draft;
        public String converted;
        public String draftConverted;
    }

    /**
     * 1 means flagged by markLanguageDeleted. A missing key reads as 0.
     */
    public static boolean isLanguageDeleted(String language){
        return AppUtils.prefs.getInt(deletedKey(language), 0) == 1;
    }
    private void markLanguageDeleted(String language){
        Logger.verbose("Marking language as deleted as it does not exist on the dash: "+language);
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putInt(deletedKey(language), 1).commit();
    }
    private void unmarkLanguageDeleted(String language){
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putInt(deletedKey(language), 0).commit();
    }

    /**
     * Removes each "<![CDATA[" and "]]>" pair and keeps the text between them. For example, in
     * "a<![CDATA[b]]>c" the start is 1 and the end is 11, giving "a" + "b" + "c" = "abc". It
     * recurses while more openers remain. If substring throws, for example because no "]]>"
     * follows, this call returns its input unchanged.
     */
    private String stripCDATA(String str){
        int startTagStart = str.indexOf("<![CDATA[");
        int endTagStart = str.indexOf("]]>");

        String modifiedStr = null;
        try {
            modifiedStr = str.substring(0,startTagStart);
            modifiedStr += str.substring(startTagStart + 9,endTagStart);
            modifiedStr += str.substring(endTagStart + 3,str.length());
            str = modifiedStr;
            if( str.contains("<![CDATA[") ){
                return stripCDATA(str);
            }
        }catch(Exception e){
            return str;
        }
        return str;
    }

    /**
     * For each available language that has a database file, this converts its placeholders and
     * then closes the store and removes it from the map, so the next lookup reopens it. The loop
     * goes through every language even after a failure. Languages without a store count as
     * successful.
     */
    private boolean convertAllPlaceholders(){
        boolean ok = true;
        for (String lang: this.availableLanguages) {
            LanguageStore langStore = getStore(lang, false);

            boolean langOK = true;
            if (langStore != null) {
                langOK = langStore.convertPlaceholders();
            }
            if (!langOK) {
                ok = false;
            }
            if (langStore != null) {
                langStore.close();
                stores.remove(lang);
            }
        }
        return ok;
    }

    //</editor-fold>

    // <editor-fold desc="Database helper class">
    public interface LanguageStore {
        /**
         * Transaction handling for bulk inserts:
         * beginTransaction, then saveGroup / saveEntry, then commitTransaction, or
         * rollbackTransaction to drop what was saved since beginTransaction.
         */

        void beginTransaction();
        /**
         * With SqliteLanguageStore, this closes the statements compiled by beginTransaction and
         * commits.
         */
        void commitTransaction();
        void rollbackTransaction();

        /**
         * Writing and reading groups and entries.
         * Callers synchronize on the store.
         */

        void saveGroup(String name, int version);
        void saveEntry(String key, String value, String draft, String converted, String draftconverted);
        /**
         * SqliteLanguageStore returns -1 for an unknown group and throws StoreException only for a
         * corrupt database.
         */
        int getGroupVersion(String name) throws StoreException;

        Entry getEntry(String key) throws StoreException;
        HashMap<String, String> getAllValues() throws StoreException;

        String getValue(String key) throws StoreException;

        /**
         * False when the database failed to open, or after close.
         */
        boolean isOpen();

        /**
         * Maintenance.
         */

        void close();
        void logIntegrity();

        /**
         * Returns false if the conversion pass hit an exception.
         */
        boolean convertPlaceholders();


    }

    /**
     * Wraps one language's database file. It is an inner class, so saveEntry can use the cache's
     * stripCDATA.
     */
    public class SqliteLanguageStore implements LanguageStore {

        public String path;
        public SQLiteDatabase database;
        /**
         * False by default, so log writes nothing unless this is switched on.
         */
        public boolean logEnabled = false;
        /**
         * Compiled in beginTransaction and closed and set to null on commit or rollback. saveGroup
         * and saveEntry therefore need a transaction begun first.
         */
        public SQLiteStatement insertGroupStatement;
        public SQLiteStatement insertEntryStatement;

        /**
         * Prefixes the message with the file name minus its directory and extension. For example,
         * ".../abc/de.sqlite" logs as "de - message".
         */
        public void log(String message) {
            if (logEnabled) {
                Logger.debug(this.path.substring(this.path.lastIndexOf('/') + 1,this.path.lastIndexOf('.')) + " - " + message);
            }
        }

        /**
         * Opens the file read-write, creating it if needed, then creates both tables if they are
         * missing. Files made before the converted columns existed get those columns added. Each
         * step logs its own failure and moves on. A null path leaves database null, so isOpen
         * reports false.
         */
        public SqliteLanguageStore(String path) {
            if (path == null) {
                Logger.error("Error 133 - Database path not initalized!");
                return;
            }
            this.path = path;
            this.log(String.format("ALDBSqlite.ALDBSqlite('%s')", path));
            this.database = null;
            this.open(false);
            if (this.database != null) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS entries (key TEXT PRIMARY KEY, value TEXT, draft TEXT, converted TEXT, draftconverted TEXT)");
                } catch (Exception e) {
                    Logger.error("Error 134 - Failed to create entries table. Error: %s", e.getLocalizedMessage(), e);
                }
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS groups (name TEXT PRIMARY KEY, version INTEGER)");
                } catch (Exception e) {
                    Logger.error("Error 135 - Failed to create groups table. Error: %s", e.getLocalizedMessage(), e);
                }

                try {
                    if(! hasColumn("entries","converted")){
                        Logger.debug("Column %s not exists in %s table","converted", "entries");
                        addColumn("entries","converted");
                    }
                } catch (Exception e) {
                    Logger.error("Error 135b - Failed to create converted field column. Error: %s", e.getLocalizedMessage(), e);
                }

                try {
                    if(! hasColumn("entries","draftconverted")){
                        Logger.debug("Column %s not exists in %s table","draftconverted", "entries");
                        addColumn("entries","draftconverted");
                    }
                } catch (Exception e) {
                    Logger.error("Error 135c - Failed to create draftconverted field column. Error: %s", e.getLocalizedMessage(), e);
                }
            }
            else {
                Logger.error("Error 136 - Database is nil");
            }
        }

        /**
         * The table and column names are inserted into the SQL text as given. The constructor
         * passes only fixed names.
         */
        private void addColumn(String table, String column){
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", table, column);
            try {
                database.execSQL(sql);
            } catch (Exception e) {
                Logger.error("Error 159 - Failed to create converted column. Error: %s", e.getLocalizedMessage(), e);
            }
        }

        private Boolean hasColumn(String table, String column){
            Cursor c = database.rawQuery("PRAGMA table_info("+table+")", null);
            c.moveToFirst();
            Boolean result = false;
            do {
                String name = c.getString(1);
                if(name.equals(column)) {
                    result = true;
                }
            }while (c.moveToNext());
            c.close();
            return result;
        }

        @Override
        public boolean convertPlaceholders() {
            PlaceholderConverter placeholderConverter = new PlaceholderConverter();
            Cursor cursor = database.rawQuery(
            "SELECT * FROM entries where value LIKE '%\\%%' ESCAPE '\\' OR draft LIKE '%\\%%' ESCAPE '\\'", null);
            try{
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        // Positions 0 to 2 are key, value and draft, in the CREATE TABLE order.
                        String key = cursor.getString(0);
                        String value = cursor.getString(1);
                        String draft = cursor.getString(2);

                        String altFieldValue = placeholderConverter.convert(value);
                        String altFieldDraft = null;
                        if (Applanga.getInstance().draftModeEnabled){
                            altFieldDraft = placeholderConverter.convert(draft);
                        }

                        if(altFieldValue!= null && altFieldValue.length() > 0 ){
                            ContentValues valuesToUpdate = new ContentValues();
                            valuesToUpdate.put("value",value);
                            valuesToUpdate.put("draft",draft);
                            valuesToUpdate.put("converted",altFieldValue);
                            valuesToUpdate.put("draftconverted",altFieldDraft);
                            database.update("entries", valuesToUpdate, "key = ?", new String[]{key});
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.error("Error 158a - runAllDataBasePlaceholderConversion failed for lang: %s. Error: %s",this.path ,e.getMessage());
                cursor.close();
                return false;
            }
            cursor.close();
            return true;
        }

        @Override
        public boolean isOpen() {
            return this.database != null;
        }

        /**
         * Setting database to null makes isOpen false and makes later calls log "not open". If
         * close throws, the field keeps its old value.
         */
        @Override
        public void close() {
            log("ALDBSqlite.close()");
            if (this.database == null) {
                Logger.error("Error 141 - Database not open (close).");
                return;
            }
            try {
                this.database.close();
                this.database = null;
            } catch (SQLiteException e) {
                Logger.error("Error 142 - Failed to close database. Error: %s", e.getLocalizedMessage(), e);
            }
        }

        /**
         * Only a corrupt-database error becomes a StoreException, which triggers the cache's
         * reset. Every other error is logged and gives -1.
         */
        @Override
        public int getGroupVersion(String groupName) throws StoreException {
            log("ALDBSqlite.getGroupVersion( '" + groupName + "' )");
            if (this.database == null) {
                Logger.error("Error 153 - Database not open (getGroupVersion).");
                return -1;
            }
            int result = -1;
            Cursor c = null;
            try {
                // SQLite numbers the named parameter @NAME as 1, so the single selection argument
                // binds to it.
                c = this.database.rawQuery("SELECT version FROM groups WHERE name=@NAME", new String[] { groupName });
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("version"));
                }
            } catch (SQLiteDatabaseCorruptException e) {
                Logger.error("Error 154c - Failed to get group version. Error: %s", e.getLocalizedMessage());
                throw new StoreException();
            } catch (Exception e) {
                Logger.error("Error 154 - Failed to get group version. Error: %s", e.getLocalizedMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            log("ALDBSqlite.getGroupVersion( '" + groupName + "' ) = [ '" + result + "' ]");
            return result;
        }

        /**
         * CREATE_IF_NECESSARY is used unless readOnly is set. NO_LOCALIZED_COLLATORS opens the
         * file without localized collation support. A second call on an open store only logs.
         */
        public void open(boolean readOnly) {
            log("ALDBSqlite.open( " + (readOnly ? "true )" : "false )"));
            if (this.database != null) {
                Logger.error("Error 155 - Database already open!");
                return;
            }
            try {
                this.database = SQLiteDatabase.openDatabase(this.path, null, (readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.CREATE_IF_NECESSARY) | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (SQLiteException e) {
                Logger.error("Error 156 - Failed to open/create database. Error: %s", e.getLocalizedMessage(), e);
                this.database = null;
            }
            if (this.database == null) {
                Logger.error("Error 157 - Database not open (open).");
            }
        }

        /**
         * Returns null for a closed database or a missing key. When a row exists, every NULL
         * column becomes "" in the Entry.
         */
        @Override
        public Entry getEntry(String key) throws StoreException {
            log("ALDBSqlite.entryForKey( '" + key + "' )");
            if (this.database == null) {
                Logger.error("Error 150 - Database not open (entryForKey).");
                return null;
            }
            Entry result = null;
            Cursor c = null;
            try {
                c = this.database.rawQuery("SELECT value,draft,converted,draftconverted FROM entries WHERE key=@KEY", new String[] { key });

                if (c.moveToFirst()) {
                    String value = "";
                    String draft = "";
                    String convertedFieldValue = "";
                    String convertedFieldDraft = "";

                    int valueIdx = c.getColumnIndex("value");
                    int draftIdx = c.getColumnIndex("draft");
                    int convertedFieldValueIdx = c.getColumnIndex("converted");
                    int convertedFieldDraftIdx = c.getColumnIndex("draftconverted");

                    if (!c.isNull(valueIdx)) {
                        value = c.getString(valueIdx);
                    }

                    if (!c.isNull(draftIdx)) {
                        draft = c.getString(draftIdx);
                    }


                    if (!c.isNull(convertedFieldValueIdx)) {
                        convertedFieldValue = c.getString(convertedFieldValueIdx);
                    }

                    if (!c.isNull(convertedFieldDraftIdx)) {
                        convertedFieldDraft = c.getString(convertedFieldDraftIdx);
                    }

                    result = new Entry(key, value, draft, convertedFieldValue, convertedFieldDraft);
                }
            } catch (SQLiteDatabaseCorruptException e) {
                Logger.error("Error 151c - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
                throw new StoreException();
            } catch (Exception e) {
                Logger.error("Error 151 - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            log("ALDBSqlite.entryForKey( '" + key + "' ) = [ '" + (result != null ? (result.value + "', '" + result.draft) : result) + "' ]");
            return result;
        }

        /**
         * Returns null for a closed database or a missing key. For example, with preferConverted
         * set, converted NULL and value "Hi" give "Hi". IllegalStateException is also turned into
         * StoreException, so it triggers a reset as well.
         */
        @Override
        public String getValue(String key) throws StoreException {
            log("ALDBSqlite.entryValueForKey( '" + key + "' )");
            if (this.database == null) {
                Logger.error("Error 151 - Database not open (entryValueForKey).");
                return null;
            }
            String result = null;
            boolean set = false;
            Cursor c = null;
            try {
                c = this.database.rawQuery("SELECT value, converted FROM entries WHERE key=@KEY", new String[] { key });
                // set records that the key exists. With preferConverted, the converted text is used
                // unless it is NULL or empty, in which case the plain value is used.
                if (set = c.moveToFirst()) {
                    if( Applanga.getInstance().preferConverted ){
                        String value = c.getString( c.getColumnIndex("converted") );
                        if( value!=null && !value.isEmpty() ){
                            result = value;
                        } else {
                            result = c.getString( c.getColumnIndex("value") );
                        }
                    } else {
                        result = c.getString( c.getColumnIndex("value") );
                    }
                }
            } catch (SQLiteDatabaseCorruptException e) {
                Logger.error("Error 152c - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
                throw new StoreException();
            } catch (IllegalStateException e) {
                Logger.error("Error 152d - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
                throw new StoreException();
            } catch (Exception e) {
                Logger.error("Error 152 - Failed to get value for key: %s. Error: %s", key, e.getLocalizedMessage(), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // A row whose chosen text is NULL yields "", which separates an existing key from a
            // missing one, returned as null.
            if (set && result == null) {
                result = "";
            }
            log("ALDBSqlite.entryValueForKey( '" + key + "' ) = [ '" + result + "' ]");
            if(key == "mealSwap.error.chatText"){
                Logger.verbose("ApplangaHF entryValueForKey final value: " + result);
            }
            return result;
        }

        /**
         * INSERT OR REPLACE on the primary-key name column means a repeated group name overwrites
         * its version. A null name is logged and skipped.
         */
        @Override
        public void saveGroup(String name, int version) {
            log("ALDBSqlite.createOrUpdateGroup( '" + name + "', " + version + " )");
            if (this.database == null) {
                Logger.error("Error 147 - Database not open (createOrUpdateGroup).");
                return;
            }
            if (name != null) {
                insertGroupStatement.bindString(1, name);
                insertGroupStatement.bindLong(2, version);
                try {
                    insertGroupStatement.execute();
                } catch (SQLiteException e) {
                    Logger.error("Error 149 - Failed to add group. Error: %s", e.getLocalizedMessage());
                }
            }
            else {
                Logger.error("Error 148 - Empty name (createOrUpdateGroup).");
            }
        }

        /**
         * CDATA markers are stripped from all four texts first. Empty strings are stored as NULL.
         * INSERT OR REPLACE replaces the whole row, so a field missing from the new data clears
         * the old one. A null key is logged and skipped.
         */
        @Override
        public void saveEntry(String key, String value, String draft, String converted, String draftconverted) {
            log("ALDBSqlite.createOrUpdateEntry( '" + key + "', '" + value + "', '" + draft +"', '"+ converted + "' )");
            if(value!=null) {
                if (value.contains("<![CDATA[")) {
                    value = stripCDATA(value);
                }
            }
            if(draft!=null) {
                if (draft.contains("<![CDATA[")) {
                    draft = stripCDATA(draft);
                }
            }
            if(converted!=null) {
                if (converted.contains("<![CDATA[")) {
                    converted = stripCDATA(converted);
                }
            }
            if(draftconverted!=null) {
                if (draftconverted.contains("<![CDATA[")) {
                    draftconverted = stripCDATA(draftconverted);
                }
            }

            if (this.database == null) {
                Logger.error("Error 136 - Database not open (createOrUpdateEntry).");
                return;
            }
            if (key != null) {
                insertEntryStatement.bindString(1, key);
                if (value != null && value.length() > 0) {
                    insertEntryStatement.bindString(2, value);
                }
                else {
                    insertEntryStatement.bindNull(2);
                }
                if (draft != null && draft.length() > 0) {
                    insertEntryStatement.bindString(3, draft);
                }
                else {
                    insertEntryStatement.bindNull(3);
                }
                if (converted != null && converted.length() > 0) {
                    insertEntryStatement.bindString(4, converted);
                }
                else {
                    insertEntryStatement.bindNull(4);
                }
                if (draftconverted != null && draftconverted.length() > 0) {
                    insertEntryStatement.bindString(5, draftconverted);
                }
                else {
                    insertEntryStatement.bindNull(5);
                }
                try {
                    insertEntryStatement.execute();
                } catch (SQLiteException e) {
                    Logger.error("Error 146 - Failed to add entry. Error: %s", e.getLocalizedMessage(), e);
                }
            }
            else {
                Logger.error("Error 137 - Empty key (createOrUpdateEntry).");
            }
        }

        @Override
        public void beginTransaction() {
            log("ALDBSqlite.beginWriteTransaction()");
            if (this.database == null) {
                Logger.error("Error 137 - Database not open (beginWriteTransaction).");
                return;
            }
            try {
                database.beginTransaction();
            } catch (SQLiteException e) {
                Logger.error("Error 138 - Could not BEGIN transaction. Error: %s", e.getLocalizedMessage(), e);
            }
            try {
                insertGroupStatement = this.database.compileStatement("INSERT OR REPLACE INTO GROUPS (name, version) VALUES (@NAME, ?)");
            } catch (SQLiteException e) {
                Logger.error("Error 139 - Could not prepare insertGroupStatement. Error: %s", e.getLocalizedMessage(), e);
            }
            try {
                insertEntryStatement = this.database.compileStatement("INSERT OR REPLACE INTO ENTRIES (key, value, draft,converted,draftconverted) VALUES (@KEY, @VALUE, @DRAFT,@CONVERTED,@DRAFTCONVERTED)");
            } catch (SQLiteException e) {
                Logger.error("Error 140 - Could not prepare insertEntryStatement. Error: %s", e.getLocalizedMessage(), e);
            }
        }

        /**
         * The statements are closed before committing. A failure while closing them is logged, and
         * the commit still runs.
         */
        @Override
        public void commitTransaction() {
            log("ALDBSqlite.commitWriteTransaction()");
            if (this.database == null) {
                Logger.error("Error 143 - Database not open (commitWriteTransaction).");
                return;
            }
            try {
                insertEntryStatement.close();
                insertEntryStatement = null;
                insertGroupStatement.close();
                insertGroupStatement = null;
            }
            catch (Exception e) {
                Logger.error("Error 144 - Error closing transactions. Error: %s", e.getLocalizedMessage(), e);
            }
            try {
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (SQLiteException e) {
                Logger.error("Error 145 - Could not COMMIT transaction. Error: %s", e.getLocalizedMessage(), e);
            }
        }

        /**
         * Ends the transaction that beginTransaction opened without committing it, and closes its
         * statements. Does nothing when no transaction is open.
         */
        @Override
        public void rollbackTransaction() {
            // Returns early when there is no database or no open transaction, so calling it twice
            // or without a transaction does nothing.
            if (this.database == null || !database.inTransaction()) {
                return;
            }
            if (insertEntryStatement != null) {
                insertEntryStatement.close();
                insertEntryStatement = null;
            }
            if (insertGroupStatement != null) {
                insertGroupStatement.close();
                insertGroupStatement = null;
            }
            // Ending a transaction that was not marked successful makes SQLite roll it back.
            database.endTransaction();
        }

        /**
         * Returns null when the database is closed. A key whose value is NULL maps to null here,
         * where getValue would return "".
         */
        @Override
        public HashMap<String, String> getAllValues() throws StoreException{
            if (this.database == null) {
                Logger.error("Error 151 - Database not open (entryValueForKey).");
                return null;
            }

            HashMap<String, String> result =  new HashMap<String, String>();
            String key;
            String value;
            String converted;
            Cursor c = null;

            try {
                // Uses column positions 0, 1 and 3, which follow the CREATE TABLE order key, value,
                // draft, converted. With preferConverted the converted text is used unless it is
                // NULL or empty, as in getValue. Unlike the other readers, any exception here
                // becomes a StoreException.
                c = this.database.rawQuery("SELECT * FROM entries", null);

                if (c.moveToFirst()) {
                    while(!c.isAfterLast()) {
                        key = c.getString( 0 );
                        value = c.getString( 1 );
                        converted = c.getString( 3 );
                        if(Applanga.getInstance().preferConverted && converted != null && !converted.isEmpty()){
                            result.put( key, converted );
                        } else {
                           result.put( key, value );
                        }
                        c.moveToNext();
                    }
                }
                // On success the cursor is closed here. On failure the catch closes it before
                // throwing.
                c.close();
            } catch (Exception e) {
                if (c != null) {
                    c.close();
                }
                Logger.error("Error 158 - getAllLocalizedStrings Failed. Error: %s", e.getMessage());
                throw new StoreException();
            }

            return result;
        }

        /**
         * isDatabaseIntegrityOk runs SQLite's integrity check. A closed store logs "no".
         */
        @Override
        public void logIntegrity() {
            Logger.verbose("Database Path: " + this.path + " isDatabaseIntegrityOk: " + (this.database != null && this.database.isDatabaseIntegrityOk() ? "yes" : "no"));
        }

    }

    // </editor-fold>

}
