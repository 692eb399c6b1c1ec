/*
 * Manages the live fixtures MQTT link through AWSIoTManager. connectToCloud connects to the IoT
 * endpoint and subscribes to the live fixtures topic once the client reports Connected, and every
 * message received there goes to DorrenexMqttMessageManager.manage. disconnectFromCloud reverses
 * this, unsubscribing before disconnecting. connectToEndpoint relays status, errors and completion
 * to an optional caller listener.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import android.util.Log;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.dorrenex.dorrenex.models.aws.iot.AWSIotMqttMessage;
import com.dorrenex.dorrenex.models.interfaces.OnAsyncEventWithResultListener;
import com.dorrenex.dorrenex.modules.amazon.AWSIoTManager;

public class MqttManager {
    private final static String LOG_TAG = MqttManager.class.getSimpleName();

    //region Aws Service Methods
    public static void connectToCloud() {
        connectToEndpoint(new OnAsyncEventWithResultListener() {
            @Override
            public void onResult(Object object) {
                AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus eventResult =
                        (AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus) object;
                // Subscribes on each Connected status this listener receives; other statuses,
                // errors and completion are ignored here.
                if(eventResult == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                    subscribeToTopic(getLiveFixturesTopic());
                }
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onPostExecute() {
            }
        });
    }

    public static void disconnectFromCloud() {
        // The unsubscribe is issued first, while the connection is still open.
        unsubscribeFromTopic(getLiveFixturesTopic());
        disconnectFromEndpoint();
    }
    //endregion

    //region REST Aws Methods

    public static void connectToEndpoint() {
        connectToEndpoint(null);
    }

    /**
     * Every status from AWSIoTManager is forwarded to event after the switch, which only logs
     * Connected, and errors are also reported through DorrenexDiagnostics. event may be null, as
     * connectToEndpoint() passes, and each callback checks for that.
     */
    public static void connectToEndpoint(final OnAsyncEventWithResultListener event) {
        AWSIoTManager.connectToEndpoint("iot-endpoint.example", new OnAsyncEventWithResultListener() {
            @Override
            public void onResult(Object object) {
                AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus clientStatus =
                        (AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus) object;

                switch (clientStatus) {
                    case Connecting:
                        break;

                    case Connected:
                        Log.d(LOG_TAG, "Client successfully connected");
                        break;

                    case Reconnecting:
                        break;

                    case ConnectionLost:
                        break;
                }

                if (event != null) {
                    event.onResult(clientStatus);
                }
            }

            @Override
            public void onError(String message) {
                DorrenexDiagnostics.e(LOG_TAG, message);

                if (event != null) {
                    event.onError(message);
                }
            }

            @Override
            public void onPostExecute() {
                if (event != null) {
                    event.onPostExecute();
                }
            }
        });
    }

    public static void disconnectFromEndpoint() {
        AWSIoTManager.disconnect();
    }

    public static void subscribeToTopic(String topic) {
        AWSIoTManager.subscribeToTopic(topic, new OnAsyncEventWithResultListener() {
            @Override
            public void onResult(Object object) {
                // Payloads go to DorrenexMqttMessageManager before being logged here; subscription
                // errors are only logged at debug level.
                AWSIotMqttMessage message = (AWSIotMqttMessage) object;
                DorrenexMqttMessageManager.manage(message);
                Log.d(LOG_TAG, "from Topic: " + message.topic);
                Log.d(LOG_TAG, "message received: " + message.message);
            }

            @Override
            public void onError(String message) {
                Log.d(LOG_TAG, message);
            }

            @Override
            public void onPostExecute() {
            }
        });
    }

    public static void unsubscribeFromTopic(String topic) {
        AWSIoTManager.unsubscribeFromTopic(topic);
    }
    //endregion

    public static String getLiveFixturesTopic() {
        // Must equal the topic DorrenexMqttMessageManager.manage compares against, or subscribed
        // messages would be logged but never broadcast.
        return "dorrenex/livefixtures";
    }
}
