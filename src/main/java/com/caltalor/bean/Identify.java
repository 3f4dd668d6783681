/*
 * Gson target for a card lookup reply. data has a member part and a staff part, each with its own
 * fields, and a part the JSON leaves out stays null.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * Who a scanned card belongs to: a market member (shichanguser) or a market staff member
 * (shichangstaff). Passed between screens as the "identify" extra, so every nested class is
 * Serializable.
 */
@Data
public class Identify implements Serializable {

    private DataBean data;

    @Data
    public static class DataBean implements Serializable {

        private ShichanguserBean shichanguser;
        private ShichangstaffBean shichangstaff;

        @Data
        public static class ShichanguserBean implements Serializable {

            private String uid;
            private String user_name;
            /**
             * Avatar URL; null when the member has none.
             */
            private String showavatar;
            /**
             * The member's most recent order, or null when there is none.
             */
            private LatestOrderBean latest_order;

            @Data
            public static class LatestOrderBean implements Serializable {

                /**
                 * A primitive, so a missing basket count reads 0.
                 */
                private int basketcount;
                private ProductBean product;

                @Data
                public static class ProductBean implements Serializable {

                    /**
                     * Same fields as AccountDetailInfo.DataBean.ProductsBean, but a separate
                     * class, so a value of one cannot be assigned to the other.
                     */
                    private String productid;
                    private String name;
                    private String categoryid;
                    private String groupid;
                }
            }
        }

        @Data
        public static class ShichangstaffBean implements Serializable {

            /**
             * A staff member's id field is staffuid, while a member's is uid.
             */
            private String staffuid;
            private String name;
        }
    }
}
