/*
 * Holds one crop variety's id, name and picture, plus the id and name of its crop. Lombok @Data
 * generates the accessors, and the Object-typed audit fields accept a value of any type.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class VarietyBean implements Serializable {
    private Object createBy;
    private Object updateBy;
    private Object createByName;
    private Object updateByName;
    private Object createTime;
    private Object updateTime;
    private Object remarks;
    private int id;
    private int cropId;
    private String cropName;
    private String varietyName;
    private String varietyPicture;
    private Object updateTimestamp;
    private Object createTimestamp;
}
