package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.velvania.velvania.database.TripEventsCursorWrapper;
import com.velvania.velvania.database.TripMatesCursorWrapper;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.network.MateSyncTime;
import java.util.ArrayList;
import java.util.List;

public class ModelLab {
    private String TAG = "[TA] ModelLab";

    private SQLiteDatabase mDatabase;

    public List<TripEvents> getTripEventsByEventNos(List<String> eventNos) {
        String where;
        List<TripEvents> tripEvents;

        // A single empty number would produce "eventNo=" with nothing to compare, so an empty list
        // is returned instead.
        if (eventNos.size() == 1) {
            if (eventNos.get(0).equals("")) return new ArrayList<TripEvents>();
            where = "eventNo" + "=" + eventNos.get(0);
        } else {
            where = "eventNo" + " IN (" + TextUtils.join(",", eventNos) + ")";
        }

        TripEventsCursorWrapper cursor = queryTripEvents(where, null, "eventNo");
        try {
            tripEvents = new ArrayList<TripEvents>();
            if (cursor.getCount() == 0) return tripEvents;

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                tripEvents.add(cursor.getTripEvents());
            }
        } finally {
            cursor.close();
        }
        return tripEvents;
    }

    public TripEvents getTripEventByPlaceNo(Integer placeNo) {
        String where = "placeNo" + " = " + placeNo.toString();
        TripEventsCursorWrapper cursor = queryTripEvents(where, null, null);
        TripEvents tripEvent;

        try{
            // Returns only the first matching event, or null when none matches.
            if (cursor.getCount() == 0) return null;

            cursor.moveToFirst();
            tripEvent = cursor.getTripEvents();
        } finally {
            cursor.close();
        }

        return tripEvent;
    }

    public List<TripEvents> getTripEventsByPlaceNos(List<String> placeNos) {
        String where = "placeNo" + " IN (" + TextUtils.join(",", placeNos) + ")";
        TripEventsCursorWrapper cursor = queryTripEvents(where, null, null);
        List<TripEvents> tripEvents;

        try {
            tripEvents = new ArrayList<TripEvents>();
            if (cursor.getCount() == 0) return tripEvents;

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                tripEvents.add(cursor.getTripEvents());
            }
        } finally {
            cursor.close();
        }
        return tripEvents;
    }


    // Updates or deletes (when the delete flag is 1) an existing event; inserts it if not stored yet.
    public void addOrUpdateTripEvents(TripEvents tripEvent) {
        Boolean withDeleteFlag = false;
        TripEvents dbTripEvent = null;
        if (tripEvent.get_id() != null) dbTripEvent = this.getTripEventsByInternalId(tripEvent.get_id());
        else dbTripEvent = this.getTripEventsByEventNo(tripEvent.getEventNo());

        // Only a delete flag of exactly 1 counts; null or any other value means keep.
        if (tripEvent.getDelete() != null)
            withDeleteFlag = (tripEvent.getDelete() == 1) ? true : false;

        if (dbTripEvent != null) {
            if (withDeleteFlag) {
                deleteTripEvent(dbTripEvent);
            } else {
                updateTripEvents(tripEvent);
            }
        } else {
            // An event flagged as deleted that is not stored locally is simply ignored.
            if (!withDeleteFlag) {
                ContentValues values = getTripEventsContentValues(tripEvent);
                mDatabase.beginTransaction();
                mDatabase.insert("tripevents", null, values);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();

                //Refresh the id in tripEvent
                TripEvents addedTripEvents = this.getTripEventsByEventNo(tripEvent.getEventNo());
                if (addedTripEvents != null) tripEvent.set_id(addedTripEvents.get_id());
            }
        }
    }


    // For each event: remove duplicated rows of its eventNo, then add/update it,
    // or delete the stored one if the delete flag is set.
    public void addOrUpdateTripEvents(List<TripEvents> tripEventsList, Integer tripNo) {
        for(TripEvents listItem : tripEventsList){
            ArrayList<String> eventNos = new ArrayList<String>();
            eventNos.add(listItem.getEventNo().toString());
            List<TripEvents> tripEvents = getTripEventsByEventNos(eventNos);

            if (tripEvents.size()>1) {
                //delete duplication
                for(int i=1; i<tripEvents.size(); i++){
                    TripEvents deleteTripEvent = tripEvents.get(i);
                    this.deleteTripEvent(deleteTripEvent);
                }
            }

            if (!listItem.getDelete().equals(1)) {
                this.addOrUpdateTripEvents(listItem);
            } else { //check database, if the eventNo exist in db, need to delete.
                // tripEvents.get(0) is the row that survived the duplicate removal above, so it is
                // still in the table.
                if (tripEvents.size()>0) this.deleteTripEvent(tripEvents.get(0));
            }
        }
    }

    public TripEvents copyTripEvents(TripEvents copyTripEvent) {
        TripEvents copiedTripEvent = null;
        try {
            copiedTripEvent = copyTripEvent.clone();
            // Clearing _id makes the copy get inserted as a new row instead of updating the source
            // event.
            copiedTripEvent.set_id(null);

            //If no value, set an empty value, so that null is not saved into the database
            if (copiedTripEvent.getEventNote() == null) copiedTripEvent.setEventNote("");
            if (copiedTripEvent.getFromTime() == null) copiedTripEvent.setFromTime("");
            if (copiedTripEvent.getOrderNos() == null) copiedTripEvent.setOrderNos("");
            if (copiedTripEvent.getToProductNo() == null) copiedTripEvent.setToProductNo(0);
            if (copiedTripEvent.getToTime() == null) copiedTripEvent.setToTime("");
            if (copiedTripEvent.getEndTime() == null) copiedTripEvent.setEndTime("");
            if (copiedTripEvent.getDelete() == null) copiedTripEvent.setDelete(0);
        } catch (CloneNotSupportedException e) {
            // Callers get null when the event cannot be cloned.
            copiedTripEvent = null;
        }
        return copiedTripEvent;
    }

    public void deleteTripInMyProfileAndTrips(Integer tripNo) {
        MyProfile myInfo = this.getMyInfo();

        //myInfo.trips
        String myTrips = myInfo.getTrips();
        // Trips are kept as a semicolon-separated list; empty pieces are skipped. Example:
        // "3;7;12;" without trip 7 becomes "3;12;". A non-numeric piece makes parseInt throw
        // NumberFormatException.
        String[] arrayMyTrips = myTrips.split(";");
        String newTrips = "";
        for(String strTripNo : arrayMyTrips) {
            if ("".equals(strTripNo)) continue;
            Integer intTripNo = Integer.parseInt(strTripNo);
            // intValue() is compared because != on two Integer objects compares references.
            if (intTripNo.intValue() != tripNo.intValue()) newTrips += intTripNo + ";";
        }
        myInfo.setTrips(newTrips);

        //myInfo.signupFreeTrips
        String myfreeTrips = myInfo.getSignupFreeTrips();
        String[] arrayMyFreeTrips = myfreeTrips.split(";");
        String newFreeTrips = "";
        for(String strTripNo : arrayMyFreeTrips) {
            if ("".equals(strTripNo)) continue;
            Integer intTripNo = Integer.parseInt(strTripNo);
            if (intTripNo.intValue() != tripNo.intValue()) newFreeTrips += intTripNo + ";";
        }
        myInfo.setSignupFreeTrips(newFreeTrips);

        this.updateMyProfile(myInfo);
    }

    public void updateTripEvents(TripEvents tripEvent) {
        // If the incoming eventNo is negative but the row with the same _id already holds a
        // positive one, the stored number is kept so the update does not overwrite it.
        if (tripEvent.getEventNo() < 0) {
            TripEvents dbTripEvent = this.getTripEventsByInternalId(tripEvent.get_id());
            if (dbTripEvent != null && dbTripEvent.getEventNo() > 0) {
                LogUtils.debug(TAG,"updateTripEvents() dbEvent's eventNo: " +
                        dbTripEvent.getEventNo() + ", tripEvent's eventNo: " + tripEvent.getEventNo());
                tripEvent.setEventNo(dbTripEvent.getEventNo());
            }
        }

        ContentValues values = getTripEventsContentValues(tripEvent);
        // _id takes precedence; eventNo is used only when the event has no _id.
        String queryWhere = (tripEvent.get_id() != null) ? "_id" + " = " + tripEvent.get_id().toString()
                : "eventNo" + " = " + tripEvent.getEventNo().toString();

        mDatabase.beginTransaction();
        mDatabase.update("tripevents", values, queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTripEvent(TripEvents tripEvent){
        String queryWhere = (tripEvent.get_id() != null) ? "_id" + " = " + tripEvent.get_id().toString()
                : "eventNo" + " = " + tripEvent.getEventNo().toString();

        mDatabase.beginTransaction();
        mDatabase.delete("tripevents", queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTripEventByIds(List<String> ids) {
        mDatabase.beginTransaction();
        // The ids are joined into the statement unquoted, so each must be a numeric _id.
        mDatabase.delete("tripevents", "_id IN (" + TextUtils.join(",", ids) + ")", null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    /*********************************** TripMates ****************************************/
    private static ContentValues getTripMatesContentValues(TripMates tripMate) {
        ContentValues values = new ContentValues();
        values.put("inviteeEmail", tripMate.getInviteeEmail());
        values.put("inviteeFBId", tripMate.getInviteeFBId());
        values.put("inviteeGender", tripMate.getInviteeGender());
        values.put("inviteeName", tripMate.getInviteeName());
        values.put("inviteeNo", tripMate.getInviteeNo());
        // Photo and photo path fall back to each other, so whichever one is set fills both
        // columns.
        if (tripMate.getInviteePhoto() != null) {
            values.put("inviteePhoto", tripMate.getInviteePhoto());
        } else values.put("inviteePhoto", tripMate.getInviteePhotoPath());
        if (tripMate.getInviteePhotoPath() != null) {
            values.put("inviteePhotoPath", tripMate.getInviteePhotoPath());
        } else values.put("inviteePhotoPath", tripMate.getInviteePhoto());
        values.put("inviteeQuestions", tripMate.getInviteeQuestions());
        values.put("inviteeVolunteer", tripMate.getInviteeVolunteer());

        values.put("invitorNo", tripMate.getInvitorNo());

        // mateNo and tripMateRecNo always get the same value, with mateNo taking precedence; null
        // or 0 counts as missing. If both are missing neither column is put, so an update keeps
        // the stored values.
        if ((tripMate.getMateNo() != null) && (tripMate.getMateNo().intValue() != 0)) {
            values.put("mateNo", tripMate.getMateNo());
            values.put("tripMateRecNo", tripMate.getMateNo());
        } else if ((tripMate.getTripMateRecNo() != null) && (tripMate.getTripMateRecNo().intValue() != 0) ) {
            values.put("mateNo", tripMate.getTripMateRecNo());
            values.put("tripMateRecNo", tripMate.getTripMateRecNo());
        }

        values.put("mean", tripMate.getMean());
        values.put("respond", tripMate.getRespond());
        values.put("respondTimestamp", tripMate.getRespondTimestamp());
        values.put("sentTimestamp", tripMate.getSentTimestamp());
        values.put("tripId", tripMate.getTripId());
        values.put("tripNo", tripMate.getTripNo());
        values.put("lastSync", tripMate.getLastSync());

        return values;
    }

    /**
     * Results are sorted by mateNo, which the merge in addOrUpdateTripMates relies on.
     */
    private TripMatesCursorWrapper queryTripMates(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "tripmates",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                "mateNo" // orderBy
        );
        return new TripMatesCursorWrapper(cursor);
    }

    public TripMates getTripMateByMateNo(Integer mateNo) {
        TripMates tripMate = null;
        if (mateNo != null) {
            String where = "mateNo" + " = " + mateNo.toString();
            TripMatesCursorWrapper cursor = queryTripMates(where, null);
            try{
                if (cursor.getCount() == 0) return null;

                cursor.moveToFirst();
                tripMate = cursor.getTripMate();
            } finally {
                cursor.close();
            }
        }
        return tripMate;
    }

    public TripMates getTripMateByInternalId(Integer tripMatesId) {
        TripMates tripMate = null;
        if (tripMatesId != null) {
            String where = "_id" + " = " + tripMatesId;
            TripMatesCursorWrapper cursor = queryTripMates(where, null);
            try{
                if (cursor.getCount() == 0) return null;

                cursor.moveToFirst();
                tripMate = cursor.getTripMate();
            } finally {
                cursor.close();
            }
        }
        return tripMate;
    }

    public TripMates getTripMateWithInviteeNo(Integer inviteeNo, Integer tripNo) {
        TripMates tripMate = null;
        // A null inviteeNo returns null without querying; tripNo must not be null when inviteeNo
        // is set.
        if (inviteeNo != null) {
            String where = "inviteeNo" + " = " + inviteeNo.toString() +
                    " AND " + "tripNo" + " = " + tripNo.toString();
            TripMatesCursorWrapper cursor = queryTripMates(where, null);
            try{
                if (cursor.getCount() == 0) return null;

                cursor.moveToFirst();
                tripMate = cursor.getTripMate();
            } finally {
                cursor.close();
            }
        }
        return tripMate;
    }

    public List<TripMates> getTripMatesByTripNo(Integer tripNo) {
        String where = "tripNo" + " = " + tripNo.toString();
        TripMatesCursorWrapper cursor = queryTripMates(where, null);
        List<TripMates> tripMates = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) return tripMates;

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;
    }

    public List<TripMates> getTripMatesByMateNos(List<String> mateNos) {
        String where;
        List<TripMates> tripMates;

        // As with events, a lone empty mateNo returns an empty list without querying.
        if (mateNos.size() == 1) {
            if (mateNos.get(0).equals("")) return new ArrayList<TripMates>();
            where = "mateNo" + "=" + mateNos.get(0);
        } else where = "mateNo" + " IN (" + TextUtils.join(",", mateNos) + ")";
        TripMatesCursorWrapper cursor = queryTripMates(where, null);

        try {
            tripMates = new ArrayList<>();
            Integer countInt = cursor.getCount();
            if (cursor.getCount() == 0) return tripMates;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;
    }

    /**
     * Returns the list of mates of the trip who answered yes, not a number; callers take its size.
     */
    public List<TripMates> tripMateCount (Integer tripNo) {
        String where = "tripNo" + " = " + tripNo.toString() +
                " AND " + "respond" + " = " + ModelConstants.TripMatesRespond_YES.toString();
        TripMatesCursorWrapper cursor = queryTripMates(where, null);
        List<TripMates> tripMates = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) return tripMates;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;
    }

    /*
    Finds the mates of a trip that match any of the given invitee number, Facebook id or e-mail.
    */
    public List<TripMates> getTripMates(Integer tripNo, Integer inviteeNo, String inviteeFBId, String inviteeEmail) {
        ArrayList<String> fieldConditions = new ArrayList<>();
        ArrayList<String> fieldArgs = new ArrayList<>();
        String[] whereArgs = null;
        // An inviteeNo of 0 is ignored like null. Facebook id and e-mail are bound as arguments,
        // so whereArgs order follows the order of the "=?" conditions; e.g. inviteeNo 5 plus an
        // e-mail gives "tripNo = 9 AND (inviteeNo=5 OR inviteeEmail=?)" with one argument.
        if ((inviteeNo != null) && (!inviteeNo.equals(0))) fieldConditions.add("inviteeNo" + "=" + inviteeNo.toString());
        if ((inviteeFBId != null) && (!inviteeFBId.equals("")) ) {
                fieldConditions.add("inviteeFBId" + "=?");
                fieldArgs.add(inviteeFBId);
        }
        if ((inviteeEmail != null) && (!inviteeEmail.equals("")) ) {
                fieldConditions.add("inviteeEmail" + "=?");
                fieldArgs.add(inviteeEmail);
        }
        // whereArgs stays null when no condition uses a placeholder.
        if (fieldArgs.size() > 0) whereArgs = fieldArgs.toArray(new String[fieldArgs.size()]);
        String fieldWhere = "(";
        for(int i=0; i<fieldConditions.size(); i++){
            fieldWhere += fieldConditions.get(i);
            if (i != (fieldConditions.size()-1)) fieldWhere += " OR ";
        }
        fieldWhere += ")";

        String where = "tripNo" + " = " + tripNo.toString() + " AND " + fieldWhere;
        TripMatesCursorWrapper cursor = queryTripMates(where, whereArgs);
        List<TripMates> tripMates = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) return tripMates;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;

    }

    public void addOrUpdateTripMateLastSyncTimeToDB(List<MateSyncTime> mateSyncTimes) {

        LogUtils.debug(TAG,"addOrUpdateTripMateLastSyncTimeToDB():Start of addOrUpdateTripMateLastSyncTimeToDB");
        if (mateSyncTimes.size() > 0) {
            for(MateSyncTime recToAdd : mateSyncTimes){
                // Only mates already stored are updated; sync times for unknown mate numbers are
                // dropped.
                TripMates dbRec = this.getTripMateByMateNo(recToAdd.mateRecNo);
                if (dbRec != null){
                    dbRec.setLastSync(recToAdd.lastSync);
                    this.updateTripMates(dbRec);
                }
            }
        }
    }

    public void addOrUpdateTripMates(TripMates tripMate) {
        TripMates dbTripMate = null;
        // Matched by _id when it has one, otherwise by mateNo.
        if (tripMate.get_id() != null) dbTripMate = this.getTripMateByInternalId(tripMate.get_id());
        else dbTripMate = this.getTripMateByMateNo(tripMate.getMateNo());

        Boolean withDeleteFlag = false;
        if (tripMate.getDelete() != null)
            withDeleteFlag = (tripMate.getDelete() == 1) ? true : false;

        if (dbTripMate != null) {
            if (withDeleteFlag) {
                deleteTripMate(dbTripMate);
            } else {
                updateTripMates(tripMate);
            }
        } else {
            // A mate flagged as deleted that is not stored locally is not inserted.
            if (!withDeleteFlag) {
                ContentValues values = getTripMatesContentValues(tripMate);
                mDatabase.beginTransaction();
                mDatabase.insert("tripmates", null, values);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
            }
        }
    }

    // Compares the server list with the local mates (sorted by mateNo): matching mates are
    // updated or deleted, the rest that are not flagged as deleted are added locally.
    public void addOrUpdateTripMates(List<TripMates> tripMatesList, Integer tripNo) {
        //Log for debug
        LogUtils.debug(TAG, "addOrUpdateTripMates() tripNo:" + tripNo);
        for(TripMates listItem : tripMatesList) {
            LogUtils.debug(TAG, "addOrUpdateTripMates() mateNo:" + listItem.getMateNo());
            LogUtils.debug(TAG, "addOrUpdateTripMates() name:" + listItem.getInviteeName());
            LogUtils.debug(TAG, "addOrUpdateTripMates() respond:" + listItem.getRespond());
            LogUtils.debug(TAG, "addOrUpdateTripMates() respondTimestamp:" + listItem.getRespondTimestamp());
            LogUtils.debug(TAG, "addOrUpdateTripMates() delete:" + listItem.getDelete());
        }

        Integer serverListCount = tripMatesList.size();
        ArrayList<String> mateNos = new ArrayList<String>();
        // Server mates are looked up by tripMateRecNo because that number is what gets stored in
        // the mateNo column.
        for(TripMates listItem : tripMatesList) mateNos.add(listItem.getTripMateRecNo().toString());
        List<TripMates> tripMates = getTripMatesByMateNos(mateNos);
        List<TripMates> tripMatesNoInLocal = new ArrayList<TripMates>();

        TripMates serverTripMate, dbTripMate;
        Integer k = 0;
        for(Integer j = 0; j < serverListCount; j++) {//Go through whole server list for add/update
            if (tripMates.size() > 0) {
                serverTripMate = tripMatesList.get(j);
                dbTripMate = tripMates.get(0);
                // The local list comes back ordered by mateNo, and each server item is compared
                // only with its head, so this walk expects the server list in ascending
                // tripMateRecNo order as well; a local head above the server number means that
                // server mate is not stored locally.
                if (dbTripMate.getMateNo() > serverTripMate.getTripMateRecNo()) {
                    if (serverTripMate.getDelete() != 1){
                        tripMatesNoInLocal.add(serverTripMate);
                    }
                } else{
                    if (dbTripMate.getMateNo().equals(serverTripMate.getTripMateRecNo())) {
                        if (serverTripMate.getDelete() != 1) {
                            this.addOrUpdateTripMates(serverTripMate);
                            // Once the mate has answered yes, its pending join request messages
                            // are no longer needed.
                            if (serverTripMate.getRespond().equals(ModelConstants.TripMatesRespond_YES)) {
                                removeSignUpRequestMsg(serverTripMate);
                            }
                        } else { //server marked this mate as deleted: remove the local mate and its request msg.
                            this.deleteTripMate(dbTripMate);
                            removeSignUpRequestMsg(serverTripMate);
                        }
                        // Dropping the matched local mate moves the next stored mateNo to the head
                        // for the next server item.
                        tripMates.remove(dbTripMate);
                    }
                }
                if (tripMates.size() == 0) {
                    // Server item j was matched with the last local mate, so the tail loop below
                    // resumes at j + 1; e.g. with 5 server items and a match at j = 2, items 3 and
                    // 4 are still checked.
                    k = j + 1;
                    break;
                }
            } else {
                // The local list ran out before item j was examined, so the tail starts at j
                // itself, not j + 1.
                k = j;
                break;
            }
        }

        if (tripMates.size() >= 0) {
            for(Integer j = k; j < serverListCount; j++) {
                serverTripMate = tripMatesList.get(j);
                if (serverTripMate.getDelete() != 1){
                    tripMatesNoInLocal.add(serverTripMate);
                }
            }
        }

        //Add the collected server mates that are not stored locally yet.
        this.addTripMatesToLocalFromServer(tripMatesNoInLocal);

    }

    void addTripMatesToLocalFromServer(List<TripMates> serverMates) {
        for(TripMates serverMate : serverMates) {
            // Mates flagged as deleted are never added.
            if (serverMate.getDelete() == 1) continue;
            // A server mate not found by mateNo may still be stored under another number; matching
            // on trip plus invitee number, Facebook id or e-mail keeps it from being added twice.
            List<TripMates> localMates = getTripMates(serverMate.getTripNo(),
                                serverMate.getInviteeNo(), serverMate.getInviteeFBId(), serverMate.getInviteeEmail());
            if (localMates.size()>0) continue;
            else this.addOrUpdateTripMates(serverMate);
        }
    }

    void removeSignUpRequestMsg(TripMates tripMate) {
        //Remove the old join request msgs of this mate.
        List<Msg> msgList = this.getMsgWithMsgType(ModelConstants.MsgType_RequestToJoin, tripMate.getTripMateRecNo());
        if (msgList.size()>0) {
            for(Msg msg : msgList) this.deleteMsg(msg);
        }
    }

    public void changeMyTripMateName(String newName){
        MyProfile myInfo = this.getMyInfo();
        // Renames every mate row for this user across all trips, not just one.
        String where = "inviteeNo" + " = " + myInfo.getUserNo().toString();
        TripMatesCursorWrapper cursor = queryTripMates(where, null);
        try{
            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                TripMates tripMate = cursor.getTripMate();
                tripMate.setInviteeName(newName);
                this.updateTripMates(tripMate);
            }
        } finally {
            cursor.close();
        }
    }

    public void updateTripMates(TripMates tripMate) {
        ContentValues values = getTripMatesContentValues(tripMate);
        // Matched by _id when present, otherwise by mateNo, as in deleteTripMate.
        String queryWhere = (tripMate.get_id() != null) ? "_id" + " = " + tripMate.get_id().toString()
                : "mateNo" + " = " + tripMate.getMateNo().toString();

        mDatabase.beginTransaction();
        mDatabase.update("tripmates", values, queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTripMate(TripMates tripMate){
        ContentValues values = getTripMatesContentValues(tripMate);
        String queryWhere = (tripMate.get_id() != null) ? "_id" + " = " + tripMate.get_id().toString()
                : "mateNo" + " = " + tripMate.getMateNo().toString();

        mDatabase.beginTransaction();
        mDatabase.delete("tripmates", queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTripMatesByIds(List<String> ids) {
        mDatabase.beginTransaction();
        mDatabase.delete("tripmates", "_id IN (" + TextUtils.join(",", ids) + ")", null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


}
