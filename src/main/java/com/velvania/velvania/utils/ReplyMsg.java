package com.velvania.velvania.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail being written or replied to, handed to SendMailActivity and AddRecipientActivity.
 * receiverNos and receiverNames are parallel lists: the name at index i belongs to the number at
 * index i. tripNo 0 means the mail refers to no trip.
 */
public class ReplyMsg {
    public String title;
    public String replyStr;
    public Integer tripNo = 0;
    public List<Integer> receiverNos = new ArrayList<>();
    public List<String> receiverNames = new ArrayList<>();
}
