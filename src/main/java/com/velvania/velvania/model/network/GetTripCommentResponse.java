/*
 * A list of TripComments with a totalcount integer beside it.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripComments;

import java.util.List;

public class GetTripCommentResponse {
    public Integer totalcount;
    public List<TripComments> comment;
}
