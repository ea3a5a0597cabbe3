/*
 * A service that, when started with INTENT_NOTIFY set to true, picks a disease at random from the
 * database named in the application's config and posts a notification for it, then stops itself.
 * Tapping the notification opens MainActivity with the disease's id, name and summary as extras.
 * AlarmTask's daily alarm starts it, and binding only hands back the service instance.
 */
package com.ralrodor.apps.disease.dictionary.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.UILApplication;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

import java.util.Random;

@SuppressLint("NewApi")
public class NotifyService extends Service {
    private NotificationManager mNM;

    public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";

    @Override
    public void onCreate() {
        Log.i("NotifyService", "onCreate()");
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        boolean notify = intent.getBooleanExtra(INTENT_NOTIFY, false);
        if (notify) {
            showNotification();
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class ServiceBinder extends Binder {
        NotifyService getService() {
            return NotifyService.this;
        }
    }

    private final IBinder mBinder = new ServiceBinder();

    /**
     * A fixed id, so each new notification replaces the one shown before instead of stacking
     * beside it.
     */
    private static final int NOTIFICATION = 123;



    private void showNotification() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        int icon = R.drawable.ic_noti;

        // The cast requires the application object to be a UILApplication, whose config supplies
        // the database name.
        DataManagerDiseases dataManager = new DataManagerDiseases(((UILApplication) getApplicationContext()).getmConfig().getDbName(), getApplicationContext());

        Random rnd = new Random(System.currentTimeMillis());
        // nextInt(200) yields an id from 0 to 199 inclusive, seeded from the current time.
        int idDisease = rnd.nextInt(200);
        DiseasesObject item = dataManager.getDiseasesById(getApplicationContext(), idDisease);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // These extras let MainActivity open the chosen disease when the notification is tapped;
        // FLAG_UPDATE_CURRENT puts them into the PendingIntent that an earlier firing left.
        mainIntent.putExtra("disease_id", item.getId());
        mainIntent.putExtra("disease_name", item.getName());
        mainIntent.putExtra("disease_summary", item.getDesciption());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder = new Notification.Builder(this);

        mBuilder.setContentIntent(contentIntent).setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher)).setTicker(item.getName()).setWhen(System.currentTimeMillis()).setAutoCancel(true
        ).setContentTitle(item.getDesciption())
                        .setContentText("Read it now!");

        // Notification.Builder.build exists only from Jelly Bean (API 16), so older devices use
        // the deprecated getNotification.
        if(currentApiVersion < Build.VERSION_CODES.JELLY_BEAN){

            mNM.notify(NOTIFICATION, mBuilder.getNotification());

        } else{
            mNM.notify(NOTIFICATION, mBuilder.build());
        }
        // The service stops once the notification is posted, so each alarm firing gives one short
        // start.
        stopSelf();
    }

}
