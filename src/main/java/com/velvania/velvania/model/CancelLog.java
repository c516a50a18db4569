/*
 * Plain bean for one cancellation record. Each field is private, has a matching getter and setter,
 * and receives no checks or conversions.
 */
package com.velvania.velvania.model;

/**
 * Stands in for the missing cancel-log model. Field names are the cancellog table's columns.
 */
public class CancelLog {
    /**
     * Every field is a boxed number or a String. A value that was never set, or that came from a
     * NULL column, therefore reads back as null rather than 0 or an empty string.
     */
    private Integer cancelNo;
    private String cancelReason;
    private String cancelTime;
    private String log;
    private Integer orderNo;
    private String priceSpec;
    /**
     * quantity and priceSpec are kept as text, not numbers. Any arithmetic on them needs the
     * caller to parse them first.
     */
    private String quantity;
    private Integer refund;
    private Integer status;
    private String stpChId;
    /**
     * Compare these Integer ids with equals. Using == on two boxed Integers compares references
     * and can be false for equal values outside the small cached range.
     */
    private Integer transNo;

    public Integer getCancelNo() {
        return cancelNo;
    }

    public void setCancelNo(Integer cancelNo) {
        this.cancelNo = cancelNo;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public String getPriceSpec() {
        return priceSpec;
    }

    public void setPriceSpec(String priceSpec) {
        this.priceSpec = priceSpec;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public Integer getRefund() {
        return refund;
    }

    public void setRefund(Integer refund) {
        this.refund = refund;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStpChId() {
        return stpChId;
    }

    public void setStpChId(String stpChId) {
        this.stpChId = stpChId;
    }

    public Integer getTransNo() {
        return transNo;
    }

    public void setTransNo(Integer transNo) {
        this.transNo = transNo;
    }
}
