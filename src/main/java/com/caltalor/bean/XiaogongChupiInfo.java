/*
 * Gson target for the xiaogong tare list: data.orders holds the orders and data.shichanghuozhus
 * the owners they can belong to. DeviceListActivity reads this type from the saved
 * "xiaogong_order" JSON and shows only the owners. An order names its owner twice, by huozhuid and
 * by the nested shichanghuozhu object.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Orders of the account waiting for a tare pass, with the market's owners (huozhu) they can
 * belong to. An order is passed to the edit screen as the "item" extra, so the nested classes are
 * Serializable.
 */
@Data
public class XiaogongChupiInfo implements Serializable {

    private DataBean data;

    @Data
    public static class DataBean implements Serializable {

        private List<ShichanghuozhuBean> shichanghuozhus;
        private List<OrdersBean> orders;

        /**
         * A market owner. In data.shichanghuozhus it carries huozhuid and huozhu_name; as an
         * order's shichanghuozhu it carries showname. count is filled in by the app.
         */
        @Data
        public static class ShichanghuozhuBean implements Serializable {

            /**
             * One class serves both shapes, so fields a shape lacks stay null: an owner in
             * data.shichanghuozhus has no showname, and an order's owner has no huozhuid or
             * huozhu_name.
             */
            private String huozhuid;
            private String huozhu_name;
            private String showname;
            /**
             * Number of orders of this owner, counted by the app after loading.
             */
            private int count;
        }

        @Data
        public static class OrdersBean implements Serializable {

            private String orderid;
            /**
             * uid of the member the order belongs to.
             */
            private String uid;
            private String user_name;
            /**
             * Empty or null when the order has no owner.
             */
            private String huozhuid;
            private ShichanghuozhuBean shichanghuozhu;
            /**
             * Only showavatar is read for the member, so the member is named by the order's own
             * uid and user_name.
             */
            private ShichanguserBean shichanguser;
            private ProductBean product;
            private String productlevel_name;
            /**
             * Gross and tare weights in jin.
             */
            private int maoweight;
            private int piweight;
            private String ct_ui;
            /**
             * "submit", "chupi1" or "chupi2" pick the tare pass to enter next.
             */
            private String status;
            private String status_name;

            @Data
            public static class ShichanguserBean implements Serializable {

                private String showavatar;
            }

            @Data
            public static class ProductBean implements Serializable {

                private String productid;
                private String name;
            }
        }
    }
}
