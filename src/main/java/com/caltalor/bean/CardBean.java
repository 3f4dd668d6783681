/*
 * Serializable card record for one farmer, holding the farmer's id, name, mobile and crop entries;
 * Lombok @Data supplies the accessors, and toString reads each field through its getter.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public class CardBean implements Serializable {

    private ArrayList<FarmerCropBean> farmerCrops;
    private String farmerUserId;
    private String farmerName;
    private String mobile;

    @Override
    public String toString() {
        return "CardBean(farmerCrops=" + getFarmerCrops() + ", farmerUserId=" + getFarmerUserId() + ", farmerName=" + getFarmerName() + ", mobile=" + getMobile() + ")";
    }
}
