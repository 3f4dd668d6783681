/*
 * Serializable crop record holding audit fields, names, taxonomy, classification and picture data;
 * Lombok @Data supplies the accessors, and toString concatenates all eighteen fields through their
 * getters.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class CropInfoBean implements Serializable {

    /**
     * Object-typed fields accept any assigned value without conversion, so readers must cast;
     * serializing the bean succeeds only if whatever they hold is itself serializable.
     */
    private Object createBy;
    private Object updateBy;
    private Object createByName;
    private Object updateByName;
    private Object createTime;
    private Object updateTime;
    private String remarks;
    /**
     * Primitive, so an absent id or classificationId reads as 0 rather than null.
     */
    private int id;
    private String cropName;
    private Object applicationType;
    private int classificationId;
    private Object classificationName;
    private String cropPictureUri;
    private String aliasName;
    private String subject;
    private String genus;
    private Object updateTimestamp;
    private Object createTimestamp;

    @Override
    public String toString() {
        return "CropInfoBean(createBy=" + getCreateBy() + ", updateBy=" + getUpdateBy() + ", createByName=" + getCreateByName() + ", updateByName=" + getUpdateByName() + ", createTime=" + getCreateTime() + ", updateTime=" + getUpdateTime() + ", remarks=" + getRemarks() + ", id=" + getId() + ", cropName=" + getCropName() + ", applicationType=" + getApplicationType() + ", classificationId=" + getClassificationId() + ", classificationName=" + getClassificationName() + ", cropPictureUri=" + getCropPictureUri() + ", aliasName=" + getAliasName() + ", subject=" + getSubject() + ", genus=" + getGenus() + ", updateTimestamp=" + getUpdateTimestamp() + ", createTimestamp=" + getCreateTimestamp() + ")";
    }
}
