/*
 * Routes incoming MQTT messages: the topic and payload are logged, and only messages on the live
 * fixtures topic are rebroadcast inside the app. That local broadcast has the action
 * live-fixtures-update-notification and carries the raw payload string under the extra message.
 * Messages on any other topic are only logged.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.models.aws.iot.AWSIotMqttMessage;

public class DorrenexMqttMessageManager {
    public static void manage(AWSIotMqttMessage message) {
        Log.i("DorrenexMqttMessageManage", message.topic);
        Log.i("DorrenexMqttMessageManage", message.message);

        if(message.topic.equals("dorrenex/livefixtures")) {
            sendLiveFixturesUpdateBroadcast(message);
        }
    }

    private static void sendLiveFixturesUpdateBroadcast(AWSIotMqttMessage message) {
        final String messageToSend = message.message;

        Intent intent = new Intent("live-fixtures-update-notification");
        // add data
        intent.putExtra("message", messageToSend);
        sendLocalBroadcast(intent);
    }

    private static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(DorrenexApplication.getContext()).sendBroadcast(intent);
    }
}
