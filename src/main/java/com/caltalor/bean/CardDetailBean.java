/*
 * Card detail record pairing a card code and creation time with a crop and variety; Lombok @Data
 * supplies the accessors, and toString prints each field through its getter.
 */
package com.caltalor.bean;

import lombok.Data;

@Data
public class CardDetailBean {

    private String createTime;
    private String cardCode;
    private String cropName;
    private int varietyId;
    private String varietyName;

    @Override
    public String toString() {
        return "CardDetailBean(createTime=" + getCreateTime() + ", cardCode=" + getCardCode() + ", cropName=" + getCropName() + ", varietyId=" + getVarietyId() + ", varietyName=" + getVarietyName() + ")";
    }
}
