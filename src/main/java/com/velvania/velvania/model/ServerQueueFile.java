/*
 * Holds one queued file entry, shaped like ServerQueue but with two data numbers, nDataNo and
 * oDataNo, and an Integer procSta in place of a trip number and processedDelete. Every field is
 * reached through a plain getter and setter.
 */
package com.velvania.velvania.model;

public class ServerQueueFile {
    private Integer _id;
    /**
     * nDataNo and oDataNo are independent, so setting one leaves the other unchanged. Their
     * accessors keep the field's lowercase first letter after get or set, as in getnDataNo.
     */
    private Integer nDataNo;
    private Integer oDataNo;
    private String dataTable;
    private String dataObj;
    /**
     * procSta is an unchecked Integer that may be null; the setter stores any value.
     */
    private Integer procSta;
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

    public Integer getnDataNo() {
        return nDataNo;
    }

    public void setnDataNo(Integer nDataNo) {
        this.nDataNo = nDataNo;
    }

    public Integer getoDataNo() {
        return oDataNo;
    }

    public void setoDataNo(Integer oDataNo) {
        this.oDataNo = oDataNo;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getProcSta() {
        return procSta;
    }

    public void setProcSta(Integer procSta) {
        this.procSta = procSta;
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
