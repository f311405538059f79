/*
 * Plays a looping background music track from the app's asset directory inside a foreground
 * service, with static helpers to start and stop it. startMe cancels any pending delayed stop and
 * starts the service only when it is not already running. onStartCommand then reads the track name
 * from the intent and starts a looping MediaPlayer. stopMe posts the stop request 500 ms later on
 * a static Handler, so a quick stop-then-start pair keeps the music playing. onDestroy releases
 * the player and removes the notification.
 */
package com.prirara.funracecaractivitygames.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prirara.funracecaractivitygames.BuildConfig;
import com.prirara.funracecaractivitygames.R;
import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.utility.AppUtility;

public class BackgroundSoundService extends Service {

    public static final String TAG = "BackgroundSoundService";
    /**
     * Intent extra key for the track's file name, resolved under "Assets/" inside the helper's
     * directory path.
     */
    public static final String ARG_BACKGROUND_MUSIC = "arg_background_music";
    private String backgroundMusic;
    /**
     * The runnable and the handler are created together on the first stopMe call and then shared
     * by all later calls; the runnable keeps the context from that first call.
     */
    public static Runnable mServiceStopRunnable;
    public static Handler mServiceHandlerStop;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getNotificationChannel(notificationManager);
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(BuildConfig.app_icon)
                .setContentText(getResources().getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Calling startForeground in onCreate makes it happen right after startMe's
        // startForegroundService, even when the start intent carries no track; the system expects
        // a service started that way to go foreground quickly.
        startForeground(1337, notification);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String getNotificationChannel(NotificationManager notificationManager) {
        String channelId = "channelid";
        String channelName = getResources().getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        // The importance set last is the one registered with the channel.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart can deliver a null intent, and then nothing plays.
            if (intent != null && intent.hasExtra(ARG_BACKGROUND_MUSIC)) {
                backgroundMusic = intent.getStringExtra(ARG_BACKGROUND_MUSIC);

                if (backgroundMusic != null && !backgroundMusic.isEmpty()) {

                    // For example, a track name "bg.mp3" gives the path directoryPath +
                    // "Assets/bg.mp3". If create cannot open it, it returns null, and the
                    // exception from the next call is caught and logged below.
                    player = MediaPlayer.create(this, new AssetsHelper(this).
                            stringToUri(new AssetsHelper(this).fileDirectoryPath() + "Assets/" + backgroundMusic));

                    player.setLooping(true); // Set looping
                    player.setVolume(100, 100);
                    player.start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, ex.toString());
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    MediaPlayer player;

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    public void onStop() {

    }

    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // player stays null when no track was ever started.
        if (player != null) {
            player.stop();
            player.release();
        }
        stopForeground(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            stopForeground(STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onLowMemory() {

    }

    public static void startMe(Context context, String backgroundMusic) {
        try {
            // Example: stopMe at 0 ms and startMe at 300 ms removes the queued stop. The service
            // is still running, so no new intent is sent and the current track keeps looping.
            if (mServiceHandlerStop != null) {
                mServiceHandlerStop.removeCallbacks(mServiceStopRunnable);
            }
            Intent serviceIntent = new Intent(context, BackgroundSoundService.class);
            serviceIntent.putExtra(ARG_BACKGROUND_MUSIC, backgroundMusic);
            // only start the service if it is not already running
            if (!AppUtility.isServiceRunning(context, BackgroundSoundService.class)) {
                // On Android O and later this calls startForegroundService; on earlier versions it
                // calls startService.
                ContextCompat.startForegroundService(context, serviceIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, ex.toString());
        }
    }

    public static void stopMe(Context context) {
        try {
            if (mServiceStopRunnable == null) {
                mServiceStopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        context.stopService(new Intent(context, BackgroundSoundService.class));
                    }
                };
                // new Handler() binds to the calling thread's Looper, so the first stopMe must run
                // on a thread that has one; otherwise the exception is caught below.
                mServiceHandlerStop = new Handler();
            }

            // stop after a short delay so that a following startMe can cancel it
            mServiceHandlerStop.postDelayed(mServiceStopRunnable, 500);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, ex.toString());
        }
    }


    @Override
    public ComponentName startForegroundService(Intent service) {
        // This only delegates to the superclass.
        return super.startForegroundService(service);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
