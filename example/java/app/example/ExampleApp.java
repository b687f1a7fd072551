package app.example;

import android.app.Application;

import app.localization.Applanga;

/**
 * The example host app: it starts the SDK when the app starts.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Applanga.getInstance().init(this);
    }
}
