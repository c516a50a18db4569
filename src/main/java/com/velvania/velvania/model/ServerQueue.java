/*
 * Holds one queued entry as a mutable record: its own _id, a data number, a trip number, a table
 * name, an object held as a String, a selector, a time and an Integer processedDelete. Each field
 * is read and written through a plain getter and setter with no logic.
 */
package com.velvania.velvania.model;

public class ServerQueue {
    /**
     * _id and dataNo are separate numbers. Nothing here links one to the other, and both start as
     * null.
     */
    private Integer _id;
    private Integer dataNo;
    private Integer tripNo;
    private String dataObj;
    private String dataTable;
    /**
     * processedDelete is an Integer, so besides whatever values the writer uses it can also be
     * null, and the setter accepts any of them.
     */
    private Integer processedDelete;
    private String selector;
    private String time;

    public String getDataObj() {
        return dataObj;
    }

    public void setDataObj(String dataObj) {
        this.dataObj = dataObj;
    }

    public String getDataTable() {
        return dataTable;
    }

    public void setDataTable(String dataTable) {
        this.dataTable = dataTable;
    }

    public Integer getDataNo() {
        return dataNo;
    }

    public void setDataNo(Integer dataNo) {
        this.dataNo = dataNo;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getProcessedDelete() {
        return processedDelete;
    }

    public void setProcessedDelete(Integer processedDelete) {
        this.processedDelete = processedDelete;
    }

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
