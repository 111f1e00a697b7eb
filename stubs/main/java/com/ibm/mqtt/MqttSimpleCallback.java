// Stand-in for IBM wmqtt (com.ibm.mqtt), which no registry serves: the members the app calls, handed
// on to the Eclipse Paho MQTT client.
package com.ibm.mqtt;

public interface MqttSimpleCallback {
    void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;

    void connectionLost() throws Exception;
}
