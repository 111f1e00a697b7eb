// Stand-in for IBM wmqtt (com.ibm.mqtt), which no registry serves: the members the app calls, handed
// on to the Eclipse Paho MQTT client.
package com.ibm.mqtt;

public interface IMqttClient {
    void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback callback);

    boolean isConnected();

    void subscribe(String[] topics, int[] qos) throws MqttException;

    void publish(String topic, byte[] message, int qos, boolean retained) throws MqttException;

    void disconnect() throws MqttException;
}
