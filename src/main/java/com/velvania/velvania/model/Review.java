/*
 * A plain holder for one review: each field is private and reached only through its getter and
 * setter, which store and return the value unchanged with no checks, so null, empty or
 * out-of-range values pass through as given.
 */
package com.velvania.velvania.model;

/**
 * Stands in for the missing review model. Field names are the review table's columns.
 */
public class Review {
    /**
     * authorName and authorPhoto are plain copies held next to authorNo; nothing here keeps them
     * in step with the author's current profile.
     */
    private String authorName;
    /**
     * Numbers are boxed Integer so an unset value stays null instead of 0; a caller that unboxes
     * one must check for null first or get a NullPointerException.
     */
    private Integer authorNo;
    private String authorPhoto;
    private String content;
    /**
     * likeUserNos is one String, not a list; any splitting into user numbers is left to whoever
     * reads it.
     */
    private String likeUserNos;
    private Integer orderNo;
    private Integer productNo;
    private String replyContent;
    /**
     * The reply text and the times are kept as text; nothing here parses or validates them, so an
     * unreadable time shows up only when a caller parses it.
     */
    private String replyTime;
    private Integer reviewNo;
    private String reviewTime;
    /**
     * score carries no range check here.
     */
    private Integer score;
    private String servTime;
    private String title;
    private Integer tripNo;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public Integer getAuthorNo() {
        return authorNo;
    }

    public void setAuthorNo(Integer authorNo) {
        this.authorNo = authorNo;
    }

    public String getAuthorPhoto() {
        return authorPhoto;
    }

    public void setAuthorPhoto(String authorPhoto) {
        this.authorPhoto = authorPhoto;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLikeUserNos() {
        return likeUserNos;
    }

    public void setLikeUserNos(String likeUserNos) {
        this.likeUserNos = likeUserNos;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getProductNo() {
        return productNo;
    }

    public void setProductNo(Integer productNo) {
        this.productNo = productNo;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public Integer getReviewNo() {
        return reviewNo;
    }

    public void setReviewNo(Integer reviewNo) {
        this.reviewNo = reviewNo;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getServTime() {
        return servTime;
    }

    public void setServTime(String servTime) {
        this.servTime = servTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }
}
