/*
 * Keeps the name of the local files table, its column names and the SQL that creates the table in
 * one place. Query code and the create statement therefore use the same spelling for each name.
 * The class holds only constants, and its private constructor stops anyone from creating an
 * instance.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class FilesDBSchema {
    public static final class FilesTable {
        public static final String NAME = "files";

        /**
         * Implements BaseColumns so that the inherited _ID constant names the row-id column that
         * the create statement makes the primary key.
         */
        public static final class Cols implements BaseColumns{
            public static final String AUTHORNO = "authorNo";
            public static final String BASENO = "baseNo";
            public static final String COMMENTNOS = "commentNos";
            public static final String DSCNO = "dscNo";
            public static final String FILENAME = "fileName";
            public static final String FILENO = "fileNo";
            public static final String FILETYPE = "fileType";
            public static final String LASTREAD = "lastRead";
            public static final String LASTUPDATE = "lastUpdate";
            public static final String LOCATION = "location";
            public static final String PRIVACYLEVEL = "privacyLevel";
            public static final String USERNO = "userNo";
        }

    }
    /**
     * Concatenates to "create table files( _id integer primary key autoincrement, authorNo,
     * baseNo, ..., userNo)". Only _id has a type; SQLite accepts the untyped columns and stores
     * each value as it was inserted.
     */
    public static final String SQL_CREATE_FILESTABLE = "create table " + FilesTable.NAME + "( " +
            FilesTable.Cols._ID + " integer primary key autoincrement, " +
            FilesTable.Cols.AUTHORNO + ", " + FilesTable.Cols.BASENO + ", " +
            FilesTable.Cols.COMMENTNOS + ", " + FilesTable.Cols.DSCNO + ", " +
            FilesTable.Cols.FILENAME + ", " + FilesTable.Cols.FILENO + ", " +
            FilesTable.Cols.FILETYPE + ", " + FilesTable.Cols.LASTREAD + ", " +
            FilesTable.Cols.LASTUPDATE + ", " + FilesTable.Cols.LOCATION + ", " +
            FilesTable.Cols.PRIVACYLEVEL + ", " + FilesTable.Cols.USERNO +
            ")"
            ;


    private FilesDBSchema() {
    }
}
