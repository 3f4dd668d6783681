/*
 * Gson target for the account's settings and products; the field names are the JSON keys, and
 * lombok @Data supplies the getters, setters, equals and hashCode.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Settings and products of the current account, parsed from the stored "accountdetailinfo" JSON.
 */
@Data
public class AccountDetailInfo implements Serializable {

    private DataBean data;

    @Data
    public static class DataBean implements Serializable {

        private SettingBean setting;
        /**
         * Null when the JSON has no products; getProductNames then returns an empty list.
         */
        private List<ProductsBean> products;

        /**
         * The product names, built from {@link #getProducts()} in the same order and count, so a
         * picked row index also indexes getProducts(). Not read from the JSON; empty when there
         * are no products.
         */
        public List<String> getProductNames() {
            List<String> names = new ArrayList<>();
            if (products != null) {
                for (ProductsBean product : products) {
                    // A null product adds a null name instead of being skipped. So products [A,
                    // null, B] give names [A's name, null, B's name], and index 2 still picks B.
                    names.add(product == null ? null : product.getName());
                }
            }
            return names;
        }

        @Data
        public static class SettingBean implements Serializable {

            /**
             * Whether the tablet submits a weighing on its own. Primitive, so lombok names the
             * getter isIspadautosubmit() and a missing value reads false.
             */
            private boolean ispadautosubmit;
        }

        @Data
        public static class ProductsBean implements Serializable {

            private String productid;
            private String name;
            private String categoryid;
            private String groupid;
        }
    }
}
