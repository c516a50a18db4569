/*
 * Turns the row under a Cursor over the feed table into a Feed object, reading columns by the
 * names in FeedDbSchema.FeedTable.Cols. After copying the row, it calls parseFeedTripInfo on the
 * filled Feed before returning it. The caller positions the cursor before each getFeed call; the
 * wrapper never moves it.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.feed.Feed;

public class FeedCursorWrapper extends CursorWrapper {

    public FeedCursorWrapper(Cursor cursor){
        super(cursor);
    }

    /**
     * Reads twenty-two named columns, including the local _id, copies each one into a new Feed
     * through its setter, then runs parseFeedTripInfo. All of these names must be in the query's
     * projection, because getColumnIndex returns -1 for an absent column.
     */
    public Feed getFeed(){

        // Cols._ID comes from BaseColumns and names the "_id" autoincrement key.
        Integer _id = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols._ID));
        Integer feedNo = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.FEEDNO));
        Integer tripNo = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.TRIPNO));
        Integer userNo = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.USERNO));
        String postedTime = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.POSTEDTIME));
        Integer feedType = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.FEEDTYPE));
        Integer feedContentType = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.FEEDCONTENTTYPE));
        Integer forFeedNo = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.FORFEEDNO));
        String feedText = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.FEEDTEXT));
        // likeUsers, commentNos, relatedFeeds and collectedUserNos are read as single strings, and
        // no splitting is done here.
        String likeUsers = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.LIKEUSERS));
        String commentNos = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.COMMENTNOS));
        String relatedFeeds = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.RELATEDFEEDS));
        Integer privacyLevel = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.PRIVACYLEVEL));
        String location = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.LOCATION));
        Integer forTripStatus = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.FORTRIPSTATUS));
        String collectedUserNos = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.COLLECTEDUSERNOS));
        Integer productNo = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.PRODUCTNO));
        String posterName = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.POSTERNAME));
        String posterPhoto = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.POSTERPHOTO));
        // hidden is read as an int and boxed, so it is 0 or another number, never null.
        Integer hidden = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.HIDDEN));
        String lastSyncTime = getString(getColumnIndex(FeedDbSchema.FeedTable.Cols.LASTSYNCTIME));
        Integer authorNo = getInt(getColumnIndex(FeedDbSchema.FeedTable.Cols.AUTHORNO));

        Feed feed = new Feed();

        feed.set_id(_id);
        feed.setFeedNo(feedNo);
        feed.setTripNo(tripNo);
        feed.setUserNo(userNo);
        feed.setPostedTime(postedTime);
        feed.setFeedType(feedType);
        feed.setFeedContentType(feedContentType);
        feed.setForFeedNo(forFeedNo);
        feed.setFeedText(feedText);
        feed.setLikeUsers(likeUsers);
        feed.setCommentNos(commentNos);
        feed.setRelatedFeeds(relatedFeeds);
        feed.setPrivacyLevel(privacyLevel);
        feed.setLocation(location);
        feed.setForTripStatus(forTripStatus);
        feed.setCollectedUserNos(collectedUserNos);
        feed.setProductNo(productNo);
        feed.setPosterName(posterName);
        feed.setPosterPhoto(posterPhoto);
        feed.setHidden(hidden);
        feed.setLastSyncTime(lastSyncTime);
        feed.setAuthorNo(authorNo);
        // This runs only after every setter, so parseFeedTripInfo sees all the values copied from
        // the row. Moving it above the setters would run it on a Feed that has not been filled
        // yet.
        feed.parseFeedTripInfo();

        return feed;

    }

}
