/* Launcher screen: starts one refresh and shows the marks stored by the last one. */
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
        startService(new Intent(this, ZnamkyService.class));
        TextView marksView = new TextView(this);
        marksView.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("marks", ""));
        setContentView(marksView);
    }

}
