/*
 * Pairs an int id with a Date in public mutable fields.
 */
package com.velvania.velvania.model;

import java.util.Date;

public class ItineraryCalendar {
    public int id;
    public Date date;
}
