/*
 * Turns the current row of a Cursor into a Files object, reading each column by a literal name
 * rather than by schema constants. The caller positions the cursor before each getFiles call.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Files;

public class FilesCursorWrapper extends CursorWrapper {

    public FilesCursorWrapper(Cursor cursor){
        super(cursor);
    }

    /**
     * Reads thirteen columns from the current row, from _id through userNo, and copies them into a
     * new Files. The names are string literals, so they must match the column names in the query
     * result exactly; for an absent name, getColumnIndex returns -1.
     */
    public Files getFiles(){


        // The Integer values are boxed from getInt's primitive result, so they are never null.
        Integer _id = getInt(getColumnIndex("_id"));
        Integer authorNo = getInt(getColumnIndex("authorNo"));
        Integer baseNo = getInt(getColumnIndex("baseNo"));
        String commentNos = getString(getColumnIndex("commentNos"));
        Integer dscNo = getInt(getColumnIndex("dscNo"));
        // fileName, lastRead, lastUpdate, location and commentNos are read as strings, with no
        // parsing.
        String fileName = getString(getColumnIndex("fileName"));
        Integer fileNo = getInt(getColumnIndex("fileNo"));
        Integer fileType = getInt(getColumnIndex("fileType"));
        String lastRead = getString(getColumnIndex("lastRead"));
        String lastUpdate = getString(getColumnIndex("lastUpdate"));
        String location = getString(getColumnIndex("location"));
        Integer privacyLevel = getInt(getColumnIndex("privacyLevel"));
        Integer userNo = getInt(getColumnIndex("userNo"));


        Files files = new Files();

        files.set_id(_id);
        files.setAuthorNo(authorNo);
        files.setBaseNo(baseNo);
        files.setCommentNos(commentNos);
        files.setDscNo(dscNo);
        files.setFileName(fileName);
        files.setFileNo(fileNo);
        files.setFileType(fileType);
        files.setLastRead(lastRead);
        files.setLastUpdate(lastUpdate);
        files.setLocation(location);
        files.setPrivacyLevel(privacyLevel);
        files.setUserNo(userNo);

        return files;

    }


}
