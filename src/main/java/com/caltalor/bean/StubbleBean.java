/*
 * Mutable, Serializable holder for one stubble record. Lombok's @Data generates getters, setters,
 * equals, hashCode and toString from every field.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StubbleBean implements Serializable {

    /**
     * Audit fields are typed Object, so any value fits and readers must cast.
     */
    private Object createBy;
    private Object updateBy;
    private Object createByName;
    private Object updateByName;
    private Object createTime;
    private Object updateTime;
    private Object remarks;
    /**
     * Primitive, so an unset id reads as 0.
     */
    private int id;
    private String stubbleName;
    private double yield;
    private String startPlantingTime;
    private String endPlantingTime;
    private String stubbleImage;
    private Object updateTimestamp;
    private Object createTimestamp;
    private List<?> cropLifecycles;

}
