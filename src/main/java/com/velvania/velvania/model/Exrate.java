/*
 * Bean for one currency's exchange rate and the time it was updated. It has four fields, each with
 * a getter and setter, and no logic.
 */
package com.velvania.velvania.model;

/**
 * Stands in for the missing exchange-rate model. Field names are the exrate table's columns.
 */
public class Exrate {
    private Integer exrateNo;
    private String updatedTime;
    private String currency;
    /**
     * Boxed Double, so a missing rate reads as null, and unboxing it in arithmetic throws
     * NullPointerException. Being binary floating point, converted amounts may carry small
     * rounding error.
     */
    private Double rate;

    public Integer getExrateNo() {
        return exrateNo;
    }

    public void setExrateNo(Integer exrateNo) {
        this.exrateNo = exrateNo;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }
}
