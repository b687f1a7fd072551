package app.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.localization.Applanga;

/**
 * Shows the welcome text as the SDK serves it.
 */
public class MainActivity extends Activity {

    public TextView welcome;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        welcome = new TextView(this);
        welcome.setText(Applanga.getInstance().getString2("welcome", getString(R.string.welcome)));
        setContentView(welcome);
    }
}
