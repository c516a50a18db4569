/*
 * Holds one file record as a mutable bean of Integer and String fields, each with a plain getter
 * and setter and no logic between them. Integer fields are wrappers, so an unset value reads as
 * null. Times and the comment list stay as raw Strings, with no parsing or checks.
 */
package com.velvania.velvania.model;

public class Files {

    /**
     * Unboxing any of these Integer getters into an int without a null check throws
     * NullPointerException when the value was never set.
     */
    private Integer _id;
    private Integer authorNo;
    private Integer baseNo;
    /**
     * commentNos is a single String; this class never splits, counts or validates its contents.
     */
    private String commentNos;
    private Integer dscNo;
    private String fileName;
    private Integer fileNo;
    private Integer fileType;
    /**
     * lastRead and lastUpdate are kept as Strings, so no format or time zone is checked or
     * converted when they are set.
     */
    private String lastRead;
    private String lastUpdate;
    private String location;
    /**
     * privacyLevel has no range check: the setter accepts any value, including null.
     */
    private Integer privacyLevel;
    private Integer userNo;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getAuthorNo() {
        return authorNo;
    }

    public void setAuthorNo(Integer authorNo) {
        this.authorNo = authorNo;
    }

    public Integer getBaseNo() {
        return baseNo;
    }

    public void setBaseNo(Integer baseNo) {
        this.baseNo = baseNo;
    }

    public String getCommentNos() {
        return commentNos;
    }

    public void setCommentNos(String commentNos) {
        this.commentNos = commentNos;
    }

    public Integer getDscNo() {
        return dscNo;
    }

    public void setDscNo(Integer dscNo) {
        this.dscNo = dscNo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getFileNo() {
        return fileNo;
    }

    public void setFileNo(Integer fileNo) {
        this.fileNo = fileNo;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(Integer privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public Integer getUserNo() {
        return userNo;
    }

    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }
}
