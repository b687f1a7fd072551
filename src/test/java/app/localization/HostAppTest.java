package app.localization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.example.ExampleRun;
import app.meta.Logger;
import app.server.TranslationServer;

/**
 * Runs the example host app against a fresh translation server stand-in for each test; the app
 * starts, and so runs init, when a test calls startApp.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = ExampleRun.StandInApp.class)
public abstract class HostAppTest {

    protected TranslationServer server;
    protected Application app;
    protected Applanga sdk;

    @Before
    public void startServer() throws Exception {
        server = TranslationServer.start(Paths.get("example/app-data.json"));
        ExampleRun.server = server;
        ExampleRun.settings.clear();
    }

    protected Applanga startApp() {
        app = RuntimeEnvironment.getApplication();
        return sdk = Applanga.getInstance();
    }

    /**
     * Starts the SDK again in the same app, as a new process would.
     */
    protected Applanga restart() {
        Applanga.instance = null;
        Applanga.getInstance().init(app);
        return sdk = Applanga.getInstance();
    }

    protected Applanga restartInDraftMode() {
        AppUtils.prefs.edit().putBoolean("isInDraftMode", true).commit();
        return restart();
    }

    protected static void idle(final long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Idles the main looper until the condition holds, for work that the SDK does on its own threads.
     */
    protected static void await(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    @After
    public void reset() {
        server.stop();
        Applanga.instance = null;
        Applanga.initialized = true;
        Applanga.localeApplied = true;
        Applanga.initialUpdate = true;
        Applanga.screenshotHandler = null;
        Logger.setLevel(4);
    }
}
