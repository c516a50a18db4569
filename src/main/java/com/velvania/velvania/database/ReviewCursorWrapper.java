/*
 * Converts the current row of a review-table cursor into a Review, looking up each column through
 * ReviewDBSchema.ReviewTable.Cols. Callers move the wrapped cursor to a row and call getReview for
 * each row; nothing is cached between calls.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.database.ReviewDBSchema.ReviewTable.Cols;
import com.velvania.velvania.model.Review;

public class ReviewCursorWrapper extends CursorWrapper {

    public ReviewCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads all fifteen named columns of the current row, then copies them into a new Review. The
     * cursor must be on a valid row, and every column must be in the query's projection, because
     * getColumnIndex gives -1 for a missing name. The _ID column is not read.
     */
    public Review getReview() {
        Review tmpClass = new Review();
        String authorName = getString(getColumnIndex(Cols.AUTHORNAME));
        Integer authorNo = getInt(getColumnIndex(Cols.AUTHORNO));
        String authorPhoto = getString(getColumnIndex(Cols.AUTHORPHOTO));
        String content = getString(getColumnIndex(Cols.CONTENT));
        String likeUserNos = getString(getColumnIndex(Cols.LIKEUSERNOS));
        Integer orderNo = getInt(getColumnIndex(Cols.ORDERNO));
        Integer productNo = getInt(getColumnIndex(Cols.PRODUCTNO));
        String replyContent = getString(getColumnIndex(Cols.REPLYCONTENT));
        String replyTime = getString(getColumnIndex(Cols.REPLYTIME));
        Integer reviewNo = getInt(getColumnIndex(Cols.REVIEWNO));
        String reviewTime = getString(getColumnIndex(Cols.REVIEWTIME));
        // Numeric fields such as score come back as primitive ints boxed into Integer, so none of
        // them is ever null here.
        Integer score = getInt(getColumnIndex(Cols.SCORE));
        String servTime = getString(getColumnIndex(Cols.SERVTIME));
        String title = getString(getColumnIndex(Cols.TITLE));
        Integer tripNo = getInt(getColumnIndex(Cols.TRIPNO));

        tmpClass.setAuthorName(authorName);
        tmpClass.setAuthorNo(authorNo);
        tmpClass.setAuthorPhoto(authorPhoto);
        tmpClass.setContent(content);
        tmpClass.setLikeUserNos(likeUserNos);
        tmpClass.setOrderNo(orderNo);
        tmpClass.setProductNo(productNo);
        tmpClass.setReplyContent(replyContent);
        tmpClass.setReplyTime(replyTime);
        tmpClass.setReviewNo(reviewNo);
        tmpClass.setReviewTime(reviewTime);
        tmpClass.setScore(score);
        tmpClass.setServTime(servTime);
        tmpClass.setTitle(title);
        tmpClass.setTripNo(tripNo);

        return tmpClass;
    }
}
