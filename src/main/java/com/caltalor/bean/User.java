/*
 * Gson target for the logged-in user: data.user holds uid and token. MetaBean is nested here but
 * also serves as the meta block of other replies; Body checks its code against 200 before a reply
 * is parsed into its full type.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * The logged-in user, parsed from the stored "user" JSON. The selected account is stored apart,
 * as "account", and parsed on its own into {@link DataBean.AccountsBean}.
 */
@Data
public class User implements Serializable {

    private DataBean data;

    /**
     * The meta block of an ERP reply. Body and DibangRecord use this type as well.
     */
    @Data
    public static class MetaBean implements Serializable {

        /**
         * Compared with == 200, so it is a primitive int: a missing code reads 0, not null.
         */
        private int code;
        private String message;
        private String description;
    }

    @Data
    public static class DataBean implements Serializable {

        private UserBean user;

        @Data
        public static class UserBean implements Serializable {

            private String uid;
            /**
             * The token inside this user object; EditBaseActivity.getToken reads the separately
             * saved "token" value instead.
             */
            private String token;
        }

        /**
         * One account of the user; the stored "account" JSON is a single object of this shape.
         */
        @Data
        public static class AccountsBean implements Serializable {

            private String accountid;
        }
    }
}
