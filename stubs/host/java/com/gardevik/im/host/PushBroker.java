// The push server's MQTT broker (not a stand-in: a real broker, moquette) on 127.0.0.1, run beside the
// IM stand-ins: while it runs, the AccessGate stand-in names it as the "Broker" service, which the app's
// PushService connects to after login; publish() plays the push server sending to a device's topic.
package com.gardevik.im.host;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushBroker {
    private static Server server;
    private static int port;
    /** The topics clients have subscribed to, in order. */
    private static final List<String> SUBSCRIBED = new CopyOnWriteArrayList<>();

    private PushBroker() {
    }

    /** Starts the broker on a free port of 127.0.0.1 (stopping one that runs). */
    public static synchronized void start() throws IOException {
        stop();
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        server = new Server();
        server.startServer(p);
        server.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                SUBSCRIBED.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
            port = 0;
            SUBSCRIBED.clear();
        }
    }

    /** The broker's port, 0 while none runs. */
    public static int port() {
        return port;
    }

    public static List<String> subscribed() {
        return SUBSCRIBED;
    }

    /** The push server sends text to the topic. */
    public static void publish(String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(text.getBytes(StandardCharsets.UTF_8))).build(), "push-server");
    }
}
