/*
 * Reply that pairs each placeRef with its placeInfo text, with a numeric success flag.
 */
package com.velvania.velvania.model.network;

import java.util.List;

public class GetPlaceInfosResponse {
    public class PlaceInfo {
        public String placeRef;
        public String placeInfo;
    }

    public Integer success;
    public List<PlaceInfo> placeInfos;
}
