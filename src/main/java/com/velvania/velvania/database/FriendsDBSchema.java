/*
 * Names the friends table and its columns and provides the SQL to create and drop it.
 * FriendsCursorWrapper reads rows through these same column constants, so renaming a constant here
 * changes both the schema and the reads.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class FriendsDBSchema {

    public static final class FriendsTable {
        public static final String NAME = "friends";

        public static final class Cols implements BaseColumns{
            public static final String FBID = "fbId";
            public static final String FRIENDNO = "friendNo";
            public static final String GENDER = "gender";
            public static final String NAME = "name";
            public static final String PHOTO = "photo";
            public static final String USERTYPE = "userType";
            public static final String USERID = "userId";
            public static final String SELFINTRO = "selfIntro";
        }

    }
    /**
     * Builds "create table friends( _id integer primary key autoincrement, fbId, friendNo, ...,
     * selfIntro)". Every column except _id is left without a declared type.
     */
    public static final String SQL_CREATE_FRIENDSSTABLE = "create table " + FriendsTable.NAME + "( " +
            FriendsTable.Cols._ID + " integer primary key autoincrement, " +
            FriendsTable.Cols.FBID + ", " + FriendsTable.Cols.FRIENDNO + ", " +
            FriendsTable.Cols.GENDER + ", " + FriendsTable.Cols.NAME + ", " +
            FriendsTable.Cols.PHOTO + ", " + FriendsTable.Cols.USERTYPE + ", " +
            FriendsTable.Cols.USERID + ", " + FriendsTable.Cols.SELFINTRO +
            ")"
            ;

    /**
     * Because of IF EXISTS, the drop succeeds even when the table is absent. Running it removes
     * every stored friend row along with the table.
     */
    public static final String SQL_DELETE_FRIENDSTABLE =
            "DROP TABLE IF EXISTS " + FriendsTable.NAME;

    private FriendsDBSchema() {
    }
}
