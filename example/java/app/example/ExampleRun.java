package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.server.TranslationServer;

/**
 * Runs the example host app under Robolectric, on a German device, against the translation server
 * stand-in, whose data holds a newer German welcome text than the app's settings file, and prints
 * what the activity shows: the text that init's first update fetched.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "de", application = ExampleRun.StandInApp.class)
public class ExampleRun {

    /**
     * The stand-in that the app is started against.
     */
    public static TranslationServer server;

    /**
     * Manifest meta-data that the app is started with on top of its own.
     */
    public static final Bundle settings = new Bundle();

    /**
     * The example app, with its ApplangaHost set for the stand-in's port before onCreate runs init.
     */
    public static class StandInApp extends ExampleApp {

        @Override
        public void onCreate() {
            final Bundle metaData = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData;
            metaData.putString("ApplangaHost", server.url());
            metaData.putAll(settings);
            super.onCreate();
        }
    }

    @Test
    public void run() throws Exception {
        server = TranslationServer.start(Paths.get("example/app-data.json"));
        try {
            server.putEntry("de", "main", "welcome", "Willkommen zurück");
            RuntimeEnvironment.getApplication();
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("The activity shows: " + activity.welcome.getText());
        } finally {
            server.stop();
        }
    }
}
