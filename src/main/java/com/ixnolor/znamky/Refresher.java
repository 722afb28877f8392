/* Fetches the pupil's marks from the server in the preferences and keeps the new ones. */
package com.ixnolor.znamky;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class Refresher {

    public enum STATUS {ALLOK, ANYNEWMARKS, LOGINERROR, CONNECTIONERROR}

    private final List<Mark> marks = new ArrayList<>();

    public STATUS run(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String username = pref.getString("username", "");
        if (username.isEmpty()) {
            return STATUS.LOGINERROR;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(pref.getString("server", "")
                    + "?user=" + URLEncoder.encode(username, "UTF-8")
                    + "&pass=" + URLEncoder.encode(pref.getString("password", ""), "UTF-8")).openConnection();
            int code = connection.getResponseCode();
            if (code == 401 || code == 403) {
                return STATUS.LOGINERROR;
            }
            String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            List<String> stored = Arrays.asList(pref.getString("marks", "").split("\n"));
            for (String line : answer.split("\n")) {
                if (!line.isEmpty() && !stored.contains(line)) {
                    marks.add(new Mark(line));
                }
            }
            pref.edit().putString("marks", answer).putLong("last_refresh", System.currentTimeMillis()).commit();
            return marks.isEmpty() ? STATUS.ANYNEWMARKS : STATUS.ALLOK;
        } catch (Exception e) {
            return STATUS.CONNECTIONERROR;
        }
    }

    public List<Mark> getMarks() {
        return marks;
    }

}
