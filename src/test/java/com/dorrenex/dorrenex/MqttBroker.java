/*
 * Starts one in-memory Moquette MQTT broker per JVM on a free loopback port and records its URL in
 * the system property dorrenex.mqtt, which publish reads to connect a short-lived Paho client.
 * start must run before clients or publish, since both rely on what it sets.
 */
package com.dorrenex.dorrenex;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.util.Properties;

/** Runs a real MQTT broker (Moquette) on this machine and points the app's IoT stand-in at it. */
public class MqttBroker {
    private static Server server;

    public static synchronized void start() throws Exception {
        // A second call keeps the running broker and its port.
        if (server != null) return;
        int port;
        // Port 0 makes the system pick a free port, and the socket is closed so the broker can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("netty.mqtt.message_size", "65536");
        server = new Server();
        server.startServer(new MemoryConfig(properties));
        System.setProperty("dorrenex.mqtt", "tcp://127.0.0.1:" + port);
    }

    public static int clients() {
        return server.listConnectedClients().size();
    }

    public static void publish(String topic, String payload) throws Exception {
        org.eclipse.paho.client.mqttv3.MqttClient client = new org.eclipse.paho.client.mqttv3.MqttClient(
                System.getProperty("dorrenex.mqtt"), "test-publisher", new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        client.connect();
        // QoS 0 and not retained, so only subscribers connected at this moment receive the
        // payload.
        client.publish(topic, payload.getBytes("UTF-8"), 0, false);
        client.disconnect();
        client.close();
    }
}
