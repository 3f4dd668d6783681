/*
 * Mutable, Serializable holder for a third-party device record, with Lombok-generated accessors,
 * equals, hashCode and toString.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ThirdDeviceBean implements Serializable {

    /**
     * Each time is kept twice, raw and as a Str variant, both unparsed Strings.
     */
    private String createTime;
    private String createTimeStr;
    /**
     * Unset primitive ints read as 0.
     */
    private int equipmentType;
    private String equipmentTypeName;
    private String id;
    private int manufacturerCode;
    private String manufacturerName;
    private String remarks;
    private int serialNumber;
    private String snNumber;
    private String sourceCode;
    private String updateTime;
    private String updateTimeStr;

}
