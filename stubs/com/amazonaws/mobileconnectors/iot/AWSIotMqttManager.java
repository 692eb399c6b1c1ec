// Stand-in for the AWS IoT SDK's AWSIotMqttManager (no AWS IoT here): an MQTT client (Eclipse Paho)
// connected to the broker named by the system property dorrenex.mqtt (e.g. tcp://127.0.0.1:1883),
// whatever IoT endpoint the app names. Reports Connecting, Connected and ConnectionLost to the
// status callback and hands messages of subscribed topics to their callbacks, on Paho's threads.
package com.amazonaws.mobileconnectors.iot;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;

public class AWSIotMqttManager {

    private static final String TAG = "AWSIotMqttManager";
    private static final String BROKER_PROPERTY = "dorrenex.mqtt";

    private final String clientId;
    private final String endpoint;
    private MqttAsyncClient client;
    private AWSIotMqttClientStatusCallback statusCallback;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    /**
     * The credentials provider and the endpoint go unused here: the client connects, unsigned, to
     * the broker named in dorrenex.mqtt, whereas the real manager opens a signed
     * MQTT-over-WebSocket connection to the given endpoint with those credentials.
     */
    public void connect(CognitoCachingCredentialsProvider credentialsProvider,
                        final AWSIotMqttClientStatusCallback statusCallback) {
        String brokerUrl = System.getProperty(BROKER_PROPERTY);
        if (brokerUrl == null || brokerUrl.isEmpty()) {
            throw new AmazonClientException("No MQTT broker for " + endpoint + ": system property "
                    + BROKER_PROPERTY + " is not set");
        }

        this.statusCallback = statusCallback;

        try {
            client = new MqttAsyncClient(brokerUrl, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new AmazonClientException("Invalid MQTT broker " + brokerUrl + ": " + e.getMessage(), e);
        }

        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.d(TAG, "Connection lost", cause);
                reportStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Delivered through the listener of the subscription the topic matched.
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

        // No automatic reconnect is set, so after a lost connection this client stays down and
        // never reports Reconnecting; the real manager reconnects by default and reports
        // Reconnecting while it tries.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);

        reportStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    reportStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    reportStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, exception);
                }
            });
        } catch (MqttException e) {
            throw new AmazonClientException("Unable to connect to " + brokerUrl + ": " + e.getMessage(), e);
        }
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, final AWSIotMqttNewMessageCallback callback) {
        try {
            connectedClient().subscribe(topic, qos.asInt(), new IMqttMessageListener() {
                @Override
                public void messageArrived(String messageTopic, MqttMessage message) {
                    if (callback != null) {
                        callback.onMessageArrived(messageTopic, message.getPayload());
                    }
                }
            });
        } catch (MqttException e) {
            throw new AmazonClientException("Unable to subscribe to " + topic + ": " + e.getMessage(), e);
        }
    }

    public void unsubscribeTopic(String topic) {
        try {
            connectedClient().unsubscribe(topic);
        } catch (MqttException e) {
            throw new AmazonClientException("Unable to unsubscribe from " + topic + ": " + e.getMessage(), e);
        }
    }

    public void publishString(String str, String topic, AWSIotMqttQos qos,
                              final AWSIotMqttMessageDeliveryCallback callback, final Object userData) {
        byte[] payload = str.getBytes(Charset.forName("UTF-8"));
        try {
            connectedClient().publish(topic, payload, qos.asInt(), false, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (callback != null) {
                        callback.statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success, userData);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (callback != null) {
                        callback.statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Fail, userData);
                    }
                }
            });
        } catch (MqttException e) {
            throw new AmazonClientException("Unable to publish to " + topic + ": " + e.getMessage(), e);
        }
    }

    /**
     * Closes the connection at once, without waiting for work in flight; the status callback then
     * gets ConnectionLost.
     */
    public void disconnect() {
        if (client == null || !client.isConnected()) {
            return;
        }

        try {
            client.disconnect(0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    reportStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, null);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    reportStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, exception);
                }
            });
        } catch (MqttException e) {
            throw new AmazonClientException("Unable to disconnect: " + e.getMessage(), e);
        }
    }

    private MqttAsyncClient connectedClient() {
        if (client == null || !client.isConnected()) {
            throw new AmazonClientException("Client is not connected");
        }
        return client;
    }

    private void reportStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
        if (statusCallback != null) {
            statusCallback.onStatusChanged(status, throwable);
        }
    }
}
