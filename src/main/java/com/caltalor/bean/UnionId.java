/*
 * Gson target for the reply holding one unionid, read as data.unionid through the lombok getters.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * Reply carrying a new order id, handed out by the server before an order is posted.
 */
@Data
public class UnionId implements Serializable {

    private DataBean data;

    @Data
    public static class DataBean implements Serializable {

        private String unionid;
    }
}
