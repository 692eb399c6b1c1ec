/*
 * Runs a background task whose result string is logged under the GCM tag on the main thread, and
 * since the task returns an empty string the logged message is always empty.
 */
package com.dorrenex.dorrenex.modules.google;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmManager
{
    private static GoogleCloudMessaging gcm;
    private static String registrationId;

   private static final String TAG = "GcmManager";

    public static void getRegId(){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Registration is disabled; an empty message is always reported.
                String msg = "";
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // onPostExecute receives the value returned by doInBackground, on the main thread.
                Log.d("GCM", msg);
            }
        }.execute(null, null, null);
    }

}
