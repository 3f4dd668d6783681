/*
 * Gson target for a member's orders still waiting for tare deduction. Each order carries its id,
 * its gross weight, ct_ui and an optional product name.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A member's orders still waiting for their tare to be deducted.
 */
@Data
public class NongminDaichupiOrdersInfo implements Serializable {

    private DataBean data;

    @Data
    public static class DataBean implements Serializable {

        /**
         * Null when the reply has no orders key, which is not the same as an empty list.
         */
        private List<OrdersBean> orders;

        @Data
        public static class OrdersBean implements Serializable {

            private String orderid;
            /**
             * Gross weight in jin.
             */
            private int maoweight;
            private String ct_ui;
            /**
             * Null when the order has no product yet.
             */
            private ProductBean product;

            @Data
            public static class ProductBean implements Serializable {

                private String name;
            }
        }
    }
}
