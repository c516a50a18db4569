/*
 * Holds the tripmates table name, its nineteen column names, and the SQL to create and drop the
 * table. The create string places the _id key first, then concatenates the Cols constants in
 * declaration order; these are the same names TripMatesCursorWrapper reads back.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Description of the tripmates table.<br/>
 * <p/>
 * Stores the list of users in a trip, it has many to one relationship to the trips list:<br/>
 * - belongs to a Trip
 */
public class TripMatesDBSchema {
    /**
     * The constructor is private, so this class is only a holder of constants and is never
     * instantiated.
     */
    private TripMatesDBSchema() {
    }

    /**
     * No column besides _id has a declared type, so SQLite gives those columns no type affinity
     * and keeps each value in the storage class it was inserted with. "integer primary key
     * autoincrement" makes _id an alias for the rowid and keeps ids from being reused after
     * deletes.
     */
    public static final String SQL_CREATE_TRIPMATESTABLE = "create table " + TripMatesTable.NAME + "( _id integer primary key autoincrement, " +
            TripMatesTable.Cols.INVITEEEMAIL + ", " +
            TripMatesTable.Cols.INVITEEFBID + ", " +
            TripMatesTable.Cols.INVITEEGENDER + ", " +
            TripMatesTable.Cols.INVITEENAME + ", " +
            TripMatesTable.Cols.INVITEENO + ", " +
            TripMatesTable.Cols.INVITEEPHOTO + ", " +
            TripMatesTable.Cols.INVITEEPHOTOPATH + ", " +
            TripMatesTable.Cols.INVITEEQUESTIONS + ", " +
            TripMatesTable.Cols.INVITEEVOLUNTEER + ", " +
            TripMatesTable.Cols.INVITORNO + ", " +
            TripMatesTable.Cols.MATENO + ", " +
            TripMatesTable.Cols.TRIPMATERECNO + ", " +
            TripMatesTable.Cols.MEAN + ", " +
            TripMatesTable.Cols.RESPOND + ", " +
            TripMatesTable.Cols.RESPONDTIMESTAMP + ", " +
            TripMatesTable.Cols.SENTTIMESTAMP + ", " +
            TripMatesTable.Cols.TRIPID + ", " +
            TripMatesTable.Cols.TRIPNO + ", " +
            TripMatesTable.Cols.LASTSYNC +
            ")";

    /**
     * "DROP TABLE IF EXISTS" makes the drop a no-op when the table is absent, so it can run before
     * a recreate without checking first.
     */
    public static final String SQL_DELETE_TRIPMATESTABLE = "DROP TABLE IF EXISTS " + TripMatesTable.NAME;

    public static final class TripMatesTable {
        public static final String NAME = "tripmates";

        /**
         * BaseColumns contributes the _ID constant ("_id") that the wrapper uses to read the key
         * declared literally in the create statement.
         */
        public static final class Cols implements BaseColumns {
            public static final String INVITEEEMAIL = "inviteeEmail";
            public static final String INVITEEFBID = "inviteeFBId";
            public static final String INVITEEGENDER = "inviteeGender";
            public static final String INVITEENAME = "inviteeName";
            public static final String INVITEENO = "inviteeNo";
            public static final String INVITEEPHOTO = "inviteePhoto";
            public static final String INVITEEPHOTOPATH = "inviteePhotoPath";
            public static final String INVITEEQUESTIONS = "inviteeQuestions";
            public static final String INVITEEVOLUNTEER = "inviteeVolunteer";
            public static final String INVITORNO = "invitorNo";
            public static final String MATENO = "mateNo";
            public static final String TRIPMATERECNO = "tripMateRecNo";
            public static final String MEAN = "mean";
            public static final String RESPOND = "respond";
            public static final String RESPONDTIMESTAMP = "respondTimestamp";
            public static final String SENTTIMESTAMP = "sentTimestamp";
            public static final String TRIPID = "tripId";
            public static final String TRIPNO = "tripNo";
            public static final String LASTSYNC = "lastSync";
        }
    }
}
