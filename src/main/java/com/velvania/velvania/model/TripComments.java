/*
 * Holds one trip comment for JSON mapping with Gson. Because of @SerializedName, commentNo is
 * written and read under the JSON key commentId, while the other fields keep their Java names
 * unless the Gson instance sets a naming policy.
 */
package com.velvania.velvania.model;

import com.google.gson.annotations.SerializedName;

public class TripComments {
    /**
     * _id and commentNo are separate numbers, and only commentNo is renamed in JSON.
     */
    private Integer _id;
    /**
     * The Java field can be renamed without changing the JSON key, but editing this string changes
     * the key and stops existing JSON from matching.
     */
    @SerializedName("commentId")
    private Integer commentNo;
    private String commentDate;
    private Integer tripNo;
    private Integer authorNo;
    private String commentString;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getCommentNo() {
        return commentNo;
    }

    public void setCommentNo(Integer commentNo) {
        this.commentNo = commentNo;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public Integer getAuthorNo() {
        return authorNo;
    }

    public void setAuthorNo(Integer authorNo) {
        this.authorNo = authorNo;
    }

    public String getCommentString() {
        return commentString;
    }

    public void setCommentString(String commentString) {
        this.commentString = commentString;
    }
}
