// Stand-in for IBM wmqtt (com.ibm.mqtt), which no registry serves: the members the app calls, handed
// on to the Eclipse Paho MQTT client.
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException(Throwable cause) {
        super(cause);
    }
}
