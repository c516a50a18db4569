/*
 * Holds one order as a mutable bean: private fields, each read and written through a matching
 * public getter and setter that returns or stores the value exactly as given. There are no checks,
 * defaults or derived values. No method computes one field from another, so any relation between
 * oriAmount, the discounts, spentPoint, refundTotal, total and chargeAmount must be kept by the
 * code that fills the object. Every field is a reference type and starts as null, so callers that
 * unbox the Integer fields must handle an order that was only partly populated.
 */
package com.velvania.velvania.model;

public class Order {
    /**
     * orderNo, purchaserNo, sellerNo and productNo are boxed Integers, so they can be null, and
     * comparing two of them with == compares object identity. That identity check only happens to
     * agree with equals inside the small cached range of -128 to 127, so use equals.
     */
    private Integer orderNo;
    private Integer purchaserNo;
    private Integer sellerNo;
    private Integer productNo;
    /**
     * stpLastFour is a String, so leading zeros survive: "0042" stays "0042" here, where an
     * Integer would hold 42.
     */
    private String stpChId;
    private String stpLastFour;
    /**
     * cancelNos is a single String with no format applied by this class, so whatever encoding the
     * writer chose is exactly what every reader gets back.
     */
    private String cancelNos;
    private String logText;
    /**
     * status is a plain Integer with no enum or range check, so setStatus accepts any value,
     * including null.
     */
    private Integer status;
    /**
     * priceSpec and quantity are Strings while the amounts below are Integers. A quantity such as
     * "2" must be parsed by the caller before any arithmetic, and a non-numeric value only fails
     * at that parse.
     */
    private String priceSpec;
    private String quantity;
    /**
     * linkTripNo and linkEventNo are independent of tripNo further down. Setting one never updates
     * the others.
     */
    private Integer linkTripNo;
    private Integer linkEventNo;
    /**
     * servTime and servTimeZone are kept as two separate Strings and never combined here, so a
     * reader that needs one point in time must pair them itself.
     */
    private String servTime;
    private String servTimeZone;
    /**
     * Each contact spreads over a name, a way and a user number. These three fields are
     * independent, so setting one never clears or checks the others.
     */
    private String mainContactName;
    private String mainContactWay;
    private Integer mainContactUserNo;
    private String seContactName;
    private String seContactWay;
    private Integer seContactUserNo;
    private String language;
    private String msgToSeller;
    /**
     * The time fields are unparsed Strings, so ordering them as text only works if the writer uses
     * a fixed width. As text, "9" sorts after "10".
     */
    private String createdTime;
    private String lastEdit;
    private String orderLastSync;

    /**
     * The money fields are Integers with no currency attached. After unboxing, sums past
     * Integer.MAX_VALUE (2147483647) wrap silently to negative values.
     */
    private Integer oriAmount;
    private Integer sellerDiscount;
    private Integer thDiscount;
    private Integer spentPoint;
    private Integer refundTotal;
    private Integer total;
    private Integer chargeAmount;
    /**
     * displayOrderNo is not derived from orderNo, and setting either one leaves the other
     * unchanged.
     */
    private String displayOrderNo;
    private Integer tripNo;

    public String getCancelNos() {
        return cancelNos;
    }

    public void setCancelNos(String cancelNos) {
        this.cancelNos = cancelNos;
    }

    public Integer getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(Integer chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getDisplayOrderNo() {
        return displayOrderNo;
    }

    public void setDisplayOrderNo(String displayOrderNo) {
        this.displayOrderNo = displayOrderNo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(String lastEdit) {
        this.lastEdit = lastEdit;
    }

    public Integer getLinkEventNo() {
        return linkEventNo;
    }

    public void setLinkEventNo(Integer linkEventNo) {
        this.linkEventNo = linkEventNo;
    }

    public Integer getLinkTripNo() {
        return linkTripNo;
    }

    public void setLinkTripNo(Integer linkTripNo) {
        this.linkTripNo = linkTripNo;
    }

    public String getLogText() {
        return logText;
    }

    public void setLogText(String logText) {
        this.logText = logText;
    }

    public String getMainContactName() {
        return mainContactName;
    }

    public void setMainContactName(String mainContactName) {
        this.mainContactName = mainContactName;
    }

    public Integer getMainContactUserNo() {
        return mainContactUserNo;
    }

    public void setMainContactUserNo(Integer mainContactUserNo) {
        this.mainContactUserNo = mainContactUserNo;
    }

    public String getMainContactWay() {
        return mainContactWay;
    }

    public void setMainContactWay(String mainContactWay) {
        this.mainContactWay = mainContactWay;
    }

    public String getOrderLastSync() {
        return orderLastSync;
    }

    public void setOrderLastSync(String orderLastSync) {
        this.orderLastSync = orderLastSync;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getOriAmount() {
        return oriAmount;
    }

    public void setOriAmount(Integer oriAmount) {
        this.oriAmount = oriAmount;
    }

    public String getPriceSpec() {
        return priceSpec;
    }

    public void setPriceSpec(String priceSpec) {
        this.priceSpec = priceSpec;
    }

    public Integer getProductNo() {
        return productNo;
    }

    public void setProductNo(Integer productNo) {
        this.productNo = productNo;
    }

    public Integer getPurchaserNo() {
        return purchaserNo;
    }

    public void setPurchaserNo(Integer purchaserNo) {
        this.purchaserNo = purchaserNo;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public Integer getRefundTotal() {
        return refundTotal;
    }

    public void setRefundTotal(Integer refundTotal) {
        this.refundTotal = refundTotal;
    }

    public String getSeContactName() {
        return seContactName;
    }

    public void setSeContactName(String seContactName) {
        this.seContactName = seContactName;
    }

    public Integer getSeContactUserNo() {
        return seContactUserNo;
    }

    public void setSeContactUserNo(Integer seContactUserNo) {
        this.seContactUserNo = seContactUserNo;
    }

    public String getSeContactWay() {
        return seContactWay;
    }

    public void setSeContactWay(String seContactWay) {
        this.seContactWay = seContactWay;
    }

    public Integer getSellerDiscount() {
        return sellerDiscount;
    }

    public void setSellerDiscount(Integer sellerDiscount) {
        this.sellerDiscount = sellerDiscount;
    }

    public Integer getSellerNo() {
        return sellerNo;
    }

    public void setSellerNo(Integer sellerNo) {
        this.sellerNo = sellerNo;
    }

    public String getServTime() {
        return servTime;
    }

    public void setServTime(String servTime) {
        this.servTime = servTime;
    }

    public String getServTimeZone() {
        return servTimeZone;
    }

    public void setServTimeZone(String servTimeZone) {
        this.servTimeZone = servTimeZone;
    }

    public Integer getSpentPoint() {
        return spentPoint;
    }

    public void setSpentPoint(Integer spentPoint) {
        this.spentPoint = spentPoint;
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

    public String getStpLastFour() {
        return stpLastFour;
    }

    public void setStpLastFour(String stpLastFour) {
        this.stpLastFour = stpLastFour;
    }

    public Integer getThDiscount() {
        return thDiscount;
    }

    public void setThDiscount(Integer thDiscount) {
        this.thDiscount = thDiscount;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public String getMsgToSeller() {
        return msgToSeller;
    }

    public void setMsgToSeller(String msgToSeller) {
        this.msgToSeller = msgToSeller;
    }
}
