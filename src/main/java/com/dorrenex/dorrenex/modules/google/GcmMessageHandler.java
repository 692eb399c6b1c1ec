/*
 * Handles each push-message intent on the IntentService worker thread: it reads the message extra,
 * schedules a foreground-only toast through a main-thread handler, logs the message with its type,
 * plays an alert chosen by the ringer mode, and then releases the wake lock taken by the broadcast
 * receiver. Intents are handled one at a time, and onCreate must have set the handler field before
 * any intent reaches showToast.
 */
package com.dorrenex.dorrenex.modules.google;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.utils.ApplicationLifecycleManager;

public class GcmMessageHandler extends IntentService
{

    /**
     * Shared between onHandleIntent and showToast; each incoming intent overwrites it.
     */
    String message;

    private Handler handler;

    public GcmMessageHandler()
    {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread during onCreate, so runnables posted from the worker thread
        // run on the main thread, where a Toast may be shown.
        handler = new Handler();

    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);


        message = extras.getString("message");

        showToast();
        Log.i("GCM", "Received : (" + messageType + ")  " + message);

        // The alert starts before the wakeful intent is completed, so the receiver's wake lock
        // keeps the device awake until then.
        alert();

        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void showToast(){

        // The next message may overwrite the field before this runs, so the text is taken now.
        final String toastMessage = message;
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Checked when the runnable runs rather than when it was posted, so the toast is
                // dropped if the app left the foreground in between.
                if(ApplicationLifecycleManager.isAppInForeground()) {
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void alert()
    {
        AudioManager am = (AudioManager) DorrenexApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null)
        {
            return;
        }

        // Silent mode gives no alert, vibrate mode gives one 500 ms vibration, normal mode plays
        // the default notification sound once, and any other mode does nothing.
        switch (am.getRingerMode())
        {
            case AudioManager.RINGER_MODE_SILENT:
            {
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE:
            {
                Vibrator vibrator = (Vibrator) DorrenexApplication.getContext().getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null)
                {
                    vibrator.vibrate(500);
                }
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL:
            {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                if (r != null)
                {
                    r.play();
                }
                break;
            }
            default:
                break;
        }


    }
}
