/*
 * Builds a ServerQueueFile object from the current row of a serverqueuefile-table cursor, using
 * the column names in ServerQueueFileDBSchema.ServerQueueFileTable.Cols. It also reads the local
 * _ID, so each object keeps the row id it came from.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;

import com.velvania.velvania.database.ServerQueueFileDBSchema.ServerQueueFileTable;
import com.velvania.velvania.model.ServerQueueFile;

public class ServerQueueFileCursorWrapper extends CursorWrapper {
    public ServerQueueFileCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the _ID and seven named columns of the current row into a new ServerQueueFile. The
     * cursor must be on a valid row, and each column must be in the query's projection.
     */
    public ServerQueueFile getServerQueueFile() {
        ServerQueueFile tmpClass = new ServerQueueFile();
        Integer _id = getInt(getColumnIndex(BaseColumns._ID));
        String dataObj = getString(getColumnIndex(ServerQueueFileTable.Cols.DATAOBJ));
        String dataTable = getString(getColumnIndex(ServerQueueFileTable.Cols.DATATABLE));
        // NDATANO and ODATANO are separate columns, each read with getInt and passed to its own
        // setter.
        Integer nDataNo = getInt(getColumnIndex(ServerQueueFileTable.Cols.NDATANO));
        Integer oDataNo = getInt(getColumnIndex(ServerQueueFileTable.Cols.ODATANO));
        // procSta is read as a primitive int, so it is never null.
        Integer procSta = getInt(getColumnIndex(ServerQueueFileTable.Cols.PROCSTA));
        String selector = getString(getColumnIndex(ServerQueueFileTable.Cols.SELECTOR));
        String time = getString(getColumnIndex(ServerQueueFileTable.Cols.TIME));

        tmpClass.set_id(_id);
        tmpClass.setDataObj(dataObj);
        tmpClass.setDataTable(dataTable);
        tmpClass.setnDataNo(nDataNo);
        tmpClass.setoDataNo(oDataNo);
        tmpClass.setProcSta(procSta);
        tmpClass.setSelector(selector);
        tmpClass.setTime(time);

        return tmpClass;
    }
}
