/*
 * Keeps a persistent outbound queue of ServerQueue records in the local model store and sends them
 * to the server one at a time. Callers save a record through one of the save methods: from a
 * Bundle, from a model object, or from a NewTripWizardDataHelper. That method then starts a
 * background ServerCommTask, which runs sendToServer. Each pass first reconciles queued delete
 * records against the records they cancel or edit, then hands the record ModelLab returns as first
 * to a CommunicationTools method chosen by its selector string. The occupied flag allows only one
 * record in flight; afterSend clears it and either starts the next pass or retries after 30
 * seconds.
 */
package com.velvania.velvania.networkservice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvania.velvania.MyApplication;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.ServerQueue;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton built only by get(); ServerCommTask reaches it through sServerComm, so
 * all queue state and the occupied flag belong to this one instance.
 */
public class ServerComm {
    private String TAG = "[TA] ServerComm";
    /**
     * True from the moment sendToServer commits to sending a record until afterSend runs. Apart
     * from the empty-queue path in sendToServer, afterSend is the only place that sets it back to
     * false, so any dispatched record must end in an afterSend call or the queue stops advancing.
     */
    private Boolean occupied;
    private Context mContext;
    private ModelLab mModelLab;
    private Reachability mReachability;
    private UserProfile mUserProfile;
    /**
     * Every queue timestamp is written with this pattern at one-second resolution.
     * deleteTripPlaceServerQueue compares timestamps by plain string equality, so records saved
     * within the same second get identical time strings.
     */
    private SimpleDateFormat mDateFormat;
    private CommunicationTools mCommunicationTools;
    /**
     * Set once by get(); the AsyncTask uses this static reference instead of an outer-instance
     * reference.
     */
    private static ServerComm sServerComm;
    private ConnectivityManager.NetworkCallback networkCallback;

    private ServerComm(Context context) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // any single Activity or Service that first asks for it.
        mContext = context.getApplicationContext();
        mModelLab = ModelLab.get(mContext);
        mUserProfile = UserProfile.get(mContext);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mReachability = Reachability.get(mContext);
        mCommunicationTools = CommunicationTools.get(mContext);
        occupied = false;

        // Listens with a request built from the default builder settings; each onAvailable
        // callback restarts queue draining.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().build();
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // A network becoming available only starts a new pass. If a record is already in
                // flight, that pass exits early at the occupied check in sendToServer.
                resend();
            }
        });
    }

    /**
     * Creates the instance on the first call; later calls ignore their context argument and return
     * the same object.
     */
    public static ServerComm get(Context context) {
        if (sServerComm == null) {
            sServerComm = new ServerComm(context);
        }
        return sServerComm;
    }

    /**
     * Runs sendToServer off the main thread. A new task is created for every start because an
     * AsyncTask instance can execute only once. Its plain execute() uses AsyncTask's serial
     * executor, so passes started close together run one after another, not in parallel.
     */
    private class ServerCommTask extends AsyncTask<Void, Void, Void> {
        public ServerCommTask() {}

        @Override
        protected Void doInBackground(Void... params) {
            // sServerComm is the same object as the enclosing instance, because get() is the only
            // place that constructs ServerComm.
            sServerComm.sendToServer();
            return null;
        }
    }

    /**
     * Queues a record built from a model object (message, trip mate or trip place) and then starts
     * a send pass at once.
     */
    public <T> void saveDataDBRecAndSend(Bundle dic, T rec) {
        saveDicAndDataToDB(dic, rec);

        new ServerCommTask().execute();
    }

    /**
     * Queues a record built only from Bundle contents and then starts a send pass at once.
     */
    public void saveDataAndSend(Bundle dic) {
        saveDictoServerQueue(dic);

        new ServerCommTask().execute();
    }

    /**
     * Turns a Bundle with keys "tripNo", "selector" and an optional "data" Bundle into a
     * ServerQueue row. For the listed selectors, the data Bundle is stored as a JSON string that
     * carries the user's digest and number. A few delete-like selectors also get a table name and
     * row number so the reconciliation methods can find them. For any other selector, the row is
     * still added, carrying only a trip number when one was given.
     */
    public void saveDictoServerQueue(Bundle dic) {
        ServerQueue rec = new ServerQueue();
        // -1 doubles as the "absent" marker, so a missing key and an explicit -1 both leave the
        // trip number unset.
        if (dic.getInt("tripNo", -1) != -1) {
            rec.setTripNo(dic.getInt("tripNo"));
        }

        String selector = dic.getString("selector");
        // The Bundle must contain "selector"; a null selector throws here on the first equals
        // call.
        if (selector.equals("sendEMailInvitation:") || selector.equals("deleteTripMateRec:") || selector.equals("addOrDeleteFriend:")
            || selector.equals("deleteFriendOrFollowerFromDB:") || selector.equals("deleteTripInMyProfileAndTrips:") || selector.equals("addOrUpdatePurchase:")
            || selector.equals("addEventsAtServer:") || selector.equals("setEventFromTimeAtServer:") | selector.equals("reorderEventsAtServer:")
            || selector.equals("deleteEventsAtServer:") || selector.equals("deleteTripPlaceAtServer:") || selector.equals("reorderDaysAtServer:")
            || selector.equals("removeDaysAtServer:") || selector.equals("updateTripInfoAtServer:") || selector.equals("updateTimeAtServer:")
            || selector.equals("deleteTimeAtServer:") || selector.equals("votePlaceAtServer:") || selector.equals("readMsgAtServer:")
            || selector.equals("removeMsgAtServer:") || selector.equals("addTripCommentsAtServer:")) {
            // Construct ServerQueue object
            Bundle dataDic = dic.getBundle("data");

            // A missing data Bundle still produces a payload, holding just the digest and user
            // number added below.
            if (dataDic == null) {
                dataDic = new Bundle();
            }
            // These two values go into the JSON payload itself, so every record from this method
            // carries its own credentials when it is sent later.
            dataDic.putString("digest", mUserProfile.getDigest());
            dataDic.putInt("userNo", mUserProfile.getUserNo());

            // Only these six selectors set dataTable and dataNo. processedDelete 0 marks a delete
            // whose reconciliation has not yet run; the reconcile methods change it to 1 when they
            // decide to keep the record for sending.
            if (selector.equals("deleteTripMateRec:")) {
                rec.setDataTable("tripmates");
                // getInt falls back to -1 when the expected number key is missing, so the row is
                // then stored under number -1.
                rec.setDataNo(dataDic.getInt("deleteMateRecNo", -1));
                rec.setProcessedDelete(0);
            } else if (selector.equals("updateTripInfoAtServer:")) {
                rec.setDataTable("trips");
                rec.setDataNo(dataDic.getInt("tripNo", -1));
            } else if (selector.equals("deleteEventsAtServer:")) {
                rec.setDataTable("tripevents");
                rec.setDataNo(dataDic.getInt("eventToDelete", -1));
                rec.setProcessedDelete(0);
            } else if (selector.equals("addTripCommentsAtServer:")) {
                rec.setDataTable("tripcomments");
                rec.setDataNo(dataDic.getInt("commentNo", -1));
                rec.setProcessedDelete(0);
            } else if (selector.equals("deleteTripPlaceAtServer:")) {
                rec.setDataTable("tripplaces");
                rec.setDataNo(dataDic.getInt("placeNo", -1));
            } else if (selector.equals("removeMsgAtServer:")) {
                rec.setDataTable("msg");
                rec.setDataNo(dataDic.getInt("msgNo", -1));
                rec.setProcessedDelete(0);
            }

            // The data Bundle is serialized after the credentials are added, so the stored JSON
            // includes digest and userNo.
            rec.setDataObj(GeneralUtility.converBundleToJSONString(dataDic));
            rec.setSelector(selector);
            rec.setTime(mDateFormat.format(new Date()));
        }

        // Reached for every selector, including ones outside the list above.
        mModelLab.addServerQueue(rec);
    }

    /**
     * Queues a record for selectors whose payload is a model object. A new message or trip mate
     * without a number gets one from getUid(), and that number is saved back to the local row
     * before queueing, so the queue row and the model row share the same number. Messages and
     * mates carry no dataObj; the table name and number are all that identify the row.
     */
    public <T> void saveDicAndDataToDB(Bundle dic, T data) {
        // Unlike saveDictoServerQueue, a missing "tripNo" is stored here as -1 rather than left
        // unset.
        Integer tripNo = dic.getInt("tripNo", -1);
        String selector = dic.getString("selector");
        ServerQueue rec = new ServerQueue();

        rec.setTripNo(tripNo);

        if (selector.equals("sendMsgToServer:")) {
            // The object passed in must match the selector's type; a mismatch throws
            // ClassCastException.
            Msg newMsg = (Msg) data;
            if (newMsg.getMsgNo() == null) {
                newMsg.setMsgNo(mUserProfile.getUid());
                mModelLab.updateMsg(newMsg);
            }
            rec.setDataTable("msg");
            rec.setDataNo(newMsg.getMsgNo());

        } else if (selector.equals("inviteNewMate:")) {
            TripMates record = (TripMates) data;
            if (record.getMateNo() == null) {
                record.setMateNo(mUserProfile.getUid());
                mModelLab.updateTripMates(record);
            }
            rec.setDataTable("tripmates");
            rec.setDataNo(record.getMateNo());

        } else if (selector.equals("addTripPlaceAtServer:") || selector.equals("updateTripPlaceAtServer:")) {
            // Places always keep their existing number; no number is assigned here.
            TripPlaces place = (TripPlaces) data;

            rec.setDataTable("tripplaces");
            rec.setDataNo(place.getPlaceNo());
            // The whole incoming Bundle, including selector and tripNo, becomes the payload, not
            // just the place fields.
            rec.setDataObj(GeneralUtility.converBundleToJSONString(dic));
        }

        rec.setSelector(selector);
        rec.setTime(mDateFormat.format(new Date()));
        mModelLab.addServerQueue(rec);
    }

    /**
     * Saves everything a new-trip wizard (or an invitation reply) gathered and queues one record
     * describing it. It resolves the trip number, makes sure that number is in the profile's trip
     * list, and gives numbers from getUid() to places, events and mates that lack one. It then
     * saves them and stores their numbers as comma-separated lists under "places", "events" and
     * "mates". sendToServer later reads these lists back to rebuild a NewTripWizardDataHelper.
     * "main" is the trip number when updatingTrip is given, otherwise the caller's own mate
     * number.
     */
    public void saveDicAndTripHelperToDB(String selector, NewTripWizardDataHelper dataHelper, Trips updatingTrip) {
        MyProfile myProfile = mModelLab.getMyInfo();

        Integer tripNo = null;
        // A trip whose number is 0 counts as not yet numbered and gets a fresh number. For
        // example, trip number 57 is kept as 57. Without a trip (invitation reply), the number
        // comes from the caller's own mate record in the helper.
        if (updatingTrip != null) {
            if (updatingTrip.getTripNo() == 0) {
                tripNo = mUserProfile.getUid();
            } else {
                tripNo = updatingTrip.getTripNo();
            }
        } else {
            tripNo = dataHelper.getMe().getTripNo();
        }

        myProfile.getTrips().concat(";").concat(tripNo.toString());
        // The profile stores trips as a ";"-separated list that may contain empty entries, which
        // both loops below skip. For example, ";12;34" splits into "", "12" and "34".
        String[] tripRecords = myProfile.getTrips().split(";");
        Boolean tripExist = false;
        for (String tripRecord : tripRecords) {
            if (tripRecord.equals("")) {
                continue;
            }

            if (tripNo.intValue() == Integer.parseInt(tripRecord)) {
                tripExist = true;
                break;
            }
        }
        // The list is rebuilt without empty entries and always ends with ";". For example, "12;34"
        // plus trip 56 becomes "12;34;56;" and is then saved to the profile.
        if (!tripExist) {
            String tripString = "";
            for (String tripRecord : tripRecords) {
                if (tripRecord.equals("")) {
                    continue;
                }
                tripString += tripRecord;
                tripString += ";";
            }

            tripString += tripNo + ";";
            myProfile.setTrips(tripString);
            mModelLab.addOrUpdateMyProfile(myProfile);
        }

        // Writes the resolved number back into the caller's trip object.
        // saveTripHelperAndCreateTrip reads it right after this call.
        if (updatingTrip != null) {
            updatingTrip.setTripNo(tripNo);
        }

        // Save trip place to DB, generate place No if necessary
        NewTripWizardDataHelper editingTripHelper = dataHelper;
        // Built with commas only between entries. For example, places numbered 5, 7 and 9 give
        // "5,7,9" with no trailing comma, because a comma is added only while i is below size - 1.
        String placeNoString = "";
        if (editingTripHelper.getPlaces() != null) {
            for (int i = 0; i < editingTripHelper.getPlaces().size(); i ++) {
                TripPlaces newplace = editingTripHelper.getPlaces().get(i);
                Integer newPlaceNo = newplace.getPlaceNo();
                // Editing a trip and it is a new place
                if (newplace.getPlaceNo() == null) {
                    newPlaceNo = mUserProfile.getUid();
                }

                // Change the place no of the event assigned to this place
                if (editingTripHelper.getEvents() != null) {
                    // Only the first event whose place number matches this place is re-saved,
                    // because the loop breaks after it. Every event compared here must have a
                    // non-null place number.
                    for (TripEvents e: editingTripHelper.getEvents()) {
                        if (newplace.getPlaceNo() != null && e.getPlaceNo().intValue() == newplace.getPlaceNo().intValue()) {
                            e.setPlaceNo(newPlaceNo);
                            mModelLab.addOrUpdateTripEvents(e);
                            break;
                        }
                    }
                }

                // After this loop, every place in the helper has a non-null number, which the
                // event loop below relies on when it unboxes p.getPlaceNo().
                newplace.setPlaceNo(newPlaceNo);
                mModelLab.addOrUpdateTripPlaces(newplace);
                placeNoString += newplace.getPlaceNo().toString();
                if (i < editingTripHelper.getPlaces().size() - 1) {
                    placeNoString += ",";
                }
            }
        }

        // Save events to DB, generate event No if necessary
        String eventNoString = "";
        if (editingTripHelper.getEvents() != null) {
            for (int i = 0; i < editingTripHelper.getEvents().size(); i ++) {
                TripEvents newEvent = editingTripHelper.getEvents().get(i);
                Integer newEventNo = newEvent.getEventNo();
                // Editing a trip and it is a new event
                if (newEvent.getEventNo() == null) {
                    newEventNo = mUserProfile.getUid();
                }

                // Change the assigned event no of the place of this event
                if (editingTripHelper.getPlaces() != null) {
                    // Links the first place with the event's place number to this event's number;
                    // later places with the same number are not touched.
                    for (TripPlaces p: editingTripHelper.getPlaces()) {
                        if (newEvent.getPlaceNo().intValue() == p.getPlaceNo().intValue()) {
                            p.setAssignedEventNo(newEventNo);
                            break;
                        }
                    }
                }

                newEvent.setEventNo(newEventNo);
                eventNoString += newEvent.getEventNo().toString();
                if (i < editingTripHelper.getEvents().size() - 1) {
                    eventNoString += ",";
                }

                newEvent.setEventNo(newEventNo);
                mModelLab.addOrUpdateTripEvents(newEvent);
            }
        }

        // Save mates to DB, generate mate No if necessary
        String mateNoString = "";
        // Each mate is re-pointed at the resolved trip number before saving, so mates collected
        // for a trip numbered 0 end up under the new number.
        if (editingTripHelper.getMates() != null) {
            for (int i = 0; i < editingTripHelper.getMates().size(); i ++) {
                TripMates newTripMate = editingTripHelper.getMates().get(i);
                if (newTripMate.getMateNo() == null) {
                    newTripMate.setMateNo(mUserProfile.getUid());
                }

                mateNoString += newTripMate.getMateNo().toString();
                if (i < editingTripHelper.getMates().size() - 1) {
                    mateNoString += ",";
                }

                newTripMate.setTripNo(tripNo);
                mModelLab.addOrUpdateTripMates(newTripMate);
            }
        }

        // dataNo and tripNo both hold the trip number. This is what lets
        // deleteTripMatesServerQueue find the create record with
        // getServerQueueBySelectorAndDataNo("createTripThruServer:", tripNo).
        ServerQueue serverQueue = new ServerQueue();
        Bundle obj = new Bundle();

        obj.putString("places", placeNoString);
        obj.putString("events", eventNoString);
        obj.putString("mates", mateNoString);
        if (updatingTrip != null) {
            // sendToServer reads "main" as a trip number for createTripThruServer: and as a mate
            // number for replyInvitation:, matching the two branches here.
            obj.putInt("main", tripNo);
        } else {
            obj.putInt("main", dataHelper.getMe().getMateNo());
        }
        serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(obj));
        serverQueue.setSelector(selector);
        serverQueue.setDataNo(tripNo);
        serverQueue.setTripNo(tripNo);
        serverQueue.setTime(mDateFormat.format(new Date()));
        mModelLab.addServerQueue(serverQueue);
    }

    /**
     * Must run after saveDicAndTripHelperToDB, because that call gives newTrip its number when it
     * was 0. The trip number is then appended to the user's modifyingTrips list before a send pass
     * starts.
     */
    public void saveTripHelperAndCreateTrip(String selector, Trips newTrip, NewTripWizardDataHelper dataHelper) {
        saveDicAndTripHelperToDB(selector, dataHelper, newTrip);

        String modifyingTrips = mUserProfile.getModifyingTrips();
        // modifyingTrips is comma-separated and must not be null. For example, "" becomes "57",
        // and "12" becomes "12,57".
        if (modifyingTrips.equals("")) {
            mUserProfile.setModifyingTrips(newTrip.getTripNo().toString());
        } else {
            modifyingTrips = modifyingTrips.concat(",");
            modifyingTrips = modifyingTrips.concat(newTrip.getTripNo().toString());
            mUserProfile.setModifyingTrips(modifyingTrips);
        }

        new ServerCommTask().execute();
    }

    /**
     * Passes no trip, so the trip number and the "main" value both come from the helper's own mate
     * record.
     */
    public void saveTripHelperAndReplyInvitation(String selector, NewTripWizardDataHelper dataHelper) {

        saveDicAndTripHelperToDB(selector, dataHelper, null);

        new ServerCommTask().execute();
    }

    /**
     * Reconciles a queued deleteTripMateRec: record (dataNo holds the mate record number) with
     * other queued work before anything is sent. If the trip's create record is still queued, it
     * either drops all of that trip's queue rows (the leader's record is the one deleted) or
     * strips the mate from the create record's list. It also removes queued inviteNewMate: rows
     * and unsent invitation messages for that mate. The delete record is dropped when a queued
     * create or invite covered the mate; otherwise it is marked processedDelete 1 and kept for
     * sending.
     */
    private void deleteTripMatesServerQueue(ServerQueue serverQueue) {
        Boolean deleteServerQueueObj = false;
        Boolean deleteObj = false;
        Boolean deleteTrip = false;
        Integer tripNo = serverQueue.getTripNo();
        Integer deleteMateRecNo = serverQueue.getDataNo();

        // Create records store the trip number as their dataNo, so the trip number is used as the
        // lookup key.
        List<ServerQueue> createTripQueues = mModelLab.getServerQueueBySelectorAndDataNo("createTripThruServer:", serverQueue.getTripNo());
        if (createTripQueues.size() > 0) {
            // Only the first createTripThruServer: record of the trip is processed
            ServerQueue createTripRec = createTripQueues.get(0);

            // Check if it is the leaderNo
            Trips currentTripRec = mModelLab.getTripByTripNo(tripNo);
            // The leader's mate record is the one whose invitee number equals the trip's leader
            // number.
            TripMates leaderRec = mModelLab.getTripMateWithInviteeNo(currentTripRec.getLeaderNo(), tripNo);
            if ((leaderRec != null) && (leaderRec.getMateNo().intValue() == deleteMateRecNo.intValue())) {
                // The leader's mate record is deleted: drop all queue objects of the trip
                deleteObj = true;
                // Removing the leader's record cancels the whole queued trip, so every queue row
                // with this trip number is removed rather than edited.
                mModelLab.removeServerQueueObjWithTripNo(tripNo);
            } else {
                Bundle createTripDic = GeneralUtility.convertJSONStringToBundle(createTripRec.getDataObj());
                if (createTripDic != null) {
                    // Modify the createTripDic
                    String mates = createTripDic.getString("mates", "");
                    // contains is only a substring test; the exact integer comparison below
                    // decides. For example, deleting 12 from "112,45" passes contains but matches
                    // nothing, so deleteObj stays false.
                    if (mates.contains(deleteMateRecNo.toString())) {
                        // Contains it. Delete it
                        String roughArray[] = mates.split(",");
                        List<String> mateArray = new ArrayList<String>(Arrays.asList(roughArray));
                        for (int i = 0; i < mateArray.size(); i ++) {
                            if (Integer.valueOf(Integer.parseInt(mateArray.get(i))).intValue() == deleteMateRecNo.intValue()) {
                                mateArray.remove(i);
                                deleteObj = true;
                                break;
                            }
                        }

                        // Rejoins the remaining numbers with commas. For example, removing 12 from
                        // "3,12,45" leaves "3,45".
                        if (deleteObj == true) {
                            // Construct the mates string
                            String matesString = mateArray.get(0);
                            for (int i = 1; i < mateArray.size(); i++) {
                                matesString = matesString.concat(",");
                                matesString = matesString.concat(mateArray.get(i));
                            }
                            // Store the mates without the deleted mateRecNo
                            createTripDic.putString("mates", matesString);
                            createTripRec.setDataObj(GeneralUtility.converBundleToJSONString(createTripDic));
                        }
                    }
                } else {
                    // Cannot parse createTripThruServer. Error!!!
                }
            }
        }

        // When the removed mate record is the current user's own, the trip is deleted locally
        // after the queue cleanup below.
        TripMates deletingMateRecord = mModelLab.getTripMateByMateNo(deleteMateRecNo);
        if ((deletingMateRecord != null) && (deletingMateRecord.getInviteeNo().intValue() == mUserProfile.getUserNo().intValue())) {
            // The deleted mate record belongs to the current user: delete the trip locally
            deleteTrip = true;
        }

        // Remove queued inviteNewMate: objects of this mate record
        List<ServerQueue> inviteNewMateRecList = mModelLab.getServerQueueBySelectorAndDataNo("inviteNewMate:", deleteMateRecNo);
        // The loop checks dataNo again even though the query already filtered on it. Finding any
        // such row sets deleteObj, because the invitation never reached the server.
        if (inviteNewMateRecList.size() > 0) {
            for (ServerQueue rec: inviteNewMateRecList) {
                if (rec.getDataNo().intValue() == deleteMateRecNo.intValue()) {
                    mModelLab.deleteServerQueue(rec);
                }
            }
            deleteObj = true;
        }

        // Remove unsent invitation messages of this mate record and their queue objects
        List<Msg> invitationUnsentMsgArray = mModelLab.getUnsentMsgByMsgType(ModelConstants.MsgType_InvitationToInvitee);
        // Unsent invitation messages link to the mate record through msgData. Their message
        // numbers are collected so their sendMsgToServer: rows can be removed next.
        List<String> deleteMsgNoArray = new ArrayList<String>();
        if (invitationUnsentMsgArray.size() > 0) {
            for (Msg msgIter: invitationUnsentMsgArray) {
                if (msgIter.getMsgData().intValue() == deleteMateRecNo.intValue()) {
                    deleteMsgNoArray.add(msgIter.getMsgNo().toString());
                    mModelLab.deleteMsg(msgIter);
                }
            }
        }

        if (deleteMsgNoArray.size() > 0) {
            List<ServerQueue> serverQueueArray = mModelLab.getServerQueueBySelectorAndDataNos("sendMsgToServer:", deleteMsgNoArray);
            if (serverQueueArray.size() > 0) {
                for (ServerQueue rec: serverQueueArray) {
                    // Delete it
                    mModelLab.deleteServerQueue(rec);
                }
            }
        }

        // Process the current serviceobj
        if (deleteObj == true) {
            // deleteObj is set by the leader case, by stripping the mate from a create record, or
            // by finding queued invites. Removing messages alone does not set it.
            deleteServerQueueObj = true;
        } else {
            // Morph the server queue object
            serverQueue.setProcessedDelete(1);
            // The record stays queued with processedDelete 1, so it is later sent as a real
            // delete.
            mModelLab.updateServerQueue(serverQueue);
        }
        if (deleteServerQueueObj) {
            mModelLab.deleteServerQueue(serverQueue);
        }

        if (deleteTrip) {
            mModelLab.deleteTripsAndRelated(tripNo, false);
        }
    }

    /**
     * Reconciles a deleteEventsAtServer: record (dataNo holds the event number) against queued
     * records with four selectors, across all trips. A matching addEventsAtServer: or
     * setEventFromTimeAtServer: row is removed. A reorderEventsAtServer: list loses the event and
     * is dropped if fewer than two events remain. A createTripThruServer: "events" list loses the
     * event. The delete record itself is dropped only when an add or create row held the event;
     * otherwise it is marked processedDelete 1.
     */
    private void deleteTripEventsServerQueue(ServerQueue serverQueue) {
        Boolean processingDeleteObj = false;
        List<String> transactionArray = new ArrayList<>();
        transactionArray.add("reorderEventsAtServer:");
        transactionArray.add("addEventsAtServer:");
        transactionArray.add("setEventFromTimeAtServer:");
        transactionArray.add("createTripThruServer:");

        List<ServerQueue> serverQueueArray = mModelLab.getServerQueueBySelectors(transactionArray);
        LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() entering... eventNo:" + serverQueue.getDataNo().toString());
        for (ServerQueue rec: serverQueueArray) {
            Bundle objRec = GeneralUtility.convertJSONStringToBundle(rec.getDataObj());
            if (rec.getSelector().equals("addEventsAtServer:")) {
                // getInt gives 0 when "eventNo" is missing, which then matches only event number
                // 0.
                if (Integer.valueOf(objRec.getInt("eventNo")).equals(serverQueue.getDataNo())) {
                    mModelLab.deleteServerQueue(rec);
                    processingDeleteObj = true;
                    LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() delete server queue:" + rec.getSelector());
                }
            } else if (rec.getSelector().equals("reorderEventsAtServer:")) {
                String eventNoString = objRec.getString("events");
                // Reorder lists use ";" while create lists use ",". For example, deleting 7 from
                // "4;7;9;" leaves "4;9;" and keeps the row. Deleting 7 from "4;7;" leaves one
                // event, so the row is removed, since a single event has nothing to reorder.
                String eventNoArray[] = eventNoString.split(";");
                String updatedEventNoString = "";
                int numRemainingEvents = 0;
                for (String eventNoArrayRec: eventNoArray) {
                    if (!Integer.valueOf(Integer.parseInt(eventNoArrayRec)).equals(serverQueue.getDataNo())) {
                        updatedEventNoString = updatedEventNoString + eventNoArrayRec + ";";
                        numRemainingEvents = numRemainingEvents + 1;
                    }
                }
                if (updatedEventNoString.equals("") || (!(numRemainingEvents > 1))) {
                    mModelLab.deleteServerQueue(rec);
                    LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() delete server queue:" + rec.getSelector());
                } else {
                    objRec.putString("events", updatedEventNoString);
                    rec.setDataObj(GeneralUtility.converBundleToJSONString(objRec));
                    LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() modify events of server queue:" + rec.getSelector());
                    mModelLab.updateServerQueue(rec);
                }
            } else if (rec.getSelector().equals("createTripThruServer:")) {
                // An existing but empty "events" string is removed. For example, deleting 7 from
                // "4,7,9" leaves "4,9", and deleting it from "7" removes the key. sendToServer
                // then builds an empty event list for that trip.
                String events = objRec.getString("events");

                if (events != null) {
                    if (events.equals("")) {
                        objRec.remove("events");
                        LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() remove events from server queue:" + rec.getSelector());
                    } else {
                        String[] eventNoArray = events.split(",");
                        String updatedEventString = "";
                        Boolean deleteEvent = false;
                        for (String eventIdRec: eventNoArray) {
                            if (Integer.valueOf(Integer.parseInt(eventIdRec)).intValue() == serverQueue.getDataNo().intValue()) {
                                deleteEvent = true;
                                continue;
                            }
                            if (updatedEventString.equals("")) {
                                updatedEventString += eventIdRec;
                            } else {
                                updatedEventString += ",";
                                updatedEventString += eventIdRec;
                            }
                        }
                        if (deleteEvent) {
                            processingDeleteObj = true;
                            if (updatedEventString.equals("")) {
                                objRec.remove("events");
                                LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() remove events from server queue:" + rec.getSelector());
                            } else {
                                objRec.putString("events", updatedEventString);
                                LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() modify events of server queue:" + rec.getSelector());
                            }
                        }
                    }
                }
                // Written back on every pass through a create row, whether or not its events
                // changed.
                rec.setDataObj(GeneralUtility.converBundleToJSONString(objRec));
                mModelLab.updateServerQueue(rec);
            } else if (rec.getSelector().equals("setEventFromTimeAtServer:") && Integer.valueOf(objRec.getInt("eventNo")).intValue() == serverQueue.getDataNo().intValue()) {
                LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() delete server queue:" + rec.getSelector());
                mModelLab.deleteServerQueue(rec);
            }
        }

        // Removing a queued add or a create entry means the server never knew the event, so the
        // delete itself is no longer needed.
        if (processingDeleteObj) {
            mModelLab.deleteServerQueue(serverQueue);
            LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() delete server queue:" + serverQueue.getSelector());
        } else {
            serverQueue.setProcessedDelete(1);
            LogUtils.debug(TAG, "[ServerComm]deleteTripEventsServerQueue() no need to delete server queue:" + serverQueue.getSelector());
            mModelLab.updateServerQueue(serverQueue);
        }
    }

    /**
     * Reconciles a deleteTripPlaceAtServer: record (dataNo holds the place number) with queued
     * add/update place records and create records. An add or update for the same place is removed,
     * and the place is stripped from the create record's comma list. The delete record is dropped
     * when any of these matched; otherwise it is marked processedDelete 1.
     */
    public void deleteTripPlaceServerQueue(ServerQueue serverQueue) {
        Boolean deleteServerQueueRecord = false;

        // Find if createTripThruServer: selector contains the dataNo (placeno); delete it if true
        // Find if addTripPlaceAtServer: selector and updateTripPlaceAtServer: selector with the same dataNo (placeno)
        List<String> transactionArray = new ArrayList<>();
        transactionArray.add("addTripPlaceAtServer:");
        transactionArray.add("updateTripPlaceAtServer:");
        transactionArray.add("createTripThruServer:");

        List<ServerQueue> serverQueueArray = mModelLab.getServerQueueBySelectors(transactionArray);
        LogUtils.debug(TAG, "[ServerComm]deleteTripPlaceServerQueue() entering... placeNo:" + serverQueue.getDataNo().toString());
        for (ServerQueue rec: serverQueueArray) {
            if (rec.getSelector().equals("addTripPlaceAtServer:") || rec.getSelector().equals("updateTripPlaceAtServer:")) {
                // An add or update row with exactly the same time string ends the method at once.
                // The delete record is left unmarked for this pass, while rows already removed
                // earlier in the loop stay removed.
                if (serverQueue.getTime().equals(rec.getTime())) {
                    return;
                }
                // Both add and update rows for the deleted place are removed, since the server
                // never needs to see them.
                if (serverQueue.getDataNo().intValue() == rec.getDataNo().intValue()) {
                    mModelLab.deleteServerQueue(rec);
                    deleteServerQueueRecord = true;
                    LogUtils.debug(TAG, "[ServerComm]deleteTripPlaceServerQueue() delete server queue:" + rec.getSelector());
                }
            } else if (rec.getSelector().equals("createTripThruServer:")) {
                Bundle objRec = GeneralUtility.convertJSONStringToBundle(rec.getDataObj());
                String places = objRec.getString("places");
                if (places != null) {
                    if (places.equals("")) {
                        objRec.remove("places");
                        rec.setDataObj(GeneralUtility.converBundleToJSONString(objRec));
                        mModelLab.updateServerQueue(rec);
                        LogUtils.debug(TAG, "[ServerComm]deleteTripPlaceServerQueue() remove places from server queue:" + rec.getSelector());
                    } else {
                        // For example, deleting 8 from "5,8,11" stores "5,11", and deleting it
                        // from "8" removes the "places" key entirely.
                        String[] placeArr = places.split(",");
                        String updatedPlacesString = "";
                        Boolean deleteEvent = false;
                        for (String placeIdRec: placeArr) {
                            if (Integer.valueOf(Integer.parseInt(placeIdRec)).intValue() == serverQueue.getDataNo().intValue()) {
                                deleteEvent = true;
                                continue;
                            }

                            if (updatedPlacesString.equals("")) {
                                updatedPlacesString += placeIdRec;
                            } else {
                                updatedPlacesString += ",";
                                updatedPlacesString += placeIdRec;
                            }
                        }

                        // Only a create record that actually listed the place counts toward
                        // dropping the delete record.
                        if (deleteEvent == true) {
                            deleteServerQueueRecord = true;
                            if (updatedPlacesString.equals("")) {
                                objRec.remove("places");
                                LogUtils.debug(TAG, "[ServerComm]deleteTripPlaceServerQueue() remove places from server queue:" + rec.getSelector());
                            } else {
                                objRec.putString("places", updatedPlacesString);
                                LogUtils.debug(TAG, "[ServerComm]deleteTripPlaceServerQueue() modify places of server queue:" + rec.getSelector());
                            }

                            rec.setDataObj(GeneralUtility.converBundleToJSONString(objRec));
                            mModelLab.updateServerQueue(rec);
                        }
                    }
                }
            }

        }

        // Same outcome rule as the other reconcile methods: drop the record if it cancelled queued
        // work, else keep it for sending with processedDelete 1.
        if (deleteServerQueueRecord) {
            mModelLab.deleteServerQueue(serverQueue);
            LogUtils.debug(TAG, "[ServerComm]deleteTripPlaceServerQueue() delete server queue:" + serverQueue.getSelector());
        } else {
            serverQueue.setProcessedDelete(1);
            LogUtils.debug(TAG, "[ServerComm]deleteTripPlaceServerQueue() no need to delete server queue:" + serverQueue.getSelector());
            mModelLab.updateServerQueue(serverQueue);
        }
    }

    /**
     * Runs one send pass. It checks the foreground flag and connectivity, claims the occupied
     * flag, runs all delete reconciliation, then acts on the first queued record. Most selectors
     * go to CommunicationTools together with this instance. Selectors handled here locally delete
     * their own record and call afterSend(true), which starts the next pass.
     */
    private void sendToServer() {
        // While MyApplication.wasInBackground is false, nothing is sent; a one-shot Timer calls
        // resend after 30000 ms, that is 30 seconds.
        if (MyApplication.wasInBackground == false) {
            LogUtils.debug(TAG, "sendToServer(): Application is in the background. Wait to call again!");
            TimerTask resendTask = new TimerTask() {
                @Override
                public void run() {
                    resend();
                }
            };
            Timer timer = new Timer();
            long delay = 30000;
            timer.schedule(resendTask,delay);

            return;
        }

        // The millisecond time is used only to tag the log lines of this one pass.
        Long tid = Calendar.getInstance().getTimeInMillis();
        LogUtils.debug(TAG,"[tpidv" + "ServerComm " + tid.toString()+"]sendToServer()1. Call sendToServer.");
        // The occupied check happens only when connected. A pass that finds a record already in
        // flight returns without doing anything, because afterSend will start the next pass.
        if (mReachability.isConnected() == true) {
            LogUtils.debug(TAG,"[tpidv" + "ServerComm " + tid.toString()+"]sendToServer()2. Call isConnected.");
            if (occupied == true) {
                LogUtils.debug(TAG,"[tpidv" + "ServerComm " + tid.toString()+"]sendToServer()2. Call isConnected." + tid.toString() );
                return;
            } else {
                occupied = true;
            }
        } else {
            // Offline passes leave occupied unchanged and retry in 30 seconds; the network
            // callback may also start a pass sooner.
            LogUtils.debug(TAG, "sendToServer(): Network not available. Wait to call again!");
            TimerTask resendTask = new TimerTask() {
                @Override
                public void run() {
                    resend();
                }
            };
            Timer timer = new Timer();
            long delay = 30000;
            timer.schedule(resendTask,delay);

            return;
        }


        // Reconciliation runs before the first record is chosen, so a queued delete can cancel or
        // edit adds and creates before any of them is sent.
        List<String> transactionArray = new ArrayList<>();
        transactionArray.add("deleteTripMateRec:");
        transactionArray.add("deleteEventsAtServer:");
        transactionArray.add("deleteTripPlaceAtServer:");
        List<ServerQueue> serverQueueArray = mModelLab.getServerQueueBySelectors(transactionArray);
        for (ServerQueue serverQueue : serverQueueArray) {
            if (serverQueue.getSelector().equals("deleteTripMateRec:")) {
                deleteTripMatesServerQueue(serverQueue);
            } else if (serverQueue.getSelector().equals("deleteEventsAtServer:")) {
                deleteTripEventsServerQueue(serverQueue);
            } else if (serverQueue.getSelector().equals("deleteTripPlaceAtServer:")) {
                deleteTripPlaceServerQueue(serverQueue);
            }
        }

        // Obtain the first record in server queue
        ServerQueue firstRecordInArray = mModelLab.getFirstRecordInServerQueue();
        // An empty queue releases the flag and stops draining until the next save, resend or
        // network callback.
        if (firstRecordInArray == null) {
            LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 3.2.2 =====Nothing in the queue. Return.");
            occupied = false;
        } else {
            LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 3.2.3 Now Processing DataTable: " + firstRecordInArray.getDataTable() +
                    ", DataNo: " + firstRecordInArray.getDataNo().toString() + ", Selector: " + firstRecordInArray.getSelector() +
                    ", Time: " + firstRecordInArray.getTime() + ", ProcessedDelete: " + firstRecordInArray.getProcessedDelete().toString());

            // Logs an event named ServerComm_BeforeSendToServer through GeneralUtility.logFlurry,
            // with the selector and time under the keys shown.
            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("TK", firstRecordInArray.getSelector());
            articleParams.put("TM", firstRecordInArray.getTime());
            GeneralUtility.logFlurry(mContext, "ServerComm_BeforeSendToServer", null, articleParams);

            // Each CommunicationTools call gets this instance and the record. The pass ends here
            // without clearing occupied, so the queue moves on only when afterSend is called.
            if (firstRecordInArray.getSelector().equals("sendEMailInvitation:")) {
                mCommunicationTools.sendEmailInvitation(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("deleteTripMateRec:")) {
                mCommunicationTools.deleteTripMate(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("sendMsgToServer:")) {
                mCommunicationTools.sendMsgToServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("readMsgAtServer:")) {
                mCommunicationTools.readMsgAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("removeMsgAtServer:")) {
                mCommunicationTools.removeMsgAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("addOrDeleteFriend:")) {
                mCommunicationTools.addOrDeleteFriend(this, firstRecordInArray);

            } else if (firstRecordInArray.getSelector().equals("addOrUpdatePurchase:")) {
            } else if (firstRecordInArray.getSelector().equals("addTripPlaceAtServer:") || firstRecordInArray.getSelector().equals("updateTripPlaceAtServer:")) {
                mCommunicationTools.addTripPlaceAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("addEventsAtServer:")) {
                mCommunicationTools.addEventAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("setEventFromTimeAtServer:")) {
                mCommunicationTools.setEventFromTimeAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("addTripCommentsAtServer:")) {
                mCommunicationTools.addTripCommentAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("reorderEventsAtServer:")) {
                mCommunicationTools.reorderEventsAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("deleteEventsAtServer:")) {
                mCommunicationTools.deleteEventAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("deleteTripPlaceAtServer:")) {
                mCommunicationTools.deleteTripPlaceAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("reorderDaysAtServer:")) {
                mCommunicationTools.reoderDaysAtServer(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("removeDaysAtServer:")) {
                mCommunicationTools.removeDay(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("updateTripInfoAtServer:")) {
                mCommunicationTools.updateTripInfo(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("votePlaceAtServer:")) {
                mCommunicationTools.votePlaceAtServer(this, firstRecordInArray);

            } else if (firstRecordInArray.getSelector().equals("replyInvitation:") || firstRecordInArray.getSelector().equals("createTripThruServer:")) {
                // Rebuilds a NewTripWizardDataHelper from the comma lists that
                // saveDicAndTripHelperToDB stored, looking each number up in the model store.
                LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 4.3 createTripThruServer/replyInvitation");

                if (firstRecordInArray.getDataObj() != null) {
                    Bundle createTripDic = GeneralUtility.convertJSONStringToBundle(firstRecordInArray.getDataObj());
                    final NewTripWizardDataHelper dataHelper = new NewTripWizardDataHelper();

                    // A missing "places" or "events" key, for example after reconciliation removed
                    // the last entry, gives an empty list rather than a lookup.
                    if (createTripDic.getString("places") != null) {
                        String[] roughPlacesArray = createTripDic.getString("places").split(",");
                        List<String> placeArray = new ArrayList<String>(Arrays.asList(roughPlacesArray));

                        List<TripPlaces> placeList = mModelLab.getTripPlacesByPlaceNos(placeArray);
                        dataHelper.setPlaces(placeList);
                    } else {
                        dataHelper.setPlaces(new ArrayList<TripPlaces>());
                    }

                    if (createTripDic.getString("events") != null) {
                        String[] roughEventArray
                                = createTripDic.getString("events").split(",");
                        List<String> eventArray = new ArrayList<>(Arrays.asList(roughEventArray));

                        List<TripEvents> eventList;
                        eventList = mModelLab.getTripEventsByEventNos(eventArray);
                        dataHelper.setEvents(eventList);
                    } else {
                        dataHelper.setEvents(new ArrayList<TripEvents>());
                    }

                    // "mates" has no fallback; the payload must contain it.
                    String[] matesArray = createTripDic.getString("mates").split(",");
                    List<String> mateArray = new ArrayList<>(Arrays.asList(matesArray));
                    dataHelper.setMates(mModelLab.getTripMatesByMateNos(mateArray));

                    // "main" is a mate number for replies and a trip number for creates, matching
                    // what saveDicAndTripHelperToDB wrote.
                    if (firstRecordInArray.getSelector().equals("replyInvitation:")) {
                        Integer mainNo = createTripDic.getInt("main");
                        dataHelper.setMe(mModelLab.getTripMateByMateNo(mainNo));
                        mCommunicationTools.replyInvitation(this, firstRecordInArray, dataHelper);
                    } else {
                        Integer mainNo = createTripDic.getInt("main");
                        Trips trip = mModelLab.getTripByTripNo(mainNo);

                        // A create whose trip no longer exists locally is dropped, and the next
                        // record is started at once.
                        if (trip != null) {
                            mCommunicationTools.createTripThruServer(this, firstRecordInArray, trip, dataHelper);
                        } else {
                            LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() createTripThruServer: Cannot find the trip. Not going to process this anymore. Delete the obj in ServerQueue");
                            mModelLab.deleteServerQueue(firstRecordInArray);
                            afterSend(true);
                        }
                    }
                } else {
                    // A create or reply without a payload cannot be rebuilt, so it is removed
                    // rather than left blocking the head of the queue.
                    LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() createTripThruServer/replyInvitation: Nothing in the params. Cannot Continue. Error! ");
                    mModelLab.deleteServerQueue(firstRecordInArray);
                    afterSend(true);
                }
            } else if (firstRecordInArray.getSelector().equals("inviteNewMate:")) {
                mCommunicationTools.inviteNewMate(this, firstRecordInArray);
            } else if (firstRecordInArray.getSelector().equals("deleteTripInMyProfileAndTrips:")) {
                // Handled fully on the device. Both string keys must be present, and the literal
                // "noupdate" means leave that profile field as it is. The timestamp is only
                // logged.
                LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 4.5 deleteTrip()");
                String updatedTrip = "";
                String updatedSignUpFreeTrip = "";
                long latestTimestamp = 0;

                // Obtain the updating obj
                Bundle dic = GeneralUtility.convertJSONStringToBundle(firstRecordInArray.getDataObj());
                updatedTrip = dic.getString("updatedTrips");
                updatedSignUpFreeTrip = dic.getString("updatedSignUpFreeTrips");
                latestTimestamp = dic.getLong("timeStamp", 0);
                MyProfile myProfile = mModelLab.getMyInfo();

                LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 4.5 updatedTrip: " + updatedTrip);
                LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 4.5 updatedSignUpFreeTrip: " + updatedSignUpFreeTrip);
                LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 4.5 timeStamp: " + latestTimestamp);

                // For example, updatedTrips "12;34;" replaces the trip list, while "noupdate"
                // leaves it unchanged.
                if (updatedTrip.equals("noupdate") == false) {
                    myProfile.setTrips(updatedTrip);
                }
                if (updatedSignUpFreeTrip.equals("noupdate") == false) {
                    myProfile.setSignupFreeTrips(updatedSignUpFreeTrip);
                }

                // Save the updated profile
                mModelLab.updateMyProfile(myProfile);

                // Inform controller to update the tripno
                Intent intent = new Intent();
                // Sends -1 for both oldNo and newNo through LocalBroadcastManager, so only
                // receivers inside this app see it.
                intent.setAction("UpdateTripNoNotification");
                intent.putExtra("oldNo", -1);
                intent.putExtra("newNo", -1);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                // The record is deleted before afterSend(true), so the next pass picks up the
                // following record.
                mModelLab.deleteServerQueue(firstRecordInArray);
                afterSend(true);
            } else if (firstRecordInArray.getSelector().equals("deleteFriendOrFollowerFromDB:")) {
                // Applies a new friend list (key "value", ";"-separated) locally. A current friend
                // that is missing from the new list is deleted from the local DB only if it is
                // neither listed in the user's comma-separated modifyingFriends nor among the
                // user's followers. The profile's friend list is then replaced by the new list.
                boolean shouldDeleted = false;
                String[] uiFriendArrayrough;

                // Obtain the updating obj
                MyProfile myProfile = mModelLab.getMyInfo();

                Bundle dic = GeneralUtility.convertJSONStringToBundle(firstRecordInArray.getDataObj());
                String updateFriend = dic.getString("value");

                List<String> deleteFriendRecNoArray;
                deleteFriendRecNoArray = new ArrayList<>();

                // Friends that are currently being modified
                String modifyingFriends = mUserProfile.getModifyingFriends();

                // Start processing
                if (updateFriend.equals(modifyingFriends) == false) {
                    // The difference is skipped when the new list equals the modifyingFriends
                    // string exactly, but the friend list is still replaced below.
                    LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() 5.1 Start updating friends from server! updateFriend:" + updateFriend + " myProfile.friends:" + myProfile.getFriends());
                    // Find the difference of myInfo.friends and updateFriendString from server
                    String[] myFriendRough = myProfile.getFriends().split(";");

                    String[] myFriendArray = myFriendRough;

                    uiFriendArrayrough = updateFriend.split(";");

                    String[] uiFriendArray = uiFriendArrayrough;

                    // For example, friends "3;5;8" and a new list "3;8" make 5 a candidate. Empty
                    // entries from extra separators are skipped on both sides.
                    for (int i = 0; i < myFriendArray.length; i ++) {
                        if (myFriendArray[i].equals("")) {
                            continue;
                        }
                        shouldDeleted = true;
                        for (int j = 0; j < uiFriendArray.length; j ++) {
                            if (uiFriendArray[j].equals("")) {
                                continue;
                            }
                            Integer uiFriendNo = Integer.parseInt(uiFriendArray[j]);
                            Integer myFriendNo = Integer.parseInt(myFriendArray[i]);
                            // Still a friend in the updated list, keep it
                            if (uiFriendNo.intValue() == myFriendNo.intValue()) {
                                shouldDeleted = false;
                                break;
                            }
                        }

                        // Do not delete friends that are currently being modified
                        if (shouldDeleted == true) {
                            // modifyingFriends uses commas while friend lists use semicolons. For
                            // example, modifyingFriends "5" keeps friend 5 even though the new
                            // list dropped it.
                            String[] modifyingFriendsArray = modifyingFriends.split(",");
                            for (int j = 0; j < modifyingFriendsArray.length; j ++) {
                                if (modifyingFriendsArray[j].equals("")) {
                                    continue;
                                }
                                Integer modifyingFriendNo = Integer.parseInt(modifyingFriendsArray[j]);
                                Integer myFriendNo = Integer.parseInt(myFriendArray[i]);
                                // If found in modifyingFriends, do not delete it
                                if (modifyingFriendNo.intValue() == myFriendNo.intValue()) {
                                    shouldDeleted = false;
                                    break;
                                }
                            }
                        }

                        // If should delete and not in modifyingFriends, put it in deleteFriendRecNoArray
                        if (shouldDeleted == true) {
                            deleteFriendRecNoArray.add(myFriendArray[i]);
                        }
                    }

                    // Are there any friendship broken from both sides?
                    String[] myFollowerArray = myProfile.getFollowers().split(";");

                    // A candidate that still follows the user keeps its record. For example, with
                    // followers "5", friend 5 is kept; with followers "", it is deleted.
                    for (int i = 0; i < deleteFriendRecNoArray.size(); i ++) {
                        // Search in myFollowerArray
                        Boolean deleteFriendRec = true;
                        for (String myFollowerRec: myFollowerArray) {
                            if (myFollowerRec.equals("")) {
                                continue;
                            }
                            if (myFollowerRec.equals(deleteFriendRecNoArray.get(i))) {
                                // found. Do not to delete friend rec
                                deleteFriendRec = false;
                                break;
                            }
                        }

                        // If not found in myFollowerArray, delete from middle table and friend table
                        if (deleteFriendRec == true) {
                            Integer deleteFriend = Integer.parseInt(deleteFriendRecNoArray.get(i));
                            // The payload's "type" is passed through unchanged; getInt gives 0 if
                            // it is missing.
                            Integer type = dic.getInt("type");
                            mModelLab.deleteFriendOrFollowerFromDB(deleteFriend, type);
                        }
                    }
                }

                // Delete the server queue and update Profile
                myProfile.setFriends(updateFriend);
                // Record removal and the profile save happen whether or not any friend was
                // deleted.
                mModelLab.deleteServerQueue(firstRecordInArray);
                mModelLab.addOrUpdateMyProfile(myProfile);
                afterSend(true);
            } else {
                // An unknown selector is removed so it cannot stay first in the queue and hold
                // back every later record.
                LogUtils.debug(TAG, "[tpidv" + "ServerComm " + tid.toString()+"]sendToServer() No such a selector. Selector:" + firstRecordInArray.getSelector());
                mModelLab.deleteServerQueue(firstRecordInArray);
                afterSend(true);
            }
        }
    }

    /**
     * Common restart point for timers, the network callback and callers. A call while a record is
     * in flight ends at the occupied check in sendToServer.
     */
    public void resend() {
        LogUtils.debug(TAG, "resend(): Start Resend...");
        new ServerCommTask().execute();
    }

    /**
     * Completion callback for one dispatched record. It does not touch the queue; deleting or
     * keeping the record is up to the caller. Success starts the next pass at once, and failure
     * schedules a retry after 30 seconds.
     */
    public void afterSend(boolean success) {
        synchronized (ServerComm.class) {
            // If occupied is already false, nothing is scheduled. A second call for the same send
            // therefore cannot start two passes.
            if (occupied == true) {
                occupied = false;
                if (success) {
                    LogUtils.debug(TAG, "afterSend(): Operation returns Successfully. Ready to call the next!");
                    new ServerCommTask().execute();
                } else {
                    LogUtils.debug(TAG, "afterSend(): Operation Failed. Wait to call again!");
                    TimerTask resendTask = new TimerTask() {
                        @Override
                        public void run() {
                            resend();
                        }
                    };
                    // Each failure creates its own one-shot Timer, which calls resend after 30000
                    // ms.
                    Timer timer = new Timer();
                    long delay = 30000;
                    timer.schedule(resendTask,delay);
                }
            } else {
                LogUtils.debug(TAG, "afterSend(): Occupied should not be false. Problem occurs!");
            }
        }
    }

}
