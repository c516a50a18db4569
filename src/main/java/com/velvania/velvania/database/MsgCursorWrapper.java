/*
 * Converts the current row of a cursor over the msg table into a Msg object. Every column named in
 * MsgDBSchema, including the autoincrement _id, is read by name and copied into the matching
 * setter. The query behind the cursor must therefore select all of those columns. The cursor has
 * to be positioned on a row before getMsg is called.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Msg;

public class MsgCursorWrapper extends CursorWrapper {
    public MsgCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor currently points at, without moving the cursor, so a loop calls
     * moveToNext before each call. Text columns are read with getString. Numeric columns go
     * through the primitive getInt, so msgData, msgNo, msgType, read, respondNo, senderNo and
     * tripNo are never null in the result.
     */
    public Msg getMsg(){
        // The local row id is read as well and passed to set_id, so a Msg built here carries its
        // database row key alongside the msgNo column.
        Integer id = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols._ID));
        String content = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.CONTENT));
        Integer msgData = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols.MSGDATA));
        Integer msgNo = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols.MSGNO));
        Integer msgType = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols.MSGTYPE));
        Integer read = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols.READ));
        String receiverEmail = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.RECEIVEREMAIL));
        String receiverFBId = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.RECEIVERFBID));
        String receiverNames = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.RECEIVERNAMES));
        String receiverNos = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.RECEIVERNOS));
        Integer respondNo = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols.RESPONDNO));
        String senderName = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.SENDERNAME));
        Integer senderNo = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols.SENDERNO));
        String senderPhoto = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.SENDERPHOTO));
        String sentTime = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.SENTTIME));
        String title = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.TITLE));
        String tripId = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.TRIPID));
        String tripName = getString(getColumnIndex(MsgDBSchema.MsgTable.Cols.TRIPNAME));
        Integer tripNo = getInt(getColumnIndex(MsgDBSchema.MsgTable.Cols.TRIPNO));


        Msg msg = new Msg();
        msg.setContent(content);
        msg.setMsgData(msgData);
        msg.setMsgNo(msgNo);
        msg.setMsgType(msgType);
        msg.setRead(read);
        msg.setReceiverEmail(receiverEmail);
        msg.setReceiverFBId(receiverFBId);
        msg.setReceiverNames(receiverNames);
        msg.setReceiverNos(receiverNos);
        msg.setRespondNo(respondNo);
        msg.setSenderName(senderName);
        msg.setSenderNo(senderNo);
        msg.setSenderPhoto(senderPhoto);
        msg.setSentTime(sentTime);
        msg.setTitle(title);
        msg.setTripId(tripId);
        msg.setTripName(tripName);
        msg.setTripNo(tripNo);
        msg.set_id(id);

        return msg;
    }
}
