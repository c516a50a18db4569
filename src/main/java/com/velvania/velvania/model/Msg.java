/*
 * Holds one message record as a mutable bean with a private field and a plain getter and setter
 * per value, and no logic between them. Status values such as read and removed are nullable
 * Integers like every other number here, so an absent value is null rather than zero. Recipient
 * and reader lists are each a single String, and times are unparsed Strings.
 */
package com.velvania.velvania.model;

public class Msg {

    /**
     * Getters return the wrapper as stored. Unboxing a null into an int throws
     * NullPointerException, so callers must check any field that may be absent.
     */
    private Integer _id;
    private String content;
    private Integer msgData;
    private Integer msgNo;
    private Integer msgType;
    /**
     * read is an Integer rather than a boolean, so callers compare its value. Null means it was
     * never set, which is distinct from any number.
     */
    private Integer read;
    private String receiverEmail;
    private String receiverFBId;
    /**
     * receiverNames and receiverNos are separate Strings. Nothing here keeps their entries in
     * step, so setting one leaves the other unchanged.
     */
    private String receiverNames;
    private String receiverNos;
    private Integer respondNo;
    private String senderName;
    private Integer senderNo;
    private String senderPhoto;
    /**
     * sentTime and lastEdit are raw Strings that are never parsed, so their format is whatever the
     * caller or data source supplies.
     */
    private String sentTime;
    private String title;
    private String tripId;
    private String tripName;
    private Integer tripNo;
    /**
     * removed is an Integer like read; setRemoved only stores the value and deletes nothing.
     */
    private Integer removed;
    private String lastEdit;
    /**
     * readUserNos is one String that is independent of read: neither setter touches the other
     * field.
     */
    private String readUserNos;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getMsgData() {
        return msgData;
    }

    public void setMsgData(Integer msgData) {
        this.msgData = msgData;
    }

    public Integer getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(Integer msgNo) {
        this.msgNo = msgNo;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getReceiverFBId() {
        return receiverFBId;
    }

    public void setReceiverFBId(String receiverFBId) {
        this.receiverFBId = receiverFBId;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public void setReceiverNames(String receiverNames) {
        this.receiverNames = receiverNames;
    }

    public String getReceiverNos() {
        return receiverNos;
    }

    public void setReceiverNos(String receiverNos) {
        this.receiverNos = receiverNos;
    }

    public Integer getRespondNo() {
        return respondNo;
    }

    public void setRespondNo(Integer respondNo) {
        this.respondNo = respondNo;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Integer getSenderNo() {
        return senderNo;
    }

    public void setSenderNo(Integer senderNo) {
        this.senderNo = senderNo;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public Integer getRemoved() {
        return removed;
    }

    public void setRemoved(Integer removed) {
        this.removed = removed;
    }

    public String getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(String lastEdit) {
        this.lastEdit = lastEdit;
    }

    public String getReadUserNos() {
        return readUserNos;
    }

    public void setReadUserNos(String readUserNos) {
        this.readUserNos = readUserNos;
    }
}
