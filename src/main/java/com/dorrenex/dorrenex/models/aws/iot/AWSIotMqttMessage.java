/*
 * Plain pair of an MQTT topic and its message body, both kept as strings.
 */
package com.dorrenex.dorrenex.models.aws.iot;

public class AWSIotMqttMessage {
    public String topic;
    public String message;
}
