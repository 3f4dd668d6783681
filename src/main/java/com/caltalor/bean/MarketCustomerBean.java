/*
 * Holds a set of int and boolean counters and a list of records, each record carrying nested lists
 * of crops and roles; Lombok @Data generates getters, setters, equals, hashCode and toString, so
 * the classes have no behavior of their own.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 历史售粮人
 */

@Data
public class MarketCustomerBean implements Serializable {

    private int total;
    private int size;
    private int current;
    private boolean hitCount;
    private boolean searchCount;
    private int pages;
    /**
     * Every element must be Serializable for this bean to serialize, which is why each nested
     * class implements it.
     */
    private List<RecordsBean> records;
    /**
     * The element type is left open, so callers must cast what they read.
     */
    private List<?> orders;

    @Data
    public static class RecordsBean implements Serializable {

        private int id;
        private int companyId;
        private String companyName;
        private String userId;
        private String mobile;
        private String realName;
        private String createTime;
        private String cardCode;
        private List<FarmerCropsBean> farmerCrops;
        /**
         * Stored beside the string createTime; nothing here keeps the two in step.
         */
        private long createTimestamp;
        private boolean hasAutoPrintReceipt;
        private List<MarketRolesBean> marketRoles;

        @Data
        public static class FarmerCropsBean implements Serializable {

            private String cardCode;
            private int cropId;
            private String cropName;
            private String createTime;
            private String qualityTypeName;
            private int qualityType;
            private int peelingType;
            /**
             * Like the record's createTimestamp, this is independent of the crop's own createTime
             * string.
             */
            private long createTimestamp;
            private int varietyId;
            private String varietyName;
       }

        @Data
        public static class MarketRolesBean implements Serializable {

            private int marketRoleId;
            private String marketRoleName;

           }
    }
}
