/*
 * Tests updates against the test translation server, which counts versions per language and group
 * and records each update request. The server is changed with putEntry, then updateStrings runs
 * and the cache is read back through the SDK. In draft mode, missing strings are gathered in
 * missingStrings and sent as one batch, checked by idling the main looper past the batch delay.
 */
package app.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.example.ExampleRun;
import app.server.TranslationServer;
import app.stream.ContentReader;

/**
 * Updates from the translation server stand-in and the upload of missing strings.
 */
public class UpdateTest extends HostAppTest {

    /**
     * Holds every update result. update returns the last one, which relies on the callback having
     * run by the time updateStrings returns.
     */
    private final List<Boolean> results = new ArrayList<>();

    private boolean update() {
        sdk.updateStrings(null, null, results::add);
        return results.get(results.size() - 1);
    }

    private JsonObject lastRequest() {
        return server.updateRequests.get(server.updateRequests.size() - 1);
    }

    @Test
    public void anUpdateFetchesNewerEntries() {
        startApp();
        server.putEntry("en", "main", "farewell", "Bye");
        assertTrue(update());
        assertEquals("Bye", sdk.getString2("farewell", null));
    }

    @Test
    public void onlyGroupsThatTheServerRaisedAreRewritten() {
        startApp();
        final LocalizationCache.LanguageStore german = sdk.database.getStore("de", false);
        german.beginTransaction();
        german.saveEntry("welcome", "Lokal", null, null, null);
        german.commitTransaction();
        server.putEntry("en", "main", "farewell", "Bye");
        assertTrue(update());
        assertEquals(2, sdk.database.getGroupVersion("main", "en"));
        assertEquals(1, sdk.database.getGroupVersion("main", "de"));
        assertEquals("Lokal", sdk.database.valueForKey("welcome", "de"));
        // nothing new: nothing changes
        assertTrue(update());
        assertEquals(2, sdk.database.getGroupVersion("main", "en"));
        assertEquals("Bye", sdk.getString2("farewell", null));
    }

    @Test
    public void aWrongApiSecretIsRefusedAndTheCacheStays() {
        startApp();
        sdk.database.apiSecret = "wrong-secret";
        server.putEntry("en", "main", "farewell", "Bye");
        assertFalse(update());
        assertEquals("Goodbye", sdk.getString2("farewell", null));
    }

    @Test
    public void aMalformedEntryLeavesTheCacheAsItWas() throws Exception {
        startApp();
        assertFalse(sdk.database.parseServerResponse(new ContentReader(new StringReader(
                "{\"__v\":1,\"data\":{\"de\":{\"main\":{\"version\":5,\"entries\":{\"welcome\":{\"v\":\"Hallo\"},\"bad\":{\"v\":}}}}}}"))));
        assertEquals("Willkommen", sdk.database.valueForKey("welcome", "de"));
        assertEquals(1, sdk.database.getGroupVersion("main", "de"));
    }

    @Test
    public void aFailingProxyHostFallsBackToTheBaseUrl() throws Exception {
        final TranslationServer gone = TranslationServer.start(java.nio.file.Paths.get("example/app-data.json"));
        gone.stop();
        ExampleRun.settings.putString("ApplangaProxyHost", gone.url());
        startApp();
        server.putEntry("en", "main", "farewell", "Bye");
        assertTrue(update());
        assertEquals("Bye", sdk.getString2("farewell", null));
    }

    @Test
    public void languagesThatNoUpdateAsksForStayKnown() {
        startApp();
        assertTrue(update());
        restart();
        assertTrue(sdk.setLanguage("fr"));
        assertEquals("Bienvenue", sdk.getString2("welcome", null));
    }

    @Test
    public void requestsAskForKnownLanguagesAndPostOnlyWhenNeeded() {
        startApp();
        // init's update is the month's first, sent as POST with the device in the body
        JsonObject request = lastRequest();
        assertTrue(request.has("deviceModel"));
        assertEquals("[de, en]", request.getAsJsonObject("requestedData").keySet().toString());
        assertTrue(update());
        request = lastRequest();
        assertFalse(request.has("deviceModel"));
        assertFalse(request.has("returnDraft"));
        // draft mode posts, asks for drafts and for the device languages the cache lacks
        restartInDraftMode();
        request = lastRequest();
        assertTrue(request.get("returnDraft").getAsBoolean());
        assertTrue(request.has("deviceModel"));
        assertEquals("[de, en, en-US]", request.getAsJsonObject("requestedData").keySet().toString());
    }

    @Test
    public void missingStringsOfDraftModeGoOutInOneBatch() {
        startApp();
        restartInDraftMode();
        assertEquals("A new text", sdk.getString2("draft_key", "A new text"));
        assertEquals("A new text", sdk.missingStrings.get("en").get("draft_key"));
        idle(9_000);
        assertNull(server.valueOf("en", "main", "draft_key"));
        idle(1_000);
        assertEquals("A new text", server.valueOf("en", "main", "draft_key"));
        assertTrue(sdk.missingStrings.isEmpty());
    }

    @Test
    public void aFailedBatchStaysForTheNextOne() {
        startApp();
        restartInDraftMode();
        sdk.getString2("draft_key", "A new text");
        sdk.database.apiSecret = "wrong-secret";
        idle(10_000);
        assertEquals("A new text", sdk.missingStrings.get("en").get("draft_key"));
        assertNull(server.valueOf("en", "main", "draft_key"));
    }

    @Test
    public void theFirstUpdateQueuesTheAppsOwnStringsThatTheCacheLacks() {
        startApp();
        Applanga.localeApplied = true;
        restartInDraftMode();
        idle(10_000);
        assertEquals("Nur in der App", server.valueOf("de", "main", "only_in_app"));
        assertEquals("%d Artikel", server.valueOf("de", "main", "items[one]"));
        assertEquals("%d Artikel (mehrere)", server.valueOf("de", "main", "items[other]"));
        assertEquals("Rot", server.valueOf("de", "main", "colors[0]"));
        // the meta file's reference string stands in for the resource
        assertEquals("Grün (Referenz)", server.valueOf("de", "main", "colors[1]"));
        // what the cache has is not sent
        assertEquals("Willkommen", server.valueOf("de", "main", "welcome"));
    }
}
