/* Fetches the marks from the set server and keeps the new ones. */
package com.ixnolor.znamky;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Refresher {

    public enum STATUS {ALLOK, ANYNEWMARKS, LOGINERROR, CONNECTIONERROR}

    /**
     * Never cleared, so one instance keeps adding the marks of every run call.
     */
    private final List<Mark> marks = new ArrayList<>();

    public STATUS run(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String user = pref.getString("username", "");
        if (user.isEmpty()) {
            return STATUS.LOGINERROR;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(pref.getString("server", "")).openConnection();
            // Basic authentication: user:password encoded as Base64 with no line breaks.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                    (user + ":" + pref.getString("password", "")).getBytes(), Base64.NO_WRAP));
            // Other error codes make getInputStream throw, which ends as CONNECTIONERROR.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return STATUS.LOGINERROR;
            }
            // The \A delimiter reads the whole body as one token; an empty body throws, so it also
            // gives CONNECTIONERROR.
            String answer = new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
            // The leading newline lets every stored line, the first included, be matched between
            // newlines: stored "M\t1\tA\n" holds "\nM\t1\tA\n".
            String stored = "\n" + pref.getString("marks", "");
            for (String line : answer.split("\n")) {
                if (!line.isEmpty() && !stored.contains("\n" + line + "\n")) {
                    // A line with fewer than three tab fields throws in Mark, giving
                    // CONNECTIONERROR before anything is stored.
                    marks.add(new Mark(line));
                }
            }
            // The whole answer replaces the stored marks, and the refresh time is written only on
            // this path.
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
