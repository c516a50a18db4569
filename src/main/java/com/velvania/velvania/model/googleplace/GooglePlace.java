/*
 * Mirrors a Google Places place-details result as public fields whose snake_case names match the
 * JSON keys directly, with no @SerializedName. Nested inner classes model reviews, photos, opening
 * hours, geometry and address parts. Any key missing from the JSON leaves its field at the Java
 * default: null for objects and boxed numbers, 0 for primitives, false for booleans.
 */
package com.velvania.velvania.model.googleplace;

import java.util.List;

public class GooglePlace {
    public class GooglePlaceReview {
        public String author_name;
        public String profile_photo_url;
        public Integer rating;
        public String relative_time_description;
        public String text;
        /**
         * A primitive long, so a review with no time key reads as 0, not null.
         */
        public long time;
    }
    public class GooglePlacePhoto {
        public Integer height;
        public String photo_reference;
        public Integer width;
    }
    public class GooglePlaceOpenHour {
        /**
         * Each period pairs an open and a close entry of the same GooglePlaceOpenHourDay shape.
         */
        public class GooglePlaceOpenhourPeriod {
            public GooglePlaceOpenHourDay close;
            public GooglePlaceOpenHourDay open;
        }
        public List<GooglePlaceOpenhourPeriod> periods;
        public List<String> weekday_text;
        /**
         * A primitive boolean, so a missing value is indistinguishable from false.
         */
        public boolean open_now;
    }
    public class GooglePlaceOpenHourDay {
        public Integer day;
        public String time;
    }
    public class GooglePlaceLocation {
        /**
         * Primitive doubles, so a missing geometry location reads as 0,0 and not as absent.
         */
        public double lat;
        public double lng;
    }
    public class GooglePlaceGeometry {
        public GooglePlaceLocation location;
    }
    public class AddressComponent {
        public String long_name;
        public String short_name;
        public List<String> types;
    }

    public List<AddressComponent> address_components;
    public String formatted_address;
    public String formatted_phone_number;
    public GooglePlaceGeometry geometry;
    public String international_phone_number;
    public GooglePlaceOpenHour opening_hours;
    public List<GooglePlacePhoto> photos;
    public String place_id;
    /**
     * A primitive float, so a place without a rating reads as 0 rather than null.
     */
    public float rating;
    public List<GooglePlaceReview> reviews;
    public List<String> types;
    public String url;
    public String vicinity;
    public String website;
    public String name;
}
