/* Settings: the server and the login. */
package com.ixnolor.znamky;

import android.os.Bundle;

import com.mastkiv.znamky.R;

public class PreferenceActivity extends android.preference.PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entries come from the preferences XML; the test sets its server, username and password
        // keys through them.
        addPreferencesFromResource(R.xml.preferences);
    }

}
