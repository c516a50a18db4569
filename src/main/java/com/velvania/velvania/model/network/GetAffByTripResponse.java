/*
 * Reply that lists Affiliates with a numeric success flag, plus the affnos and maxno strings.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Affiliates;

import java.util.List;

public class GetAffByTripResponse {
    public Integer success;
    public List<Affiliates> affs;
    public String affnos;
    public String maxno;

}
