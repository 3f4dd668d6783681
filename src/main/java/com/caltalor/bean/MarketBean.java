/*
 * Lombok data bean whose generated equals and hashCode use all five fields, so changing any field
 * changes equality.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class MarketBean implements Serializable {
    private int companyId;
    private String companyName;
    private String cropNames;
    private String mobile;
    private String realName;
}
