/* Runs the app's jobs against a marks server on 127.0.0.1. */
package com.ixnolor.znamky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.preference.*;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ZnamkyServiceTest {

    String answer = "M\t1\tA\n";
    PreferenceActivity settings = Robolectric.setupActivity(PreferenceActivity.class);
    NotificationManager manager = settings.getSystemService(NotificationManager.class);

    /**
     * Saves one setting, clears old notifications, runs the service's handler directly and returns
     * the text lines of the first notification posted, or an empty string if none.
     */
    String refresh(String key, String value) {
        ((EditTextPreference) settings.findPreference(key)).setText(value);
        manager.cancelAll();
        Robolectric.setupService(ZnamkyService.class).onHandleIntent(null);
        var posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? "" : java.util.Arrays.toString(posted.get(0).extras.getCharSequenceArray("android.textLines"));
    }

    @Test
    public void marksAreFetchedWithTheSettings() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the server setting is
        // saved.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only this exact header gets the answer; any other login gets 401 and an empty body.
            boolean login = "Basic dTpwJg==".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(login ? 200 : 401, 0);
            exchange.getResponseBody().write((login ? answer : "").getBytes());
            exchange.close();
        });
        server.start();
        refresh("server", "http://127.0.0.1:" + server.getAddress().getPort());
        refresh("username", "u");
        // With a username but a wrong password, the notification with id -1 must open the
        // settings.
        assertEquals(PreferenceActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(-1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertEquals("[M  1  A]", refresh("password", "p&"));
        answer += "F\t2\tB\n";
        // After a line is appended, only that new line is reported.
        assertEquals("[F  2  B]", refresh("password", "p&"));
        // An unchanged answer posts nothing.
        assertEquals("", refresh("password", "p&"));
        var main = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(shadowOf(main).getNextStartedService());
        // The activity shows the full last answer as stored.
        assertEquals(answer, ((TextView) shadowOf(main).getContentView()).getText().toString());
        server.stop(0);
        refresh("password", "p&");
        // Reading the stored 0 rather than the default 5 shows the key was written, even after the
        // refresh that fails with the server stopped.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getLong("last_refresh", 5));
    }

}
