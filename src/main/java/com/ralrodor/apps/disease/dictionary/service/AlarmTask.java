/*
 * Schedules a repeating alarm that starts NotifyService with INTENT_NOTIFY set to true, first at
 * the given calendar time and then once a day. The work sits in run, so it can be posted to
 * another thread or called directly.
 */
package com.ralrodor.apps.disease.dictionary.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmTask implements Runnable {

    private final Context context;
    private final AlarmManager am;
    private final Calendar date;

    public AlarmTask (Context context, Calendar date) {
        this.context = context;
        this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        // Request code 0 with no flags gives an intent that matches on every call, so running this
        // again replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent, 0);

        // RTC does not wake the device, so an alarm that falls due while the device sleeps is
        // delivered when it next wakes.
        this.am.setRepeating(AlarmManager.RTC, this.date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
