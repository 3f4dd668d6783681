/*
 * Holds one order record as a plain data object: who entered and changed it, the farmer, company
 * and crop, weighing figures, the peeling and price-offer steps, fees, payment, and times both as
 * strings and as timestamps. It has no logic of its own. Object-typed fields accept any value type
 * and stay null when unset, while the int and long fields default to 0, so an unset weight cannot
 * be told apart from a real zero.
 */
package com.caltalor.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrderBean implements Serializable {
    /**
     * 录入人
     */
    private String createBy;
    /**
     * 修改人
     */
    private String updateBy;
    /**
     * 录入人姓名
     */
    private Object createByName;
    /**
     * 修改人姓名
     */
    private Object updateByName;
    /**
     * 录入时间
     */
    private String createTime;
    /**
     * 修改时间
     */
    private String updateTime;
    /**
     * Remarks are typed Object, so callers must check the runtime type before using the value as
     * text.
     */
    private Object remarks;
    /**
     * ID
     */
    private String id;
    /**
     * 农户用户ID
     */
    private String farmerUserId;
    /**
     * 农户姓名
     */
    private String farmerName;
    /**
     * 农户电话
     */
    private Object farmerMobile;
    /**
     * 所属公司ID
     */
    private int companyId;
    /**
     * 所属公司名称
     */
    private String companyName;
    /**
     * 作物名称ID
     */
    private String cropId;
    /**
     * 作物名称
     */
    private String cropName;
    /**
     * 品质标准
     */
    private int qualityType;
    /**
     * 入库状态
     */
    private int enterStockStatus;
    /**
     * 入库状态描述
     */
    private String enterStockStatusName;
    /**
     * 毛重
     */
    private int grossWeight;
    /**
     * 车重
     */
    private int carWeight;
    /**
     * 皮重
     */
    private Object tareWeight;
    /**
     * 净重
     */
    private int netWeight;
    /**
     * 入库重量
     */
    private int stockWeight;
    /**
     * 剥皮操作人
     */
    private Object peelingOperator;
    /**
     * 剥皮时间
     */
    private Object peelingTime;
    /**
     * 剥皮操作人姓名
     */
    private Object peelingOperatorName;
    /**
     * 成交价格
     */
    private Object transactionPrice;
    /**
     * 报价操作人
     */
    private Object offerPriceOperator;
    /**
     * 报价操作人姓名
     */
    private Object offerPriceOperatorName;
    /**
     * 报价时间
     */
    private Object offerPriceTime;
    /**
     * 管理费用
     */
    private int managementFee;
    /**
     * 包装
     */
    private Object packs;
    /**
     * 二次剥皮类型
     */
    private Object secondPeelingType;
    /**
     * 剥皮类型
     */
    private Object peelingType;
    /**
     * 实际支付
     */
    private Object actualPayment;
    /**
     * 剥皮时间戳
     */
    private Object peelingTimestamp;
    /**
     * 报价时间戳
     */
    private Object offerPriceTimestamp;
    /**
     * 录入时间戳
     */
    private long createTimestamp;
    /**
     * 修改时间戳
     */
    private long updateTimestamp;
}
