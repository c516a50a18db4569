/*
 * Turns a Feed into a request body together with the caller's userNo and digest. The constructor
 * copies each Feed value once and gives most optional values a fallback, so the body carries 0, 1,
 * an empty string or the current time instead of null. commentNos, feedNo, feedText, feedType,
 * authorNo and collectedUserNos pass through unguarded.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.utils.GeneralUtility;

import java.util.Calendar;

public class WriteFeedServerRequest {

	private String commentNos;
	private Integer feedContentType;
	private Integer feedNo;
	private String feedText;
	private Integer feedType;
	private Integer forFeedNo;
	private Integer forTripStatus;
	private String likeUsers;
	private String location;
	private String postedTime;
	private String posterName;
	private String posterPhoto;
	private Integer privacyLevel;
	private Integer productNo;
	private String relatedFeeds;
	private Integer tripNo;
	private Integer userNo;

	private Integer authorNo;
	private String collectedUserNos;
	private String lastSyncTime;

	private String digest;

	/**
	 * feed must not be null, because its getters are called first.
	 */
	public WriteFeedServerRequest(Integer userNo, String digest, Feed feed) {
		this.commentNos = feed.getCommentNos();
		this.feedContentType = feed.getFeedContentType() != null ? feed.getFeedContentType() : 0;
		this.feedNo = feed.getFeedNo();
		this.feedText = feed.getFeedText();
		this.feedType = feed.getFeedType();
		this.forFeedNo = feed.getForFeedNo() != null ? feed.getForFeedNo() : 0;
		this.forTripStatus = feed.getForTripStatus() != null ? feed.getForTripStatus() : 0;
		this.likeUsers = feed.getLikeUsers() != null ? feed.getLikeUsers() : "";
		this.location = feed.getLocation() != null ? feed.getLocation() : "";
		// A missing postedTime becomes the current moment formatted by
		// GeneralUtility.getGMTDateTimeFormatter(). lastSyncTime below does the same with its own
		// Calendar call.
		this.postedTime = feed.getPostedTime() != null ? feed.getPostedTime() : GeneralUtility.getGMTDateTimeFormatter().format(Calendar.getInstance().getTime());
		this.posterName = feed.getPosterName() != null ? feed.getPosterName() : "";
		this.posterPhoto = feed.getPosterPhoto() != null ? feed.getPosterPhoto() : "";
		// privacyLevel defaults to 1, not 0 like the other Integers. For example, a Feed with a
		// null privacyLevel and a null tripNo sends 1 and 0.
		this.privacyLevel = feed.getPrivacyLevel() != null ? feed.getPrivacyLevel() : 1;
		this.productNo = feed.getProductNo() != null ? feed.getProductNo() : 0;
		this.relatedFeeds = feed.getRelatedFeeds() != null ? feed.getRelatedFeeds() : "";
		this.tripNo = feed.getTripNo() != null ? feed.getTripNo() : 0;
		this.userNo = feed.getUserNo();
		this.authorNo = feed.getAuthorNo();
		this.collectedUserNos = feed.getCollectedUserNos();
		this.lastSyncTime = feed.getLastSyncTime() != null ? feed.getLastSyncTime() : GeneralUtility.getGMTDateTimeFormatter().format(Calendar.getInstance().getTime());
		// This runs after the feed's userNo was copied above, so the field keeps the caller's
		// userNo.
		this.userNo = userNo;
		this.digest = digest;
	}

}
