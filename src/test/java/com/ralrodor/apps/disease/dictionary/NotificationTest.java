/*
 * Follows the daily notification from launch to the page it opens. Launching MainActivity
 * schedules a repeating alarm whose PendingIntent starts NotifyService. The test starts that
 * service directly from the saved Intent. It reads the posted notification and builds MainActivity
 * from the notification's content Intent, which should show the chosen disease's page. The service
 * is started again until a different disease is posted, to check that a later firing replaces the
 * notification instead of adding a second one.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ralrodor.apps.disease.dictionary.service.NotifyService;
import com.ralrodor.apps.disease.dictionary.ui.fragment.DetailFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily notification of a disease, from the alarm that the app sets to the page it opens. */
public class NotificationTest extends AppTestBase {

    @Test
    public void dailyAlarmPostsADiseaseThatOpensItsPage() throws Exception {
        MainActivity activity = launch();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyService.class.getName(), start.getComponent().getClassName());

        // The service is built and started by hand with the alarm's Intent; nothing waits for the
        // alarm to fire.
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The next firing, of another disease, replaces the first notification and opens its own.
        String first = shadowOf(manager).getAllNotifications().get(0).tickerText.toString();
        while (shadowOf(manager).getAllNotifications().get(0).tickerText.toString().equals(first)) {
            // Each try builds a new service from the same Intent after a two-millisecond pause.
            Thread.sleep(2);
            Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        }
        // After at least two postings there is still one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        int id = open.getIntExtra("disease_id", -1);
        // The id must fall in 0 to 199.
        assertTrue(id >= 0 && id < 200);
        String name = open.getStringExtra("disease_name");
        // The notification's title is the summary extra and its ticker is the name extra, so both
        // can be traced to the Intent it opens.
        assertEquals(open.getStringExtra("disease_summary"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(name, notification.tickerText.toString());
        assertTrue(open.getStringExtra("disease_summary").endsWith("."));

        File page = new File(System.getProperty("firebase.storage.dir"), "app-storage.example/en/diseases_data/" + id + ".html");
        page.getParentFile().mkdirs();
        // The page is written before the activity is built, because the activity loads it while
        // opening.
        Files.write(page.toPath(), ("<h1>" + name + "</h1>").getBytes(StandardCharsets.UTF_8));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        // Built from the notification's Intent, MainActivity goes straight to the disease's page
        // with its name as the title.
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailFragment);
        assertEquals(name, opened.getSupportActionBar().getTitle());
        WebView web = opened.findViewById(R.id.webview);
        assertEquals("<h1>" + name + "</h1>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
