/*
 * Runs one refresh per received intent on the service's worker thread and turns the Refresher's
 * status into a notification or a retry marker. A single notification builder gets shared settings
 * first, then the branch for the status fills in the rest. A login error posts a notification that
 * opens the preferences screen. ALLOK lists the refreshed marks in an expanded notification that
 * opens the main activity. ANYNEWMARKS does nothing, and any other status clears the stored
 * refresh time.
 */
package com.ixnolor.znamky;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.mastkiv.znamky.R;

public class ZnamkyService extends IntentService {

    public ZnamkyService() {
        super("ZnamkyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true);
        // The first value is the delay before vibrating; the rest alternate on and off, giving
        // three 200 ms buzzes.
        mBuilder.setVibrate(new long[]{200, 200, 200, 200, 200, 200});
        mBuilder.setOnlyAlertOnce(true);
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Refresher refresher = new Refresher();
        // The refresher object is kept after run so the ALLOK branch can read its marks.
        Refresher.STATUS status = refresher.run(context);
        switch (status) {
            case LOGINERROR:
                Intent preferencesActivityIntent = new Intent(context, PreferenceActivity.class);
                preferencesActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, preferencesActivityIntent, 0);
                mBuilder.setContentIntent(pIntent);
                mBuilder.setTicker(context.getText(R.string.notification_login_err));
                mBuilder.setContentTitle(context.getText(R.string.notification_login_err));
                mBuilder.setContentText(context.getText(R.string.notification_login_err_ct));
                mBuilder.setSmallIcon(R.drawable.ic_stat_err);
                // The light blinks 100 ms on and 3000 ms off.
                mBuilder.setLights(0xFFFF7F00, 100, 3000);
                // The fixed id -1 means a later login error replaces the earlier one rather than
                // adding another.
                mNM.notify(-1, mBuilder.build());
                break;
            case ALLOK:
                Intent mainActIntent = new Intent(context, MainActivity.class);
                PendingIntent mainActPIntent = PendingIntent.getActivity(context, 0, mainActIntent, 0);
                mBuilder.setContentIntent(mainActPIntent);
                mBuilder.setTicker(context.getText(R.string.notification_new_marks));
                mBuilder.setContentTitle(context.getText(R.string.notification_new_marks));
                mBuilder.setSmallIcon(R.drawable.ic_stat_new_mark);
                mBuilder.setLights(Color.BLUE, 100, 3000);
                NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
                inBoxStyle.setBigContentTitle(context.getText(R.string.notification_new_marks_b));
                for (Mark mark : refresher.getMarks()) {
                    // Each mark becomes one line, with three of its fields joined by two spaces.
                    inBoxStyle.addLine(mark.get("subfix") + "  " + mark.get("valwei") + "  " + mark.get("note"));
                }
                mBuilder.setStyle(inBoxStyle);
                // Unique id per notification so new-mark notifications don't replace each other
                mNM.notify((int) (System.currentTimeMillis() / 1000L), mBuilder.build());
                break;
            case ANYNEWMARKS:
                // No notification is posted, and last_refresh is left unchanged.
                break;
            default:
                // Reset the last refresh time so the next run retries
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_refresh", 0).commit();
                break;
        }
    }

}
