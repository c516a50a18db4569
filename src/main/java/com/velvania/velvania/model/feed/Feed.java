/*
 * Holds one feed entry as a plain record of boxed numbers and strings with getters and setters,
 * plus an optional trip summary built from the entry's text. The summary is not filled when fields
 * are set. A caller must set feedText and then call parseFeedTripInfo before getFeedTripInfo can
 * return anything but null. Parsing uses Gson to map the text onto FeedTripInfo, and text that is
 * not valid JSON leaves the summary null instead of throwing.
 */
package com.velvania.velvania.model.feed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Feed {
    /**
     * Returns whatever the last parseFeedTripInfo call stored, so it is null on a fresh object or
     * after a failed parse.
     */
    public FeedTripInfo getFeedTripInfo() {return mFeedTripInfo;}

    public void Feed () {
        tripNo = 0 ;
        feedNo = 0;
    }

    /**
     * Every numeric field is a boxed Integer, so each one reads as null until it is set, not as 0.
     */
    private Integer _id;
    private Integer feedNo;
    private Integer tripNo;
    private Integer userNo;
    /**
     * Besides being plain text, this value is the JSON source that parseFeedTripInfo reads.
     */
    private String feedText;
    private String posterPhoto;
    private String postedTime;
    private Integer feedType;
    private Integer feedContentType;
    private Integer forFeedNo;
    private String likeUsers;
    private String commentNos;
    private String relatedFeeds;
    private Integer privacyLevel;
    private String location;
    private Integer forTripStatus;
    private String collectedUserNos;
    private Integer productNo;
    private Integer viewCount;
    private Integer thPrivacyLevel;
    private String posterName;
    private Integer hidden;
    private String lastSyncTime;
    private Integer delete;
    private Integer authorNo;

    /**
     * Written only by parseFeedTripInfo; no setter exists, and the field is not filled from
     * feedText automatically.
     */
    private FeedTripInfo mFeedTripInfo;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getFeedNo() {
        return feedNo;
    }

    public void setFeedNo(Integer feedNo) {
        this.feedNo = feedNo;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public Integer getUserNo() {
        return userNo;
    }

    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }

    public String getFeedText() {
        return feedText;
    }

    public void setFeedText(String feedText) {
        this.feedText = feedText;
    }

    public String getPosterPhoto() {
        return posterPhoto;
    }

    public void setPosterPhoto(String posterPhoto) {
        this.posterPhoto = posterPhoto;
    }

    public String getPostedTime() {
        return postedTime;
    }

    public void setPostedTime(String postedTime) {
        this.postedTime = postedTime;
    }

    public Integer getFeedType() {
        return feedType;
    }

    public void setFeedType(Integer feedType) {
        this.feedType = feedType;
    }

    public Integer getFeedContentType() {
        return feedContentType;
    }

    public void setFeedContentType(Integer feedContentType) {
        this.feedContentType = feedContentType;
    }

    public Integer getForFeedNo() {
        return forFeedNo;
    }

    public void setForFeedNo(Integer forFeedNo) {
        this.forFeedNo = forFeedNo;
    }

    public String getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(String likeUsers) {
        this.likeUsers = likeUsers;
    }

    public String getCommentNos() {
        return commentNos;
    }

    public void setCommentNos(String commentNos) {
        this.commentNos = commentNos;
    }

    public String getRelatedFeeds() {
        return relatedFeeds;
    }

    public void setRelatedFeeds(String relatedFeeds) {
        this.relatedFeeds = relatedFeeds;
    }

    public Integer getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(Integer privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getForTripStatus() {
        return forTripStatus;
    }

    public void setForTripStatus(Integer forTripStatus) {
        this.forTripStatus = forTripStatus;
    }

    public String getCollectedUserNos() {
        return collectedUserNos;
    }

    public void setCollectedUserNos(String collectedUserNos) {
        this.collectedUserNos = collectedUserNos;
    }

    public Integer getProductNo() {
        return productNo;
    }

    public void setProductNo(Integer productNo) {
        this.productNo = productNo;
    }
    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }
    public Integer getThPrivacyLevel() {
        return thPrivacyLevel;
    }

    public void setThPrivacyLevel(Integer thPrivacyLevel) {
        this.thPrivacyLevel = thPrivacyLevel;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public Integer getHidden() {
        return hidden;
    }

    public void setHidden(Integer hidden) {
        this.hidden = hidden;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public Integer getDelete() {
        return delete;
    }

    public void setDelete(Integer delete) {
        this.delete = delete;
    }

    public Integer getAuthorNo() {
        return authorNo;
    }

    public void setAuthorNo(Integer authorNo) {this.authorNo = authorNo;}

    /**
     * Parses feedText into a FeedTripInfo and stores it, replacing any earlier result; call it
     * again after changing feedText, or the stored summary goes stale.
     */
    public void parseFeedTripInfo()
    {
        Gson gson = new Gson();
        FeedTripInfo feedTripInfo;
        try
        {
            // Gson matches JSON keys to FeedTripInfo fields by name or by @SerializedName and
            // ignores unknown keys; a null or empty feedText yields null without an exception.
            feedTripInfo = gson.fromJson(feedText, FeedTripInfo.class);
        }
        catch (JsonSyntaxException e)
        {
            // Malformed JSON ends up here, so callers must treat a null summary as "no trip info"
            // and not as an error.
            feedTripInfo = null;
        }

        // Assigned after the try so that both outcomes, parsed or null, overwrite the previous
        // summary.
        mFeedTripInfo = feedTripInfo;
    }
}
