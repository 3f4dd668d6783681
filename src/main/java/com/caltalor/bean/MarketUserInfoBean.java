/*
 * Holds one user's company, contact and creation-time data as serializable values, together with
 * lists of bank cards, farmer cards and roles, each held in its own nested static class.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString here, so equality compares
 * every field, including all three lists.
 */
@Data
public class MarketUserInfoBean implements Serializable{

    private int companyId;
    private String companyName;
    private String mobile;
    private String realName;
    private long createTimestamp;
    private List<BankCardsBean> bankCards;
    private List<FarmerCardsBean> farmerCards;
    private List<MarketRolesBean> marketRoles;

    @Data
    public static class BankCardsBean implements Serializable{

        private String backCardNumber;
        private String bankName;
        private long createTimestamp;
        private int companyId;
    }

    @Data
    public static class FarmerCardsBean implements Serializable{

        private String cardCode;
        private int cropId;
        private String cropName;
        private long createTimestamp;

    }

    @Data
    public static class MarketRolesBean implements Serializable{

        private int marketRoleId;
        private String marketRoleName;
        private long createTimestamp;
    }
}
