/*
 * Keeps one process-wide MQTT client for AWS IoT in static fields. connectToEndpoint builds it
 * with a random client id and Cognito credentials, and its status callback writes each status into
 * currentStatus. Subscribe, unsubscribe and publish first check isConnected and return quietly
 * otherwise, so they only work after the connect callback has reported Connected. Status changes
 * and arriving messages reach the caller's listener on the UI thread, while publish delivery
 * status reaches it straight from the delivery callback. Errors go to DorrenexDiagnostics and the
 * log rather than being thrown.
 */
package com.dorrenex.dorrenex.modules.amazon;

import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.aws.iot.AWSIotMqttMessage;
import com.dorrenex.dorrenex.models.interfaces.OnAsyncEventWithResultListener;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.nio.charset.Charset;
import java.util.UUID;

public class AWSIoTManager {
    private static final String LOG_TAG = AWSIoTManager.class.getName();

    /**
     * Null until the first connect that passes the status guard, and replaced by each later one.
     */
    private static AWSIotMqttManager mqttManager;
    /**
     * Last status reported by the connect callback, null before any callback. isConnected and
     * getCurrentStatus read it.
     */
    private static AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus currentStatus = null;
    /**
     * Records the endpoint of the latest connect attempt that got past the guard.
     */
    private static String currentEndpoint = "";

    public AWSIoTManager() {
    }

    /**
     * Returns at once when the status is Connected, Connecting or Reconnecting, even if endPoint
     * differs from currentEndpoint: the client of that connection stays the only one. Otherwise it
     * builds a new client and replaces mqttManager.
     */
    public static void connectToEndpoint(String endPoint, final OnAsyncEventWithResultListener listener) {
        if (isConnected() || currentStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting
                || currentStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {
            return;
        }

        currentEndpoint = endPoint;

        CognitoCachingCredentialsProvider credentialsProvider = AWSManager.getCredentialsProvider();

        // A fresh UUID for each attempt, so clients built one after another never share an id.
        String clientId = UUID.randomUUID().toString();

        mqttManager = new AWSIotMqttManager(clientId, endPoint);

        try {
            mqttManager.connect(credentialsProvider, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(
                        final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status,
                        final Throwable throwable) {

                    Log.d(LOG_TAG, "Status = " + status);

                    // Stored on the callback thread before the UI post, so isConnected sees the
                    // new status even before the UI-thread runnable runs.
                    AWSIoTManager.currentStatus = status;

                    // Logging and listener notification move to the UI thread, so
                    // listener.onResult receives the status enum there.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting) {

                                Log.d(LOG_TAG, "Status = " + status);

                            } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {

                                Log.d(LOG_TAG, "Status = " + status);

                            } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {
                                if (throwable != null) {
                                    Log.d(LOG_TAG, "Connection error.", throwable);
                                }
                                Log.d(LOG_TAG, "Status = " + status);

                            } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
                                // Only ConnectionLost with a throwable is reported to diagnostics.
                                // Reconnecting errors are only logged.
                                if (throwable != null) {
                                    DorrenexDiagnostics.e(LOG_TAG, throwable);
                                    Log.d(LOG_TAG, "Connection error.", throwable);
                                    throwable.printStackTrace();
                                }
                                Log.d(LOG_TAG, "Status = " + status);

                            } else {
                                Log.d(LOG_TAG, "Status = " + status);
                            }

                            // The listener gets every status, including Connecting and
                            // Reconnecting, not just the final outcome.
                            if (listener != null) {
                                listener.onResult(status);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // When connect itself throws, the error is only logged. The listener is not told, and
            // currentStatus keeps its previous value.
            DorrenexDiagnostics.e(LOG_TAG, e);
            Log.d(LOG_TAG, "Connection error.", e);
            Log.d(LOG_TAG, "Error = " + e.getMessage());
        }
    }

    public static void disconnect() {
        try {
            // Returns without doing anything when no connect has ever built a client.
            if (mqttManager == null) {
                return;
            }

            Log.d(LOG_TAG, "Disconnecting from a MQTT client ...");
            mqttManager.disconnect();
        } catch (Exception e) {
            DorrenexDiagnostics.e(LOG_TAG, e);
            Log.d(LOG_TAG, "Disconnect error!", e);
        }
    }

    public static void subscribeToTopic(String topicToSubscribe, final OnAsyncEventWithResultListener listener) {
        // Needs status Connected. Otherwise it returns without calling the listener at all.
        if (!isConnected()) {
            Log.d(LOG_TAG, "subscribeToTopic(): not connected to MQTT");
            return;
        }

        try {
            Log.d(LOG_TAG, "Subscribing to topic: " + topicToSubscribe);

            // QoS 0 gives at-most-once delivery for messages on this subscription.
            mqttManager.subscribeToTopic(topicToSubscribe, AWSIotMqttQos.QOS0,
                    new AWSIotMqttNewMessageCallback() {
                        @Override
                        public void onMessageArrived(final String topic, final byte[] data) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The payload is decoded as UTF-8 on the UI thread, before
                                    // logging and handing it on.
                                    String message = new String(data, Charset.forName("UTF-8"));
                                    Log.d(LOG_TAG, "Message arrived:");
                                    Log.d(LOG_TAG, "Topic: " + topic);
                                    Log.d(LOG_TAG, "Message: " + message);

                                    if (listener != null) {
                                        // Wraps the topic and decoded text together so the
                                        // listener receives both. This runs once per arriving
                                        // message for as long as the subscription lasts.
                                        AWSIotMqttMessage mqttMessage = new AWSIotMqttMessage();
                                        mqttMessage.topic = topic;
                                        mqttMessage.message = message;

                                        listener.onResult(mqttMessage);
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            DorrenexDiagnostics.e(LOG_TAG, e);
            Log.e(LOG_TAG, "Subscription error!", e);
            // Only errors thrown while registering the subscription reach onError. Message
            // handling failures do not.
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public static void unsubscribeFromTopic(String topic) {
        if (!isConnected()) {
            Log.d(LOG_TAG, "unsubscribeFromTopic(): not connected to MQTT");
            return;
        }

        Log.d(LOG_TAG, "Unsubscribing from topic: " + topic);

        try {
            mqttManager.unsubscribeTopic(topic);
        } catch (Exception e) {
            DorrenexDiagnostics.e(LOG_TAG, e);
            Log.e(LOG_TAG, "Unsubscribe topic error!", e);
        }
    }

    public static void publishToTopic(String topic, String message) {
        publishToTopic(topic, message, null);
    }

    public static void publishToTopic(String topic, String message, final OnAsyncEventWithResultListener listener) {
        try {
            // Both early returns skip the listener, so a caller waiting on it gets no callback
            // when there is no connection.
            if (AWSIoTManager.mqttManager == null) {
                return;
            }

            if (!isConnected()) {
                Log.d(LOG_TAG, "publishToTopic(): not connected to MQTT");
                return;
            }

            // Publishes with QoS 0 and null user data. Unlike the other callbacks, the delivery
            // callback is not moved to the UI thread.
            mqttManager.publishString(message, topic, AWSIotMqttQos.QOS0, new AWSIotMqttMessageDeliveryCallback() {
                @Override
                public void statusChanged(MessageDeliveryStatus status, Object userData) {

                    // Only a Fail status is reported to diagnostics. Every status is still passed
                    // to the listener.
                    if (status == MessageDeliveryStatus.Fail) {
                        DorrenexDiagnostics.e(LOG_TAG, "publishToTopic() returns MessageDeliveryStatus.Fail");
                    }

                    if (listener != null) {
                        listener.onResult(status);
                    }
                }
            }, null);
        } catch (Exception e) {
            DorrenexDiagnostics.e(LOG_TAG, e);
            Log.d(LOG_TAG, "Publishing error!", e);
            if (listener != null) {
                // On a thrown exception the listener gets onError followed by onResult(null), so a
                // null result can be treated as failure.
                listener.onError(e.getMessage());

                listener.onResult(null);
            }
        }
    }

    /**
     * Maps the last status to a localized string. Null, and any status without a case, give
     * R.string.unknown; for example, before any connect this returns the unknown text.
     */
    public static String getCurrentStatus() {
        if (AWSIoTManager.currentStatus != null) {
            switch (AWSIoTManager.currentStatus) {
                case Connected:
                    return DorrenexApplication.getContext().getResources().getString(R.string.mqtt_status_connected);
                case Connecting:
                    return DorrenexApplication.getContext().getResources().getString(R.string.mqtt_status_connecting);
                case ConnectionLost:
                    return DorrenexApplication.getContext().getResources().getString(R.string.mqtt_status_connection_lost);
                case Reconnecting:
                    return DorrenexApplication.getContext().getResources().getString(R.string.mqtt_status_reconnecting);
            }
        }

        return DorrenexApplication.getContext().getResources().getString(R.string.unknown);
    }

    /**
     * True only when the last reported status is exactly Connected.
     */
    private static boolean isConnected() {
        if (AWSIoTManager.currentStatus == null) {
            return false;
        }

        return AWSIoTManager.currentStatus.equals(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected);
    }
}
