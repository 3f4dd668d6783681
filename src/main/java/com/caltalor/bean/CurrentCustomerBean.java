/*
 * Serializable record of a customer's current card code and crop id and name, with Lombok @Data
 * accessors and a getter-based toString; cropId defaults to 0.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class CurrentCustomerBean implements Serializable {

    private String cardCode;
    private int cropId;
    private String cropName;

    @Override
    public String toString() {
        return "CurrentCustomerBean(cardCode=" + getCardCode() + ", cropId=" + getCropId() + ", cropName=" + getCropName() + ")";
    }
}
