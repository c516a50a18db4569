/*
 * Sends a trip's days as a new ordered list of integers.
 */
package com.velvania.velvania.model.network;

import java.util.List;

public class ReorderDaysServerRequest {
    public String digest;
    public Integer userNo;
    public Integer tripNo;
    public List<Integer> newDayOrder;
}
