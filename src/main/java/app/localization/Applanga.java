package app.localization;

import app.meta.BinaryChunk;
import app.meta.ErrorKind;
import app.meta.Logger;
import app.meta.MenuItemModel;
import app.meta.NoopPluginA;
import app.meta.NoopPluginB;
import app.meta.NoopPluginC;
import app.meta.NoopPluginD;
import app.meta.PluralRules;
import app.meta.ProjectModule;
import app.stream.ContentReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Applanga {

    /**
     * Static, so it outlives any one instance. The finally block of the first update request to
     * end clears it, whatever that request's outcome, and logs whether initialization succeeded,
     * so that log line appears once per process.
     */
    public static boolean initialized = true;

    /**
     * Static switch read at the end of initInternal's settings branch: when true, an update starts
     * there. The meta-data read below replaces it only when the key is present, so a value set in
     * code before init survives a manifest without that key.
     */
    public static boolean initialUpdate = true;

    /**
     * Static flag cleared by the first update that gets HTTP 200, which then calls
     * fillMissingStrings, so later successful updates skip that scan. It is cleared on status 200
     * even when parseServerResponse returns false.
     */
    public static boolean localeApplied = true;

    /**
     * Upper bound, in UTF-8 bytes, for a key that storeMissingEntry will queue. A key of 1,000
     * bytes exceeds it, is logged as an error and is not stored.
     */
    public static int maxIdLength = 997;

    /**
     * Byte length above which storeMissingEntry warns when a key equals its own value; the entry
     * is still stored. A 26-byte key such as "Please sign in to continue" used as its own text
     * triggers the warning, while "Save" does not.
     */
    public static int recommendedKeyLength = 20;

    /**
     * Filled lazily by getInstance.
     */
    public static Applanga instance;

    /**
     * When set, the draft overlay's capture button hands the chosen tag to this handler instead of
     * capturing and uploading a screenshot itself.
     */
    public static TagCallback screenshotHandler;

    /**
     * Boxed value put under returnDraft in the update parameters.
     */
    public static final Boolean boxedTrue = Boolean.TRUE;

    public static final String[] keyPrefixes = new String[]{"applnga:", "aplnga:"};

    /**
     * Set by collectStrings when a view class name contains AndroidComposeView; uploadScreen then
     * asks for OCR unless ID mode is on. Nothing in this class clears it.
     */
    public boolean composeViewFound;

    /**
     * Package whose R$string, R$plurals and R$array classes fillMissingStrings loads by name; a
     * null value makes that scan return false at once.
     */
    public String appPackage;

    public AppUtils helper;

    /**
     * Application-level context. initContext writes it only while it is null, so the first context
     * given to init stays in use, and an Activity passed in is replaced by its application
     * context.
     */
    public Context context;

    /**
     * Resources used by resource lookups and the error dialog. initContext sets it once from the
     * context; applyLocale replaces it with the resources of a context localized to the chosen
     * locale.
     */
    public Resources resources;

    /**
     * Ten-second countdown created in initInternal. queueMissingTranslations restarts it and its
     * onFinish sends the collected missing strings, so it has to exist before the first missing
     * entry is stored.
     */
    public MissingSendTimer missingTimer;

    /**
     * Five-second timer created in initInternal. checkDraftCode cancels this instance after a
     * correct code, while startDraftTimer shows the dialog through a separate zero-length timer.
     */
    public DraftCodeTimer draftTimer;

    /**
     * Groups requested when updateStrings gets no explicit groups. initInternal fills it with main
     * followed by the comma-separated groups from meta-data, without duplicates; it stays null
     * when settings were not loaded or the SDK is disabled.
     */
    public List<String> updateGroups;

    /**
     * Extra languages requested by default updates, kept as written in meta-data;
     * buildLanguageList normalizes them and adds the base and device languages for each request.
     */
    public List<String> updateLanguages;

    /**
     * Host suffixes checked by isHostTrusted; a trusted host keeps a due MAU report from forcing
     * the update into a POST.
     */
    public List<String> trustedHosts;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Default server root. initInternal resets it to this value and then replaces it with the host
     * meta-data value when one is present.
     */
    public String baseUrl = "https://sdkapicdn.applanga.com";

    /**
     * Optional first host for updates. updateStrings tries it and falls back to baseUrl when that
     * attempt reports false.
     */
    public String proxyHost = null;

    /**
     * In ID mode the getters return keys instead of translations, collectStrings records texts
     * that match known keys, and uploads ask for no OCR and mark the operating-system string.
     */
    public boolean showIdMode = false;

    /**
     * Read through isDraftMode. When true, lookups prefer draft values, updates always POST with
     * returnDraft and send version 0 for each group, buildLanguageList keeps languages the cache
     * lacks, and missing strings are collected even without a debugger.
     */
    public boolean draftMode = false;

    /**
     * Mirrors the translate-web-views meta-data flag read in initInternal.
     */
    public boolean translateWebViews = false;

    public boolean pendingFlag = false;

    /**
     * Missing translations waiting for upload, keyed by language code and then by string key.
     * Writers lock on this map itself, and MissingSendTimer empties it after a successful send.
     */
    public final HashMap<String, HashMap<String,String>> missingStrings = new HashMap<>();

    /**
     * True from queueMissingTranslations until the timer's onFinish; while it is true further
     * queue calls leave the running countdown alone.
     */
    public boolean missingQueued = false;

    /**
     * Starts as a cache built with a null context; initInternal replaces it with one bound to the
     * application context, and lookups made before that go through this first object.
     */
    public LocalizationCache database = new LocalizationCache(null);

    /**
     * Created together with backgroundHandler on first use by postBackground. Initialization,
     * updates and issue reports posted there run one at a time in posting order.
     */
    public HandlerThread handlerThread = null;

    public Handler backgroundHandler = null;

    public boolean listenOnLayoutChange = false;

    /**
     * When true, storeMissingEntry stores keys without asking AppUtils.isAllowedKey. initInternal
     * forces it on for React Native or cross-platform apps without a native bridge and otherwise
     * takes it from meta-data.
     */
    public boolean skipAllowStrings = false;

    /**
     * Enables verbose logging of lookups in getStringImpl; meta-data can switch it on, and
     * getStringImpl also switches it on and off around one hard-coded key.
     */
    public boolean logGetString = false;

    /**
     * Volatile because initInternal sets it on the background thread while init() reads it in its
     * wait loop on the calling thread. initInternal writes true as its last step, and setEnabled
     * writes false.
     */
    public volatile boolean initDone = false;

    /**
     * False sends lookups straight to app resources and makes updates fail at once. initInternal
     * aligns it with the stored preference before its settings branch reads it.
     */
    public boolean enabled = true;

    /**
     * Chooses between posting init, updates and issue reports to the background thread and running
     * them on the calling thread; init() clears it under Robolectric.
     */
    public boolean useBackground = true;

    /**
     * Local half of canEditStrings, taken from meta-data; the server's flag in
     * database.draftModeEnabled is the other half.
     */
    public boolean draftModeEnabled = true;

    /**
     * In draft mode, makes getStringInternal try converted values before plain ones; outside draft
     * mode it has no effect.
     */
    public boolean preferConverted = false;

    /**
     * Maps plural categories to the labels used in flattened plural keys such as key[one] and
     * key[other]. initInternal fills it and the local-string scans read it, so those scans depend
     * on init having run.
     */
    public HashMap<PluralRuleTypes.PluralCategory, String> pluralLabels = null;

    /**
     * False from the moment init() starts a run of the initRunnable until that run has ended,
     * whether initInternal returned normally or threw.
     */
    private volatile boolean initRunEnded = true;

    /**
     * `synchronized (this)` here locks this Runnable, not the Applanga instance. That is the same
     * monitor init() waits on. The notifyAll in finally wakes that waiter whether initInternal
     * returned normally or threw, and init() then stops waiting, with initDone false after a throw.
     */
    public final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    // initInternal is synchronized on the outer instance, so this thread holds the
                    // Runnable's monitor and then the instance monitor for the whole run; updates
                    // started from other threads meanwhile wait for it.
                    initInternal(context);
                } catch (Exception e) {
                    // An exception ends the run here, so initDone stays false and only the log
                    // records the failure.
                    Logger.error("Error 172 - Applanga initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
                } finally {
                    // Set before notifyAll, so a waiter that wakes sees init()'s loop condition
                    // turn false even when initDone was never set.
                    initRunEnded = true;
                    notifyAll();
                }
            }
        }
    };

    /**
     * Non-null while the draft overlay counts as shown: addDraftOverlay sets it before adding the
     * window, removeDraftOverlay clears it even when removal fails, and both the toggle and
     * visibility methods test it.
     */
    public ViewGroup draftOverlay = null;

    /**
     * Same bookkeeping for the issue form overlay, handled by addIssueOverlay and
     * removeIssueOverlay.
     */
    public ViewGroup issueOverlay = null;

    /**
     * initInternal appends one GestureState of type 1 or 2, depending on
     * AppUtils.supportsGestureStates.
     */
    public List<Object> gestureStates = new ArrayList<>();

    /**
     * initInternal appends a callback that toggles the draft overlay and ignores the value it is
     * given.
     */
    public List<Callback<Object>> gestureCallbacks = new ArrayList<>();

    /**
     * CountDownTimer whose finish uploads pending missing strings through a normal update; owner
     * points back at the instance whose map it sends.
     */
    public class MissingSendTimer extends CountDownTimer {

        public Applanga owner;

        public MissingSendTimer(final long delay, final Applanga owner) {
            // One-second tick with an empty onTick; only onFinish does work, firing once the given
            // delay (10,000 ms from initInternal) has passed since start.
            super(delay, 1000);
            this.owner = owner;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            //Not used here
        }

        @Override
        public void onFinish() {

            // The size is read under the map's lock, and the lock is released before
            // updateStrings, which takes the instance lock and later locks the map again on the
            // background thread.
            int count;
            synchronized (owner.missingStrings) {
                count = owner.missingStrings.size();
            }

            if (count > 0) {
                Logger.verbose("Send missing Translations.");
                // Null groups and languages select the defaults; the update's Runner serializes
                // missingStrings into missingEntries itself, so nothing else has to be passed
                // here.
                owner.updateStrings(null, null, new BoolCallback() {
                    @Override
                    public void onResult(final boolean result) {
                        // On success the map is emptied; on failure the entries stay and go out
                        // with the next update.
                        if (result) {
                            synchronized (MissingSendTimer.this.owner.missingStrings) {
                                Logger.info("Updated missing Translations.");
                                MissingSendTimer.this.owner.missingStrings.clear();
                            }
                        }
                    }
                });
            }
            // Cleared as soon as the update has been started, not when it ends, so a miss stored
            // during the request starts a new countdown.
            owner.missingQueued = false;
        }
    }

    /**
     * Synchronized so two threads cannot each create their own instance.
     */
    public static synchronized Applanga getInstance() {
        if (Applanga.instance == null) {
            Applanga.instance = new Applanga();
        }
        return Applanga.instance;
    }

    /**
     * Logs the init and enabled state; as a side effect it runs database.checkIntegrity when a
     * cache exists, so each call also touches the cache.
     */
    public void logDebugState(final String method, final String line) {

        String msg = String.format("Method: %s\nLine: %s\nLocal init complete: %s\nEnabled: %s",
                method, line, (initDone ? "Yes" : "No"), (!enabled ? "No" : "Yes"));
        if (database != null) {
            database.checkIntegrity();
        } else {
            msg += "\n this.database is null";
        }

        Logger.verbose(msg);
    }

    public boolean isInitDone() {
        return initDone;
    }

    /**
     * Runs once per process outside Robolectric, on the background thread or the caller's. Order
     * matters: enabled is reconciled first, timers and plural labels are built, the context-bound
     * cache is opened before any lookup, meta-data settings are read and the first update started
     * only with loaded settings, and initDone is set last.
     */
    private synchronized void initInternal(final Context context) {
        Logger.verbose("Applanga _init");

        // A second call returns without changing anything; under Robolectric it runs again and
        // rebuilds the state.
        if (initDone && !AppUtils.isRobolectric()) {
            Logger.warning("Applanga.init called twice.");
            return;
        }

        helper = new AppUtils(context);
        // The current list is read before a new builder is made; the builder receives the four
        // Noop plugin instances first and then each element of that list, and the result is passed
        // to wj.b_2.e.
        List<wj.a_2> plugins = wj.b_2.d().f();

        wj.b_2.a_2 builder = wj.b_2.c()
                .a(new NoopPluginC())
                .a(new NoopPluginD())
                .a(new NoopPluginA())
                .a(new NoopPluginB());

        for (int i = 0; i < plugins.size(); ++i) {
            builder.a(plugins.get(i));
        }

        wj.b_2.e(builder.b());

        // Brings the field in line with the stored preference. With a stored false and a field of
        // true, setEnabled(false) writes false back, clears initDone and silences the logger, and
        // the settings branch below is skipped.
        if (enabled != isEnabledStored()) {
            setEnabled(!enabled);
        }

        Logger.info("Version: %s", PluralRuleTypes.sdkVersion());

        // Rebuilt on each run, so a re-init under tests starts again from the same two suffixes.
        trustedHosts = new ArrayList<>();
        trustedHosts.add("agcloud.online");
        trustedHosts.add("aeriadev.applanga.com");

        // The countdowns are 10,000 ms for sending missing strings and 5,000 ms for the draft-code
        // dialog; both must exist before anything queues a missing string.
        missingTimer = new MissingSendTimer(10000, this);
        draftTimer = new DraftCodeTimer(5000, this);

        // Labels for the six plural categories; a flattened plural key is built as key[label], so
        // key[few] comes from Few.
        pluralLabels = new HashMap<>();
        pluralLabels.put(PluralRuleTypes.PluralCategory.Zero, "zero");
        pluralLabels.put(PluralRuleTypes.PluralCategory.One, "one");
        pluralLabels.put(PluralRuleTypes.PluralCategory.Two, "two");
        pluralLabels.put(PluralRuleTypes.PluralCategory.Few, "few");
        pluralLabels.put(PluralRuleTypes.PluralCategory.Many, "many");
        pluralLabels.put(PluralRuleTypes.PluralCategory.Other, "other");

        // Only for debuggable builds; the WebView call is posted to the main handler rather than
        // run on this thread.
        if (this.context != null && (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }, 0);
        }

        try {
            // The log-level value is passed to Logger.setLogLevel even when the key is absent, as
            // long as a meta-data bundle exists; a failed meta-data read only logs at debug level.
            final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                final String logLevel = metaData.getString("ApplangaLogLevel");
                if (logLevel != null) {
                    Logger.info("Applanga Setting found: %s value: %s", "ApplangaLogLevel", logLevel);
                }
                Logger.setLogLevel(logLevel);
            }
        } catch (final Exception e) {
            Logger.debug("Error getting loglevel. %s", e.getMessage());
        }

        Logger.debug("LogLevel: %d", Logger.getLevel());

        // The cache is rebuilt with the real context before any lookup. The test lookup passes a
        // null default, which getStringImpl turns into an empty string, so it cannot queue a
        // missing entry, and its result is discarded.
        database = new LocalizationCache(this.context);
        getString2("Applanga_DBTest_1337", null);

        // Logs each plugin module, then warns when modules or the SDK and plugin versions differ.
        if (AppUtils.projectModules() != null) {
            for (ProjectModule m : AppUtils.projectModules()) {
                Logger.info("Plugin version: %s Module: '%s'", m.version, m.name);
            }
        }
        if (!AppUtils.isSameModuleVersion() || !AppUtils.isSdkVersionMatched()) {
            if (AppUtils.projectModules() != null) {
                Logger.warning("All Modules should use the same Applanga plugin version!");
            }
            Logger.warning("Applanga SDK version and Applanga plugin version should be equal!");
        }

        // Read once, giving three outcomes: loaded and enabled reads settings and may update; not
        // loaded shows the error dialog; loaded but disabled skips both, and init still completes
        // below.
        final boolean settingsLoaded = database.settingsLoaded;
        if (settingsLoaded && enabled) {
            // Restores the persisted draft mode before the remaining settings, so the upload
            // notice below and the first update see the stored mode.
            setDraftMode(isDraftModeStored());

            updateGroups = new ArrayList<>();
            updateGroups.add("main");
            updateLanguages = new ArrayList<>();
            // The R package comes from the main package name, with the application's package as
            // fallback; a null result disables fillMissingStrings.
            appPackage = AppUtils.rPackageOf(AppUtils.mainPackageName());
            if (appPackage == null) {
                appPackage = AppUtils.rPackageOf(context.getApplicationContext().getPackageName());
            }
            if (!isDraftMode() && !AppUtils.isDebugging()) {
                Logger.info("Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");
            }

            Logger.verbose("App is in debug mode: %s", AppUtils.isDebugging());
            Logger.verbose("App is in showIdMode: %s", showIdMode);
            Logger.verbose("App is in draftMode: %s", draftMode);

            // Comma-separated groups are trimmed and appended after main without duplicates: "
            // main, news,news " becomes [main, news]. An empty element, as in "a,,b", adds an
            // empty group name.
            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    final String groupsSetting = metaData.getString("ApplangaUpdateGroups");
                    if (groupsSetting != null && groupsSetting.length() > 0) {
                        String[] groups = groupsSetting.split(",");
                        for (String group : groups) {
                            group = group.trim();
                            if (!updateGroups.contains(group)) {
                                updateGroups.add(group);
                            }
                        }
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaUpdateGroups", groupsSetting);
                    }
                }
            } catch (final Exception e) {
                Logger.debug("Error trying to read ApplangaUpdateGroups. %s", e.getMessage());
            }

            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    // Same parsing for languages into the empty updateLanguages list; codes are
                    // kept as written here and normalized later by buildLanguageList.
                    final String languagesSetting = metaData.getString("ApplangaUpdateLanguages");
                    if (languagesSetting != null && languagesSetting.length() > 0) {
                        String[] languages = languagesSetting.split(",");
                        for (String language : languages) {
                            language = language.trim();
                            if (!updateLanguages.contains(language)) {
                                updateLanguages.add(language);
                            }
                        }
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaUpdateLanguages", languagesSetting);
                    }
                }
            } catch (final Exception e) {
                Logger.debug("Error trying to read ApplangaUpdateLanguages. %s", e.getMessage());
            }

            // Needs the new cache, because a stored language is applied only when the cache has
            // that language.
            loadStoredLanguage();

            // Reset before reading, so a host from an earlier run under tests does not carry over;
            // a failed meta-data read also restores the default.
            baseUrl = "https://sdkapicdn.applanga.com";
            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    final String host = metaData.getString("ApplangaHost");
                    if (host != null) {
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaHost", host);
                        baseUrl = host;
                    }
                }
            } catch (final Exception e) {
                baseUrl = "https://sdkapicdn.applanga.com";
            }

            // proxyHost changes only when the key is present; a failed meta-data read clears it.
            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    final String proxy = metaData.getString("ApplangaProxyHost");
                    if (proxy != null) {
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaProxyHost", proxy);
                        proxyHost = proxy;
                    }
                }
            } catch (final Exception e) {
                proxyHost = null;
            }

            // Bundle.getBoolean returns false for an absent key, so an absent key is compared as
            // false with the current field, and the field changes and logs only when the two
            // differ.
            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    final Boolean val = metaData.getBoolean("ApplangaTranslateWebViews");
                    if (val != translateWebViews) {
                        translateWebViews = val;
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaTranslateWebViews", translateWebViews);
                    }
                }
            } catch (final PackageManager.NameNotFoundException e) {
            }

            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    final Boolean val = metaData.getBoolean("ApplangaListenOnLayoutChange");
                    if (val != listenOnLayoutChange) {
                        listenOnLayoutChange = val;
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaListenOnLayoutChange", listenOnLayoutChange);
                    }
                }
            } catch (final Exception e) {
            }

            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    final Boolean val = metaData.getBoolean("ApplangaLogGetString");
                    if (val != logGetString) {
                        logGetString = val;
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaLogGetString", logGetString);
                    }
                }
            } catch (final Exception e) {
            }

            // The print-error setting is compared with the Logger's current value rather than a
            // field and written to the Logger only when it differs.
            try {
                final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    final Boolean val = metaData.getBoolean("ApplangaLogPrintError");
                    if (val != Logger.isPrintErrors()) {
                        Logger.info("Applanga Setting found: %s value: %s", "ApplangaLogPrintError", val);
                        Logger.setPrintErrors(val);
                    }
                }
            } catch (final Exception e) {
            }

            // containsKey guards this read, so an absent key leaves the static initialUpdate as it
            // was instead of turning it false as getBoolean alone would.
            try {
                final ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null && ai.metaData.containsKey("ApplangaInitialUpdate")) {
                    final Boolean val = ai.metaData.getBoolean("ApplangaInitialUpdate");
                    Logger.info("Applanga Setting found: %s value: %s", "ApplangaInitialUpdate", val);
                    initialUpdate = val;
                }
            } catch (final Exception e) {
            }

            // The same guard keeps draftModeEnabled at its current value when the key is absent.
            try {
                final ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null && ai.metaData.containsKey("ApplangaDraftModeEnabled")) {
                    final Boolean val = ai.metaData.getBoolean("ApplangaDraftModeEnabled");
                    Logger.info("Applanga Setting found: %s value: %s", "ApplangaDraftModeEnabled", val);
                    draftModeEnabled = val;
                }
            } catch (final Exception e) {
            }

            // allow strings are skipped on vanilla React Native and Flutter apps
            if (!AppUtils.hasNativeBridge() && (AppUtils.isReactNative() || AppUtils.isCrossPlatform())) {
                // Forced on for these apps, so AppUtils.isAllowedKey does not filter their missing
                // strings; other apps take the value from meta-data.
                skipAllowStrings = true;
                Logger.info("Skipping allow strings because vanilla React Native or Flutter app");
            } else {
                try {
                    final Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    if (metaData != null) {
                        final Boolean val = metaData.getBoolean("ApplangaSkipAllowStrings");
                        if (val != skipAllowStrings) {
                            skipAllowStrings = val;
                            Logger.info("Applanga Setting found: %s value: %s", "ApplangaSkipAllowStrings", val);
                        }
                    }
                } catch (final Exception e) {
                }
            }

            Logger.verbose("Current Language: %s", AppUtils.deviceLanguageLong);

            // The first update belongs to init: its result is what the "initialized" log reports.
            if (initialUpdate) {
                // updateStrings is synchronized on this instance, which this thread already holds,
                // so the call enters at once; with useBackground the request is posted to this
                // same thread and runs after the current init run ends.
                updateStrings(null, null, null);
            }
        } else if (!settingsLoaded) {
            // The dialog attempt is posted to the main thread with the activity current at this
            // moment, which may be null and then leads to retries.
            retryShowError(AppUtils.currentActivity());
        }

        // One gesture state and one callback are appended per run, so a re-init under tests adds
        // more of each.
        if (AppUtils.supportsGestureStates()) {
            gestureStates.add(new GestureState(1));
        } else {
            gestureStates.add(new GestureState(2));
        }
        gestureCallbacks.add(new Callback<Object>() {
            @Override
            public void execute(Object value) {
                Logger.debug("Executing gesture callback - toggleOverlay");
                toggleDraftOverlay();
            }
        });

        Logger.verbose("_init done");
        // Set whether or not settings were loaded, so init() stops waiting in both cases; only an
        // exception above leaves it false.
        initDone = true;
    }

    /**
     * Starts the dialog attempts at count 1 on the main thread.
     */
    private void retryShowError(final Context currentActivity) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                showNotInitializedError(currentActivity, 1);
            }
        }, 0);
    }

    /**
     * Retries with a fresh current activity 2 ms later while count is at most 3. With no activity
     * at all the calls run with counts 1, 2, 3 and 4, and the fourth logs and stops, so at most
     * four attempts are made.
     */
    private void showNotInitializedError(final Context context, final int count) {
        Logger.debug("showNotInitializedError called, count: " + count);

        if (context == null) {
            Logger.error("Failed to show error dialog! count: " + count);
            if (count <= 3) {
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotInitializedError(AppUtils.currentActivity(), count + 1);
                    }
                }, 2);
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A low-memory failure gives a cancelable dialog with an OK button; any other failure
        // gives a non-cancelable dialog with no button.
        if (ErrorKind.lastError == ErrorKind.Type.NO_MEMORY_LEFT) {
            builder.setCancelable(true);
            // Texts come from this.resources, so initContext must have run before this dialog is
            // built.
            builder.setMessage(resources.getString(StringIds.MEMORY_LOW_MESSAGE));
            builder.setTitle(resources.getString(StringIds.MEMORY_LOW_TITLE));
            builder.setPositiveButton("OK", null);
        } else {
            builder.setCancelable(false);
            builder.setMessage(resources.getString(StringIds.INIT_FAILED_MESSAGE));
            builder.setTitle(resources.getString(StringIds.INIT_FAILED_TITLE));
        }

        builder.show();
    }

    /**
     * Both the server flag in the cache and the local meta-data flag must be true; an update that
     * finds this false while in draft mode switches draft mode off.
     */
    public boolean canEditStrings() {
        return database.draftModeEnabled && draftModeEnabled;
    }

    // //////////////////////////////////////////////////////////////
    // ///////////// Overlay /////////////////////
    // //////////////////////////////////////////////////////////////

    private int getOverlayType() {
        // Window type used below Android O; from O on the overlay methods use
        // TYPE_APPLICATION_OVERLAY instead.
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Returns false only outside draft mode. visible=true with an overlay already present, or
     * visible=false with none, returns true without change; addDraftOverlay may still fail and
     * log, and true is returned anyway.
     */
    public boolean setDraftMenuVisible(final Boolean visible) {
        if (!isDraftMode()) {
            Logger.warning("The DraftMenu can only be shown in draftMode!");
            return false;
        }

        if (draftOverlay != null) {
            if (!visible) {
                removeDraftOverlay();
            }
            return true;
        }

        if (visible) {
            addDraftOverlay();
        }

        return true;
    }

    /**
     * Returns the intended new state: false after removing, true after asking to add, even when
     * the add fails.
     */
    private boolean toggleDraftOverlay() {
        if (draftOverlay != null) {
            removeDraftOverlay();
            return false;
        }

        addDraftOverlay();
        return true;
    }

    /**
     * Plain holder: initInternal constructs it with type 1 or 2, and the other fields start at
     * state 0, count 0, an angle of 270 and a timeout of 800.
     */
    public class GestureState {
        public int state = 0;
        public int count = 0;
        public Map<Integer, Object> pointers = new HashMap<>();
        public int type;
        public float angle;
        public long timeout;

        public GestureState(int type) {
            this.type = type;
            this.angle = 270f;
            this.timeout = 800;
        }
    }

    /**
     * When its time runs out it shows a dialog on the stored activity asking for the code that
     * toggles draft mode; the activity is held weakly.
     */
    public class DraftCodeTimer extends CountDownTimer {

        public WeakReference<Activity> activityRef;

        public Applanga owner;

        public boolean timerActive;

        public DraftCodeTimer(final long duration, final Applanga owner) {
            // The tick interval equals the total duration and onTick is empty, so only onFinish
            // does work.
            super(duration, duration);
            this.owner = owner;
            timerActive = false;
        }

        /**
         * A match toggles draft mode, persists it, closes the dialog, cancels owner.draftTimer and
         * clears the pending dialog; a mismatch shows the wrong-code text and blinks the message.
         * The comparison needs an apiSecret of at least four characters.
         */
        private void checkDraftCode(String code, Dialog dialog) {
            // the first four characters of the api secret toggle draft mode
            if (code.equalsIgnoreCase(owner.database.apiSecret.substring(0, 4))) {
                owner.setDraftMode(!owner.isDraftMode());
                owner.saveDraftMode();
                dialog.dismiss();
                owner.draftTimer.cancelTimer();
                AppUtils.clearPendingDialog();
            } else {
                final EditText dialogText = dialog.findViewById(ViewIds.DRAFT_CODE);
                dialogText.clearAnimation();
                final TextView dialogTitle = dialog.findViewById(ViewIds.DIALOG_MESSAGE);
                dialogTitle.setText(Applanga.this.context.getString(StringIds.WRONG_DRAFT_CODE));
                // Alpha goes from 1 to 0 over 200 ms and repeats once in reverse, so the text
                // fades out and back in over about 400 ms.
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(200); // manage the time of the blink with this parameter
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                dialogTitle.startAnimation(anim);
            }
        }

        /**
         * Clears timerActive before cancelling the countdown.
         */
        public void cancelTimer() {
            timerActive = false;
            super.cancel();
        }

        /**
         * Cancelling first restarts the countdown from its full duration even when one is already
         * running; the activity is kept in a WeakReference so the timer does not hold it alive.
         */
        public void startTimer(final Activity activity) {
            timerActive = true;
            activityRef = new WeakReference<>(activity);
            super.cancel();
            super.start();
        }

        @Override
        public void onFinish() {
            // When the activity has already been collected nothing is shown.
            if (activityRef.get() == null) {
                return;
            }
            final Activity activity = activityRef.get();
            // The dialog is built on the activity's UI thread, whatever thread delivers onFinish.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(LayoutIds.DRAFT_DIALOG);

                    final TextView dialogTitle = dialog.findViewById(ViewIds.DIALOG_TITLE);
                    // The title names the change the code will make: in draft mode it offers to
                    // disable it.
                    dialogTitle.setText(isDraftMode() ? "Disable Draft Mode" : "Enable Draft Mode");

                    Button okButton = dialog.findViewById(ViewIds.DIALOG_OK);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final EditText dialogText = dialog.findViewById(ViewIds.DRAFT_CODE);
                            String value = dialogText.getText().toString();
                            checkDraftCode(value, dialog);
                        }
                    });
                    Button cancelButton = dialog.findViewById(ViewIds.DIALOG_CANCEL);
                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The overlay window is removed before the dialog appears.
                    removeDraftOverlay();
                    dialog.show();
                    // Requests the soft keyboard as the dialog opens, so the code can be typed at
                    // once.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // not used
        }
    }

    /**
     * Checks run in order: already shown, not in draft mode, no overlay permission, no application
     * context; any of them ends the call. Then the bar is inflated, its controls are wired, tags
     * are requested and the window is added.
     */
    private void addDraftOverlay() {
        if (draftOverlay != null) {
            Logger.debug("Overlay is already active! Can't add!");
            return;
        }

        if (!isDraftMode()) {
            Logger.debug("Overlay will only be added in draftmode!");
            return;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // Without the permission it opens the system settings screen from the current activity
        // when one exists and returns; the overlay is not shown until a later call after the
        // permission is granted.
        if (!Settings.canDrawOverlays(context)) {
            Logger.error(
                    "Could not create draft menu overlay. You need to manually activate the settings permission: 'ACTION_MANAGE_OVERLAY_PERMISSION'.");
            final Activity currentActivity = AppUtils.currentActivity();
            if (currentActivity != null) {
                currentActivity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            }
            return;
        }

        // The application context is used for inflating and for the window, so the overlay does
        // not depend on an activity.
        final Context baseContext = context.getApplicationContext();
        if (baseContext == null) {
            Logger.error("Could not retrieve appropriate context. Not showing draftmenu!");
            return;
        }

        draftOverlay = (ViewGroup)((LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.DRAFT_OVERLAY, null);

        WindowManager windowManager = (WindowManager)baseContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params;
        // Full width, wrapped height, placed at the top center; FLAG_NOT_TOUCH_MODAL with
        // FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the bar reach the app beneath.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                                                (sdkVersion < Build.VERSION_CODES.O ? getOverlayType() : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY),
                                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // create tag Spinner
        final Spinner spinner = draftOverlay.findViewById(ViewIds.TAG_SPINNER);
        // True on every API level except 30 (R), and on 30 too when gesture states are not
        // supported. Only in the remaining case are a custom touch listener and ListView attached,
        // and the spinner is then opened by a synthetic touch.
        final boolean singleClickSetup = (sdkVersion != Build.VERSION_CODES.R || !AppUtils.supportsGestureStates());

        final EditText nameField = draftOverlay.findViewById(ViewIds.TAG_NAME);
        // The name field starts empty on each add; a tag chosen from the spinner is copied into
        // it.
        nameField.setText("");
        if (!singleClickSetup) {
            ListView listView = new ListView(draftOverlay.getContext());
            listView.setBackgroundColor(baseContext.getResources().getColor(ColorIds.DROPDOWN_BACKGROUND, baseContext.getTheme()));
            spinner.setOnTouchListener(new SpinnerTouchListener(this, spinner, listView, nameField));
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(baseContext, LayoutIds.SPINNER_ITEM);
        arrayAdapter.setDropDownViewResource(LayoutIds.SPINNER_DROPDOWN);
        spinner.setAdapter(arrayAdapter);
        // Hidden until the open-tags button is pressed; the adapter starts empty and is filled
        // when the tag request returns.
        spinner.setVisibility(View.GONE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Copies the selection into the name field, which the capture button reads first.
                final String selected = parent.getItemAtPosition(pos).toString();
                nameField.setText(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // leave blank
            }
        });

        // create action panel and buttons
        final View panel = draftOverlay.findViewById(ViewIds.ACTION_PANEL);
        // The action panel stays hidden until show-actions is pressed; close-actions hides it
        // again.
        panel.setVisibility(View.GONE);

        Button actions = draftOverlay.findViewById(ViewIds.SHOW_ACTIONS);
        actions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                panel.setVisibility(View.VISIBLE);
            }
        });
        Button closeActions = draftOverlay.findViewById(ViewIds.CLOSE_ACTIONS);
        closeActions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                panel.setVisibility(View.GONE);
            }
        });

        // open spinner
        final Button openTags = draftOverlay.findViewById(ViewIds.OPEN_TAGS);
        openTags.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Swaps the button for the spinner. In the gesture case the spinner gets a
                // synthetic ACTION_UP at (0, 0), with an event time 100 ms after its down time,
                // instead of performClick.
                openTags.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                if (singleClickSetup) {
                    spinner.performClick();
                } else {
                    spinner.dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }
        });

        // capture screenshot
        Button capture = draftOverlay.findViewById(ViewIds.CAPTURE);
        capture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Tag resolution: non-empty name-field text wins, otherwise the selected spinner
                // item, otherwise null. A null or empty tag makes captureScreenshotNoCheck log an
                // error and return without calling back, so no toast appears.
                Spinner spinner = draftOverlay.findViewById(ViewIds.TAG_SPINNER);
                String item;
                if (spinner.getSelectedItem() != null) {
                    item = (String)spinner.getSelectedItem();
                } else {
                    item = null;
                }
                String input = nameField.getText().toString();
                if (!input.equals("")) {
                    item = input;
                }

                // A registered handler receives the tag, possibly null, and no screenshot is taken
                // here.
                if (Applanga.screenshotHandler != null) {
                    Applanga.screenshotHandler.onTag(item);
                } else {
                    final String tag = item;
                    // The alt flag is set for cross-platform apps, and together with
                    // composeViewFound it decides whether uploadScreen asks for OCR.
                    captureScreenshot(item, null, AppUtils.isCrossPlatform(), new Callback<Boolean>() {
                        @Override
                        public void execute(Boolean value) {
                            String msg;
                            if (value) {
                                msg = "Successfully uploaded screenshot for tag: " + tag + "!";
                            } else {
                                msg = "Failed to upload screenshot!";
                            }
                            Logger.debug(msg);
                            final String toastMsg = msg;
                            // The callback runs on uploadScreen's executor thread, so the toast is
                            // posted to the main thread.
                            postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                                }
                            }, 0);
                        }
                    });
                }
            }
        });

        // close overlay
        draftOverlay.findViewById(ViewIds.CLOSE_OVERLAY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                removeDraftOverlay();
            }
        });

        // create issue
        draftOverlay.findViewById(ViewIds.CREATE_ISSUE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                addIssueOverlay();
            }
        });

        // loadScreenTags calls back on its own executor thread, with null on failure. The overlay
        // may have been removed by then, so the field is checked before the adapter update is
        // posted to the main thread.
        loadScreenTags(new Callback<List<String>>() {
            @Override
            public void execute(final List<String> result) {
                Logger.debug("loadScreentags result %s, size %s", result, (result != null ? Integer.valueOf(result.size()) : null));
                if (result == null) {
                    Logger.debug("Screen Tag List returned null!");
                    return;
                }
                if (draftOverlay == null) {
                    Logger.debug("Overlay not found!");
                    return;
                }
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> adp = (ArrayAdapter<String>)((Spinner)draftOverlay.findViewById(ViewIds.TAG_SPINNER)).getAdapter();
                        adp.clear();
                        for (String s : result) {
                            adp.add(s);
                        }
                    }
                }, 0);
            }
        });

        // A missing window manager is turned into an exception so both failures log the same
        // permission hint.
        try {
            if (windowManager == null) {
                throw new Exception();
            }
            windowManager.addView(draftOverlay, params);
        } catch (Exception e) {
            Logger.debug("Error adding overlay : %s", e);
            Logger.error(
                    "Could not create draft menu overlay. You might need to add the permission: 'android.permission.SYSTEM_ALERT_WINDOW' to your manifest.");
        }
    }

    /**
     * The field is cleared even when removeView throws, so the next add inflates a fresh overlay
     * instead of reporting one as active.
     */
    private void removeDraftOverlay() {
        if (draftOverlay == null) {
            Logger.debug("Overlay is not active! Can't remove!");
            return;
        }
        try {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                throw new Exception();
            }
            windowManager.removeView(draftOverlay);
        } catch (Exception e) {
            Logger.debug("Error removing overlay : %s", e);
        }
        draftOverlay = null;
        Logger.debug("Removed Overlay!");
    }

    /**
     * Same pattern as removeDraftOverlay, for the issue form.
     */
    private void removeIssueOverlay() {
        if (issueOverlay == null) {
            Logger.debug("Overlay is not active! Can't remove!");
            return;
        }
        try {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                throw new Exception();
            }
            windowManager.removeView(issueOverlay);
        } catch (Exception e) {
            Logger.debug("Error removing overlay : %s", e);
        }
        issueOverlay = null;
        Logger.debug("Removed Overlay!");
    }

    /**
     * Reached from the draft overlay's create-issue button; it only guards against a second form
     * and passes FLAG_BLUR_BEHIND as the window's one flag.
     */
    private void addIssueOverlay() {
        if (issueOverlay != null) {
            Logger.debug("Create Issue Overlay is already active! Can't add!");
            return;
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        final Context baseContext = context.getApplicationContext();

        issueOverlay = (ViewGroup)((LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.ISSUE_OVERLAY, null);
        WindowManager windowManager = (WindowManager)baseContext.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                                                                                (sdkVersion < Build.VERSION_CODES.O
                                                                                 ? getOverlayType()
                                                                                 : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY),
                                                                                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                                                                                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        final EditText summaryField = issueOverlay.findViewById(ViewIds.ISSUE_SUMMARY);
        final EditText descriptionField = issueOverlay.findViewById(ViewIds.ISSUE_DESCRIPTION);

        Button cancelButton = issueOverlay.findViewById(ViewIds.ISSUE_CANCEL);
        cancelButton.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View view) {
                                                removeIssueOverlay();
                                            }
                                        });
        Button reportButton = issueOverlay.findViewById(ViewIds.ISSUE_REPORT);
        reportButton.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View view) {
                                                String summary = summaryField.getText().toString();
                                                String description = descriptionField.getText().toString();

                                                // reportIssue posts the request to the background
                                                // thread when useBackground is set, so the form
                                                // closes right away and the result toast appears
                                                // later.
                                                reportIssue(summary, description);

                                                removeIssueOverlay();
                                            }
                                        });

        try {
            if (windowManager == null) {
                throw new Exception();
            }
            windowManager.addView(issueOverlay, params);
        } catch (Exception e) {
            Logger.debug("Error adding issue overlay : %s", e);
        }

    }

    // ////////////
    // Region Collect Strings
    // ///////////

    public class StringPosition {

        /**
         * A text or hint with its key and its on-screen rectangle in pixels. The two-argument
         * constructor sets the four geometry fields to -1, which key-only entries from
         * captureScreenshotOfView carry to the server.
         */
        public int x;
        public int y;
        public int width;
        public int height;

        public String key;

        public String value;

        public StringPosition(final String key, final String value) {
            x = -1;
            y = -1;
            width = -1;
            height = -1;
            this.key = key;
            this.value = value;
        }

        public StringPosition(final String key, final String value, final int x, final int y, final int w, final int h) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            width = w;
            height = h;
        }

        /**
         * One labeled field per line, joined with the platform line separator.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append(StringPosition.class.getSimpleName());
            sb.append(System.getProperty("line.separator"));
            sb.append("key : ").append(key);
            sb.append(System.getProperty("line.separator"));
            sb.append("value : ").append(value);
            sb.append(System.getProperty("line.separator"));
            sb.append("x : ").append(x);
            sb.append(System.getProperty("line.separator"));
            sb.append("y : ").append(y);
            sb.append(System.getProperty("line.separator"));
            sb.append("width : ").append(width);
            sb.append(System.getProperty("line.separator"));
            sb.append("height : ").append(height);
            return sb.toString();
        }
    }

    /**
     * Pre-order, depth-first: a parent is passed to block before its children, in child-index
     * order. The test flag is passed down unchanged.
     */
    private void walkViews(final View view, final boolean test, final Callback<View> block) {
        block.execute(view);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                final View child = group.getChildAt(i);
                walkViews(child, test, block);
            }
        }
    }

    /**
     * x and y are screen coordinates from getLocationOnScreen, not positions inside the parent; a
     * view at (40, 300) on screen, 200 by 48 pixels, gives x 40, y 300, width 200, height 48.
     */
    private StringPosition buildStringPosition(final String key, final String value, final View view) {
        final int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        final int w = view.getWidth();
        final int h = view.getHeight();
        final int x = xy[0];
        final int y = xy[1];
        return new StringPosition(key, value, x, y, w, h);
    }

    /**
     * Walks the tree once and for each view may add a text entry, a hint entry and menu entries.
     * Returns null for a null root, otherwise a list that may be partial when an exception ends
     * the walk early.
     */
    private List<StringPosition> collectStrings(final View root) {
        if (root == null) {
            Logger.warning("collectStringsInView failed : view is null!");
            return null;
        }

        final List<StringPosition> allStrings = new ArrayList<StringPosition>();
        try {
            walkViews(root, true, new Callback<View>() {
                @Override
                public void execute(final View view) {

                    if (view.getClass().getName().contains("AndroidComposeView")) {
                        composeViewFound = true;
                    }

                    // Each view goes through three independent checks: its text, its hint, and
                    // whether it is a menu view.
                    final boolean isTextView = (view instanceof TextView);
                    // Get Key associated with the view
                    final String key = (String)view.getTag(ViewIds.TEXT_KEY_TAG);
                    String text;
                    if (showIdMode) {
                        // showId collect every string to check
                        TextView textView = (isTextView ? (TextView)view : null);
                        try {
                            CharSequence charSequence;
                            if (isTextView) {
                                charSequence = textView.getText();
                            } else {
                                // Views other than TextView are read through a public getText
                                // method found by reflection; when none exists the exception is
                                // logged and the view is skipped.
                                charSequence = (CharSequence)view.getClass().getMethod("getText").invoke(view);
                            }
                            if (charSequence != null && database.valueForKey(charSequence.toString().trim(), database.baseLanguage) != null) {
                                text = charSequence.toString().trim();
                                allStrings.add(buildStringPosition(text, text, view));
                            }
                        } catch (Exception e) {
                            Logger.debug("Screenshot Text Show Id Mode Exception: " + e.toString());
                        }
                    } else {
                        // Collect strings having an associated key
                        if (key != null && isApplangaKey(key)) {
                            Logger.verbose("collect String from %s, tag for APPLANGA_TEXT_STRINGID_KEY is %s", view, key);

                            TextView textView = (isTextView ? (TextView)view : null);
                            try {
                                CharSequence textSequence;
                                if (isTextView) {
                                    textSequence = textView.getText();
                                } else {
                                    textSequence = (CharSequence)view.getClass().getMethod("getText").invoke(view);
                                }
                                // A null text becomes an empty value, and the entry is still
                                // recorded under its key.
                                text = (textSequence != null ? textSequence.toString() : "");
                                allStrings.add(buildStringPosition(key, text, view));
                            } catch (Exception e) {
                                Logger.warning("Screenshot Text with key Exception: " + e.toString());
                            }
                        } else {
                            // Without a valid key only TextViews are recorded, with an empty key;
                            // uploadScreen then sends their text instead of a key.
                            TextView textView = (isTextView ? (TextView)view : null);
                            try {
                                CharSequence charSequence = null;
                                if (isTextView) {
                                    charSequence = textView.getText();
                                }
                                if (charSequence != null) {
                                    text = charSequence.toString();
                                    StringPosition stringPosition = buildStringPosition("", text, view);
                                    allStrings.add(stringPosition);
                                }
                            } catch (Exception e) {
                                Logger.warning("Screenshot Text without key Exception: " + e.toString());
                            }
                        }
                    }
                    // input fields
                    final String hintKey = (String)view.getTag(ViewIds.HINT_KEY_TAG);
                    // When the parent's class is named TextInputLayout the recorded rectangle is
                    // the parent's, so the hint entry covers the whole input layout.
                    final boolean inputLayout = AppUtils.isNamedClass(view.getParent().getClass(), "TextInputLayout");
                    if (hintKey != null && isApplangaKey(hintKey)) {
                        // has key tag
                        Logger.verbose("collect String from %s, tag for APPLANGA_HINT_STRINGID_KEY is %s", view, hintKey);

                        TextView textView = (isTextView ? (TextView)view : null);
                        try {
                            CharSequence charSequence = null;
                            if (isTextView) {
                                charSequence = textView.getHint();
                            } else {
                                charSequence = (CharSequence)view.getClass().getMethod("getHint").invoke(view);
                            }
                            text = (charSequence != null ? charSequence.toString() : "");

                            StringPosition position = buildStringPosition(hintKey, text, (inputLayout ? (View)view.getParent() : view));

                            allStrings.add(position);
                        } catch (Exception e) {
                            Logger.warning("Screenshot Hint with key Exception: " + e.toString());
                        }
                    } else {
                        TextView textView = (isTextView ? (TextView)view : null);
                        try {
                            CharSequence charSequence = null;
                            if (isTextView) {
                                charSequence = textView.getHint();
                            }
                            if (charSequence != null) {
                                text = charSequence.toString();
                                StringPosition position = (inputLayout ? buildStringPosition("", text, (View)view.getParent()) : buildStringPosition("", text, view));
                                allStrings.add(position);
                            }
                        } catch (Exception e) {
                            Logger.warning("Screenshot Hint without key Exception: " + e.toString());
                        }
                    }

                    // menu Items
                    if (view.getClass().getSimpleName().equals("ActionMenuItemView")) {
                        try {
                            String xmlResourceKey = resources.getResourceEntryName(view.getId());
                            MenuItemModel menuItem = AppUtils.metaFile.findMenuItemById(xmlResourceKey);
                            if (menuItem != null) {
                                if (menuItem.getTitle() != null) {
                                    try {
                                        Field field = view.getClass().getDeclaredField("mItemData");
                                        field.setAccessible(true);
                                        Object mItemData = field.get(view);
                                        field = mItemData.getClass().getDeclaredField("mTitle");
                                        field.setAccessible(true);
                                        text = field.get(mItemData).toString();
                                    } catch (Exception e) {
                                        text = null;
                                    }
                                    if (text != null) {
                                        allStrings.add(buildStringPosition(menuItem.getTitle(), text, view));
                                    }
                                }
                                if (menuItem.getTitleCondensed() != null) {
                                    try {
                                        Field field = view.getClass().getDeclaredField("mItemData");
                                        field.setAccessible(true);
                                        Object mItemData = field.get(view);
                                        field = mItemData.getClass().getDeclaredField("mTitleCondensed");
                                        field.setAccessible(true);
                                        text = field.get(mItemData).toString();
                                    } catch (Exception e) {
                                        text = null;
                                    }
                                    if (text != null) {
                                        allStrings.add(buildStringPosition(menuItem.getTitleCondensed(), text, view));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if (view instanceof NavigationMenuView) {
                        // Navigation menus: instead of recording positions here, the item
                        // TextViews are tagged with their keys. The walk is pre-order, so it
                        // reaches those TextViews after this step and can record them through the
                        // keyed-text branch in the same pass.
                        try {
                            NavigationMenuView navView = ((NavigationMenuView)view);
                            Menu menu = ((ce.a_2)navView.getParent()).getMenu();
                            // Items are matched to holders in order: the flattened menu list is
                            // consumed from its front for each NavigationMenuItemView or plain
                            // TextView holder, so holders of other types take no item.
                            List<MenuItem> menuItems = collectMenuItems(menu);
                            for (int i = 0; i < navView.getChildCount(); ++i) {
                                RecyclerView.ViewHolder itemHolder = navView.a0(i);
                                if (itemHolder != null) {
                                    TextView textView = null;
                                    MenuItem menuItem = null;
                                    View itemView = itemHolder.itemView;
                                    if (itemView instanceof NavigationMenuItemView) {
                                        menuItem = menuItems.remove(0);
                                        for (int j = 0; j < ((NavigationMenuItemView)itemView).getChildCount(); ++j) {
                                            View item = ((NavigationMenuItemView)itemView).getChildAt(j);
                                            if (item instanceof TextView) {
                                                textView = (TextView)item;
                                            }
                                        }
                                    } else if (itemView instanceof TextView) {
                                        menuItem = menuItems.remove(0);
                                        textView = (TextView)itemView;
                                    }
                                    if (textView != null && menuItem != null) {
                                        int itemId = menuItem.getItemId();
                                        String xmlResourceKey = resources.getResourceEntryName(itemId);
                                        MenuItemModel model = AppUtils.metaFile.findMenuItemById(xmlResourceKey);
                                        textView.setTag(ViewIds.TEXT_KEY_TAG, model.getTitle());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // bottom menu items
                    else if (view.getClass().getSimpleName().equals("BottomNavigationItemView")) {
                        // Bottom navigation: the large label supplies the title text and the small
                        // label the condensed title, both read from private fields by reflection.
                        try {
                            String xmlResourceKey = resources.getResourceEntryName(view.getId());
                            MenuItemModel menuItem = AppUtils.metaFile.findMenuItemById(xmlResourceKey);
                            if (menuItem != null) {

                                if (menuItem.getTitle() != null) {
                                    try {
                                        Field field = view.getClass().getDeclaredField("mLargeLabel");
                                        field.setAccessible(true);
                                        text = ((TextView)field.get(view)).getText().toString();
                                    } catch (Exception e) {
                                        text = null;
                                    }
                                    if (text != null) {
                                        allStrings.add(buildStringPosition(menuItem.getTitle(), text, view));
                                    }
                                }
                                if (menuItem.getTitleCondensed() != null) {
                                    try {
                                        Field field = view.getClass().getDeclaredField("mSmallLabel");
                                        field.setAccessible(true);
                                        text = ((TextView)field.get(view)).getText().toString();
                                    } catch (Exception e) {
                                        text = null;
                                    }
                                    if (text != null) {
                                        allStrings.add(buildStringPosition(menuItem.getTitleCondensed(), text, view));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception from the walk ends it; entries gathered before it are still returned.
            Logger.warning("Exception while collecting strings : %s", e);
        }
        return allStrings;
    }

    /**
     * Flattens depth-first, each item before its submenu's items: Home, Settings with submenu
     * Wifi, then Help gives [Home, Settings, Wifi, Help].
     */
    private List<MenuItem> collectMenuItems(Menu menu) {
        List<MenuItem> ret = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            ret.add(item);
            if (item.hasSubMenu()) {
                ret.addAll(collectMenuItems(item.getSubMenu()));
            }
        }
        return ret;
    }

    // /////////
    // Region Collect local Strings
    // /////////

    private HashMap<String, String> collectLocalStrings(final Resources res, final Class<?> stringsRClass, final Class<?> pluralsRClass, final Class<?> arraysRClass) {
        // Reads the resources named by the given R classes from res into one flat map: strings
        // under their name, plurals as name[label] with one sample per category, arrays as
        // name[index]. Fields whose id does not resolve back to their own name are skipped, and
        // the allow-list filters keys.
        int id;
        String key;
        String value;

        final HashMap<String, String> strings = new HashMap<String, String>();
        if (stringsRClass != null) {
            for (final Field field : stringsRClass.getFields()) {
                key = field.getName();

                try {
                    // A string resource named with the override prefix plus the key, when present,
                    // supplies the value stored under the plain key.
                    id = res.getIdentifier("ID_APPLANGA_OVERRIDE_" + key, "string", context.getPackageName());

                    if (id == 0) {
                        // The R field's id must map back to the same entry name; on a mismatch id
                        // becomes 0 and the key is skipped.
                        id = field.getInt(stringsRClass);
                        if (!key.equals(res.getResourceEntryName(id))) {
                            id = 0;
                        }
                    }
                } catch (final IllegalAccessException e) {
                    // When the field cannot be read, the id is looked up by resource name instead.
                    id = res.getIdentifier(key, "string", context.getPackageName());
                } catch (final Exception e) {
                    id = 0;
                }

                if (id != 0) {
                    try {
                        value = res.getString(id);
                    } catch (Resources.NotFoundException e) {
                        Logger.debug(e.toString());
                        Logger.debug("Exception trying to get String with key(1) : %s and id : %s for locale : %s - %s", key, id,
                                     AppUtils.localeOf(res).getLanguage(), e.getMessage());
                        // A missing resource still yields an entry, with an empty value.
                        value = "";
                    }
                    if (AppUtils.isAllowedKey(key)) {
                        strings.put(key, value);
                    }
                }
            }
        }

        if (pluralsRClass != null) {
            for (final Field field : pluralsRClass.getFields()) {
                key = field.getName();

                try {
                    id = field.getInt(pluralsRClass);

                    if (!key.equals(res.getResourceEntryName(id))) {
                        id = 0;
                    }
                } catch (Resources.NotFoundException e) {
                    id = 0;
                } catch (final IllegalAccessException e) {
                    id = res.getIdentifier(key, "plurals", context.getPackageName());
                } catch (final Exception e) {
                    id = 0;
                }

                if (id != 0) {
                    // The sample numbers are tried in order, and the first one reaching a new
                    // category supplies that category's text. If 0 maps to Other, 1 to One and the
                    // rest repeat those, two keys result: name[other] from 0 and name[one] from 1.
                    final int[] numbersToCheck = {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 50, 100, 101, 1000, 1001, 9999, -1};

                    final HashSet<PluralRuleTypes.PluralCategory> plurals = new HashSet<PluralRuleTypes.PluralCategory>();

                    for (int plurNumber : numbersToCheck) {
                        final PluralRuleTypes.PluralCategory plural = PluralRules.categoryOf(plurNumber);

                        if (!plurals.contains(plural)) {
                            plurals.add(plural);

                            final String keyPlur = key + "[" + pluralLabels.get(plural) + "]";
                            try {
                                // getQuantityString picks the form with res's own locale rules,
                                // while the category in the key comes from PluralRules.categoryOf.
                                value = res.getQuantityString(id, plurNumber);
                            } catch (Resources.NotFoundException e) {
                                Logger.debug(e.toString());
                                Logger.debug("Exception trying to get String with key(2) : %s and id : %s for locale : %s - %s", key, id,
                                             AppUtils.localeOf(res).getLanguage(), e.getMessage());
                                value = "";
                            }

                            if (AppUtils.isAllowedKey(key)) {
                                strings.put(keyPlur, value);
                            }
                        }
                    }
                }
            }
        }

        if (arraysRClass != null) {
            for (final Field field : arraysRClass.getFields()) {
                key = field.getName();

                // Arrays are filtered by key before being read.
                if (!AppUtils.isAllowedKey(key)) {
                    continue;
                }

                try {
                    id = field.getInt(arraysRClass);

                    if (!key.equals(res.getResourceEntryName(id))) {
                        id = 0;
                    }
                } catch (final IllegalAccessException e) {
                    id = res.getIdentifier(key, "array", context.getPackageName());
                } catch (final Exception e) {
                    id = 0;
                }

                if (id != 0) {
                    String[] array = null;
                    try {
                        array = res.getStringArray(id);
                    } catch (Resources.NotFoundException e) {
                        Logger.debug(e.toString());
                        Logger.debug("Exception trying to get StringArray with key(3) : %s and id : %s for locale : %s - %s", key, id,
                                     AppUtils.localeOf(res).getLanguage(), e.getMessage());
                    }

                    if (array != null) {
                        for (int j = 0; j < array.length; ++j) {
                            // Each element becomes name[index], so an array colors of red and blue
                            // gives colors[0]=red and colors[1]=blue; null elements are left out.
                            final String keyArray = key + "[" + j + "]";
                            value = array[j];
                            if (value != null) {
                                strings.put(keyArray, value);
                            }
                        }
                    }
                }
            }
        }
        return strings;
    }

    /**
     * commit writes synchronously, so the value is stored before setEnabled goes on.
     */
    private void saveEnabled(final boolean enabled) {
        final SharedPreferences.Editor editor = AppUtils.prefs.edit();

        editor.putBoolean("ApplangaIsEnabled", enabled);
        editor.commit();
    }

    /**
     * Enabled by default when nothing is stored.
     */
    private boolean isEnabledStored() {
        return AppUtils.prefs.getBoolean("ApplangaIsEnabled", true);
    }

    /**
     * Persists whatever isDraftMode reports now; setDraftMode itself leaves persistence to this
     * method.
     */
    private void saveDraftMode() {
        final SharedPreferences.Editor editor = AppUtils.prefs.edit();

        editor.putBoolean("isInDraftMode", isDraftMode());
        editor.commit();
    }

    /**
     * Off by default when nothing is stored.
     */
    private boolean isDraftModeStored() {
        return AppUtils.prefs.getBoolean("isInDraftMode", false);
    }

    /**
     * Stores the send time in milliseconds; apply writes it asynchronously.
     */
    private void saveMauTime() {
        final long now = System.currentTimeMillis();
        final SharedPreferences.Editor editor = AppUtils.prefs.edit();

        editor.putLong("ApplangaLastMAU", now);
        editor.apply();
    }

    // true if no MAU was sent yet in the current month
    private boolean shouldSendMau() {
        // -1 marks that no time was stored, so the first request after install counts as due.
        final long lastMau = AppUtils.prefs.getLong("ApplangaLastMAU", -1L);
        if (lastMau < 0L) {
            return true;
        }
        final Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastMau);
        final Calendar now = Calendar.getInstance();
        // Due when month or year differs in the default time zone: a time stored on the 31st of
        // one month and a check on the 1st of the next differ in month, and the same month a year
        // later differs in year.
        final boolean result = !(last.get(Calendar.MONTH) == now.get(Calendar.MONTH) && last.get(Calendar.YEAR) == now.get(Calendar.YEAR));
        Logger.debug("should send Mau now month: %s last month: %s , result : %s", now.get(Calendar.MONTH), last.get(Calendar.MONTH), result);
        return result;
    }

    /**
     * Resource-only lookup: a positive id is used directly, otherwise the key is resolved as a
     * string resource name, and when neither works the key itself comes back, so "title" without a
     * resource returns "title". Extra logging runs for one hard-coded key.
     */
    private String getStringLocal(final String key, final int stringsResId) {
        String translatedString;
        if (key.equals("mealSwap.error.chatText")) {
            logDebugState("getStringLocal", "1243");
        }

        try {
            int id = stringsResId;
            if (id <= 0) {
                id = resources.getIdentifier(key, "string", context.getPackageName());
            }
            if (id > 0) {
                translatedString = resources.getString(id);
            } else {
                translatedString = key;
            }
        } catch (final Exception e) {
            translatedString = key;
        }

        if (key.equals("mealSwap.error.chatText")) {
            Logger.verbose("getStringLocal returning: " + translatedString);
        }

        return translatedString;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // String Methods for the enduser
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public String getFormattedString(final String key, final String defText, final int stringsResId, final Object... objects) {
        // A null key yields null, and in ID mode the key is returned without formatting.
        if (key == null) {
            Logger.warning("A null key was used: " + defText);
            return null;
        }

        if (showIdMode) {
            return key;
        }

        // Without loaded settings or while disabled the resource value is returned and the
        // arguments are ignored, so no formatting happens on this path.
        if (!database.settingsLoaded || !enabled) {
            return getStringLocal(key, stringsResId);
        }

        String localizedString = getStringImpl(key, defText, stringsResId);

        boolean needsFormatArgs = true;
        try {
            // A single non-empty Map argument selects named placeholders: "You have %{count}
            // items" with {count: "3"} gives "You have 3 items", and String.format is skipped.
            if (objects.length == 1 && objects[0] != null && objects[0] instanceof Map) {
                final Map<String, String> params = (Map<String, String>)objects[0];
                if (params.size() > 0) {
                    localizedString = replacePlaceholders(localizedString, params);
                    needsFormatArgs = false;
                }
            }
        } catch (final Exception e) {
            // A failure during replacement falls back to positional formatting with the same
            // arguments.
            needsFormatArgs = true;
        }

        try {
            if (needsFormatArgs && objects.length > 0) {
                // Positional formatting uses the resources' locale, so "%.1f" with 2.5 gives "2.5"
                // in English and "2,5" in German; a format error is logged and the unformatted
                // string returned.
                localizedString = String.format(AppUtils.localeOf(resources), localizedString, objects);
            }
        } catch (Exception e) {
            Logger.error("Error 160 - Error formatting string: %s", e.getLocalizedMessage(), e);
        }
        return localizedString;
    }

    /**
     * Each %{name} is replaced literally wherever it occurs; placeholders without an entry stay in
     * the text, and a null value makes String.replace throw, which getFormattedString catches.
     */
    private String replacePlaceholders(String format, Map<String, String> params) {
        String ret = format;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String placeholder = "%{" + entry.getKey() + "}";
            ret = ret.replace(placeholder, entry.getValue());
        }
        return ret;
    }

    // string with default text
    public String getString2(final String key, final String defText) {
        // -1 means no resource id, so a resource fallback resolves the key by name.
        return getStringImpl(key, defText, -1);
    }

    /**
     * After the cache lookups it falls back to the app resource, then the default text, then the
     * key itself. Null comes back only for a null key, an empty key gives an empty string, and a
     * key whose default text ended up used is queued as missing.
     */
    private String getStringImpl(final String givenKey, final String givenDefText, final int givenResId) {

        if (givenKey != null && givenKey.equals("mealSwap.error.chatText")) {
            logGetString = true;
            logDebugState("getString", "1277");
        }

        if (givenKey == null) {
            Logger.warning("A null key was used: " + givenDefText);
            return null;
        }

        if (showIdMode) {
            return givenKey;
        }

        String key = givenKey;
        final String lineSeparator = System.getProperty("line.separator");
        // A key containing the platform line separator is looked up without it: on a device using
        // \n, "a\nb" is looked up as "ab".
        if (lineSeparator != null && givenKey.contains(lineSeparator)) {
            key = givenKey.replace(lineSeparator, "");
            Logger.warning("storeMissingEntry key %s contains a new line, this is not fully supported, please use single line keys", key);
        }

        if (key.isEmpty()) {
            return "";
        }

        int stringsResId = givenResId;
        if (!database.settingsLoaded || !enabled) {
            return getStringLocal(key, stringsResId);
        }

        final String defText = (givenDefText != null ? givenDefText : "");
        final String deviceLanguageLong = AppUtils.deviceLanguageLong;
        final String deviceLanguage = AppUtils.deviceLanguage;
        final String baseLanguage = database.baseLanguage;

        // lookup order: device language long, zh-Hant for zh-Hant-HK, device language, base language
        String translatedString = getStringWithLanguage(key, stringsResId, deviceLanguageLong);
        // For zh-Hant-HK with no value, the zh-Hant data is tried, or the code regionalOverrides
        // maps zh-Hant to.
        if ((translatedString == null || translatedString.isEmpty()) && deviceLanguageLong.equals("zh-Hant-HK")) {
            if (key.equals("mealSwap.error.chatText")) {
                Logger.verbose("ApplangaHF value null, trying zh-Hant-HK");
            }
            translatedString = getStringWithLanguage(key, stringsResId,
                    AppUtils.regionalOverrides.containsKey("zh-Hant") ? AppUtils.regionalOverrides.get("zh-Hant") : "zh-Hant");
        }
        // Skipped when the device language and its long form are equal, as with a plain "de", so
        // the same lookup is not repeated.
        if (!deviceLanguage.contentEquals(deviceLanguageLong) && (translatedString == null || translatedString.isEmpty())) {
            if (key.equals("mealSwap.error.chatText")) {
                Logger.verbose("ApplangaHF value null, trying deviceLanguage");
            }
            translatedString = getStringWithLanguage(key, stringsResId, deviceLanguage);
        }
        if (translatedString == null || translatedString.isEmpty()) {
            if (key.equals("mealSwap.error.chatText")) {
                Logger.verbose("ApplangaHF value null, trying baseLanguage");
            }
            translatedString = getStringWithLanguage(key, stringsResId, baseLanguage);
        }

        // A null result means the key is absent from the cache, an empty string that it exists
        // without text. Both fall back locally, but only absence counts toward queueing a missing
        // entry.
        final boolean lookupLocal = (translatedString == null || translatedString.isEmpty());
        final boolean missingInDatabase = (translatedString == null);
        boolean foundInResources = false;

        // not in the database: fall back to the app resources and the default text
        if (lookupLocal) {
            try {
                if (stringsResId <= 0) {
                    stringsResId = resources.getIdentifier(key, "string", context.getPackageName());
                }
                if (stringsResId > 0) {
                    translatedString = resources.getString(stringsResId);
                    foundInResources = true;
                }
            } catch (final Exception e) {
            }
            if (translatedString == null || translatedString.isEmpty()) {
                translatedString = defText;
            }

            // Queued only when the default text was actually used: key greet with default Hello,
            // no cache entry and no resource returns Hello and queues greet=Hello under the base
            // language; a resource value other than Hello queues nothing.
            if (missingInDatabase && !defText.isEmpty() && defText.equals(translatedString)) {
                storeMissingEntry(baseLanguage, key, defText);
            }
        }

        // An empty string from resources is kept; with no resource and no default text the key
        // itself is returned.
        if (translatedString.isEmpty() && !foundInResources) {
            if (logGetString) {
                Logger.verbose("ApplangaHF getString line 1371, translatedString was not found in DB and it was not found in resources: " + key);
            }
            translatedString = key;
        }

        if (logGetString) {
            Logger.verbose("getString called - key: '%s' value: '%s'", key, translatedString);
        }

        // value referencing a defined string. e.g. for menuitems in navigation
        if (translatedString.startsWith("@string/")) {
            // A value like @string/other is resolved as key other through getString2. The
            // referenced value replaces it only when that lookup returns something other than the
            // bare name; a self-reference reads the resource instead, which stops the recursion.
            String ref = translatedString.substring("@string/".length());
            if (logGetString) {
                Logger.verbose("String with reference found: key : %s, value : %s", key, translatedString);
            }
            if (!ref.equals(key)) {
                final String refString = getString2(ref, null);
                if (!ref.equals(refString)) {
                    translatedString = refString;
                }
            } else {
                translatedString = getStringLocal(key, stringsResId);
            }
        }

        if (key.equals("mealSwap.error.chatText")) {
            Logger.verbose("ApplangaHF, getString AlInternal 1391 returning final value: " + translatedString);
            logGetString = false;
        }

        return translatedString;
    }

    /**
     * Language-specific lookup that returns the key itself in ID mode.
     */
    private String getStringWithLanguage(final String key, final int id, final String languagecode) {
        return getStringInternal(key, id, languagecode, true);
    }

    /**
     * True for an existing entry even when its text is empty; ID mode is ignored here.
     */
    private boolean hasTranslation(final String key, final String lang) {
        return (database.hasLanguage(lang) && getStringInternal(key, -1, lang, false) != null);
    }

    /**
     * Stricter than hasTranslation: the value must be non-empty. fillMissingStrings uses it, so an
     * empty cached entry still lets a local value be queued.
     */
    private boolean hasStringValue(final String key, final String lang) {
        if (database.hasLanguage(lang)) {
            final String value = getStringInternal(key, -1, lang, false);
            if (value != null && !value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A key counts when the base language has an entry for it, even an empty one.
     */
    private boolean isApplangaKey(final String key) {
        return hasTranslation(key, database.baseLanguage);
    }

    /**
     * Returns null when the cache has no entry; without loaded settings it falls back to
     * getStringLocal, which returns a resource value or the key.
     */
    private String getStringInternal(final String key, final int stringsResId, final String languagecode, boolean linkedDraftKey) {

        if (key.equals("mealSwap.error.chatText")) {
            logDebugState("getStringWithLanguage", "1079");
        }

        if (linkedDraftKey && showIdMode) {
            return key;
        }

        if (!database.settingsLoaded) {
            return getStringLocal(key, stringsResId);
        }

        String translatedString = null;

        // In draft mode the entry's fields are tried in a set order, skipping empty ones: with
        // preferConverted, draftConverted, draft, converted, value; otherwise draft, then value.
        // Outside draft mode valueForKey decides.
        if (isDraftMode()) {
            final LocalizationCache.Entry entry = database.getEntry(key, languagecode);
            if (entry != null) {
                if (preferConverted) {
                    if (entry.draftConverted != null && entry.draftConverted.length() > 0) {
                        translatedString = entry.draftConverted;
                    } else if (entry.draft != null && entry.draft.length() > 0) {
                        translatedString = entry.draft;
                    } else if (entry.converted != null && entry.converted.length() > 0) {
                        translatedString = entry.converted;
                    } else {
                        translatedString = entry.value;
                    }
                } else {
                    if (entry.draft != null && entry.draft.length() > 0) {
                        translatedString = entry.draft;
                    } else {
                        translatedString = entry.value;
                    }

                }
            }
        } else {
            translatedString = database.valueForKey(key, languagecode);
        }
        if (key.equals("mealSwap.error.chatText")) {
            Logger.verbose("ApplangaHF getStringWithLanguage returning: " + translatedString);
        }

        return translatedString;

    }

    // ///////////////////////////////////////////////////////////////////
    // Applanga Specific functionality
    // ///////////////////////////////////////////////////////////////////

    public void setShowIdMode(final boolean flag) {
        // A call with the current value does nothing and logs nothing.
        if (showIdMode == flag) {
            return;
        }

        Logger.debug("set inShowIdMode: " + flag);

        showIdMode = flag;
    }

    public boolean isDraftMode() {
        return draftMode;
    }

    private void setDraftMode(final boolean flag) {

        // The flag is not persisted here; saveDraftMode does that. Switching off removes the draft
        // overlay.
        if (draftMode == flag) {
            return;
        }

        draftMode = flag;

        if (!flag) {
            removeDraftOverlay();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        // Persists the choice, clears initDone so init has to run again, and sets the log level:
        // INFO when enabling, ASSERT when disabling, which mutes nearly all logging. A call with
        // the current value only logs.
        if (this.enabled == enabled) {
            Logger.info("Applanga is already " + (enabled ? "enabled." : "disabled."));
            return;
        }
        saveEnabled(enabled);
        initDone = false;
        this.enabled = enabled;

        if (enabled) {
            Logger.setLevel(Log.INFO);
            Logger.info("Applanga is now enabled.");
            if (!initDone) {
                Logger.info("Call Applanga.init(Context c) to initialize Applanga.");
            }
        } else {
            Logger.info("Applanga is now disabled.");
            Logger.setLevel(Log.ASSERT);
        }
    }

    public boolean isLocalConverted() {
        return AppUtils.prefs.getBoolean("isLocalConverted", false);
    }

    /**
     * false removes the key, which reads back as false through isLocalConverted's default.
     */
    public void setLocalConverted(final boolean flag) {
        final SharedPreferences.Editor editor = AppUtils.prefs.edit();

        if (flag) {
            editor.putBoolean("isLocalConverted", flag);
        } else {
            editor.remove("isLocalConverted");
        }
        editor.commit();
    }

    /**
     * Changes the process-wide default locale and applies the locale to a copy of the current
     * resources configuration, whose resources then serve the SDK's lookups.
     */
    private void applyLocale(Locale locale) {

        // Changes Locale's default for the whole process, which later Locale.getDefault
        // comparisons see.
        Locale.setDefault(locale);

        // A copy is changed, so the configuration of the current resources is not altered in
        // place.
        Configuration config = new Configuration(resources.getConfiguration());
        AppUtils.applyLocaleTo(config, locale);

        resources = AppUtils.localizedContext(context, config).getResources();

        Resources activityResources;
        ContextWrapper currentActivity = AppUtils.currentActivity();
        if (currentActivity != null) {
            activityResources = currentActivity.getBaseContext().getResources();
            Configuration activityConfig = activityResources.getConfiguration();
            // The current activity's base resources are wrapped and handed to initContext, after
            // which the locale is also written into the activity's configuration object.
            initContext(AppUtils.localizedWrapperContext(currentActivity, activityResources, activityConfig));
            AppUtils.applyLocaleTo(activityConfig, locale);
        } else {
            activityResources = null;
        }

        Logger.debug("setDeviceLocale :  defLocale "
            + Locale.getDefault()
            + " activity locale " + (activityResources != null ? AppUtils.localeOf(activityResources) : " failed to access ") + " appCxt locale "
            + AppUtils.localeOf(resources));
    }

    /**
     * A stored language is applied only when it differs from the default locale and the cache has
     * it; AppUtils.refreshLocale runs in both cases.
     */
    public void loadStoredLanguage() {
        final String lang = AppUtils.prefs.getString("ApplangaLanguage", null);

        if (lang != null) {
            final String loc = AppUtils.normalizeLanguage(lang);
            final Locale locale = AppUtils.toLocale(loc);

            if (!locale.equals(Locale.getDefault()) && database.hasLanguage(loc)) {
                Logger.debug("Applanga stored language preference found, setting locale to %s from %s.", locale, Locale.getDefault());
                applyLocale(locale);
            }
        }

        AppUtils.refreshLocale();
    }

    /**
     * Call this method to set the overwrite the locale stored in the settings.
     *
     * @param requestedLanguage
     *            the language code of the language (eg. 'en' or 'en-US'), or null to reset it.
     * @return false if the language is not supported.
     */
    public boolean setLanguage(final String requestedLanguage) {
        String language = requestedLanguage;

        // The preference is removed but applyLocale is not called, so the current locale stays as
        // it is.
        if (language == null) {
            final SharedPreferences.Editor editor = AppUtils.prefs.edit();

            editor.remove("ApplangaLanguage");
            editor.apply();

            Logger.debug("Language has been reset and will revert to system language on restart.");
            return true;
        }

        language = AppUtils.normalizeLanguage(language);
        // A regional override for the normalized code replaces it before the support check.
        String regionOverride = AppUtils.regionalOverrides.get(language);
        if (regionOverride != null && !regionOverride.isEmpty()) {
            language = regionOverride;
        }

        Logger.debug("Language change requested with %s, was parsed to %s", requestedLanguage, language);

        // An unsupported language changes nothing and returns false.
        if (!database.hasLanguage(language)) {
            Logger.warning("Language %s not supported! Please make sure the language has been added in the Applanga dashboard!", language);
            return false;
        }
        final String storedLanguage = AppUtils.prefs.getString("ApplangaLanguage", null);
        final Locale locale = AppUtils.toLocale(language);
        Logger.debug("Language change requested to locale %s", locale);
        // Returns early only when the preference and the default locale already match; otherwise
        // the preference is written and the locale applied again.
        if ((language.equals(storedLanguage)) && (Locale.getDefault().equals(locale))) {
            Logger.debug("Current language already is %s", language);
            return true;
        }

        final SharedPreferences.Editor editor = AppUtils.prefs.edit();

        editor.putString("ApplangaLanguage", language);
        editor.apply();

        applyLocale(locale);

        AppUtils.refreshLocale();

        Logger.debug("Language changed to %s from %s", language, storedLanguage);
        return true;
    }

    /**
     * Example, assuming normalizeLanguage keeps these codes: input [de-AT], base en, device fr-CA
     * and fr gives [de-AT, en, fr-CA, fr], and the prefix rule adds de, giving [de-AT, en, fr-CA,
     * fr, de]. Outside draft mode codes the cache lacks are dropped; in draft mode the full list
     * is returned.
     */
    private List<String> buildLanguageList(List<String> languages) {
        final ArrayList<String> langList = new ArrayList<String>();
        if (languages != null && languages.size() > 0) {
            for (final String loc : languages) {
                langList.add(AppUtils.normalizeLanguage(loc));
            }
        }
        if (!langList.contains(database.baseLanguage)) {
            langList.add(database.baseLanguage);
        }
        if (!langList.contains(AppUtils.deviceLanguageLong)) {
            langList.add(AppUtils.deviceLanguageLong);
        }
        if (!langList.contains(AppUtils.deviceLanguage)) {
            langList.add(AppUtils.deviceLanguage);
        }

        final ArrayList<String> bonusLangs = new ArrayList<String>();

        for (final String lang : langList) {
            // zh-Hant-HK also brings in zh-Hant or its override, and the prefix rule below adds
            // zh.
            if (lang.equals("zh-Hant-HK")) {
                String zhHantLanguage = "zh-Hant";
                if (AppUtils.regionalOverrides.containsKey("zh-Hant")) {
                    zhHantLanguage = AppUtils.regionalOverrides.get("zh-Hant");
                }
                if (!bonusLangs.contains(zhHantLanguage)) {
                    bonusLangs.add(zhHantLanguage);
                }
            }
            // A hyphen at position 0, or none, adds no prefix; a prefix already listed is not
            // added again.
            final int pos = lang.indexOf("-");
            if (pos > 0) {
                final String sub = lang.substring(0, pos);
                if (!langList.contains(sub) && !bonusLangs.contains(sub)) {
                    bonusLangs.add(sub);
                }
            }
        }
        langList.addAll(bonusLangs);
        if (!isDraftMode()) {
            final ArrayList<String> validLangList = new ArrayList<String>();
            for (final String lang : langList) {
                if (database.hasLanguage(lang)) {
                    validLangList.add(lang);
                }
            }
            return validLangList;
        }
        return langList;
    }

    /**
     * Synchronized only while the Runner is built and posted. The request itself runs later on the
     * background thread, or inline when useBackground is false. With unloaded settings or a
     * disabled SDK the callback gets false at once and nothing is sent.
     */
    private synchronized void updateInternal(final List<String> groups, final List<String> languages, final String host, final BoolCallback callback) {
        if (!database.settingsLoaded || !enabled) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        Logger.verbose("update called with parameters groups: %s and languages: %s", groups, languages);

        final Applanga app = this;

        // Local class capturing groups, languages and host; the callback is attached through
        // withCallback before the Runner is posted.
        final class Runner implements Runnable {
            private BoolCallback c;

            /**
             * Returns the same Runner, so creation and attachment fit in one expression.
             */
            public Runnable withCallback(final BoolCallback callback) {
                c = callback;
                return this;
            }

            @Override
            public void run() {
                List<String> compareGroups;
                // Explicit groups are copied; the default path uses the shared updateGroups list
                // itself.
                if (groups != null && groups.size() > 0) {
                    compareGroups = new ArrayList<String>();
                    compareGroups.addAll(groups);
                } else {
                    compareGroups = app.updateGroups;
                }
                List<String> compareLanguages;
                // Both branches go through buildLanguageList, which returns a new list, so adding
                // missing-string languages below leaves updateLanguages unchanged.
                if (languages != null && languages.size() > 0) {
                    compareLanguages = buildLanguageList(languages);
                } else {
                    compareLanguages = buildLanguageList(app.updateLanguages);
                }
                Logger.debug("update will execute with groups: %s and languages: %s", compareGroups, compareLanguages);

                boolean needsPost = false;
                final HashMap<String, Object> params = new HashMap<>();

                // Missing strings are serialized under the map's lock as {lang: {key: value}},
                // with null values sent as empty strings.
                synchronized (app.missingStrings) {
                    if (app.missingStrings.size() > 0) {
                        needsPost = true;
                        final JSONObject strings = new JSONObject();
                        try {
                            for (final Map.Entry<String, HashMap<String, String>> entry : app.missingStrings.entrySet()) {
                                final HashMap<String, String> stringsForLang = entry.getValue();
                                final JSONObject json = new JSONObject();
                                for (final Map.Entry<String, String> stringForKey : stringsForLang.entrySet()) {
                                    json.put(stringForKey.getKey(), stringForKey.getValue() != null ? stringForKey.getValue() : "");
                                }
                                strings.put(entry.getKey(), json);
                                // add languages of missing strings that were not requested
                                if (!compareLanguages.contains(entry.getKey())) {
                                    compareLanguages.add(entry.getKey());
                                    Logger.debug("Add missing string lang which was not requested = " + entry.getKey());
                                }
                            }
                        } catch (JSONException e) {
                            Logger.error("Error 164 - Error preparing Missing Strings. %s", e.getLocalizedMessage(), e);
                        }
                        params.put("missingEntries", strings);
                        Logger.debug("missing json %s", strings);
                    }
                }

                // requestedData maps each language to each group's last known version, such as
                // {de: {main: 12}}; in draft mode 0 is sent for every group instead of the stored
                // version.
                final HashMap<String, Object> groupsMap = new HashMap<>();
                for (String langCode : compareLanguages) {
                    final HashMap<String, Object> lastVersionsMap = new HashMap<>();
                    for (String group : compareGroups) {
                        int lastServerVersion = 0;
                        if (!app.isDraftMode()) {
                            lastServerVersion = database.getGroupVersion(group, langCode);
                        }
                        lastVersionsMap.put(group, lastServerVersion);
                    }
                    groupsMap.put(langCode, lastVersionsMap);
                }
                params.put("requestedData", groupsMap);

                // POST is chosen when missing strings are sent, when a MAU report is due and the
                // host is not trusted, or in draft mode; otherwise the request is a GET with the
                // JSON in the query.
                if (shouldSendMau() && !isHostTrusted(host)) {
                    needsPost = true;
                }

                if (app.isDraftMode()) {
                    params.put("returnDraft", boxedTrue);
                    needsPost = true;
                }

                // Device fields go into the JSON body for POST; for GET the same fields are sent
                // as headers below.
                if (needsPost) {
                    params.put("deviceModel", AppUtils.deviceModel);
                    params.put("genuine", AppUtils.genuine);
                    params.put("platform", AppUtils.platform);
                    params.put("operatingSystem", AppUtils.operatingSystem);
                    params.put("bundleIdentifier", AppUtils.bundleIdentifier);
                    params.put("bundleVersion", AppUtils.bundleVersion);
                    params.put("did", AppUtils.deviceId);
                    params.put("deviceLanguage", AppUtils.deviceLanguage);
                    params.put("deviceLanguageLong", AppUtils.deviceLanguageLong);
                    params.put("deviceLocale", AppUtils.deviceLocale);
                    params.put("sdkVersion", PluralRuleTypes.sdkVersion());
                }

                String url = host + "/v4/mobile-apps/sdk/" + app.database.appId;
                // Constant string sent as the timestamp header and placed on both sides of the
                // JSON for the signature.
                final String timestamp = "213374411";
                final JSONObject body = new JSONObject();
                // Converts values for JSON: lists keep only their strings, HashMaps become objects
                // keeping only nested maps with Integer values, as requestedData needs, and other
                // values, including the missingEntries JSONObject, go in unchanged. A
                // JSONException drops just that key.
                for (final String key : params.keySet()) {
                    Object obj;
                    try {
                        obj = params.get(key);
                        if (obj instanceof List<?>) {
                            final JSONArray arr = new JSONArray();
                            for (Object item : (List<?>)obj) {
                                if (item instanceof String) {
                                    arr.put(item);
                                }
                            }
                            obj = arr;
                        } else if (obj instanceof HashMap<?, ?>) {
                            final JSONObject json = new JSONObject();
                            for (final Object categoryKey : ((HashMap<?, ?>)obj).keySet()) {
                                if (categoryKey instanceof String) {
                                    if (((HashMap<?, ?>)obj).get(categoryKey) instanceof HashMap<?, ?>) {
                                        final JSONObject subJson = new JSONObject();

                                        HashMap<?, ?> subObj = (HashMap<?, ?>)((HashMap<?, ?>)obj).get(categoryKey);
                                        for (final Object localeKey : subObj.keySet()) {
                                            if (localeKey instanceof String) {
                                                if (subObj.get(localeKey) instanceof Integer) {
                                                    subJson.put((String)localeKey, (Integer)subObj.get(localeKey));
                                                }
                                            }
                                        }
                                        json.put((String)categoryKey, subJson);
                                    }
                                }
                            }
                            obj = json;
                        }
                        body.put(key, obj);
                    } catch (JSONException e) {
                        Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }

                // sort the requestedData entries by language
                try {
                    // Android's JSONObject keeps insertion order, so reinserting the languages
                    // sorted makes the serialized requestedData list them alphabetically, de
                    // before en before fr; the group maps inside keep their own order.
                    JSONObject requestedData = body.getJSONObject("requestedData");
                    ArrayList<String> keyList = new ArrayList<String>();
                    for (Iterator iter = requestedData.keys(); iter.hasNext();) {
                        String key = iter.next().toString();
                        keyList.add(key);
                    }
                    Collections.sort(keyList);
                    JSONObject obj = new JSONObject();
                    for (String key : keyList) {
                        Object element = requestedData.get(key);
                        obj.put(key, element);
                    }
                    body.put("requestedData", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String json = body.toString();

                // The signature covers exactly the string that is sent, as body or query, so the
                // JSON must not change after this point.
                String paramString = timestamp + json + timestamp;
                String hmac = AppUtils.hmac(paramString, app.database.apiSecret);
                int responseCode = -1;
                boolean updateOk = false;
                try {
                    if (!needsPost) {
                        // For GET the JSON is URL-encoded into the params query parameter after
                        // signing.
                        url += "?params=" + URLEncoder.encode(json, "UTF-8");
                    }

                    final URL serverAddress = new URL(url);
                    Logger.debug("applanga host url '%s'", url);

                    final HttpURLConnection connection = (HttpURLConnection)serverAddress.openConnection();

                    connection.setRequestMethod(needsPost ? "POST" : "GET");

                    // The response is unzipped below when its Content-Encoding says gzip.
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", timestamp);
                    connection.setRequestProperty("hmac", hmac);
                    // lastversion carries database.settingsVersion.
                    connection.setRequestProperty("lastversion", Integer.toString(app.database.settingsVersion));

                    if (needsPost) {
                        connection.setDoOutput(true);
                        // The declared length and the written bytes both come from json.getBytes()
                        // with the default charset, so the counts match.
                        connection.setFixedLengthStreamingMode(json.getBytes().length);
                        final OutputStream out = connection.getOutputStream();
                        out.write(json.getBytes());
                        out.flush();
                    } else {
                        connection.setRequestProperty("deviceModel", AppUtils.deviceModel);
                        connection.setRequestProperty("genuine", AppUtils.genuine);
                        connection.setRequestProperty("platform", AppUtils.platform);
                        connection.setRequestProperty("operatingSystem", AppUtils.operatingSystem);
                        connection.setRequestProperty("bundleIdentifier", AppUtils.bundleIdentifier);
                        connection.setRequestProperty("bundleVersion", AppUtils.bundleVersion);
                        connection.setRequestProperty("did", AppUtils.deviceId);
                        connection.setRequestProperty("deviceLanguage", AppUtils.deviceLanguage);
                        connection.setRequestProperty("deviceLanguageLong", AppUtils.deviceLanguageLong);
                        connection.setRequestProperty("deviceLocale", AppUtils.deviceLocale);
                        connection.setRequestProperty("sdkVersion", PluralRuleTypes.sdkVersion());
                    }

                    // Any status other than 200 goes to the error branch and leaves updateOk
                    // false.
                    if ((responseCode = connection.getResponseCode()) == HttpURLConnection.HTTP_OK) {
                        ContentReader reader;

                        if (connection.getContentEncoding() != null && connection.getContentEncoding().equals("gzip")) {
                            GZIPInputStream is = new GZIPInputStream(connection.getInputStream());
                            reader = new ContentReader(new InputStreamReader(is, "UTF-8"));

                        } else {
                            reader = new ContentReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        }
                        // parseServerResponse alone decides whether the update counts as
                        // successful.
                        updateOk = app.database.parseServerResponse(reader);
                        if (updateOk) {
                            Logger.verbose("Response content length (in Bytes): %d", reader.contentLength());
                            // When canEditStrings is false after a successful update in draft
                            // mode, draft mode is switched off and persisted.
                            if (app.isDraftMode() && !canEditStrings()) {
                                app.setDraftMode(false);
                                app.saveDraftMode();
                            }
                            // After a successful POST the MAU time is stored, so the next calendar
                            // month makes a MAU POST due again.
                            if (needsPost) {
                                app.saveMauTime();
                            }
                        }
                        // The first 200 response in the process runs the local-string scan on this
                        // thread.
                        if (localeApplied) {
                            localeApplied = false;
                            fillMissingStrings();
                        }
                    } else {
                        StringBuilder errorLines = new StringBuilder();
                        String errorMessage = null;

                        // The error body is read whole and parsed for a message field; a non-JSON
                        // body is logged as it is.
                        BufferedReader errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));

                        String line;

                        while ((line = errorReader.readLine()) != null) {
                            errorLines.append(line);
                        }
                        String errorJson = errorLines.toString();
                        connection.disconnect();

                        JSONObject errorObject = null;
                        try {
                            errorObject = new JSONObject(errorJson);
                        } catch (Exception e) {
                            Logger.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), responseCode, e);
                        }

                        if (errorObject == null) {
                            Logger.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", errorJson, responseCode);
                        } else {
                            try {
                                errorMessage = errorObject.getString("message");
                            } catch (JSONException e) {
                                Logger.debug("Error doesn't contain a message. (%s, StatusCode = %d)", errorJson, responseCode);
                            }
                            Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage != null ? errorMessage : "No message found"),
                                         responseCode);

                        }

                    }
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    Logger.error("Error 169 - MalformedURLException %s - StatusCode %d", e, responseCode, e);
                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s - StatusCode %d", e, responseCode, e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s - StatusCode %d", e, responseCode, e);
                } finally {
                    // Runs for every outcome, exceptions included: the first finished update logs
                    // the initialization result, and the callback receives updateOk.
                    if (initialized) {
                        initialized = false;
                        Logger.info("%sinitialized!", updateOk ? "successfully " : "");
                    }
                    if (c != null) {
                        c.onResult(updateOk);
                    }
                }
            }
        }

        // With useBackground the synchronized method returns once the Runner is posted; without it
        // the request runs on the caller's thread while the instance lock is held.
        final Runnable runner = new Runner().withCallback(callback);
        if (useBackground) {
            postBackground(runner);
        } else {
            runner.run();
        }
    }

    /**
     * The thread and handler are created on first use and reused afterwards; a delay of 0 appends
     * the task, so tasks run in posting order on that one thread.
     */
    private void postBackground(final Runnable runnable) {
        if (handlerThread == null || backgroundHandler == null) {
            handlerThread = new HandlerThread("Applanga", Process.THREAD_PRIORITY_DISPLAY);
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }
        backgroundHandler.postDelayed(runnable, 0);
    }

    /**
     * The delay is in milliseconds on the main looper.
     */
    private void postOnMainThread(final Runnable runnable, final long millis) {
        mainHandler.postDelayed(runnable, millis);
    }

    /**
     * The proxy is read once into a local, so a later change does not affect this call. A false
     * result from the proxy starts a second update against baseUrl with the caller's callback;
     * true is passed on directly.
     */
    public synchronized void updateStrings(final List<String> groups, final List<String> languages, final BoolCallback callback) {
        final String proxy = this.proxyHost;
        if (proxy != null) {
            // try the proxy host first and fall back to the base url
            updateInternal(groups, languages, proxy, new BoolCallback() {
                @Override
                public void onResult(final boolean result) {
                    if (!result) {
                        updateInternal(groups, languages, baseUrl, callback);
                    } else {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                }
            });
        } else {
            updateInternal(groups, languages, this.baseUrl, callback);
        }
    }

    private boolean isHostTrusted(final String urlString) {
        String host;
        try {
            final URL url = new URL(urlString);
            host = url.getHost();
        } catch (MalformedURLException e) {
            Logger.error("Error 163 - Could not build url from host: %s", urlString, e);
            host = "";
        }
        for (final String trustedHost : trustedHosts) {
            if (host.endsWith(trustedHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored translations of the base language, overwritten by those of the device
     * language and the device language long.
     *
     * @return all stored translations.
     */
    public HashMap<String, String> getAllTranslations() {
        // Without loaded settings an empty map comes back. For zh-Hant-HK devices the zh-Hant
        // layer, or its override, goes between the device language and the long form; later layers
        // win, and empty values never overwrite earlier ones.
        final HashMap<String, String> empty = new HashMap<String, String>();
        if (!database.settingsLoaded) {
            return empty;
        }
        final HashMap<String, String> longDeviceStrings = database.getAllStrings(AppUtils.deviceLanguageLong);
        final HashMap<String, String> deviceStrings = database.getAllStrings(AppUtils.deviceLanguage);
        final HashMap<String, String> baseStrings = database.getAllStrings(database.baseLanguage);
        final HashMap<String, String> translations = new HashMap<String, String>(baseStrings);

        if (deviceStrings != null) {
            for (final Map.Entry<String, String> entry : deviceStrings.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();

                if (value != null && value.length() > 0) {
                    translations.put(key, value);

                }
            }
        }
        if (AppUtils.deviceLanguageLong.equals("zh-Hant-HK")) {
            final String zhHantLanguage = AppUtils.regionalOverrides.containsKey("zh-Hant") ? AppUtils.regionalOverrides.get("zh-Hant") : "zh-Hant";
            for (final Map.Entry<String, String> entry : database.getAllStrings(zhHantLanguage).entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();

                if (value != null && value.length() > 0) {
                    translations.put(key, value);

                }
            }
        }
        if (longDeviceStrings != null) {
            for (final Map.Entry<String, String> entry : longDeviceStrings.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();

                if (value != null && value.length() > 0) {
                    translations.put(key, value);

                }
            }
        }

        return translations;
    }

    /**
     * A null context changes nothing. Fields are written only while unset, so the first context
     * and resources stay, and an Activity is reduced to its application context so this instance
     * keeps no Activity.
     */
    private void initContext(final Context context) {
        if (context == null) {
            Logger.debug("The given context was null.");
            return;
        }
        if (this.context == null) {
            this.context = (context instanceof Application) ? context : context.getApplicationContext();
            Logger.debug("Context set.");
        }
        if (resources == null) {
            resources = this.context.getResources();
            Logger.debug("Resources set.");
        }
    }

    /**
     * Blocks the calling thread until the initRunnable has run, which sets initDone unless
     * initInternal threw. With useBackground the work runs on the "Applanga" HandlerThread while
     * the caller waits. Under Robolectric it runs inline. A null context returns at once, before
     * any waiting. An interrupt makes the caller run initInternal itself if it has not finished.
     */
    public void init(Context context) {
        Logger.verbose("Applanga " + "init");

        // Robolectric turns background work off before the run is started.
        if (AppUtils.isRobolectric()) {
            Logger.info("Robolectric found -> disable background threads!");
            useBackground = false;
        }

        if (context == null) {
            Logger.error("Error 162 - context can not be null");
            return;
        }

        // The Logger context and the fields are set on the calling thread before initRunnable
        // reads context.
        Logger.setContext(context);
        initContext(context);

        // Reset before the run starts, so the wait loop cannot exit early on the true left by an
        // earlier run.
        initRunEnded = false;
        if (useBackground) {
            postBackground(initRunnable);
        } else {
            initRunnable.run();
        }

        // Waits on the same object the initRunnable locks and notifies. The loop re-checks
        // after every wake-up, so a wake-up that comes before the run has ended puts the caller
        // back to waiting.
        synchronized (initRunnable) {
            try {
                // Without background work the run has already ended here, so the loop does not
                // wait.
                while (!isInitDone() && !initRunEnded) {
                    initRunnable.wait();
                }
            } catch (InterruptedException e) {
                Logger.info("Init interrupted: " + e.getMessage());
                // If the run has not finished, the caller runs initInternal itself; both runs lock
                // the instance and check initDone, so whichever comes second returns early.
                if (!isInitDone()) {
                    initInternal(context);
                }
            } catch (Exception e) {
                Logger.error("Error 173 - Applanga initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
            }
        }
    }

    /**
     * For each language, a key takes the cached value when non-empty; otherwise a non-empty given
     * value is kept and, with collect, queued; a key with neither is removed. {de: {a: x, b: ""}}
     * with cache a=Y and no b gives {de: {a: Y}}, and with collect b="" is queued first. The map
     * is changed in place and returned.
     */
    public HashMap<String, HashMap<String, String>> fillMissing(final HashMap<String, HashMap<String, String>> missing, final boolean collect) {
        if (!database.settingsLoaded) {
            // Without loaded settings the input comes back untouched.
            return missing;
        }
        for (final Map.Entry<String, HashMap<String, String>> entry : missing.entrySet()) {

            final String langCode = entry.getKey();

            final ArrayList<String> clearKeys = new ArrayList<String>();

            for (final Map.Entry<String, String> stringForKey : entry.getValue().entrySet()) {
                final String key = stringForKey.getKey();
                String value = stringForKey.getValue();

                String cachedValue = getStringWithLanguage(key, -1, langCode);

                if (cachedValue == null && value != null) {
                    if (collect) {
                        storeMissingEntry(langCode, key, value);
                    }
                    cachedValue = "";
                }
                // keep the given value if Applanga has none, drop keys without any value
                if (cachedValue == null || cachedValue.length() == 0) {
                    if (value != null && value.length() != 0) {
                        if (collect) {
                            storeMissingEntry(langCode, key, value);
                        }
                    } else {
                        clearKeys.add(key);
                        value = cachedValue;
                    }
                } else {
                    value = cachedValue;
                }

                stringForKey.setValue(value);
            }

            // Keys are removed after the iteration, since removing inside it would break the entry
            // iterator.
            for (final String clearKey : clearKeys) {
                final HashMap<String, String> targets = missing.get(entry.getKey());
                if (targets != null) {
                    targets.remove(clearKey);
                }
            }

        }

        return missing;
    }

    /**
     * Returns false while a countdown is pending, so entries stored at 0 s, 3 s and 8 s share one
     * send about 10 s after the first.
     */
    private synchronized boolean queueMissingTranslations() {
        Logger.verbose("Queue send missing Translations.");
        if (missingQueued) {
            Logger.debug("Already queued...");
            return false;
        }
        missingQueued = true;
        missingTimer.cancel();
        missingTimer.start();
        return true;
    }

    /**
     * Gates in order: draft mode or debugger, the allow-list unless skipped, collection enabled on
     * the server, a language the cache knows, a non-null key, the size limit. Returns true only
     * when a new key was added and the timer queued.
     */
    private boolean storeMissingEntry(final String language, final String key, final String value) {

        if (!isDraftMode() && !AppUtils.isDebugging()) {
            return false;
        }

        if (!skipAllowStrings && !AppUtils.isAllowedKey(key)) {
            return false;
        }

        if (!database.collectMissingEnabled) {
            return false;
        }

        if (!database.hasLanguage(language)) {
            return false;
        }

        if (key == null) {
            return false;
        }

        try {
            // The limit counts UTF-8 bytes, so a key of 400 three-byte characters is 1,200 bytes
            // and rejected although it has only 400 characters.
            final int bytes = key.getBytes("UTF-8").length;
            if (bytes > maxIdLength) {
                Logger.error("You are using an ID that is to large to be uploaded to Applanga" + " since the maximum ID length is %d Bytes while yours is %d."
                             + " Please shorten the ID: %s", maxIdLength, bytes, key);
                return false;
            }
            if (key.equals(value) && bytes > recommendedKeyLength) {
                Logger.warning(
                        "Key %s is the same as the source text and contains whitespace or is a longer string than recommended. This can lead to localisation errors. " +
                                "Please consider using a shorter key for this text",
                        key);
            }
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String storedKey = key;
        final String lineSeparator = System.getProperty("line.separator");
        // Line separators are stripped from the stored key; a key made only of separators is
        // rejected.
        if (key.contains(lineSeparator)) {
            storedKey = key.replace(lineSeparator, "");
            if (storedKey.isEmpty()) {
                Logger.warning("storeMissingEntry key %s only consists of a new line, this is not supported", storedKey);
                return false;
            }
            Logger.warning("storeMissingEntry key %s contains a new line, this is not supported, please use single line keys", storedKey);
        }

        synchronized (missingStrings) {
            HashMap<String, String> map = missingStrings.get(language);
            if (map == null) {
                map = new HashMap<String, String>();
                missingStrings.put(language, map);
            }
            // The first value stored for a key stays; repeats return false and do not restart the
            // timer.
            if (map.containsKey(storedKey)) {
                return false;
            }

            Logger.verbose("storeMissingEntry storing now : language %s, key %s, value %s, collect : %s", language, storedKey, value,
                           database.collectMissingEnabled);
            map.put(storedKey, value);
        }
        // Called after the map's lock is released.
        queueMissingTranslations();

        return true;
    }

    /**
     * Scans the app's own resources for each locale the app ships and the cache knows, and queues
     * values the cache lacks, skipping those equal to the base language's value or, for a regional
     * locale, to the region-less value. Returns false when gated off or when no R class is found.
     */
    private boolean fillMissingStrings() {
        Logger.debug("fillMissingStringsFromLocalStrings");
        Logger.debug("base language %s", database.baseLanguage);

        int id;
        String key;
        String value;

        // Needs an app package, collection enabled on the server, and draft mode or a debugger.
        if (appPackage == null || !database.collectMissingEnabled || !(isDraftMode() || AppUtils.isDebugging())) {
            Logger.debug("fillMissingStringsFromLocalStrings aborting - debugger connected %s ", AppUtils.isDebugging());
            return false;
        }

        // The map's lock is held for the whole scan, so stores from other threads and
        // MissingSendTimer's size check wait until it ends.
        synchronized (missingStrings) {
            boolean foundRClasses = false;

            // Any one of the three R classes is enough to go on; a missing one is passed on as
            // null and skipped.
            final String stringsClassName = appPackage + ".R$string";
            Class<?> stringsRClass;
            try {
                stringsRClass = Class.forName(stringsClassName);
                foundRClasses = true;
            } catch (final ClassNotFoundException e) {
                stringsRClass = null;
            }

            final String pluralsClassName = appPackage + ".R$plurals";
            Class<?> pluralsRClass;
            try {
                pluralsRClass = Class.forName(pluralsClassName);
                foundRClasses = true;
            } catch (final ClassNotFoundException e) {
                pluralsRClass = null;
            }

            final String arraysClassName = appPackage + ".R$array";
            Class<?> arraysRClass;
            try {
                arraysRClass = Class.forName(arraysClassName);
                foundRClasses = true;
            } catch (final ClassNotFoundException e) {
                arraysRClass = null;
            }

            if (!foundRClasses) {
                Logger.warning("Could not find any translatable Resources! You might need to check proguard settings in the Applanga documentation.");
                return false;
            }

            final AssetManager assets = resources.getAssets();

            final Configuration config = new Configuration(resources.getConfiguration());
            AppUtils.applyLocaleTo(config, AppUtils.toLocale(database.baseLanguage));
            // baseStrings holds the resource values under the base language's locale, the
            // reference a local value has to differ from to be queued.
            final HashMap<String, String> baseStrings = collectLocalStrings(AppUtils.localizedContext(context, config).getResources(), stringsRClass, pluralsRClass, arraysRClass);

            // these resources are created before the locale of the configuration is cleared
            final Resources baseResources = AppUtils.localizedContext(context, config).getResources();
            AppUtils.applyLocaleTo(config, new Locale(""));
            final HashMap<String, String> baseHashStrings = collectLocalStrings(baseResources, stringsRClass, pluralsRClass, arraysRClass);

            final HashMap<String, HashMap<String, String>> regionlessStringsByLanguage = new HashMap<String, HashMap<String, String>>();

            // A regional locale is compared against regionlessStringsByLanguage[langCode]. That map
            // holds the region-less values only if the region-less locale came earlier in
            // assets.getLocales(); otherwise the comparison uses "".
            for (final String s : assets.getLocales()) {
                // splitLocale yields language, long code and region; a null region marks a
                // region-less locale such as "de", for which a new map is started in
                // regionlessStringsByLanguage.
                final String[] splittedLocale = AppUtils.splitLocale(s);
                final String langCode = splittedLocale[0];
                final String langCodeLong = splittedLocale[1];
                final String region = splittedLocale[2];

                // Locales the cache does not know are skipped entirely.
                if (database.hasLanguage(langCodeLong)) {

                    final Configuration localeConfig = new Configuration(resources.getConfiguration());

                    if (region == null) {
                        AppUtils.applyLocaleTo(localeConfig, new Locale(s));
                        regionlessStringsByLanguage.put(langCode, new HashMap<String, String>());
                    } else {
                        AppUtils.applyLocaleTo(localeConfig, AppUtils.toLocale(langCodeLong));
                    }

                    final Resources localeResources = AppUtils.localizedContext(context, localeConfig).getResources();

                    Logger.debug("going over local strings for locale : " + s + " lang long: " + langCodeLong);

                    final HashMap<String, String> strings = new HashMap<String, String>();

                    if (stringsRClass != null) {
                        for (final Field field : stringsRClass.getFields()) {
                            key = field.getName();
                            try {
                                id = localeResources.getIdentifier("ID_APPLANGA_OVERRIDE_" + key, "string", context.getPackageName());
                                if (id == 0) {
                                    id = field.getInt(stringsRClass);
                                    if (!key.equals(localeResources.getResourceEntryName(id))) {
                                        id = 0;
                                    }
                                }
                            } catch (final IllegalAccessException e) {
                                id = localeResources.getIdentifier(key, "string", context.getPackageName());
                            } catch (final Exception e) {
                                id = 0;
                            }

                            if (id != 0) {
                                boolean alreadyHasString = hasStringValue(key, langCodeLong);
                                // A region-less locale is read even when the cache already has a
                                // value, because its values must still fill
                                // regionlessStringsByLanguage. Such a value is recorded there but
                                // not queued.
                                if (!alreadyHasString || region == null) {
                                    try {
                                        value = localeResources.getString(id);
                                    } catch (Resources.NotFoundException e) {
                                        Logger.debug(e.toString());
                                        Logger.debug("Exception trying to get String with key(4) : %s and id : %s for locale : %s - %s", key, id,
                                                     langCodeLong, e.getMessage());
                                        value = "";
                                    }

                                    // An override from AppUtils.overrideString replaces the
                                    // resource value before the comparisons.
                                    final String overrideString = AppUtils.overrideString(langCodeLong, key, database.baseLanguage);
                                    if (overrideString != null) {
                                        value = overrideString;
                                    }

                                    String oldValue = baseHashStrings.get(key);
                                    String baseLanguageValue = baseStrings.get(key);

                                    final HashMap<String, String> regionlessStrings = regionlessStringsByLanguage.get(langCode);
                                    String regionlessValue = null;
                                    if (regionlessStrings != null) {
                                        regionlessValue = regionlessStrings.get(key);
                                    }

                                    if (regionlessValue == null) {
                                        regionlessValue = "";
                                    }
                                    if (oldValue == null) {
                                        oldValue = "";
                                    }
                                    if (baseLanguageValue == null) {
                                        baseLanguageValue = "";
                                    }

                                    // For the base language itself the base comparisons are turned
                                    // off, so a non-empty value counts as different; an empty
                                    // value still equals "" and is skipped.
                                    if (langCodeLong.contentEquals(database.baseLanguage)) {
                                        oldValue = "";
                                        baseLanguageValue = "";
                                    }

                                    // Example with base en "Save": de "Speichern" differs, is
                                    // recorded as region-less and queued if the cache has no
                                    // non-empty de value; de-AT "Speichern" then equals the
                                    // region-less value and is skipped, while "Sichern" would be
                                    // queued under de-AT.
                                    if (!value.contentEquals(oldValue) && !value.contentEquals(baseLanguageValue)) {
                                        if (region == null) {
                                            if (AppUtils.isAllowedKey(key)) {
                                                // Non-null here, because the region-less branch
                                                // above created this language's map earlier in the
                                                // same iteration.
                                                regionlessStrings.put(key, value);
                                                if (!alreadyHasString) {
                                                    strings.put(key, value);
                                                }
                                            }
                                        } else {
                                            if (!value.contentEquals(regionlessValue) && AppUtils.isAllowedKey(key)) {
                                                strings.put(key, value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (pluralsRClass != null) {
                        for (final Field field : pluralsRClass.getFields()) {
                            key = field.getName();

                            try {
                                id = field.getInt(pluralsRClass);

                                if (!key.equals(localeResources.getResourceEntryName(id))) {
                                    id = 0;
                                }
                            } catch (final IllegalAccessException e) {
                                id = localeResources.getIdentifier(key, "plurals", context.getPackageName());
                            } catch (final Exception e) {
                                id = 0;
                            }

                            if (id != 0) {
                                final int[] numbersToCheck = {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 50, 100, 101, 1000, 1001, 9999, -1};

                                final HashSet<PluralRuleTypes.PluralCategory> plurals = new HashSet<PluralRuleTypes.PluralCategory>();

                                for (final int plurNumber : numbersToCheck) {
                                    // Categories come from the locale's own plural rules here,
                                    // unlike collectLocalStrings, so each locale gets one sample
                                    // per category it uses.
                                    final PluralRuleTypes.PluralCategory plural = PluralRules.forLocale(plurNumber, langCodeLong, langCode);

                                    if (!plurals.contains(plural)) {
                                        plurals.add(plural);

                                        final String keyPlur = key + "[" + pluralLabels.get(plural) + "]";

                                        // Checked per flattened plural key, so one category can be
                                        // queued while another already has a cached value.
                                        final boolean alreadyHasString = hasStringValue(keyPlur, langCodeLong);
                                        if (!alreadyHasString || region == null) {
                                            try {
                                                value = localeResources.getQuantityString(id, plurNumber);
                                            } catch (Resources.NotFoundException e) {
                                                Logger.debug(e.toString());
                                                Logger.debug("Exception trying to get String with key(5) : %s and id : %s for locale : %s - %s", key, id,
                                                             langCodeLong, e.getMessage());
                                                value = "";
                                            }

                                            final String overrideString = AppUtils.overrideString(langCodeLong, keyPlur, database.baseLanguage);
                                            if (overrideString != null) {
                                                value = overrideString;
                                            }

                                            String oldValue = baseHashStrings.get(keyPlur);
                                            String baseLanguageValue = baseStrings.get(keyPlur);
                                            String regionlessValue = null;

                                            final HashMap<String, String> regionlessStrings = regionlessStringsByLanguage.get(langCode);

                                            if (regionlessStrings != null) {
                                                regionlessValue = regionlessStrings.get(keyPlur);
                                            }

                                            if (regionlessValue == null) {
                                                regionlessValue = "";
                                            }
                                            if (oldValue == null) {
                                                oldValue = "";
                                            }
                                            if (baseLanguageValue == null) {
                                                baseLanguageValue = "";
                                            }

                                            if (langCodeLong.contentEquals(database.baseLanguage)) {
                                                oldValue = "";
                                                baseLanguageValue = "";
                                            }

                                            if (!value.contentEquals(oldValue) && !value.contentEquals(baseLanguageValue)) {
                                                if (region == null) {
                                                    if (AppUtils.isAllowedKey(key)) {
                                                        if (regionlessStrings != null) {
                                                            regionlessStrings.put(keyPlur, value);
                                                        }
                                                        if (!alreadyHasString) {
                                                            strings.put(keyPlur, value);
                                                        }
                                                    }
                                                } else {
                                                    if (!value.contentEquals(regionlessValue) && AppUtils.isAllowedKey(key)) {
                                                        strings.put(keyPlur, value);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (arraysRClass != null) {
                        for (final Field field : arraysRClass.getFields()) {
                            key = field.getName();
                            if (!AppUtils.isAllowedKey(key)) {
                                continue;
                            }

                            try {
                                id = field.getInt(arraysRClass);

                                if (!key.equals(localeResources.getResourceEntryName(id))) {
                                    id = 0;
                                }
                            } catch (final IllegalAccessException e) {
                                id = localeResources.getIdentifier(key, "array", context.getPackageName());
                            } catch (final Exception e) {
                                id = 0;
                            }

                            if (id != 0) {
                                String[] array;
                                try {
                                    array = localeResources.getStringArray(id);
                                } catch (Resources.NotFoundException e) {
                                    Logger.debug(e.toString());
                                    Logger.debug("Exception trying to get StringArray with key(6) : %s and id : %s for locale : %s - %s", key, id,
                                                 AppUtils.localeOf(localeResources).getLanguage(), e.getMessage());
                                    array = null;
                                }

                                if (array != null) {
                                    for (int j = 0; j < array.length; ++j) {
                                        final String keyArray = key + "[" + j + "]";
                                        // Checked per element, so array entries are compared one
                                        // index at a time.
                                        final boolean alreadyHasString = hasStringValue(keyArray, langCodeLong);

                                        if (!alreadyHasString || region == null) {
                                            String oldValue = baseHashStrings.get(keyArray);
                                            String baseLanguageValue = baseStrings.get(keyArray);
                                            String regionlessValue = null;

                                            final HashMap<String, String> regionlessStrings = regionlessStringsByLanguage.get(langCode);

                                            if (regionlessStrings != null) {
                                                regionlessValue = regionlessStrings.get(keyArray);
                                            }

                                            if (regionlessValue == null) {
                                                regionlessValue = "";
                                            }
                                            if (oldValue == null) {
                                                oldValue = "";
                                            }
                                            if (baseLanguageValue == null) {
                                                baseLanguageValue = "";
                                            }

                                            if (langCodeLong.contentEquals(database.baseLanguage)) {
                                                oldValue = "";
                                                baseLanguageValue = "";
                                            }

                                            value = array[j];
                                            final String overrideString = AppUtils.overrideString(langCodeLong, keyArray, database.baseLanguage);
                                            if (overrideString != null) {
                                                value = overrideString;
                                            }

                                            if (value != null && !value.contentEquals(oldValue) && !value.contentEquals(baseLanguageValue)) {
                                                if (region == null) {
                                                    if (AppUtils.isAllowedKey(key)) {
                                                        if (regionlessStrings != null) {
                                                            regionlessStrings.put(keyArray, value);
                                                        }
                                                        if (!alreadyHasString) {
                                                            strings.put(keyArray, value);
                                                        }
                                                    }
                                                } else {
                                                    if (!value.contentEquals(regionlessValue) && AppUtils.isAllowedKey(key)) {
                                                        strings.put(keyArray, value);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A language with queued values replaces any map stored under the same code in
                    // missingStrings.
                    if (!strings.isEmpty()) {
                        missingStrings.put(langCodeLong, strings);
                    }
                }
            }
        }

        // Queues a send when anything is pending, including entries stored before this scan.
        if (missingStrings.size() > 0) {
            queueMissingTranslations();
        }
        return true;
    }

    /**
     * A fresh timer with zero duration: CountDownTimer.start calls onFinish right away, so the
     * code dialog opens for the given activity; the draftTimer field is not used.
     */
    public void startDraftTimer(final Activity currentActivity) {
        DraftCodeTimer timer = new DraftCodeTimer(0, this);
        timer.startTimer(currentActivity);
    }

    /**
     * Passes no external string positions.
     */
    public void captureScreenshot(final String tag, final List<String> keys, final boolean alt, final Callback<Boolean> callback) {
        captureScreenshotChecked(tag, keys, alt, null, callback);
    }

    public void captureScreenshotChecked(final String tag, final List<String> keys, final boolean alt, final String stringsString, final Callback<Boolean> callback) {
        Logger.debug("captureScreenshot called with parameters screenTag: %s", tag);

        // Allowed when debugging, draft mode, a UI test or a cross-platform app applies; otherwise
        // it logs and returns without calling back.
        if (!AppUtils.isDebugging() && !isDraftMode() && !AppUtils.isUiTest() && !AppUtils.isCrossPlatform()) {
            Logger.error("captureScreenshot can only be executed in draft mode or debug mode or while running UITests!");
            return;
        }

        captureScreenshotNoCheck(tag, keys, alt, stringsString, callback);
    }

    private void captureScreenshotNoCheck(final String tag, final List<String> keys, final boolean alt, final String stringsString, final Callback<Boolean> callback) {
        Logger.debug("captureScreenshotNoCheck called with parameters screenTag: %s", tag);

        if (tag == null || tag.isEmpty()) {
            Logger.error("No tag supplied! Supply a screen tag to upload a screenshot.");
            return;
        }

        // Views must be read on the main thread, so calls from other threads are posted there.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    captureScreenshotOfView(AppUtils.rootViews(), tag, keys, alt, stringsString, callback);
                }
            }, 0);

        } else {
            captureScreenshotOfView(AppUtils.rootViews(), tag, keys, alt, stringsString, callback);
        }
    }

    /**
     * Builds the position list in three parts: strings from each root view's tree, key-only
     * entries with the current value and -1 geometry for known keys in keys, and entries parsed
     * from the ALStringPositions JSON array. Then the screenshot is taken and uploaded.
     */
    private void captureScreenshotOfView(final List<View> views, final String tag, final List<String> keys, final boolean alt, final String stringsString, final Callback<Boolean> callback) {
        Logger.debug("captureScreenshotOfView called with parameters screenTag: %s", tag);

        if (tag == null || tag.isEmpty()) {
            Logger.error("No Label supplied! Supply a screen label to upload a screenshot.");
            return;
        }

        try {

            final List<StringPosition> ret = new ArrayList<StringPosition>();
            for (final View v : views) {
                ret.addAll(collectStrings(v));
            }

            Logger.debug("number of stringPositions found %s", ret.size());

            // loop over keys of applanga
            if (keys != null) {
                for (String key : keys) {
                    if (key != null && !key.isEmpty() && isApplangaKey(key)) {
                        ret.add(new StringPosition(key, getString2(key, null)));
                    }
                }
            }

            if (stringsString != null) {
                try {
                    JSONObject json = new JSONObject(stringsString);
                    JSONArray strings = json.getJSONArray("ALStringPositions");
                    for (int i = 0; i < strings.length(); ++i) {

                        JSONObject item = strings.getJSONObject(i);

                        String key;
                        try {
                            key = item.getString("key");
                            // An absent, empty or unknown key becomes null, and outside ID mode
                            // the item is still kept as a text-only position.
                            if (key.isEmpty() || !isApplangaKey(key)) {
                                key = null;
                            }
                        } catch (JSONException e) {
                            key = null;
                        }
                        // A missing value or coordinate throws and ends the parsing loop at that
                        // item; earlier items stay in the list.
                        String value = item.getString("value");
                        int x = item.getInt("x");
                        int y = item.getInt("y");
                        int width = item.getInt("width");
                        int height = item.getInt("height");

                        // In ID mode only items with a known key are kept.
                        boolean useItem = (!showIdMode || (key != null && isApplangaKey(key)));
                        if (useItem) {
                            StringPosition pos = new StringPosition(key, value, x, y, width, height);
                            ret.add(pos);
                        }
                    }
                } catch (JSONException err) {
                    Logger.error("Error Parsing string positions: %s - Error: %s", stringsString, err.toString());
                }
            }

            // take the screenshot of the given views
            BinaryChunk screenshotData = AppUtils.screenshotOf(views);

            uploadScreen(tag, ret, screenshotData, alt, callback);

        } catch (Exception e) {
            Logger.debug("Exception while capturing screenshot : %s", e);
        }
    }

    /**
     * A single-use executor per call: shutdown after execute lets its thread end once the task is
     * done. The GET sends an empty JSON object as params, signed with the current time in seconds,
     * and the callback gets the tag list or null.
     */
    private void loadScreenTags(final Callback<List<String>> callback) {
        Logger.debug("loadScreenTags called");
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Applanga app = Applanga.this;
                if (app == null) {
                    Logger.warning("Loading screen tags aborted.");
                    return;
                }
                final String url = app.baseUrl + "/v3/mobile-apps/sdk/" + app.database.appId + "/screenTag";
                final JSONObject params = new JSONObject();
                // Seconds rather than milliseconds: the millisecond time divided by 1000.
                final String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000L);
                final String paramString = params.toString();
                Logger.debug("paramstring : %s", paramString);
                final String hmac = AppUtils.hmac(timestamp + paramString + timestamp, app.database.apiSecret);
                ArrayList<String> tags = null;
                try {
                    final HttpURLConnection connection = (HttpURLConnection)new URL(url + "?params=" + URLEncoder.encode(paramString, "UTF-8")).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", timestamp);
                    connection.setRequestProperty("hmac", hmac);
                    final int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger.debug("parsing screenTags...");
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        final StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                            response.append('\n');
                        }
                        Logger.debug("response %s", response.toString());
                        // The body must be a JSON array of strings; a parse error goes to the
                        // generic catch, and the callback gets null.
                        final JSONArray array = new JSONArray(response.toString());
                        tags = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Logger.debug("screenTag %s", array.getString(i));
                            tags.add(array.getString(i));
                        }
                    } else {
                        final StringBuilder errorLines = new StringBuilder();
                        final BufferedReader errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        String line;
                        while ((line = errorReader.readLine()) != null) {
                            errorLines.append(line);
                        }
                        String errorMessage = errorLines.toString();
                        connection.disconnect();

                        JSONObject errorJson = null;
                        try {
                            errorJson = new JSONObject(errorMessage);
                        } catch (Exception e) {
                            Logger.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                        }

                        if (errorJson == null) {
                            Logger.error("Error 167 - Failed to parse json response. (%s)", errorMessage);
                        } else {
                            try {
                                errorMessage = errorJson.getString("message");
                            } catch (JSONException e) {
                                Logger.debug("Error doesn't contain a message. (%s)", errorMessage);
                                errorMessage = null;
                            }
                            Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d",
                                         (errorMessage == null ? "No message found" : errorMessage), responseCode);
                        }
                    }
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    Logger.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s", e, e);
                } finally {
                    // The callback runs on the executor thread, on failure as well.
                    if (callback != null) {
                        callback.execute(tags);
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Sends one multipart POST with the PNG as part file and the JSON metadata as part stringBody,
     * signing timestamp + json + timestamp with the API secret. The callback receives true only
     * for status 200.
     */
    private void uploadScreen(final String tag, final List<StringPosition> positions, final BinaryChunk screenshotData, final boolean alt, final Callback<Boolean> callback) {
        Logger.debug("uploadScreen called with parameters screenTag: %s, screenshotData: %s", tag, screenshotData);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Applanga app = Applanga.this;
                // A null tag or position list ends the task without calling back.
                if (app == null || tag == null || positions == null) {
                    Logger.warning("Uploading screen aborted. " + (app == null ? 0 : 1) + (tag == null ? 0 : 1) + (positions == null ? 0 : 1));
                    return;
                }
                // The boundary includes the current time in milliseconds, so each upload gets its
                // own boundary.
                final String boundary = "***" + System.currentTimeMillis() + "***";
                final HashMap<String, Object> map = new HashMap<>();
                final String host = app.baseUrl;
                map.put("stringPositions", positions);
                map.put("screenTag", tag);
                // OCR is requested outside ID mode when a Compose view was seen or alt is set; in
                // ID mode it is never requested.
                map.put("useOCR", !app.showIdMode && (app.composeViewFound || alt));
                map.put("deviceModel", AppUtils.deviceModel);
                map.put("platform", AppUtils.platform);
                map.put("operatingSystem", AppUtils.operatingSystem + (app.showIdMode ? " - [Applanga ID Mode]" : ""));
                map.put("bundleVersion", AppUtils.bundleVersion);

                // the first supported of device language long, zh-Hant mapping, device language and base language
                String language = AppUtils.deviceLanguageLong;
                if (!app.database.hasLanguage(language)) {
                    if (AppUtils.deviceLanguageLong.equals("zh-Hant-HK")) {
                        language = "zh-Hant";
                        if (AppUtils.regionalOverrides.containsKey("zh-Hant")) {
                            language = AppUtils.regionalOverrides.get("zh-Hant");
                        }
                    }
                    if (!app.database.hasLanguage(language)) {
                        language = AppUtils.deviceLanguage;
                        if (!app.database.hasLanguage(language)) {
                            language = app.database.baseLanguage;
                        }
                    }
                }
                map.put("deviceLanguageLong", language);
                map.put("width", screenshotData.width);
                map.put("height", screenshotData.height);

                final String url = host + "/v3/mobile-apps/sdk/" + app.database.appId + "/uploadScreenshot";
                final JSONObject params = new JSONObject();
                for (final String key : map.keySet()) {
                    try {
                        Object obj = map.get(key);
                        // Positions become objects with geometry plus either key, when non-empty,
                        // or text, when the key is empty and the value is not: a keyless "OK" at
                        // (10, 20) sized 80 by 40 gives {x:10, y:20, width:80, height:40,
                        // text:OK}.
                        if (obj instanceof List<?>) {
                            final JSONArray arr = new JSONArray();
                            for (final Object item : (List<?>)obj) {
                                if (item instanceof String) {
                                    arr.put(item);
                                } else if (item instanceof StringPosition) {
                                    final StringPosition position = (StringPosition)item;
                                    final JSONObject json = new JSONObject();
                                    if (position.key != null && !position.key.isEmpty()) {
                                        json.put("key", position.key);
                                    }
                                    json.put("x", position.x);
                                    json.put("y", position.y);
                                    json.put("width", position.width);
                                    json.put("height", position.height);
                                    if ((position.key == null || position.key.isEmpty()) && !position.value.isEmpty()) {
                                        json.put("text", position.value);
                                    }
                                    arr.put(json);
                                }
                            }
                            obj = arr;
                        }
                        params.put(key, obj);
                    } catch (JSONException e) {
                        Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }
                Logger.debug("params as JSON : %s", params);
                final String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000L);
                final String json = params.toString();
                Logger.verbose("params as JSON : %s", json);
                final String stringToMac = timestamp + json + timestamp;
                Logger.debug("stringToMac : %s", stringToMac);
                final String hmac = AppUtils.hmac(stringToMac, app.database.apiSecret);
                boolean uploaded = false;
                try {
                    final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("timestamp", timestamp);
                    connection.setRequestProperty("hmac", hmac);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    final OutputStream out = connection.getOutputStream();
                    // Body layout: a leading CRLF, boundary, file headers, blank line, image
                    // bytes, CRLF, next boundary, stringBody header, blank line, JSON, CRLF, and
                    // the closing boundary with its trailing two hyphens.
                    out.write("\r\n".getBytes());
                    out.write(("--" + boundary + "\r\n").getBytes());
                    out.write(("Content-Disposition: form-data; name=\"" + "file" + "\";filename=\"" + "screenshot.png" + "\"" + "\r\n").getBytes());
                    out.write(("Content-Type: image/png" + "\r\n").getBytes());
                    out.write(("Content-Length: " + screenshotData.data.length + "\r\n").getBytes());
                    out.write("\r\n".getBytes());
                    out.write(screenshotData.data);
                    out.write("\r\n".getBytes());
                    out.write(("--" + boundary + "\r\n").getBytes());
                    out.write(("Content-Disposition: form-data; name=\"" + "stringBody" + "\"" + "\r\n").getBytes());
                    out.write("\r\n".getBytes());
                    out.write(json.getBytes());
                    out.write("\r\n".getBytes());
                    out.write(("--" + boundary + "--\r\n").getBytes());
                    out.flush();
                    final int responseCode = connection.getResponseCode();
                    Logger.debug("response code %s", responseCode);
                    // Only 200 counts as uploaded; other codes read the error body for a message.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        uploaded = true;
                    } else {
                        final StringBuilder errorLines = new StringBuilder();
                        final BufferedReader errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        String line;
                        while ((line = errorReader.readLine()) != null) {
                            errorLines.append(line);
                        }
                        final String errorBody = errorLines.toString();
                        connection.disconnect();
                        String errorMessage = null;

                        JSONObject errorJson = null;
                        try {
                            errorJson = new JSONObject(errorBody);
                        } catch (Exception e) {
                            Logger.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                        }

                        if (errorJson == null) {
                            Logger.error("Error 167 - Failed to parse json response. (%s)", errorBody);
                        } else {
                            try {
                                errorMessage = errorJson.getString("message");
                            } catch (JSONException e) {
                                Logger.debug("Error doesn't contain a message. (%s)", errorBody);
                            }
                            Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d",
                                         (errorMessage == null ? "No message found" : errorMessage), responseCode);
                        }
                    }
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    Logger.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s", e, e);
                } finally {
                    if (callback != null) {
                        callback.execute(uploaded);
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Requires loaded settings. Posts summary, description, device id, SDK version and language as
     * JSON to the issue endpoint, signed with the same constant timestamp as updates; on 200 it
     * reads a tag and an issue id from the response and captures a screenshot under that tag,
     * whose upload result shows as a toast.
     */
    private void reportIssue(final String summary, final String description) {
        if (!database.settingsLoaded) {
            Logger.error("Trying to request an issue tag before DB is ready");
            return;
        }
        final Applanga app = this;
        final Runnable reporter = new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Object> map = new HashMap<>();
                map.put("did", AppUtils.deviceId);
                map.put("sdkVersion", PluralRuleTypes.sdkVersion());
                map.put("summary", summary);
                map.put("description", description);
                // The stored language preference, or the device language when none is stored.
                map.put("languageName", AppUtils.prefs.getString("ApplangaLanguage", AppUtils.deviceLanguage));
                final String path = "v3/mobile-apps/sdk/" + app.database.appId + "/createJiraIssue";
                final String url = app.baseUrl + "/" + path;
                final JSONObject params = new JSONObject();
                // Same value conversion as in updateInternal, turning lists into arrays and maps
                // into nested objects; plain values pass through.
                for (final String key : map.keySet()) {
                    try {
                        Object obj = map.get(key);
                        if (obj instanceof List<?>) {
                            final JSONArray arr = new JSONArray();
                            for (Object item : (List<?>)obj) {
                                if (item instanceof String) {
                                    arr.put(item);
                                }
                            }
                            obj = arr;
                        } else if (obj instanceof HashMap<?, ?>) {
                            final JSONObject json = new JSONObject();
                            for (final Object categoryKey : ((HashMap<?, ?>)obj).keySet()) {
                                if (categoryKey instanceof String && ((HashMap<?, ?>)obj).get(categoryKey) instanceof HashMap<?, ?>) {
                                    final JSONObject subJson = new JSONObject();
                                    HashMap<?, ?> subObj = (HashMap<?, ?>)((HashMap<?, ?>)obj).get(categoryKey);
                                    for (final Object localeKey : subObj.keySet()) {
                                        if (localeKey instanceof String && subObj.get(localeKey) instanceof Integer) {
                                            subJson.put((String)localeKey, (Integer)subObj.get(localeKey));
                                        }
                                    }
                                    json.put((String)categoryKey, subJson);
                                }
                            }
                            params.put(key, json);
                            continue;
                        }
                        params.put(key, obj);
                    } catch (JSONException e) {
                        Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }
                final String json = params.toString();
                Logger.verbose("Report Issue paramString: " + json);
                final String hmac = AppUtils.hmac("213374411" + json + "213374411", app.database.apiSecret);
                int responseCode = -1;
                try {
                    final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", "213374411");
                    connection.setRequestProperty("hmac", hmac);
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(json.getBytes().length);
                    final OutputStream out = connection.getOutputStream();
                    out.write(json.getBytes());
                    out.flush();
                    responseCode = connection.getResponseCode();
                    Logger.info("Report Issue Server code : %s", Integer.toString(responseCode));
                    // A non-200 answer shows an alert on the current activity instead of capturing
                    // a screenshot.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        new AlertDialog.Builder(AppUtils.currentActivity())
                                .setTitle("Error Creating Jira Issue")
                                .setMessage("ERROR: Jira is not connected. Please add your jira credentials to your Applanga project settings.")
                                .setNegativeButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        final StringBuilder lines = new StringBuilder();
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            lines.append(line);
                        }
                        final String response = lines.toString();
                        Logger.info("Report Issue Server response : %s", response);

                        JSONObject responseJson = null;
                        try {
                            responseJson = new JSONObject(response);
                        } catch (Exception e) {
                            Logger.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), responseCode, e);
                        }

                        final String issueTag = responseJson.getString("tag");
                        final String jiraIssue = responseJson.getString("jiraIssue");
                        Logger.info("Created issue", jiraIssue);
                        // captureScreenshot applies the draft or debug check and then moves to the
                        // main thread, so this background thread does not touch views.
                        captureScreenshot(issueTag, null, false, new Callback<Boolean>() {
                            @Override
                            public void execute(Boolean value) {
                                String msg;
                                if (value) {
                                    msg = "Successfully created issue: " + jiraIssue + "!";
                                } else {
                                    msg = "Failed to upload screenshot!";
                                }
                                Logger.debug(msg);
                                final String toastMsg = msg;
                                postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }, 0);
                            }
                        });
                    }
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    Logger.error("Error 169 - MalformedURLException %s - StatusCode %d", e, responseCode, e);
                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s - StatusCode %d", e, responseCode, e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s - StatusCode %d", e, responseCode, e);
                }
            }
        };
        // Runs on the background thread when useBackground is set, otherwise on the caller's
        // thread.
        if (useBackground) {
            postBackground(reporter);
        } else {
            reporter.run();
        }
    }
}
