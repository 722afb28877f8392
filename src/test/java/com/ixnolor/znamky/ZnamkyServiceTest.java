/* Runs the app's jobs against a marks server that the test starts on 127.0.0.1. */
package com.ixnolor.znamky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZnamkyServiceTest {

    private String answer = "M\t1\tTest\n";
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private HttpServer serve(String password) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean login = exchange.getRequestURI().getRawQuery().equals("user=pupil&pass=p%26ss");
            exchange.sendResponseHeaders(login ? 200 : 403, 0);
            exchange.getResponseBody().write(login ? answer.getBytes() : new byte[0]);
            exchange.close();
        });
        server.start();
        pref.edit().putString("server", "http://127.0.0.1:" + server.getAddress().getPort())
                .putString("username", "pupil").putString("password", password).commit();
        return server;
    }

    private List<Notification> refresh() {
        manager.cancelAll();
        Robolectric.setupService(ZnamkyService.class).onHandleIntent(null);
        return shadowOf(manager).getAllNotifications();
    }

    private String lines() {
        return String.join("|", refresh().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void wrongPasswordLeadsToPreferences() throws Exception {
        serve("wrong");
        refresh();
        assertEquals(PreferenceActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(-1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void onlyNewMarksAreNotified() throws Exception {
        serve("p&ss");
        assertEquals("M  1  Test", lines());
        answer += "F\t2\tQuiz\n";
        assertEquals("F  2  Quiz", lines());
        assertTrue(refresh().isEmpty());
    }

    @Test
    public void serverDownClearsLastRefresh() throws Exception {
        serve("p&ss").stop(0);
        pref.edit().putLong("last_refresh", 5).commit();
        refresh();
        assertEquals(0, pref.getLong("last_refresh", 5));
    }

    @Test
    public void mainActivityStartsRefreshAndShowsMarks() {
        pref.edit().putString("marks", answer).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ZnamkyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(answer, ((TextView) shadowOf(activity).getContentView()).getText().toString());
    }

    @Test
    public void passwordSetInPreferencesIsSent() throws Exception {
        serve("wrong");
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        assertNotNull(activity.findPreference("server"));
        assertNotNull(activity.findPreference("username"));
        ((EditTextPreference) activity.findPreference("password")).setText("p&ss");
        assertEquals("M  1  Test", lines());
    }

}
