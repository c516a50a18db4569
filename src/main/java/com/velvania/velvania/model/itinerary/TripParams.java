/*
 * Bundles trip-screen parameters as public fields, each paired with a static String constant whose
 * text equals that field's name. Coordinates start at -9999 instead of Java's default 0, and every
 * other field starts at its Java default.
 */
package com.velvania.velvania.model.itinerary;

public class TripParams {
    /**
     * Each constant's value is the exact name of the matching field below; for example, LOG is
     * "log" for field log. Keep the two in step when renaming.
     */
    public static String TRIPNO = "tripNo";
    public static String TRIPID = "tripId";
    public static String SESSIONTOKEN = "sessiontoken";
    public static String NOTEDITABLE = "notEditable";
    public static String DAYNUMBER = "dayNumber";
    public static String PLANNEDEVENTSFORDAY = "plannedEventsForDay";
    public static String LASTEVENTTIME = "lastEventTime";
    public static String ISLEADER = "isLeader";
    public static String ADDRESS = "address";
    public static String LAT = "lat";
    public static String LOG = "log";

    public String sessiontoken;
    public String tripId;
    public boolean notEditable;
    public int tripNo;
    public int dayNumber;
    public int plannedEventsForDay;
    public int lastEventTime;
    public boolean isLeader;
    public String address;
    /**
     * Both coordinates start at -9999 rather than 0 unless a caller assigns them.
     */
    public double lat = -9999d;
    public double log = -9999d;
}
