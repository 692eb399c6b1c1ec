// Stand-in for the AWS IoT SDK's AWSIotMqttClientStatusCallback: connection status reports of the
// stand-in AWSIotMqttManager.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {

    enum AWSIotMqttClientStatus {
        Connecting,
        Connected,
        ConnectionLost,
        Reconnecting
    }

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
