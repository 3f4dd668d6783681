/*
 * Lombok data bean whose generated equals and hashCode compare every field, selection flag
 * included.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 农户的种植品种
 */
@EqualsAndHashCode
@Data
public class FarmerCropBean implements Serializable {
    private String cardCode;
    private String createTime;
    private String cropName;
    private int varietyId;
    private String varietyName;
    private long createTimestamp;
    private int cropId;
    private int qualityType;
    private String qualityTypeName;
    /**
     * Lombok names this boolean's accessors isSelect() and setSelect().
     */
    private boolean isSelect;
}
