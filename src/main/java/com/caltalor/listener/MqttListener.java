/*
 * Callback through which received data is passed on as a string.
 */
package com.caltalor.listener;

public interface MqttListener {
    public void reportData(String data);
}
