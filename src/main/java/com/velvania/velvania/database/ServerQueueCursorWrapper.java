/*
 * Turns the current row of a serverqueue-table cursor into a ServerQueue object, taking column
 * names from ServerQueueDBSchema.ServerQueueTable.Cols. Unlike the product and seller wrappers, it
 * also reads the local _ID, so each object keeps the row id it came from.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;

import com.velvania.velvania.database.ServerQueueDBSchema.ServerQueueTable;
import com.velvania.velvania.model.ServerQueue;

public class ServerQueueCursorWrapper extends CursorWrapper {
    public ServerQueueCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the _ID and seven named columns of the current row into a new ServerQueue. The cursor
     * must be on a valid row and the query must select all eight columns.
     */
    public ServerQueue getServerQueue() {
        ServerQueue tmpClass = new ServerQueue();
        // _ID is looked up through BaseColumns._ID, the same name the create statement gives the
        // autoincrement key.
        Integer _id = getInt(getColumnIndex(BaseColumns._ID));
        Integer dataNo = getInt(getColumnIndex(ServerQueueTable.Cols.DATANO));
        Integer tripNo = getInt(getColumnIndex(ServerQueueTable.Cols.TRIPNO));
        String dataObj = getString(getColumnIndex(ServerQueueTable.Cols.DATAOBJ));
        String dataTable = getString(getColumnIndex(ServerQueueTable.Cols.DATATABLE));
        // processedDelete is read with getInt, so it is never null here.
        Integer processedDelete = getInt(getColumnIndex(ServerQueueTable.Cols.PROCESSEDDELETE));
        String selector = getString(getColumnIndex(ServerQueueTable.Cols.SELECTOR));
        String time = getString(getColumnIndex(ServerQueueTable.Cols.TIME));

        tmpClass.set_id(_id);
        tmpClass.setDataNo(dataNo);
        tmpClass.setTripNo(tripNo);
        tmpClass.setDataObj(dataObj);
        tmpClass.setDataTable(dataTable);
        tmpClass.setProcessedDelete(processedDelete);
        tmpClass.setSelector(selector);
        tmpClass.setTime(time);

        return tmpClass;
    }
}
