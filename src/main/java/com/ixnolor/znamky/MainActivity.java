/* Launcher: starts a refresh and shows the stored marks. */
package com.ixnolor.znamky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a refresh first; the text below is whatever was stored when the activity was
        // created.
        startService(new Intent(this, ZnamkyService.class));
        TextView marks = new TextView(this);
        // Empty string when nothing has been stored yet.
        marks.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("marks", ""));
        setContentView(marks);
    }

}
