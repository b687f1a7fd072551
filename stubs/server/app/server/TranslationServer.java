/*
 * Stand-in for the translation server that the SDK talks to, which can't be had here: a small
 * HTTP server on 127.0.0.1 (a free port) written from the SDK's own requests and response parser.
 * It holds one app's data, read from a JSON file: _id, apiSecret, __v, baseLanguage,
 * collectMissingEnabled, draftModeEnabled, issueReportingEnabled, screenTags and, per language,
 * groups with a version and entries ({"key": {"v": value, "d": draft}}). It answers updates, takes
 * missing strings, screenshots and issue reports, and keeps them for the tests and the example to
 * look at. Run as a program (java TranslationServer.java data.json out.zip) it writes the host
 * app's settings archive of the same data, which the build does for the example app.
 */
package app.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TranslationServer {

    /**
     * One screenshot as uploaded: its tag, the PNG and the JSON that came with it.
     */
    public static class Screenshot {
        public final String tag;
        public final byte[] png;
        public final JsonObject body;

        Screenshot(final String tag, final byte[] png, final JsonObject body) {
            this.tag = tag;
            this.png = png;
            this.body = body;
        }
    }

    private final JsonObject app;
    private final HttpServer http;
    public final List<JsonObject> updateRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<Screenshot> screenshots = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> issues = Collections.synchronizedList(new ArrayList<>());

    private TranslationServer(final JsonObject app) throws IOException {
        this.app = app;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Serves the app data of the file until stop().
     */
    public static TranslationServer start(final Path dataFile) throws IOException {
        return new TranslationServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized JsonObject app() {
        return app;
    }

    /**
     * Sets an entry's value as the dashboard would, raising its group's version.
     */
    public synchronized void putEntry(final String language, final String group, final String key, final String value) {
        final JsonObject groupData = group(language, group);
        final JsonObject entry = new JsonObject();
        entry.addProperty("v", value);
        groupData.getAsJsonObject("entries").add(key, entry);
        groupData.addProperty("version", groupData.get("version").getAsInt() + 1);
    }

    public synchronized String valueOf(final String language, final String group, final String key) {
        final JsonElement entry = group(language, group).getAsJsonObject("entries").get(key);
        return entry == null ? null : entry.getAsJsonObject().get("v").getAsString();
    }

    public synchronized List<String> screenTags() {
        final List<String> tags = new ArrayList<>();
        for (final JsonElement tag : tagArray()) {
            tags.add(tag.getAsString());
        }
        return tags;
    }

    private JsonArray tagArray() {
        if (!app.has("screenTags")) {
            app.add("screenTags", new JsonArray());
        }
        return app.getAsJsonArray("screenTags");
    }

    private JsonObject group(final String language, final String group) {
        final JsonObject languages = app.getAsJsonObject("languages");
        if (!languages.has(language)) {
            languages.add(language, new JsonObject());
        }
        final JsonObject groups = languages.getAsJsonObject(language);
        if (!groups.has(group)) {
            final JsonObject created = new JsonObject();
            created.addProperty("version", 0);
            created.add("entries", new JsonObject());
            groups.add(group, created);
        }
        return groups.getAsJsonObject(group);
    }

    // ////////////////// Requests

    private synchronized void handle(final HttpExchange exchange) throws IOException {
        try {
            final String[] path = exchange.getRequestURI().getPath().split("/");
            // /v4/mobile-apps/sdk/{appId} and /v3/mobile-apps/sdk/{appId}/{action}
            if (path.length < 5 || !path[2].equals("mobile-apps") || !path[3].equals("sdk")) {
                reply(exchange, 404, error("Unknown path"));
                return;
            }
            if (!path[4].equals(app.get("_id").getAsString())) {
                reply(exchange, 404, error("Unknown app"));
                return;
            }
            final byte[] body = exchange.getRequestBody().readAllBytes();
            final String action = (path.length > 5 ? path[5] : "");
            if (path[1].equals("v4") && action.isEmpty()) {
                final String params = exchange.getRequestMethod().equals("GET") ? query(exchange, "params") : new String(body, StandardCharsets.UTF_8);
                if (signed(exchange, params)) {
                    update(exchange, JsonParser.parseString(params).getAsJsonObject());
                }
            } else if (path[1].equals("v3") && action.equals("screenTag")) {
                if (signed(exchange, query(exchange, "params"))) {
                    reply(exchange, 200, tagArray().toString());
                }
            } else if (path[1].equals("v3") && action.equals("uploadScreenshot")) {
                uploadScreenshot(exchange, body);
            } else if (path[1].equals("v3") && action.equals("createJiraIssue")) {
                final String json = new String(body, StandardCharsets.UTF_8);
                if (signed(exchange, json)) {
                    createIssue(exchange, JsonParser.parseString(json).getAsJsonObject());
                }
            } else {
                reply(exchange, 404, error("Unknown path"));
            }
        } catch (final RuntimeException e) {
            reply(exchange, 400, error("Bad request: " + e));
        }
    }

    private void update(final HttpExchange exchange, final JsonObject params) throws IOException {
        updateRequests.add(params);
        if (params.has("missingEntries")) {
            for (final Map.Entry<String, JsonElement> language : params.getAsJsonObject("missingEntries").entrySet()) {
                final JsonObject main = group(language.getKey(), "main");
                final JsonObject entries = main.getAsJsonObject("entries");
                boolean added = false;
                for (final Map.Entry<String, JsonElement> missing : language.getValue().getAsJsonObject().entrySet()) {
                    if (!entries.has(missing.getKey())) {
                        final JsonObject entry = new JsonObject();
                        entry.add("v", missing.getValue());
                        entries.add(missing.getKey(), entry);
                        added = true;
                    }
                }
                if (added) {
                    main.addProperty("version", main.get("version").getAsInt() + 1);
                }
            }
        }
        final boolean returnDraft = params.has("returnDraft") && params.get("returnDraft").getAsBoolean();
        final JsonObject languages = app.getAsJsonObject("languages");
        final JsonObject data = new JsonObject();
        final JsonObject requested = params.has("requestedData") ? params.getAsJsonObject("requestedData") : new JsonObject();
        // data names every language of the app, as the SDK deletes the local languages it lacks;
        // those that were not requested stay empty.
        for (final String language : languages.keySet()) {
            data.add(language, new JsonObject());
        }
        for (final Map.Entry<String, JsonElement> language : requested.entrySet()) {
            if (!languages.has(language.getKey())) {
                continue;
            }
            final JsonObject groups = languages.getAsJsonObject(language.getKey());
            final JsonObject answer = new JsonObject();
            for (final Map.Entry<String, JsonElement> asked : language.getValue().getAsJsonObject().entrySet()) {
                if (!groups.has(asked.getKey())) {
                    continue;
                }
                final JsonObject group = groups.getAsJsonObject(asked.getKey());
                final int version = group.get("version").getAsInt();
                final JsonObject groupAnswer = new JsonObject();
                groupAnswer.addProperty("version", version);
                if (version > asked.getValue().getAsInt()) {
                    final JsonObject entries = new JsonObject();
                    for (final Map.Entry<String, JsonElement> entry : group.getAsJsonObject("entries").entrySet()) {
                        final JsonObject stored = entry.getValue().getAsJsonObject();
                        final JsonObject sent = new JsonObject();
                        sent.add("v", stored.get("v"));
                        if (returnDraft && stored.has("d")) {
                            sent.add("d", stored.get("d"));
                        }
                        entries.add(entry.getKey(), sent);
                    }
                    groupAnswer.add("entries", entries);
                }
                answer.add(asked.getKey(), groupAnswer);
            }
            data.add(language.getKey(), answer);
        }
        // The SDK reads __v before the app's other fields.
        final JsonObject response = new JsonObject();
        for (final String field : new String[]{"__v", "baseLanguage", "collectMissingEnabled", "draftModeEnabled"}) {
            response.add(field, app.get(field));
        }
        response.add("data", data);
        final String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(response.toString().getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            reply(exchange, 200, zipped.toByteArray());
        } else {
            reply(exchange, 200, response.toString());
        }
    }

    /**
     * The multipart body holds the PNG in the part "file" and the JSON in "stringBody", which the
     * signature covers.
     */
    private void uploadScreenshot(final HttpExchange exchange, final byte[] body) throws IOException {
        final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        final byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length())).getBytes(StandardCharsets.UTF_8);
        byte[] png = null;
        String json = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            final int headersStart = start + delimiter.length + 2;
            final int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            final String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            final byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (headers.contains("name=\"file\"")) {
                png = content;
            } else if (headers.contains("name=\"stringBody\"")) {
                json = new String(content, StandardCharsets.UTF_8);
            }
            start = next;
        }
        if (png == null || json == null) {
            reply(exchange, 400, error("The upload needs a file and a stringBody"));
            return;
        }
        if (signed(exchange, json)) {
            final JsonObject stringBody = JsonParser.parseString(json).getAsJsonObject();
            final String tag = stringBody.get("screenTag").getAsString();
            screenshots.add(new Screenshot(tag, png, stringBody));
            if (!screenTags().contains(tag)) {
                tagArray().add(tag);
            }
            reply(exchange, 200, "{}");
        }
    }

    private void createIssue(final HttpExchange exchange, final JsonObject issue) throws IOException {
        if (!app.has("issueReportingEnabled") || !app.get("issueReportingEnabled").getAsBoolean()) {
            reply(exchange, 403, error("Issue reporting is not set up for this app"));
            return;
        }
        issues.add(issue);
        final JsonObject answer = new JsonObject();
        answer.addProperty("tag", "issue-" + issues.size());
        answer.addProperty("jiraIssue", "ISSUE-" + issues.size());
        reply(exchange, 200, answer.toString());
    }

    // ////////////////// Helpers

    private boolean signed(final HttpExchange exchange, final String signedBody) throws IOException {
        final String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        final String signature = exchange.getRequestHeaders().getFirst("hmac");
        if (timestamp == null || signature == null || signedBody == null
            || !signature.equals(hmac(timestamp + signedBody + timestamp, app.get("apiSecret").getAsString()))) {
            reply(exchange, 401, error("Invalid signature"));
            return false;
        }
        return true;
    }

    static String hmac(final String message, final String secret) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            final StringBuilder hex = new StringBuilder();
            for (final byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String query(final HttpExchange exchange, final String name) {
        final String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (final String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static int indexOf(final byte[] data, final byte[] part, final int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; ++i) {
            for (int j = 0; j < part.length; ++j) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String error(final String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error.toString();
    }

    private static void reply(final HttpExchange exchange, final int status, final String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(final HttpExchange exchange, final int status, final byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ////////////////// Settings file

    /**
     * The host app's settings file of the app data, in the shape the SDK's settings loader reads:
     * the app's fields and, per language, the entries of all its groups.
     */
    public static JsonObject settingsOf(final JsonObject app) {
        final JsonObject settings = new JsonObject();
        for (final String field : new String[]{"_id", "apiSecret", "__v", "baseLanguage", "collectMissingEnabled", "draftModeEnabled"}) {
            settings.add(field, app.get(field));
        }
        final JsonArray languages = new JsonArray();
        for (final Map.Entry<String, JsonElement> language : app.getAsJsonObject("languages").entrySet()) {
            final JsonArray entries = new JsonArray();
            for (final Map.Entry<String, JsonElement> group : language.getValue().getAsJsonObject().entrySet()) {
                for (final Map.Entry<String, JsonElement> entry : group.getValue().getAsJsonObject().getAsJsonObject("entries").entrySet()) {
                    final JsonObject stored = entry.getValue().getAsJsonObject();
                    final JsonObject written = new JsonObject();
                    written.addProperty("key", entry.getKey());
                    written.add("value", stored.get("v"));
                    if (stored.has("d")) {
                        written.add("draft", stored.get("d"));
                    }
                    entries.add(written);
                }
            }
            final JsonObject languageObject = new JsonObject();
            languageObject.addProperty("name", language.getKey());
            languageObject.add("entrys", entries);
            languages.add(languageObject);
        }
        settings.add("languages", languages);
        return settings;
    }

    /**
     * Writes the settings archive (a zip holding app.applanga) of an app data file.
     */
    public static void main(final String[] args) throws IOException {
        final JsonObject app = JsonParser.parseString(Files.readString(Paths.get(args[0]))).getAsJsonObject();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[1]))) {
            zip.putNextEntry(new ZipEntry("app.applanga"));
            zip.write(new Gson().toJson(settingsOf(app)).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }
}
