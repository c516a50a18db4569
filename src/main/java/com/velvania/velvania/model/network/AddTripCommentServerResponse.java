package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripComments;

import java.util.List;

/**
 * Holds the reply to an add-comment call: a success string, the comment date and the returned
 * comments.
 */
public class AddTripCommentServerResponse {
    public String success;
    public String commentDate;
    public List<TripComments> comment;
}
