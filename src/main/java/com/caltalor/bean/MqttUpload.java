/*
 * Pairs a time value with a string in public, mutable fields.
 */
package com.caltalor.bean;

public class MqttUpload {

    public long time;
    public String value;

    public MqttUpload(long time, String value) {
        this.time = time;
        this.value = value;
    }
}
