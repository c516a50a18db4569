/*
 * Reply holding one PlaceBase entry for a place: refs, locale, name, info, image, address, hours,
 * phone, category, coordinates, country and region.
 */
package com.velvania.velvania.model.network;

public class QueryPlacebaseResponse {
    public class PlaceBase {
        public int baseNo;
        public String ref;
        public String locale;
        public String placeRef;
        public String placeName;
        public String placeInfo;
        public String imageUrl;
        public String placeAddr;
        public String openHour;
        public String placePhone;
        public String category;
        /**
         * lat and log are primitive doubles, so they read 0.0 when unset rather than null.
         */
        public double lat;
        public double log;
        public String country;
        public String region;
    }

    public int success = 0;
    public String error;
    public PlaceBase placeBase;
}
