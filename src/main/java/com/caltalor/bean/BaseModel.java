/*
 * Generic envelope with public mutable fields, carrying two alternative sets of status and payload
 * fields whose payloads are both typed by T.
 */
package com.caltalor.bean;

public class BaseModel<T> {
    public Boolean success;
    public T content;
    public String errMsg;
    public String codeMsg;

    public T result;
    public T data;
    public String message;
    /**
     * Primitive, so an unset code reads 0, while the Boolean success stays null until assigned.
     */
    public int code;
    public String timestamp;

    @Override
    public String toString() {
        return "BaseModel{" +
                "success=" + success +
                ", content=" + content +
                ", errMsg=" + errMsg +
                ", codeMsg=" + codeMsg +
                ", result=" + result +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", code='" + code + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
