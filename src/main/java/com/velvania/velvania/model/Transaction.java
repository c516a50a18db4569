/*
 * Holds one transaction as a mutable record that points at an order through orderNo. It repeats
 * many of Order's fields with the same names and types, including priceSpec, quantity,
 * stpLastFour, status, the amount and discount Integers, createdTime and lastEdit. Because the
 * types match, filling a Transaction from an Order is a direct getter-to-setter copy with no
 * conversion. Nothing in this class performs that copy or keeps the two objects in step
 * afterwards.
 */
package com.velvania.velvania.model;

public class Transaction {
    /**
     * transNo and orderNo are nullable Integers, so a Transaction can exist with no orderNo set.
     */
    private Integer transNo;
    private Integer orderNo;
    private Integer purchaserNo;
    private String priceSpec;
    private String quantity;
    private String stpLastFour;
    private Integer status;
    /**
     * The amount fields are stored independently. The class never checks, for example, that an
     * oriAmount of 1000 minus a sellerDiscount of 100 gives a total of 900.
     */
    private Integer oriAmount;
    private Integer sellerDiscount;
    private Integer thDiscount;
    private Integer spentPoint;
    private Integer total;
    private Integer chargeAmount;
    /**
     * createdTime and lastEdit are unparsed Strings; ordering them as text is only reliable for a
     * fixed-width format.
     */
    private String createdTime;
    private String lastEdit;

    public Integer getTransNo() {
        return transNo;
    }

    public void setTransNo(Integer transNo) {
        this.transNo = transNo;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPurchaserNo() {
        return purchaserNo;
    }

    public void setPurchaserNo(Integer purchaserNo) {
        this.purchaserNo = purchaserNo;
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

    public Integer getOriAmount() {
        return oriAmount;
    }

    public void setOriAmount(Integer oriAmount) {
        this.oriAmount = oriAmount;
    }

    public Integer getSellerDiscount() {
        return sellerDiscount;
    }

    public void setSellerDiscount(Integer sellerDiscount) {
        this.sellerDiscount = sellerDiscount;
    }

    public Integer getThDiscount() {
        return thDiscount;
    }

    public void setThDiscount(Integer thDiscount) {
        this.thDiscount = thDiscount;
    }

    public Integer getSpentPoint() {
        return spentPoint;
    }

    public void setSpentPoint(Integer spentPoint) {
        this.spentPoint = spentPoint;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(Integer chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public String getStpLastFour() {
        return stpLastFour;
    }

    public void setStpLastFour(String stpLastFour) {
        this.stpLastFour = stpLastFour;
    }

    public String getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(String lastEdit) {
        this.lastEdit = lastEdit;
    }
}
