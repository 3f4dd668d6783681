/*
 * Gson target for the account's packing plans and the owners they belong to. Its
 * ShichanghuozhuBean is its own class, not XiaogongChupiInfo's: it has showavatar and no
 * huozhu_name, so the two cannot be mixed.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Packing plans of the account with the market owners (huozhu) they belong to. A plan is passed
 * to the pack edit screen as the "item" extra, so the nested classes are Serializable.
 */
@Data
public class XiaogongPlansInfo implements Serializable {

    private DataBean data;

    @Data
    public static class DataBean implements Serializable {

        private List<ShichanghuozhuBean> shichanghuozhus;
        private List<PlanBean> plans;

        /**
         * A market owner, both as an element of data.shichanghuozhus and as a plan's
         * shichanghuozhu. count is filled in by the app.
         */
        @Data
        public static class ShichanghuozhuBean implements Serializable {

            private String huozhuid;
            private String showname;
            private String showavatar;
            /**
             * Number of plans of this owner, counted by the app after loading.
             */
            private int count;
        }

        @Data
        public static class PlanBean implements Serializable {

            private String planid;
            private String accountid;
            /**
             * Links the plan by id to an owner in data.shichanghuozhus, while shichanghuozhu
             * carries that owner's fields inline.
             */
            private String huozhuid;
            private ShichanghuozhuBean shichanghuozhu;
            private ProductBean product;
            private String productlevel_name;
            private String status_name;
            /**
             * Kept as the string sent, with no date parsing.
             */
            private String date_ui;
            /**
             * A primitive, so a plan whose JSON lacks a pack count reads 0.
             */
            private int packscount;

            @Data
            public static class ProductBean implements Serializable {

                private String name;
            }
        }
    }
}
