/*
 * Defines the msg table: its name, its column names, and the statements that create and drop it.
 * MsgCursorWrapper reads rows using these constants, so the constants and the create statement
 * must stay in step. If a column is added to Cols but not to SQL_CREATE_MSGSTABLE, the cursor will
 * not find it. The private constructor keeps the class a pure holder of constants.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class MsgDBSchema {

    public static final class MsgTable {
        public static final String NAME = "msg";

        /**
         * Through BaseColumns this class inherits _ID, the "_id" row key. MsgCursorWrapper reads
         * that key into Msg via set_id.
         */
        public static final class Cols implements BaseColumns{
            public static final String CONTENT = "content";
            public static final String MSGDATA = "msgData";
            public static final String MSGNO = "msgNo";
            public static final String MSGTYPE = "msgType";
            public static final String READ = "read";
            public static final String RECEIVEREMAIL = "receiverEmail";
            public static final String RECEIVERFBID = "receiverFBId";
            public static final String RECEIVERNAMES = "receiverNames";
            public static final String RECEIVERNOS = "receiverNos";
            public static final String RESPONDNO = "respondNo";
            public static final String SENDERNAME = "senderName";
            public static final String SENDERNO = "senderNo";
            public static final String SENDERPHOTO = "senderPhoto";
            public static final String SENTTIME = "sentTime";
            public static final String TITLE = "title";
            public static final String TRIPID = "tripId";
            public static final String TRIPNAME = "tripName";
            public static final String TRIPNO = "tripNo";
        }

    }
    /**
     * Builds "create table msg( _id integer primary key autoincrement, content, msgData, ...,
     * tripNo)". Because of autoincrement, SQLite does not reuse the id of a deleted row. All other
     * columns are untyped and keep whatever type each inserted value has.
     */
    public static final String SQL_CREATE_MSGSTABLE = "create table " + MsgTable.NAME + "( " +
            MsgTable.Cols._ID + " integer primary key autoincrement, " +
            MsgTable.Cols.CONTENT + ", " + MsgTable.Cols.MSGDATA + ", " +
            MsgTable.Cols.MSGNO + ", " + MsgTable.Cols.MSGTYPE + ", " +
            MsgTable.Cols.READ + ", " + MsgTable.Cols.RECEIVEREMAIL + ", " +
            MsgTable.Cols.RECEIVERFBID + ", " + MsgTable.Cols.RECEIVERNAMES + ", " +
            MsgTable.Cols.RECEIVERNOS + ", " + MsgTable.Cols.RESPONDNO + ", " +
            MsgTable.Cols.SENDERNAME + ", " + MsgTable.Cols.SENDERNO + ", " +
            MsgTable.Cols.SENDERPHOTO + ", " + MsgTable.Cols.SENTTIME + ", " +
            MsgTable.Cols.TITLE + ", " + MsgTable.Cols.TRIPID + ", " +
            MsgTable.Cols.TRIPNAME + ", " + MsgTable.Cols.TRIPNO +
            ")"
            ;

    /**
     * Drops the msg table together with every stored message. IF EXISTS keeps the statement from
     * failing when the table has not been created yet.
     */
    public static final String SQL_DELETE_MSGTABLE =
            "DROP TABLE IF EXISTS " + MsgTable.NAME;

    private MsgDBSchema() {
    }
}
