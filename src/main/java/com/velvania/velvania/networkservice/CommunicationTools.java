/*
 * Sends queued offline changes (ServerQueue records) to the server and brings local data in line
 * with the server's replies. Each public method takes a ServerComm and one queue record and checks
 * Reachability. It then builds a Retrofit client for NetworkService and runs the request on the io
 * scheduler with retries, handling the reply on the main thread. Results go back to the ServerComm
 * through afterSuccess or afterFail; on success the oldest queued record is deleted. When the
 * server replaces temporary local numbers with real keys, the update*ServerQueue helpers rewrite
 * those numbers in later pending records. State is shared through the ModelLab and UserProfile
 * singletons and through local broadcasts that tell screens a number changed.
 */
package com.velvania.velvania.networkservice;

import com.velvania.velvania.BuildConfig;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.ServerQueue;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.AddEventServerRequest;
import com.velvania.velvania.model.network.AddEventServerResponse;
import com.velvania.velvania.model.network.AddFriendServerRequest;
import com.velvania.velvania.model.network.AddFriendServerResponse;
import com.velvania.velvania.model.network.AddTripCommentServerRequest;
import com.velvania.velvania.model.network.AddTripCommentServerResponse;
import com.velvania.velvania.model.network.AddTripMateServerRequest;
import com.velvania.velvania.model.network.AddTripMateServerResponse;
import com.velvania.velvania.model.network.AddTripPlaceServerRequest;
import com.velvania.velvania.model.network.AddTripPlaceServerResponse;
import com.velvania.velvania.model.network.CreateTripThruServerRequest;
import com.velvania.velvania.model.network.CreateTripThruServerResponse;
import com.velvania.velvania.model.network.DeleteEventRequest;
import com.velvania.velvania.model.network.DeleteTripMateServerResponse;
import com.velvania.velvania.model.network.DeleteTripPlaceServerRequest;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.model.network.ReadMsgRequest;
import com.velvania.velvania.model.network.ReorderDaysServerRequest;
import com.velvania.velvania.model.network.ReorderEventRequest;
import com.velvania.velvania.model.network.ReplyInvitationServerRequest;
import com.velvania.velvania.model.network.ReplyInvitationServerResponse;
import com.velvania.velvania.model.network.SendEmailInvitationRequest;
import com.velvania.velvania.model.network.SendEmailInvitationResponse;
import com.velvania.velvania.model.network.SendMessageRequest;
import com.velvania.velvania.model.network.SendMessageResponse;
import com.velvania.velvania.model.network.SetEventTimeServerRequest;
import com.velvania.velvania.model.network.VotePlaceRequest;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.ServerQueueSelectors;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.TripEventCommParcelable;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

// Functions define here will directly communicate with server.

public class CommunicationTools {
    /**
     * Shared local store. All queue lookups, updates and deletes below go through it, and the
     * reply handlers write server results into it.
     */
    private ModelLab mModelLab;
    /**
     * Per-user settings singleton. It supplies the user number and digest that most requests
     * carry, plus the modifying-friends list and the general string map written during trip
     * creation.
     */
    private UserProfile mUserProfile;
    /**
     * Application context, not the caller's, so this long-lived singleton keeps no reference to an
     * Activity or Service.
     */
    private Context mContext;
    /**
     * Checked at the start of each public send. With no connection the record fails at once with a
     * "no internet" message and no request is built.
     */
    private Reachability mReachability;
    /**
     * Local-time pattern used to stamp trip mates with the moment their new trip was accepted by
     * the server in createTripThruServer.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Lazily created single instance handed out by get().
     */
    private static CommunicationTools sCommunicationTools;
    private String TAG = "[TA] CommunicationTools";

    /**
     * Returns the shared instance, building it on the first call. Only the context from that first
     * call is used; contexts passed later are ignored.
     */
    public static CommunicationTools get(Context context){
        if(sCommunicationTools == null){
            sCommunicationTools = new CommunicationTools(context);
        }
        return sCommunicationTools;
    }

    /**
     * Caches the collaborators once. The application context is taken first so the ModelLab,
     * UserProfile and Reachability singletons are also created from it.
     */
    private CommunicationTools(Context context){
        mContext = context.getApplicationContext();
        mModelLab = ModelLab.get(mContext);
        mUserProfile = UserProfile.get(mContext);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mReachability = Reachability.get(mContext);
    }

    /**
     * Deletes exactly the record passed in and reports success without an analytics event. It is
     * used when the data the record refers to is gone locally, so resending could never work.
     */
    private void terminateAndDeleteServerQueueObj(ServerComm sendForm, ServerQueue serverQueueObj){
        mModelLab.deleteServerQueue(serverQueueObj);
        sendForm.afterSend(true);
    }

    /**
     * Common success path. It takes the oldest queued record (index 0 of
     * getAllServerQueueRecords), may rewrite temporary numbers in later records, logs, deletes
     * that head record and tells sendForm the send worked. The head, not serverQueueRec, is
     * removed, and its selector picks the rewrite, so records must be sent one at a time in queue
     * order. pkStr maps temporary to server numbers, such as "5:120;", or is null when no keys
     * changed.
     */
    private void afterSuccess(ServerComm sendForm, ServerQueue serverQueueRec, String pkStr){
        List<ServerQueue> serverQueueList = mModelLab.getAllServerQueueRecords();

        // An empty queue still reports success, so the sender's loop can go on.
        if(serverQueueList.size() > 0){
            ServerQueue tempRec = serverQueueList.get(0);

            // Rewriting needs at least one "a:b" pair. A null pkStr, the "" that addEventAtServer
            // passes when its event is missing, and single characters all skip it, while the head
            // record is still deleted.
            if(pkStr != null && pkStr.length() > 1) {
                // The selector names the kind of record just sent. Each branch rewrites the
                // numbers that later records of related kinds still hold.
                if (tempRec.getSelector().equals("addTripPlaceAtServer:")) {
                    updateTripPlacesServerQueue(pkStr, serverQueueRec);
                } else if (tempRec.getSelector().equals("addEventsAtServer:")){     // PK of event changed, update related trip event selector
                    updateTripEventsServerQueue(pkStr, serverQueueRec);
                } else if (tempRec.getSelector().equals("inviteNewMate:")){
                    updateTripMatesServerQueue(pkStr, serverQueueRec);
                }
            }

            // Analytics payload: SC 1 marks success, TK the selector, TM the queue time, and PKS
            // the key mapping when there is one.
            Map<String, String> params = new HashMap<>();
            params.put("SC", "1");
            params.put("TK", tempRec.getSelector());
            params.put("TM", tempRec.getTime());
            if(pkStr != null) {
                params.put("PKS", pkStr);
            }
            GeneralUtility.logFlurry(mContext, "ServerComm_AfterSuccess", null, params);

            // The sent record is deleted only after the dependent records were rewritten, so it is
            // never gone before its follow-ups point at the new keys.
            mModelLab.deleteServerQueue(tempRec);
            // afterSend(true) lets ServerComm move on to the next record.
            sendForm.afterSend(true);
        } else {
            sendForm.afterSend(true);
        }
    }

    /**
     * Failure path. The record stays in the queue untouched so it can be sent again, and sendForm
     * is told the send failed. When errorMsg is given, the whole record (selector, time, table,
     * data number, JSON data) is logged with it.
     */
    private void afterFail(ServerComm sendForm, ServerQueue serverQueueRec, String errorMsg){
        if(errorMsg != null) {
            Map<String, String> params = new HashMap<>();
            params.put("SC", "3");
            params.put("TK", serverQueueRec.getSelector());
            params.put("TM", serverQueueRec.getTime());
            params.put("TL", serverQueueRec.getDataTable());
            params.put("DN", serverQueueRec.getDataNo().toString());
            params.put("DT", serverQueueRec.getDataObj());
            params.put("ER", errorMsg);
            GeneralUtility.logFlurry(mContext, "ServerComm_AfterFail", null, params);
        }
        // Reported whether or not errorMsg is null, so the sender always hears about the failure.
        sendForm.afterSend(false);
    }

    /**
     * Applies a place number mapping from addTripPlaceAtServer to pending place records. The
     * mapping "5:120;6:121;" becomes the parallel lists old [5, 6] and new [120, 121]. Update
     * records then get a new DataNo, vote and delete records get both the placeNo in their JSON
     * data and their DataNo changed, and each is saved with updateServerQueue.
     */
    private void updateTripPlacesServerQueue(String mapping, ServerQueue serverQueueRec){
        String[] pairs = mapping.split(";");
        List<String> oldNos = new ArrayList<>();
        List<String> newNos = new ArrayList<>();

        for(String s : pairs){
            // String.split drops trailing empty strings, so "5:120;" gives just ["5:120"]. A
            // leading or doubled ';' still yields "" entries, which are skipped here.
            if(!s.equals("")){
                // Each non-empty piece must contain a colon. A piece without one leaves nos with a
                // single element, and nos[1] throws.
                String[] nos = s.split(":");    // old:new
                oldNos.add(nos[0]);
                newNos.add(nos[1]);
            }
        }

        // Only these kinds of record carry a place number that must follow the server key.
        List<String> selectors = new ArrayList<>();
        selectors.add("votePlaceAtServer:");
        selectors.add("deleteTripPlaceAtServer:");
        selectors.add("updateTripPlaceAtServer:");

        List<ServerQueue> serverQueues = mModelLab.getServerQueueBySelectors(selectors);

        for(int i = 0; i < serverQueues.size(); i++){
            ServerQueue serverQueue = serverQueues.get(i);

            // Update records keep the place number only in DataNo, not in their JSON data.
            if(serverQueue.getSelector().equals("updateTripPlaceAtServer:")){
                // There is no break, so a later pair is compared against the number just written.
                // With pairs 5:6 and 6:7, a record holding 5 ends at 7.
                for(int c = 0; c < oldNos.size(); c++){
                    Integer oldNo = Integer.parseInt(oldNos.get(c));
                    if(serverQueue.getDataNo().intValue() == oldNo.intValue()){
                        serverQueue.setDataNo(Integer.parseInt(newNos.get(c)));
                        mModelLab.updateServerQueue(serverQueue);
                    }
                }
            } else if(serverQueue.getSelector().equals("votePlaceAtServer:") || serverQueue.getSelector().equals("deleteTripPlaceAtServer:")){
                // Vote and delete records keep the place number inside the JSON data as placeNo.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                // Bundle.getInt returns 0 when placeNo is missing, so such a record only matches a
                // pair whose old number is 0.
                Integer placeNo = params.getInt("placeNo");

                for(int c = 0; c < oldNos.size(); c++){
                    Integer oldNo = Integer.parseInt(oldNos.get(c));

                    if(placeNo.intValue() == oldNo.intValue()){
                        // Change place number in Bundle
                        params.putInt("placeNo", Integer.parseInt(newNos.get(c)));
                        // DataNo is set to the same value as placeNo so both views of the record
                        // agree.
                        serverQueue.setDataNo(Integer.parseInt(newNos.get(c)));
                        serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));

                        mModelLab.updateServerQueue(serverQueue);
                    }
                }
            }
        }
    }

    /**
     * Applies an event number mapping, as built by addEventAtServer (for example "7:30;8:31;"), to
     * pending reorder, set-time and delete event records. Reorder records hold a ';' list of event
     * numbers in their JSON data, set-time records hold eventNo, and delete records hold
     * eventToDelete. A record is rewritten and saved only when something in it matched.
     */
    private void updateTripEventsServerQueue(String mapping, ServerQueue serverQueueRec){
        String[] pairs = mapping.split(";");
        List<String> oldNos = new ArrayList<>();
        List<String> newNos = new ArrayList<>();

        for(String s : pairs){
            if(!s.equals("")){
                // Same "old:new" rule as the place mapping; a piece without a colon throws.
                String[] nos = s.split(":");    // old:new
                oldNos.add(nos[0]);
                newNos.add(nos[1]);
            }
        }

        List<String> selectors = new ArrayList<>();
        selectors.add("reorderEventsAtServer:");
        selectors.add("setEventFromTimeAtServer:");
        selectors.add("deleteEventsAtServer:");

        List<ServerQueue> serverQueues = mModelLab.getServerQueueBySelectors(selectors);

        for(int i = 0; i < serverQueues.size(); i++){
            ServerQueue serverQueue = serverQueues.get(i);

            if(serverQueue.getSelector().equals("reorderEventsAtServer:")){
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                // events must be present in the JSON data. getString returns null when it is
                // missing, and split would then throw.
                String[] eventNos = params.getString("events").split(";");
                // Rebuilt list: with mapping 7→30, "7;8;" becomes "30;8;". Empty entries are
                // dropped and each kept entry is followed by ';'.
                String newEventsStr = "";
                boolean paramsChanged = false;

                for(String ev : eventNos){
                    if(ev.equals("")){
                        continue;
                    }

                    String mappedNo = ev;
                    // Matching is by string, so "07" would not match "7".
                    for(int c = 0; c < oldNos.size(); c++){
                        String oldNo = oldNos.get(c);
                        String newNo = newNos.get(c);

                        if(ev.equals(oldNo)){
                            mappedNo = newNo;
                            paramsChanged = true;
                            // The first matching pair wins for each entry.
                            break;
                        }
                    }
                    newEventsStr = newEventsStr.concat(mappedNo).concat(";");
                }

                // Unchanged records are not written back.
                if(paramsChanged){
                    params.putString("events", newEventsStr);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));

                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("setEventFromTimeAtServer:")){
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer eventNo = params.getInt("eventNo");
                Boolean paramsChanged = false;
                // Placeholder, written only when a match has set paramsChanged.
                Integer newEventNo = 0;

                for(int c = 0; c < oldNos.size(); c++){
                    Integer oldNo = Integer.parseInt(oldNos.get(c));

                    if(eventNo.intValue() == oldNo.intValue()){
                        newEventNo = Integer.parseInt(newNos.get(c));
                        paramsChanged = true;
                        // First match wins here, unlike the delete branch below, which keeps
                        // scanning.
                        break;
                    }
                }

                if(paramsChanged){
                    params.putInt("eventNo", newEventNo);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));

                    mModelLab.updateServerQueue(serverQueue);
                }

            } else if(serverQueue.getSelector().equals("deleteEventsAtServer:")){
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer eventNo = params.getInt("eventToDelete");
                Boolean paramsChanged = false;

                // No break, so chained pairs apply in sequence as in the place rewrite.
                for(int c = 0; c < oldNos.size(); c++){
                    Integer oldNo = Integer.parseInt(oldNos.get(c));

                    if(eventNo.intValue() == oldNo.intValue()){
                        params.putInt("eventToDelete", Integer.parseInt(newNos.get(c)));
                        paramsChanged = true;
                    }
                }

                if(paramsChanged){
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }

            }
        }
    }

    /**
     * Applies a mate number mapping from inviteNewMate to two places. Pending deleteTripMateRec
     * records get a new deleteMateRecNo, and unsent invitation messages whose MsgData holds the
     * mate number get a new MsgData. With mapping "4:55;", a pending delete of mate 4 becomes a
     * delete of mate 55, and an invitation message with MsgData 4 gets 55.
     */
    private void updateTripMatesServerQueue(String mapping, ServerQueue serverQueueRec){
        String[] pairs = mapping.split(";");
        List<String> oldNos = new ArrayList<>();
        List<String> newNos = new ArrayList<>();

        for(String s : pairs) {
            if (!s.equals("")) {
                String[] nos = s.split(":");    // old:new
                oldNos.add(nos[0]);
                newNos.add(nos[1]);
            }
        }

        List<String> selectors = new ArrayList<>();
        // Only mate-deletion records refer to a mate number here.
        selectors.add("deleteTripMateRec:");

        List<ServerQueue> serverQueues = mModelLab.getServerQueueBySelectors(selectors);

        for(int i = 0; i < serverQueues.size(); i++){
            ServerQueue serverQueue = serverQueues.get(i);

            Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
            Integer deleteMateRecNo = params.getInt("deleteMateRecNo");

            for(int c = 0; c < oldNos.size(); c++){
                Integer oldNo = Integer.parseInt(oldNos.get(c));

                if(deleteMateRecNo.intValue() == oldNo.intValue()){
                    params.putInt("deleteMateRecNo", Integer.parseInt(newNos.get(c)));
                    // Saved inside the loop, so a record matched by two pairs is written twice and
                    // ends with the later value.
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));

                    mModelLab.updateServerQueue(serverQueue);
                }
            }
        }

        // Unsent invitation messages carry the invited mate's number in MsgData and are not queue
        // records, so they are fixed separately.
        List<Msg> msgList = mModelLab.getUnsentMsgByMsgType(ModelConstants.MsgType_InvitationToInvitee);

        if(msgList.size() > 0){
            for(Msg msg : msgList){
                for(int c = 0; c < oldNos.size(); c++){
                    Integer oldNo = Integer.parseInt(oldNos.get(c));

                    // MsgData is unboxed here, so it must be non-null for each unsent invitation
                    // message.
                    if(msg.getMsgData().intValue() == oldNo.intValue()){
                        msg.setMsgData(Integer.parseInt(newNos.get(c)));
                        // Each matched message is saved as soon as it changes.
                        mModelLab.addOrUpdateMsg(msg);
                    }
                }
            }
        }
    }

    /**
     * Runs after createTripThruServer, which returns one mapping each for the trip, its places,
     * events and mates. It rewrites, in one pass, every pending record that still holds a
     * temporary number. Each non-empty mapping adds the selectors it can affect, one query fetches
     * those records, and a branch per selector rewrites DataNo and/or the JSON data. tripNoChange
     * is "old:new"; the other mappings are ';' lists of "old:new" pairs.
     */
    private void updateTripServerQueue(String tripNoChange, String placeNumberChange, String eventsNumberChange, String timeNumberChange, String mateNumberChange, ServerQueue serverQueueRec){
        ServerQueueSelectors<String> selectors = new ServerQueueSelectors<>();
        List<String> searchNos;
        // These stay 0 when there is no trip mapping; several branches below compare stored tripNo
        // values against tripOldNo.
        Integer tripOldNo = 0;
        Integer tripNewNo = 0;
        Boolean tripChanged = false;

        List<String> placeNoOldList = new ArrayList<>();
        List<String> placeNoNewList = new ArrayList<>();
        List<String> eventNoOldList = new ArrayList<>();
        List<String> eventNoNewList = new ArrayList<>();
        List<String> mateNoOldList = new ArrayList<>();
        List<String> mateNoNewList = new ArrayList<>();

        // A length above 1 requires something like "5:88". Null or "" (passed when the reply had
        // no value) skips trip rewriting.
        if(tripNoChange != null && tripNoChange.length() > 1){
            // Only the first two parts are used: "5:88" gives old 5 and new 88.
            searchNos = Arrays.asList(tripNoChange.split(":"));
            tripOldNo = Integer.parseInt(searchNos.get(0));
            tripNewNo = Integer.parseInt(searchNos.get(1));

            // Every kind of record that can name the trip by its number. Without a trip mapping,
            // these are fetched only if another mapping below lists them.
            selectors.add("deleteTripInMyProfileAndTrips:");
            selectors.add("updateTripInfoAtServer:");
            selectors.add("addEventsAtServer:");
            selectors.add("addTripCommentsAtServer:");
            selectors.add("deleteTripPlaceAtServer:");
            selectors.add("reorderDaysAtServer:");
            selectors.add("removeDaysAtServer:");
            selectors.add("votePlaceAtServer:");
            selectors.add("deleteTripMateRec:");
            selectors.add("reorderEventsAtServer:");
        }

        // Same length rule. Place numbers appear in vote, delete and update place records, and in
        // queued events that point at places.
        if(placeNumberChange != null && placeNumberChange.length() > 1){
            String[] placePairs = placeNumberChange.split(";");
            for(String s : placePairs){
                if(!s.equals("")) {
                    String[] nos = s.split(":");    // old:new
                    placeNoOldList.add(nos[0]);
                    placeNoNewList.add(nos[1]);
                }
            }

            // votePlaceAtServer and deleteTripPlaceAtServer can be added twice, once here and once
            // for the trip.
            selectors.add("votePlaceAtServer:");
            selectors.add("deleteTripPlaceAtServer:");
            selectors.add("updateTripPlaceAtServer:");
            selectors.add("addEventsAtServer:");
        }

        if(eventsNumberChange != null && eventsNumberChange.length() > 1){
            String[] eventPairs = eventsNumberChange.split(";");
            for(String s : eventPairs){
                if(!s.equals("")) {
                    String[] nos = s.split(":");    // old:new
                    eventNoOldList.add(nos[0]);
                    eventNoNewList.add(nos[1]);
                }
            }

            // An event mapping touches the three record kinds that name events.
            selectors.add("deleteEventsAtServer:");
            selectors.add("reorderEventsAtServer:");
            selectors.add("setEventFromTimeAtServer:");
        }

        if(mateNumberChange != null && mateNumberChange.length() > 1){
            String[] matePairs = mateNumberChange.split(";");
            for(String s : matePairs){
                if(!s.equals("")) {
                    String[] nos = s.split(":");    // old:new
                    mateNoOldList.add(nos[0]);
                    mateNoNewList.add(nos[1]);
                }
            }

            // A mate mapping touches only mate-deletion records.
            selectors.add("deleteTripMateRec:");
        }

        // One fetch covers all the selectors collected above.
        List<ServerQueue> serverQueueList = mModelLab.getServerQueueBySelectors(selectors);

        // No matching records means nothing to rewrite.
        if(serverQueueList.size() == 0){
            return;
        }

        for(int i = 0; i < serverQueueList.size(); i++){
            ServerQueue serverQueue = serverQueueList.get(i);
            // Update place records keep the place number only in DataNo. There is no break, so
            // chained pairs apply in sequence.
            if(serverQueue.getSelector().equals("updateTripPlaceAtServer:")){
                for(int c = 0; c < placeNoOldList.size(); c++){
                    Integer oldNo = Integer.parseInt(placeNoOldList.get(c));
                    if(serverQueue.getDataNo().intValue() == oldNo.intValue()){
                        serverQueue.setDataNo(Integer.parseInt(placeNoNewList.get(c)));
                        mModelLab.updateServerQueue(serverQueue);
                    }
                }
            } else if(serverQueue.getSelector().equals("votePlaceAtServer:") || serverQueue.getSelector().equals("deleteTripPlaceAtServer:")){
                // Vote and delete place records carry placeNo, and possibly tripNo, in their JSON
                // data. Both are rewritten, DataNo follows placeNo, and one write saves all
                // changes.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer placeNo = params.getInt("placeNo");
                Boolean dataChanged = false;
                for(int c = 0; c < placeNoOldList.size(); c++){
                    Integer oldNo = Integer.parseInt(placeNoOldList.get(c));

                    if(placeNo.intValue() == oldNo.intValue()){
                        // Change place number in Bundle
                        params.putInt("placeNo", Integer.parseInt(placeNoNewList.get(c)));
                        serverQueue.setDataNo(Integer.parseInt(placeNoNewList.get(c)));
                        dataChanged = true;
                        break;
                    }
                }

                // Defaulting to 0 and testing for it keeps records without a tripNo from matching
                // tripOldNo, which is itself 0 when no trip mapping was given.
                Integer tripNo = params.getInt("tripNo", 0);
                if(tripNo != 0){
                    if(tripNo.intValue() == tripOldNo.intValue()){
                        params.putInt("tripNo", tripNewNo);
                        dataChanged = true;
                    }
                }

                if(dataChanged){
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("addEventsAtServer:")){
                // Queued event additions carry two lists, both rewritten in place. "unplanned" is
                // a parcelable list whose items each name a trip and a place. "unplannedPlaces" is
                // a string list of place numbers.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                ArrayList<TripEventCommParcelable> eventList = params.getParcelableArrayList("unplanned");
                ArrayList<String> placeNoList = params.getStringArrayList("unplannedPlaces");
                Boolean dataChanged = false;

                if(eventList != null){
                    for(TripEventCommParcelable e : eventList){
                        // With trip mapping "5:88", an item on trip 5 moves to trip 88.
                        if(e.getTripNo().intValue() == tripOldNo.intValue()){
                            e.setTripNo(tripNewNo);
                            dataChanged = true;
                        }
                        // The item's place number is mapped by the first matching pair.
                        Integer searchPlaceNo = e.getPlaceNo();
                        for(int c = 0; c < placeNoOldList.size(); c++){
                            Integer oldNo = Integer.parseInt(placeNoOldList.get(c));

                            if(searchPlaceNo.intValue() == oldNo.intValue()){
                                e.setPlaceNo(Integer.parseInt(placeNoNewList.get(c)));
                                dataChanged = true;
                                break;
                            }
                        }
                    }
                }

                // Rebuilt in the original order so each position still refers to the same place.
                // Unmatched numbers are copied as they are.
                List<String> newPlaceNoList = new ArrayList<>();
                if(placeNoList != null){
                    for(String oldPlaceNo : placeNoList){
                        int c = 0;
                        boolean matchFound = false;
                        for(; c < placeNoOldList.size(); c++){
                            if(oldPlaceNo.equals(placeNoOldList.get(c))){
                                newPlaceNoList.add(placeNoNewList.get(c));
                                dataChanged = true;
                                matchFound = true;
                                break;
                            }
                        }
                        if(!matchFound){
                            newPlaceNoList.add(oldPlaceNo);
                        }
                    }
                }

                // If unplannedPlaces was missing, an empty list is written here when only event
                // items changed.
                if(dataChanged){
                    params.putParcelableArrayList("unplanned", eventList);
                    // The cast holds because newPlaceNoList was created as an ArrayList.
                    params.putStringArrayList("unplannedPlaces", (ArrayList<String>)newPlaceNoList);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("setEventFromTimeAtServer:")){
                // Set-time records hold eventNo in their JSON data; the first matching pair
                // replaces it.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer eventNo = params.getInt("eventNo");
                Integer newEventNo = 0;
                Boolean dataChanged = false;

                for(int c = 0; c < eventNoOldList.size(); c++){
                    Integer oldNo = Integer.parseInt(eventNoOldList.get(c));

                    if(eventNo.intValue() == oldNo.intValue()){
                        newEventNo = Integer.parseInt(eventNoNewList.get(c));
                        dataChanged = true;
                        break;
                    }
                }
                if(dataChanged){
                    params.putInt("eventNo", newEventNo);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("reorderEventsAtServer:")){
                // Reorder records: the ';' event list is rewritten as in
                // updateTripEventsServerQueue, then tripNo is checked against the trip mapping.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());

                String[] eventNoList = params.getString("events").split(";");
                String newEventNoList = "";
                Boolean dataChanged = false;

                for(String ev : eventNoList){
                    if(ev.equals("")){
                        continue;
                    }
                    String mappedNo = ev;
                    for(int c = 0; c < eventNoOldList.size(); c++){
                        String oldNo = eventNoOldList.get(c);
                        String newNo = eventNoNewList.get(c);

                        if(ev.equals(oldNo)){
                            mappedNo = newNo;
                            dataChanged = true;
                            break;
                        }
                    }
                    newEventNoList = newEventNoList.concat(mappedNo).concat(";");
                }

                if(dataChanged){
                    params.putString("events", newEventNoList);
                }

                // No default here, so a missing tripNo reads as 0 and is compared with tripOldNo
                // directly.
                Integer tripNo = params.getInt("tripNo");
                if(tripNo.intValue() == tripOldNo.intValue()){
                    params.putInt("tripNo", tripNewNo);
                    dataChanged = true;
                }

                if(dataChanged){
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("addTripCommentsAtServer:")){
                // Comment records only need the trip number in their JSON data rewritten.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer tripNo = params.getInt("tripNo", 0);
                if(tripNo.intValue() == tripOldNo.intValue()){
                    params.putInt("tripNo", tripNewNo);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("updateTripInfoAtServer:")){
                // Trip info records hold the trip number in DataNo and may also hold it as tripNo
                // in the JSON data. Each is checked and saved on its own.
                if(serverQueue.getDataNo().intValue() == tripOldNo.intValue()){
                    serverQueue.setDataNo(tripNewNo);
                    mModelLab.updateServerQueue(serverQueue);
                }

                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer tripNo = params.getInt("tripNo", 0);
                if(tripNo.intValue() == tripOldNo.intValue()){
                    params.putInt("tripNo", tripNewNo);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("deleteTripInMyProfileAndTrips:")){
                // The record's "value" is a ';' list of trip numbers, and each non-empty entry
                // must be numeric for parseInt. With mapping 5→88, "3;5;" becomes "3;88;", with
                // empty entries dropped.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                String[] tripNoList = params.getString("value").split(";");
                // Reset for each record so one record's match does not make another record be
                // saved.
                tripChanged = false;
                String newTripNo = "";
                for(String s : tripNoList){
                    if(s.equals("")){
                        continue;
                    } else if(Integer.parseInt(s) == tripOldNo.intValue()){
                        newTripNo = newTripNo.concat(tripNewNo.toString()).concat(";");
                        tripChanged = true;
                    } else {
                        newTripNo = newTripNo.concat(s).concat(";");
                    }
                }
                if(tripChanged){
                    params.putString("value", newTripNo);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("reorderDaysAtServer:")){
                // Day reorder records only carry the trip number.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer tripNo = params.getInt("tripNo", 0);
                if(tripNo.intValue() == tripOldNo.intValue()){
                    params.putInt("tripNo", tripNewNo);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("removeDaysAtServer:")){
                // Day removal records only carry the trip number.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer tripNo = params.getInt("tripNo", 0);
                if(tripNo.intValue() == tripOldNo.intValue()){
                    params.putInt("tripNo", tripNewNo);
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("votePlaceAtServer:")){
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer placeNo = params.getInt("placeNo", 0);
                for(int c = 0; c < placeNoOldList.size(); c++){
                    Integer oldNo = Integer.parseInt(placeNoOldList.get(c));

                    if(placeNo.intValue() == oldNo.intValue()){
                        // Change place number in Bundle
                        params.putInt("placeNo", Integer.parseInt(placeNoNewList.get(c)));
                        break;
                    }
                }

                Integer tripNo = params.getInt("tripNo", 0);
                if(tripNo.intValue() == tripOldNo.intValue()){
                    params.putInt("tripNo", tripNewNo);
                }

                serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                mModelLab.updateServerQueue(serverQueue);
            } else if(serverQueue.getSelector().equals("deleteTripMateRec:")){
                // Mate deletion records: deleteMateRecNo follows the mate mapping, with no break
                // so chained pairs apply, and tripNo follows the trip mapping.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer deleteMateRecNo = params.getInt("deleteMateRecNo", 0);
                Boolean dataChanged = false;
                for(int c = 0; c < mateNoOldList.size(); c++){
                    Integer oldNo = Integer.parseInt(mateNoOldList.get(c));

                    if(deleteMateRecNo.intValue() == oldNo.intValue()){
                        // Change mate record number in Bundle
                        params.putInt("deleteMateRecNo", Integer.parseInt(mateNoNewList.get(c)));
                        dataChanged = true;
                    }
                }

                Integer tripNo = params.getInt("tripNo", 0);
                if(tripNo.intValue() == tripOldNo.intValue()){
                    params.putInt("tripNo", tripNewNo);
                    dataChanged = true;
                }

                if(dataChanged){
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            } else if(serverQueue.getSelector().equals("deleteEventsAtServer:")){
                // Delete event records: eventToDelete follows the event mapping, with no break, as
                // in updateTripEventsServerQueue.
                Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueue.getDataObj());
                Integer eventToDelete = params.getInt("eventToDelete");
                Boolean dataChanged = false;
                for(int c = 0; c < eventNoOldList.size(); c++){
                    Integer oldNo = Integer.parseInt(eventNoOldList.get(c));

                    if(eventToDelete.intValue() == oldNo.intValue()){
                        // Change event number in Bundle
                        params.putInt("eventToDelete", Integer.parseInt(eventNoNewList.get(c)));
                        dataChanged = true;
                    }
                }

                if(dataChanged){
                    serverQueue.setDataObj(GeneralUtility.converBundleToJSONString(params));
                    mModelLab.updateServerQueue(serverQueue);
                }
            }
        }
    }

    /**
     * Removes one trip number from the UserProfile's comma-separated list of trips with unsent
     * changes, also dropping "0" and empty entries. For example, "4,9,0," with tripNoStr "9"
     * becomes "4,". If nothing remains, the stored value becomes null rather than "". A null list
     * is left untouched.
     */
    private void updateModifyingTrip(String tripNoStr){
        UserProfile u = UserProfile.get(mContext);
        String tripStrs = u.getModifyingTrips();
        if(tripStrs != null){
            String[] tripObjs = tripStrs.split(",");

            String newTrips = "";
            for(String tripNo : tripObjs){
                // Matching is by string, so tripNoStr must be written the same way as the stored
                // entries.
                if(!tripNo.equals(tripNoStr) && !tripNo.equals("0") && !tripNo.equals("")){
                    newTrips = newTrips.concat(tripNo).concat(",");
                }
            }

            if(newTrips.length() == 0){
                newTrips = null;
            }
            u.setModifyingTrips(newTrips);
        }
    }

    /**
     * Sends a newly created trip with its wizard places, mates and events in one request, then
     * moves every local reference from the temporary trip number to the server's. The queue
     * record's JSON data lists the local place, event and mate numbers, comma-separated, so they
     * can be reloaded after the reply. Success ends in afterSuccess with a null pkStr, because
     * updateTripServerQueue has already rewritten the pending records here.
     */
    public void createTripThruServer(final ServerComm sendForm, final ServerQueue serverQueueRec, final Trips trip, NewTripWizardDataHelper newTripWizardData){
        LogUtils.debug(TAG, "createTripThruServer() start create trip!");

        final String tripCoverPhoto = trip.getCoverPhoto();
        // Before the send, the temporary trip number maps to "0" in the general string store. On
        // success it is overwritten with the server number, and a reverse entry is added.
        mUserProfile.setGeneralStrObj(trip.getTripNo().toString(), "0");

        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "CreateTripThruServer_Start", null, null);

            // Lenient Gson accepts slightly malformed JSON in replies.
            Gson gson = new GsonBuilder().setLenient().create();
            // A fresh client is built for each send. StringConverterFactory is registered ahead of
            // Gson, and Retrofit asks converter factories in registration order, so it gets the
            // first chance at each type. RxJava2CallAdapterFactory lets NetworkService methods
            // return Observables.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            NetworkService networkService = retrofit.create(NetworkService.class);
            // Holds the local child numbers that onNext reads back.
            Bundle bundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            // Captured now because updatedTrip's number is replaced in onNext, and every later
            // mapping still needs the old value.
            final Integer oldTripNo = trip.getTripNo();
            final Bundle params_final = bundle;

            // The request is built from the wizard helper passed in, but the reply handler reloads
            // children by the numbers in the queue record, so both must describe the same records.
            CreateTripThruServerRequest request = new CreateTripThruServerRequest(trip, newTripWizardData.getPlaces(), newTripWizardData.getMates(), newTripWizardData.getEvents(), mContext);
            Observable<CreateTripThruServerResponse> observable = networkService.createTripAndInvitation(request);
            // retryWhen with RetryWithDelay resubscribes after errors, which resends the request;
            // onError runs only once it stops retrying. The request runs on the io scheduler and
            // every callback on the main thread, where the database and broadcasts are touched.
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CreateTripThruServerResponse>() {
                        // The Disposable is not kept, so the request cannot be cancelled from this
                        // class.
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(CreateTripThruServerResponse result) {
                            // Loaded by the old number, since the local row has not been
                            // renumbered yet.
                            Trips updatedTrip = mModelLab.getTripByTripNo(oldTripNo);
                            NewTripWizardDataHelper helper = new NewTripWizardDataHelper();
                            String placeNoStr = params_final.getString("places");
                            String eventNoStr = params_final.getString("events");
                            String mateNoStr = params_final.getString("mates");
                            String pairMateMapping = "";
                            String pairPlaceMapping = "";
                            String pairEventMapping = "";
                            String pairTimeMapping = "";
                            String pairTripNo = "";

                            // For example, "11,12" loads places 11 and 12. A missing or empty list
                            // leaves the helper's list null, which the loops below check.
                            if (placeNoStr != null && !placeNoStr.equals("")) {
                                String[] placeNos = placeNoStr.split(",");
                                List<TripPlaces> placeList = mModelLab.getTripPlacesByPlaceNos(new ArrayList<>(Arrays.asList(placeNos)));
                                helper.setPlaces(placeList);
                            }
                            if (eventNoStr != null && !eventNoStr.equals("")) {
                                String[] eventNos = eventNoStr.split(",");
                                List<TripEvents> eventList = mModelLab.getTripEventsByEventNos(new ArrayList<>(Arrays.asList(eventNos)));
                                helper.setEvents(eventList);
                            }
                            if (mateNoStr != null && !mateNoStr.equals("")) {
                                String[] mateNos = mateNoStr.split(",");
                                List<TripMates> mateList = mModelLab.getTripMatesByMateNos(new ArrayList<>(Arrays.asList(mateNos)));
                                helper.setMates(mateList);
                            }

                            // After save the new trip on server side, update the trip's unique number according to the response from server
                            updatedTrip.setTripNo(Integer.parseInt(result.getTripNo()));
                            mModelLab.updateTrip(updatedTrip);

                            // Upload the cover photo unless it is one of the default photos
                            String myTripCoverPhoto = tripCoverPhoto;
                            if(myTripCoverPhoto != null && !myTripCoverPhoto.startsWith("tripCoverPhoto")){
                                GeneralUtility.updateTripCoverPhoto(mContext, updatedTrip.getTripNo(), tripCoverPhoto);
                            }

                            // The pair is stored both ways, old→new and new→old, so either number
                            // can be resolved to the other later.
                            mUserProfile.setGeneralStrObj(oldTripNo.toString(), updatedTrip.getTripNo().toString());
                            mUserProfile.setGeneralStrObj(updatedTrip.getTripNo().toString(), oldTripNo.toString());

                            // Listeners for UpdateTripNoNotification get both numbers so they can
                            // swap any trip they show.
                            Intent intent = new Intent();
                            intent.setAction("UpdateTripNoNotification");
                            intent.putExtra("oldNo", oldTripNo);
                            intent.putExtra("newNo", updatedTrip.getTripNo());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                            // Update local trips
                            MyProfile myProfile = mModelLab.getMyInfo();
                            // MyProfile keeps the user's trips as a ';' list, and each entry must
                            // be numeric for parseInt. With old 5 and new 88, "2;5;" becomes
                            // "2;88;", with empty entries dropped.
                            String contentTrips = myProfile.getTrips();
                            String newContentTrips = "";

                            String[] splitTrips = contentTrips.split(";");
                            for (int i = 0; i < splitTrips.length; i++) {
                                if (splitTrips[i].equals("")) {
                                    continue;
                                } else {
                                    if (Integer.parseInt(splitTrips[i]) == oldTripNo.intValue()) {
                                        newContentTrips = newContentTrips.concat(updatedTrip.getTripNo().toString()).concat(";");
                                    } else {
                                        newContentTrips = newContentTrips.concat(splitTrips[i]).concat(";");
                                    }
                                }
                            }
                            myProfile.setTrips(newContentTrips);
                            mModelLab.addOrUpdateMyProfile(myProfile);

                            // Each mate gets the current local time as its sent timestamp, and
                            // every child record moves to the new trip number.
                            if(helper.getMates() != null){
                                for(TripMates rec : helper.getMates()){
                                    rec.setSentTimestamp(mDateFormat.format(new Date()));
                                    rec.setTripNo(updatedTrip.getTripNo());
                                    mModelLab.addOrUpdateTripMates(rec);
                                }
                            }

                            if(helper.getPlaces() != null){
                                for(TripPlaces rec : helper.getPlaces()){
                                    rec.setTripNo(updatedTrip.getTripNo());
                                    mModelLab.addOrUpdateTripPlaces(rec);
                                }
                            }

                            if(helper.getEvents() != null){
                                for(TripEvents rec : helper.getEvents()){
                                    rec.setTripNo(updatedTrip.getTripNo());
                                    mModelLab.addOrUpdateTripEvents(rec);
                                }
                            }

                            // Mates, places and events created, save their real primary keys
                            if (result.getMateSuccess() != null && result.getMateSuccess().length() > 1) {
                                // A mapping needs at least two characters to hold a pair.
                                // Invitation messages are mapped with the same mate pairs because
                                // they store mate numbers.
                                GeneralUtility.saveRealPKForTripMates(result.getMateSuccess(), helper.getMates(), mContext);

                                List<Msg> msgList = mModelLab.getInvitationMsgs();
                                if(msgList.size() > 0){
                                    GeneralUtility.saveRealPKForMsgs(result.getMateSuccess(), msgList, mContext);
                                }
                            }
                            if (result.getPlaceSuccess() != null && result.getPlaceSuccess().length() > 1) {
                                GeneralUtility.saveRealPKForTripPlaces(result.getPlaceSuccess(), helper.getPlaces(), mContext);
                            }
                            if (result.getEventSuccess() != null && result.getEventSuccess().length() > 1) {
                                // saveRealPKForTripEvents receives the place list as well as the
                                // events and the event mapping.
                                GeneralUtility.saveRealPKForTripEvents(result.getEventSuccess(), helper.getEvents(), helper.getPlaces(), mContext);
                            }

                            // Replace the temporary trip number with the new one
                            GeneralUtility.replaceAllTmpTripNoToNewTripNo(oldTripNo, updatedTrip.getTripNo(), mContext);

                            // A missing mapping stays "", which updateTripServerQueue skips by its
                            // length check.
                            if(result.getPlaceSuccess() != null){
                                pairPlaceMapping = result.getPlaceSuccess();
                            }
                            if(result.getTimeSuccess() != null){
                                pairTimeMapping = result.getTimeSuccess();
                            }
                            if(result.getMateSuccess() != null){
                                pairMateMapping = result.getMateSuccess();
                            }
                            if(result.getEventSuccess() != null){
                                pairEventMapping = result.getEventSuccess();
                            }
                            // For example, "5:88".
                            pairTripNo = oldTripNo.toString().concat(":").concat(updatedTrip.getTripNo().toString());
                            // Runs before afterSuccess deletes the head record, so queued
                            // follow-ups for this trip already point at the new numbers.
                            updateTripServerQueue(pairTripNo, pairPlaceMapping, pairEventMapping, pairTimeMapping, pairMateMapping, serverQueueRec);

                            // A null pkStr keeps afterSuccess from running a second,
                            // selector-based rewrite.
                            afterSuccess(sendForm, serverQueueRec, null);

                            // The old number leaves the modifying-trips list only after the queue
                            // work is settled.
                            updateModifyingTrip(oldTripNo.toString());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached when retries are exhausted; the queue record stays for a
                            // later attempt.
                            LogUtils.debug(TAG, "createTripThruServer error");
                            afterFail(sendForm, serverQueueRec, "createTripThruServer error");
                        }

                        // A completion without any item would report neither success nor failure
                        // to sendForm.
                        @Override
                        public void onComplete() {
                        }
                    });

        } else {
            LogUtils.debug(TAG, "createTripThruServer no internet");
            // With no connection the record fails at once and stays queued.
            afterFail(sendForm, serverQueueRec, "createTripThruServer no internet");
        }
    }

    /**
     * Sends the queue record's JSON data unchanged as the request body; the record's DataNo is the
     * trip number. On success it re-uploads the trip's cover photo when the data has updatePhoto
     * set to 1. An error text from the server is passed to afterFail.
     */
    public void updateTripInfo(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "UpdateTripInfo_Start", null, null);

            String request = serverQueueRec.getDataObj();
            // The stored string is sent as-is, so it must already be valid JSON.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request);

            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.updateTripInfo(requestBody);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                Bundle bundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
                                // getInt gives 0 when updatePhoto is absent, so no upload happens.
                                Integer updatePhoto = bundle.getInt("updatePhoto");
                                Integer tripNo = serverQueueRec.getDataNo();
                                Trips trip = mModelLab.getTripByTripNo(tripNo);

                                if(updatePhoto == 1){
                                    // Only the file name is used: "a/b/photo.jpg" gives
                                    // "photo.jpg". Names starting with "tripCoverPhoto" are
                                    // built-in covers and are not uploaded.
                                    String[] photoPaths = trip.getCoverPhoto().split("/");
                                    if(!photoPaths[photoPaths.length - 1].startsWith("tripCoverPhoto")){
                                        GeneralUtility.updateTripCoverPhoto(mContext, tripNo, photoPaths[photoPaths.length - 1]);
                                    }
                                }

                                afterSuccess(sendForm, serverQueueRec, null);
                            } else if(result.error != null){
                                // The server's error text is passed on; a reply with neither field
                                // set gives a generic message.
                                afterFail(sendForm, serverQueueRec, result.error);
                            } else {
                                afterFail(sendForm, serverQueueRec, "updateTripInfo error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "updateTripInfo error");
                            afterFail(sendForm, serverQueueRec, "updateTripInfo error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "updateTripInfo no internet");
            afterFail(sendForm, serverQueueRec, "updateTripInfo no internet");
        }
    }

    /**
     * Sends the record's JSON data unchanged as the body of the remove-day call. The reply's
     * success or error field decides between afterSuccess and afterFail.
     */
    public void removeDay(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "RemoveDay_Start", null, null);

            String request = serverQueueRec.getDataObj();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request);

            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.removeDay(requestBody);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else if(result.error != null){
                                afterFail(sendForm, serverQueueRec, result.error);
                            } else {
                                afterFail(sendForm, serverQueueRec, "removeDay error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "removeDay error");
                            afterFail(sendForm, serverQueueRec, "removeDay error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "removeDay no internet");
            afterFail(sendForm, serverQueueRec, "removeDay no internet");
        }
    }

    /**
     * Adds or removes a friend. Action 1 calls addFriend; any other action value calls
     * deleteFriend. The record's JSON data supplies action, type and friendNo; type, the user
     * number and friendNo also go as call arguments besides the body.
     */
    public void addOrDeleteFriend(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "AddOrDeleteFriend_Start", null, null);

            Bundle params = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer action = params.getInt("action");
            Integer friend = params.getInt("type");
            Integer value = params.getInt("friendNo");

            // The body repeats action, type and friendNo and adds the credentials.
            AddFriendServerRequest request = new AddFriendServerRequest(action, friend, value, mUserProfile.getUserNo(), mUserProfile.getDigest());
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            // Final copies for use inside the anonymous observers.
            final Integer finalFriend = friend;
            final Integer finalValue = value;

            NetworkService networkService = retrofit.create(NetworkService.class);

            // A missing action reads as 0 and so takes the delete path.
            if(action == 1) {
                Observable<AddFriendServerResponse> observable = networkService.addFriend(finalFriend, mUserProfile.getUserNo(), finalValue, request);
                observable.retryWhen(new RetryWithDelay(5, 2000))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<AddFriendServerResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(AddFriendServerResponse result) {
                                // The reply's content is not examined; any reply removes the
                                // record.
                                afterSuccess(sendForm, serverQueueRec, null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                LogUtils.debug(TAG, "reorderDaysAtServer error");
                                afterFail(sendForm, serverQueueRec, "addOrDeleteFriend error");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                Observable<AddFriendServerResponse> observable = networkService.deleteFriend(finalFriend, mUserProfile.getUserNo(), finalValue, request);
                observable.retryWhen(new RetryWithDelay(5, 2000))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<AddFriendServerResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(AddFriendServerResponse result) {
                                // On delete, friendNo is removed from the comma list of friends
                                // with pending changes: "3,7," with friendNo 7 becomes "3,".
                                // Unlike updateModifyingTrip, an empty result is stored as ""
                                // rather than null. Each non-empty entry must be numeric.
                                String friendNo = mUserProfile.getModifyingFriends();
                                String[] friendObjs = friendNo.split(",");

                                String newFriends = "";
                                for(String s : friendObjs){
                                    if(s.equals("")){
                                        continue;
                                    } else if(Integer.parseInt(s) == finalValue) {
                                        continue;
                                    } else {
                                        newFriends = newFriends.concat(s).concat(",");
                                    }
                                }

                                mUserProfile.setModifyingFriends(newFriends);
                                afterSuccess(sendForm, serverQueueRec, null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                LogUtils.debug(TAG, "reorderDaysAtServer error");
                                afterFail(sendForm, serverQueueRec, "reorderDaysAtServer error");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        } else {
            LogUtils.debug(TAG, "reorderDaysAtServer no internet");
            afterFail(sendForm, serverQueueRec, "reorderDaysAtServer no internet");
        }

    }

    /**
     * Sends one locally created trip mate as an invitation; DataNo is its local number. The
     * reply's mateSuccess holds "old:new;" pairs. If a mate already exists locally under a
     * returned number, the local copy is deleted rather than renumbered. Otherwise its real key is
     * saved and screens are told of each renumbering. afterSuccess receives the pairs so pending
     * mate deletions and invitation messages follow.
     */
    public void inviteNewMate(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "InviteNewMate_Start", null, null);

            final TripMates updatedMate = mModelLab.getTripMateByMateNo(serverQueueRec.getDataNo());
            // A mate deleted locally before the send has nothing to invite; reporting success lets
            // the queue move past the record.
            if(updatedMate == null){
                afterSuccess(sendForm, serverQueueRec, null);       // mate no longer exists locally
                return;
            }

            AddTripMateServerRequest request = new AddTripMateServerRequest(updatedMate, mUserProfile.getUserNo(), mUserProfile.getDigest());
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<AddTripMateServerResponse> observable = networkService.addTripMate(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddTripMateServerResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(AddTripMateServerResponse tripMateResponse) {
                            // A reply without mateSuccess fails the send and leaves the record
                            // queued.
                            if (tripMateResponse.mateSuccess != null) {
                                // Loaded by the old number before its key is replaced below.
                                TripMates tempRec = mModelLab.getTripMateByMateNo(serverQueueRec.getDataNo());
                                // Read now, before saveRealPKForTripMates can change the record.
                                Integer tripNo = tempRec.getTripNo();

                                String pairStr = tripMateResponse.mateSuccess;

                                String[] pairs = pairStr.split(";");
                                // With reply "4:55;" and a local mate 55 already present, this
                                // becomes false. The temporary copy 4 is then treated as a
                                // duplicate of the server-numbered one.
                                boolean shouldInvitationExecuted = true;
                                for (String s : pairs) {
                                    String[] nos = s.split(":");
                                    // Pieces without exactly one colon, including the empty
                                    // string, are ignored.
                                    if (nos.length == 2) {
                                        Integer newNo = Integer.parseInt(nos[1]);
                                        if(mModelLab.getTripMateByMateNo(newNo) != null){
                                            shouldInvitationExecuted = false;
                                        }
                                    }
                                }

                                if(shouldInvitationExecuted) {
                                    List<TripMates> updatedMateList = new ArrayList<>();
                                    updatedMateList.add(tempRec);
                                    GeneralUtility.saveRealPKForTripMates(pairStr, updatedMateList, mContext);

                                    // Split again for broadcasting. Each valid pair sends
                                    // UpdateTripMateNotification with the old, new and trip
                                    // numbers.
                                    if(pairStr.length() != 0){
                                        pairs = pairStr.split(";");

                                        for (String s : pairs) {
                                            if (s.equals("")) {
                                                continue;
                                            }
                                            String[] nos = s.split(":");
                                            if (nos.length == 2) {
                                                Integer oldNo = Integer.parseInt(nos[0]);
                                                Integer newNo = Integer.parseInt(nos[1]);

                                                Intent intent = new Intent();
                                                intent.setAction("UpdateTripMateNotification");
                                                intent.putExtra("oldNo", oldNo);
                                                intent.putExtra("newNo", newNo);
                                                intent.putExtra("tripNo", tempRec.getTripNo());

                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                            }
                                        }
                                    }

                                } else {
                                    // The duplicate temporary record is removed; the
                                    // server-numbered one stays.
                                    mModelLab.deleteTripMate(tempRec);
                                }

                                // The photo is uploaded only for mates not invited through the app
                                // who have a photo path, and only when the record was renumbered
                                // rather than deleted.
                                if(shouldInvitationExecuted && tempRec.getMean().intValue() != ModelConstants.TripMatesInvitationMean_App.intValue() && tempRec.getInviteePhotoPath() != null){
                                    GeneralUtility.updateMatePhoto(mContext, tempRec.getMateNo(), tempRec.getInviteePhoto());
                                }

                                updateModifyingTrip(tripNo.toString());
                                // The full pair string goes to afterSuccess. When the head
                                // selector is "inviteNewMate:", it runs
                                // updateTripMatesServerQueue.
                                afterSuccess(sendForm, serverQueueRec, pairStr);
                            } else {
                                afterFail(sendForm, serverQueueRec, "inviteNewMate error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "inviteNewMate error");
                            afterFail(sendForm, serverQueueRec, "inviteNewMate error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "inviteNewMate no internet");
            afterFail(sendForm, serverQueueRec, "inviteNewMate no internet");
        }

    }

    /**
     * Removes a trip mate at the server. userNo, deleteMateRecNo, deleteUserNo, tripLeaderNo and
     * tripNo from the record's JSON data go as call arguments, with the credentials in the body;
     * missing keys read as 0. A non-zero deleteTripMate in the reply counts as success. The local
     * mate row is then deleted if still present, and the trip leaves the modifying list.
     */
    public void deleteTripMate(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "DeleteTripMate_Start", null, null);

            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            final Integer userNo = paramsBundle.getInt("userNo");
            final Integer deleteMateRecNo = paramsBundle.getInt("deleteMateRecNo");
            final Integer deleteUserNo = paramsBundle.getInt("deleteUserNo");
            final Integer tripLeaderNo = paramsBundle.getInt("tripLeaderNo");
            final Integer tripNo = paramsBundle.getInt("tripNo");

            GeneralRequest request = new GeneralRequest(mUserProfile.getUserNo(), mUserProfile.getDigest());
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<DeleteTripMateServerResponse> observable = networkService.deleteTripMate(userNo, deleteMateRecNo, deleteUserNo, tripLeaderNo, tripNo, request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DeleteTripMateServerResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(DeleteTripMateServerResponse tripMateResponse) {
                            // 0 means the server did not delete, so the record stays queued.
                            if (tripMateResponse.deleteTripMate != 0) {
                                updateModifyingTrip(tripNo.toString());

                                TripMates tripMate = mModelLab.getTripMateByMateNo(deleteMateRecNo);
                                if(tripMate != null) {
                                    mModelLab.deleteTripMate(tripMate);
                                }
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "deleteTripMate error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "deleteTripMate error");
                            afterFail(sendForm, serverQueueRec, "deleteTripMate error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "deleteTripMate no internet");
            afterFail(sendForm, serverQueueRec, "deleteTripMate no internet");
        }
    }

    /**
     * Sends the user's answer to a trip invitation, taken from data.getMe(). On YES, the returned
     * trip and its events, mates, places and messages are stored locally. On NO to a
     * request-to-join, the local mate record is removed. Either way, screens get
     * ReplyTripInvitationNotification and the trip leaves the modifying list.
     */
    public void replyInvitation(final ServerComm sendForm, final ServerQueue serverQueueRec, final NewTripWizardDataHelper data){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "ReplyInvitation_Start", null, null);

            ReplyInvitationServerRequest request = new ReplyInvitationServerRequest(mUserProfile.getDigest(), data.getMe(), mUserProfile.getUserNo());
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<ReplyInvitationServerResponse> observable = networkService.replyInvitation(request);
            // Uses a larger second argument for RetryWithDelay than the other sends: 4000 instead
            // of 2000.
            observable.retryWhen(new RetryWithDelay(5, 4000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ReplyInvitationServerResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ReplyInvitationServerResponse information) {
                            if(information != null){
                                // The branch depends on the answer the user sent, not on anything
                                // in the reply.
                                if(data.getMe().getRespond().intValue() == ModelConstants.TripMatesRespond_YES.intValue()) {
                                    if (information.trips != null) {
                                        mModelLab.addOrUpdateTrip(information.trips);
                                    }
                                    if (information.events != null && information.events.size() > 0) {
                                        // Child lists are stored under information.trips' number,
                                        // so a reply with children must also include trips.
                                        mModelLab.addOrUpdateTripEvents(information.events, information.trips.getTripNo());
                                    }
                                    if (information.mates != null && information.mates.size() > 0) {
                                        mModelLab.addOrUpdateTripMates(information.mates, information.trips.getTripNo());
                                    }
                                    if (information.places != null && information.places.size() > 0) {
                                        mModelLab.addOrUpdateTripPlaces(information.places, information.trips.getTripNo());
                                    }
                                    if (information.msgs != null && information.msgs.size() > 0) {
                                        mModelLab.parseMsgToMsgDB(information.msgs);
                                    }
                                }
                                else if (data.getMe().getRespond().intValue() == ModelConstants.TripMatesRespond_NO.intValue()){
                                    // Only request-to-join records are deleted on NO; other
                                    // declined invitations keep their local mate row.
                                    if(data.getMe().getMean().intValue() == ModelConstants.TripMatesInvitationMean_RequestToJoin.intValue()){
                                        TripMates mate = data.getMe();
                                        mModelLab.deleteTripMate(mate);
                                    }
                                }

                                // Sent for any answer, so screens refresh.
                                Intent intent = new Intent();
                                intent.setAction("ReplyTripInvitationNotification");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                updateModifyingTrip(data.getMe().getTripNo().toString());
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "replyInvitation error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "replyInvitation error");
                            afterFail(sendForm, serverQueueRec, "replyInvitation error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "replyInvitation no internet");
            afterFail(sendForm, serverQueueRec, "replyInvitation no internet");
        }
    }

    /**
     * Sends a new event order for one planned day. The record's JSON data holds tripNo, plannedDay
     * and events, a ';' list such as "7;8;9;". Each number is loaded as a full local event and
     * sent in that order.
     */
    public void reorderEventsAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "ReorderEventsAtServer_Start", null, null);

            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer tripNo = paramsBundle.getInt("tripNo");
            Integer plannedDay = paramsBundle.getInt("plannedDay");
            String eventIds = paramsBundle.getString("events");
            // updateTripEventsServerQueue and updateTripServerQueue keep this list in step with
            // server event numbers before it is sent.
            final String[] eventIdArray = eventIds.split(";");

            List<TripEvents> eventList = new ArrayList<>();
            // List position is the new order; empty entries from a trailing ';' are skipped.
            for(String s : eventIdArray){
                if(!s.equals("")){
                    Integer eventNo = Integer.parseInt(s);
                    eventList.add(mModelLab.getTripEventsByEventNo(eventNo));
                }
            }

            ReorderEventRequest request = new ReorderEventRequest();
            request.setReorderEvents(eventList);
            request.tripNo = tripNo;
            request.plannedDay = plannedDay;
            request.digest = mUserProfile.getDigest();
            request.userNo = mUserProfile.getUserNo();


            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            NetworkService networkService = retrofit.create(NetworkService.class);

            Observable<GeneralResponse> observable = networkService.reorderEvents(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse response) {
                            if (response.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else if(response.error != null){
                                afterFail(sendForm, serverQueueRec, response.error);
                            } else{
                                afterFail(sendForm, serverQueueRec, "reorderEventsAtServer error");
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "reorderEventsAtServer error");
                            afterFail(sendForm, serverQueueRec, "reorderEventsAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "reorderEventsAtServer no internet");
            afterFail(sendForm, serverQueueRec, "reorderEventsAtServer no internet");
        }
    }

    /**
     * Sends one locally created event (eventNo in the record's JSON data) and applies the reply.
     * The reply's unplanned list pairs each local event number with the server number and may ask
     * for the event or its place to be deleted. An optional trips object refreshes the trip. The
     * collected "local:real;" pairs go to afterSuccess so pending reorder, set-time and delete
     * records follow.
     */
    public void addEventAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        LogUtils.debug(TAG, "addEventsAtServer(): Start adding trip events!");

        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "AddEventAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer eventNo = paramsBundle.getInt("eventNo");
            final TripEvents ev = mModelLab.getTripEventsByEventNo(eventNo);

            // The event is already gone locally: success with "" removes the record without any
            // number rewrite.
            if(ev == null){
                afterSuccess(sendForm, serverQueueRec, "");
                return;
            }

            AddEventServerRequest request = new AddEventServerRequest(ev, mUserProfile.getUserNo(), mUserProfile.getDigest());
            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<AddEventServerResponse> observable = networkService.addEvent(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddEventServerResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(AddEventServerResponse result) {
                            if (result.success != null) {
                                LogUtils.debug(TAG, "addEventsAtServer() success msg: " + result.success);

                                // One itinerary intent is filled while the results are processed
                                // and is broadcast once at the end, only if something was deleted.
                                Intent intent = new Intent();
                                intent.setAction("UpdateTripItinerary");

                                String placeName = "";
                                // With local 7 given server 30 and local 8 given 31, this builds
                                // "7:30;8:31;".
                                String eventNoString = "";     //eventLocalNo + ":" + eventNo + ";"
                                Integer tripNo = 0;
                                boolean notifyItineraryToReload = false;

                                List<AddEventServerResponse.AddEventResult> singleEventList = result.unplanned;
                                for(AddEventServerResponse.AddEventResult singleEvent : singleEventList){

                                    // Results for events no longer stored locally are skipped and
                                    // left out of the pair string.
                                    TripEvents ev = mModelLab.getTripEventsByEventNo(singleEvent.eventLocalNo);
                                    if(ev == null){
                                        continue;
                                    }

                                    eventNoString = eventNoString + singleEvent.eventLocalNo + ":" + singleEvent.eventNo + ";";
                                    LogUtils.debug(TAG, "addEventsAtServer(): unplannedeventJSONArray eventNoPairs: " + eventNoString);

                                    Intent intentFragment = new Intent();

                                    LogUtils.debug(TAG, "send UpdateTripEvent notification, eventLocalNo: " + singleEvent.eventLocalNo + ", eventNo: " + singleEvent.eventNo);

                                    // Each renumbering is broadcast at once, so open screens can
                                    // swap the number.
                                    intentFragment.setAction("UpdateTripEvent");
                                    intentFragment.putExtra("eventLocalNo", singleEvent.eventLocalNo);
                                    intentFragment.putExtra("eventNo", singleEvent.eventNo);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentFragment);

                                    ev.setEventNo(singleEvent.eventNo);
                                    mModelLab.updateTripEvents(ev);

                                    // The event's place is pointed at the new event number. If the
                                    // place is missing locally, the rest of this result is
                                    // skipped.
                                    TripPlaces place = mModelLab.getTripPlacesByPlaceNo(ev.getPlaceNo());

                                    if(place == null){
                                        continue;
                                    }

                                    placeName = place.getPlaceName();
                                    LogUtils.debug(TAG, "addEventsAtServer(): placeName: " + place.getPlaceName());

                                    place.setAssignedEventNo(ev.getEventNo());
                                    mModelLab.updateTripPlaces(place);

                                    // The server dropped the event: it is deleted locally, and its
                                    // place goes back to no event (-1) and no day (0).
                                    if(singleEvent.eventDelete != null && singleEvent.eventDelete.equals(1)){
                                        LogUtils.debug(TAG, "addEventsAtServer():eventDelete = 1");

                                        mModelLab.deleteTripEvent(ev);
                                        place.setAssignedEventNo(-1);
                                        place.setPlannedDay(0);
                                        mModelLab.updateTripPlaces(place);

                                        notifyItineraryToReload = true;
                                    }

                                    // The server dropped the place: the itinerary intent gets its
                                    // name and a placeDelete flag, and the place row is deleted.
                                    if(singleEvent.placeDelete != null && singleEvent.placeDelete.equals(1)){
                                        LogUtils.debug(TAG, "addEventsAtServer():eventDelete = 1");

                                        intent.putExtra("placeName", placeName);
                                        intent.putExtra("placeDelete", true);
                                        notifyItineraryToReload = true;

                                        mModelLab.deleteTripPlace(place);
                                    }
                                }

                                // The returned trip replaces the local one only if that trip
                                // exists locally.
                                if(result.trips != null){
                                    LogUtils.debug(TAG, "addEventsAtServer():has trips object");
                                    tripNo = result.trips.getTripNo();
                                    Trips tripModel = mModelLab.getTripByTripNo(tripNo);
                                    int oldDays;

                                    if(tripModel != null){
                                        oldDays = tripModel.getNumberDays();
                                        mModelLab.updateTrip(result.trips);

                                        // A drop in the number of days adds numberDaysChanged, but
                                        // that alone does not trigger the broadcast below.
                                        if(oldDays > result.trips.getNumberDays()){

                                            intent.putExtra("placeName", placeName);
                                            intent.putExtra("numberDaysChanged", true);
                                        }
                                    }
                                }

                                if(notifyItineraryToReload){
                                    LogUtils.debug(TAG, "notifyItineraryToReload is true");

                                    // tripNo stays 0 when the reply had no trips object.
                                    intent.putExtra("tripNo", tripNo);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }

                                // The pairs are applied to later records only when the head
                                // selector is "addEventsAtServer:".
                                afterSuccess(sendForm, serverQueueRec, eventNoString);
                            } else if(result.error != null){
                                afterFail(sendForm, serverQueueRec, result.error);
                            } else{
                                afterFail(sendForm, serverQueueRec, "addEventAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "addEventAtServer error");
                            afterFail(sendForm, serverQueueRec, "addEventAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "addEventAtServer no internet");
            afterFail(sendForm, serverQueueRec, "addEventAtServer no internet");
        }
    }

    /**
     * Sends an event's new from and end times (eventNo, fromTime, endTime in the record's JSON
     * data). The reply's success or error field decides the outcome.
     */
    public void setEventFromTimeAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        LogUtils.debug(TAG, "setEventFromTimeAtServer(): Start setting event's time");

        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "SetEventFromTimeAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer eventNo = paramsBundle.getInt("eventNo");
            String fromTime = paramsBundle.getString("fromTime");
            String endTime = paramsBundle.getString("endTime");
            SetEventTimeServerRequest request = new SetEventTimeServerRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(), eventNo, fromTime, endTime);
            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.setEventFromTime(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else if(result.error != null){
                                afterFail(sendForm, serverQueueRec, result.error);
                            } else {
                                afterFail(sendForm, serverQueueRec, "setEventFromTimeAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "setEventFromTimeAtServer error");
                            afterFail(sendForm, serverQueueRec, "setEventFromTimeAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "setEventFromTimeAtServer no internet");
            afterFail(sendForm, serverQueueRec, "setEventFromTimeAtServer no internet");
        }
    }

    /**
     * Deletes one event at the server, given by eventToDelete in the record's JSON data. That
     * number has already been remapped if the event got a server key after this record was queued.
     */
    public void deleteEventAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "DeleteEventAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer eventToDelete = paramsBundle.getInt("eventToDelete");
            LogUtils.debug(TAG, "deleteEventAtServer(): eventToDelete: " + eventToDelete);

            DeleteEventRequest delRequest = new DeleteEventRequest();
            delRequest.eventToDelete = eventToDelete;
            delRequest.digest = mUserProfile.getDigest();
            delRequest.userNo = mUserProfile.getUserNo();

            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.deleteEvent(delRequest);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else if(result.error != null){
                                afterFail(sendForm, serverQueueRec, result.error);
                            } else {
                                afterFail(sendForm, serverQueueRec, "deleteEventAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "deleteEventAtServer error");
                            afterFail(sendForm, serverQueueRec, "deleteEventAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "deleteEventAtServer no internet");
            afterFail(sendForm, serverQueueRec, "deleteEventAtServer no internet");
        }
    }

    /**
     * Sends one local place, with DataNo as its temporary number, plus the add flag from the JSON
     * data. On success the reply forms pkStr "temp:real;": temp 5 and reply 120 give "5:120;".
     * When the reply differs, the local row gets the real key and screens get UpdateTripPlace.
     * pkStr goes to afterSuccess so pending vote, delete and update place records follow.
     */
    public void addTripPlaceAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "AddTripPlaceAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            // A missing add key reads as 0.
            final Integer add = paramsBundle.getInt("add");
            final int tempPlaceNo = serverQueueRec.getDataNo();
            final TripPlaces place = mModelLab.getTripPlacesByPlaceNo(tempPlaceNo);

            AddTripPlaceServerRequest tripPlacesRequest = new AddTripPlaceServerRequest(place, add, mUserProfile.getUserNo(), mUserProfile.getDigest());
            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            // The user number goes both as a call argument and inside the request body.
            Observable<AddTripPlaceServerResponse> observable = networkService.addTripPlace(mUserProfile.getUserNo(), tripPlacesRequest);

            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddTripPlaceServerResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(AddTripPlaceServerResponse result) {
                            if (result.success != null) {
                                String pkStr = tempPlaceNo + ":" + result.success + ";";

                                // Decide whether the PK of this rec is changed.
                                if(!result.success.equals(tempPlaceNo)){
                                    // Loaded by the temporary number just before its key is
                                    // replaced.
                                    TripPlaces localPlaceRec = mModelLab.getTripPlacesByPlaceNo(tempPlaceNo);
                                    List<TripPlaces> placeRecList = new ArrayList<>();
                                    placeRecList.add(localPlaceRec);
                                    GeneralUtility.saveRealPKForTripPlaces(pkStr, placeRecList, mContext);

                                    Intent intentFragment = new Intent();

                                    LogUtils.debug(TAG, "send UpdateTripEvent notification, oldPlaceNo: " + tempPlaceNo + ", placeNo: " + result.success);

                                    intentFragment.setAction("UpdateTripPlace");
                                    intentFragment.putExtra("oldPlaceNo", tempPlaceNo);
                                    intentFragment.putExtra("placeNo", result.success);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentFragment);
                                }

                                afterSuccess(sendForm, serverQueueRec, pkStr);
                            } else {
                                afterFail(sendForm, serverQueueRec, "addTripPlaceAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "addTripPlaceAtServer error");
                            afterFail(sendForm, serverQueueRec, "addTripPlaceAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "addTripPlaceAtServer no internet");
            afterFail(sendForm, serverQueueRec, "addTripPlaceAtServer no internet");
        }
    }

    /**
     * Deletes one place at the server by the placeNo in the record's JSON data. That value may
     * already have been rewritten to the server key by the queue rewrite helpers.
     */
    public void deleteTripPlaceAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "DeleteTripPlaceAtServer_Start", null, null);

            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            final Integer placeNo = paramsBundle.getInt("placeNo");

            DeleteTripPlaceServerRequest deleteTripPlaceServerRequest = new DeleteTripPlaceServerRequest();
            deleteTripPlaceServerRequest.userNo = mUserProfile.getUserNo();
            deleteTripPlaceServerRequest.digest = mUserProfile.getDigest();
            deleteTripPlaceServerRequest.placeNo = placeNo;

            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.deleteTripPlace(deleteTripPlaceServerRequest);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            // Only a success field counts; any other reply fails without the
                            // server's error text.
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "deleteTripPlaceAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "deleteTripPlaceAtServer error");
                            afterFail(sendForm, serverQueueRec, "deleteTripPlaceAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "deleteTripPlaceAtServer no internet");
            afterFail(sendForm, serverQueueRec, "deleteTripPlaceAtServer no internet");
        }
    }

    /**
     * Sends a new day order: the ';' list in newDayOrder, such as "3;1;2;", is sent as [3, 1, 2]
     * along with tripNo. Entries must be numeric; empty ones are skipped.
     */
    public void reoderDaysAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "ReoderDaysAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer tripNo = paramsBundle.getInt("tripNo");
            String daysStr = paramsBundle.getString("newDayOrder");
            String[] newDayOder = daysStr.split(";");
            List<Integer> newDayOderList = new ArrayList<>();

            for(int i = 0; i < newDayOder.length; i++){
                if(!newDayOder[i].equals("")){
                    newDayOderList.add(Integer.valueOf(Integer.parseInt(newDayOder[i])));
                }
            }

            ReorderDaysServerRequest request = new ReorderDaysServerRequest();
            request.tripNo = tripNo;
            request.newDayOrder = newDayOderList;
            request.digest = mUserProfile.getDigest();
            request.userNo = mUserProfile.getUserNo();

            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.reorderDays(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else if(result.error != null){
                                afterFail(sendForm, serverQueueRec, result.error);
                            } else{
                                afterFail(sendForm, serverQueueRec, "deleteEventAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "reorderDaysAtServer error");
                            afterFail(sendForm, serverQueueRec, "reorderDaysAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "reorderDaysAtServer no internet");
            afterFail(sendForm, serverQueueRec, "reorderDaysAtServer no internet");
        }
    }

    // VOTE
    public void votePlaceAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        // Sends one vote: tripNo, tripId, placeNo, voterNo and vote from the record's JSON data,
        // plus the credentials. placeNo and tripNo may already have been rewritten to server
        // numbers by the queue rewrite helpers. Only a success field counts; anything else fails
        // without the server's error text.
        LogUtils.debug(TAG, "votePlaceAtServer(): Start vote place");

        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "VotePlaceAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer tripNo = paramsBundle.getInt("tripNo");
            String tripId = paramsBundle.getString("tripId");
            Integer placeNo = paramsBundle.getInt("placeNo");
            Integer voterNo = paramsBundle.getInt("voterNo");
            Integer vote = paramsBundle.getInt("vote");

            VotePlaceRequest request = new VotePlaceRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(), tripNo, tripId, placeNo, voterNo, vote);
            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.votePlace(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "votePlaceAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.debug(TAG, "votePlaceAtServer error");
                            afterFail(sendForm, serverQueueRec, "votePlaceAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "votePlaceAtServer no internet");
            afterFail(sendForm, serverQueueRec, "votePlaceAtServer no internet");
        }
    }

    // COMMENT
    public void addTripCommentAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        // Sends one local comment, with DataNo as its local number, together with
        // lastSyncCommentNo. The reply's success is "local:server". When the local part equals the
        // comment's number, the comment is renumbered and takes the server's date if one is given.
        // Comments returned in the reply are saved, and SavedTripCommentNotification is broadcast.
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "AddTripCommentAtServer_Start", null, null);

            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer lastSyncCommentNo = paramsBundle.getInt("lastSyncCommentNo");

            // The comment must still exist locally; it is read before the request is built.
            final TripComments comment = mModelLab.getTripCommentsByCommentNo(serverQueueRec.getDataNo());
            AddTripCommentServerRequest tripCommentsRequest = new AddTripCommentServerRequest(mUserProfile.getUserNo(), comment.getTripNo(), comment.getCommentString(), mUserProfile.getDigest(), comment.getCommentNo(), lastSyncCommentNo);
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService taskService = retrofit.create(NetworkService.class);
            Observable<AddTripCommentServerResponse> observable = taskService.createTripComment(tripCommentsRequest);

            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddTripCommentServerResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(AddTripCommentServerResponse result) {
                            if (result.success != null) {
                                // "12:340" renumbers comment 12 to 340. A value without ':' makes
                                // splitStr[1] throw.
                                String[] splitStr = result.success.split(":");

                                if(Integer.parseInt(splitStr[0]) == comment.getCommentNo().intValue()){
                                    Integer commentNo = Integer.parseInt(splitStr[1]);

                                    comment.setCommentNo(commentNo);
                                    if(result.commentDate != null && !result.commentDate.equals("")){
                                        comment.setCommentDate(result.commentDate);
                                    }
                                    mModelLab.updateTripComments(comment);
                                }

                                if(result.comment != null && result.comment.size() > 0){
                                    mModelLab.saveCommentFromServerToLocalDB(result.comment);
                                }

                                Intent intent = new Intent();
                                intent.setAction("SavedTripCommentNotification");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "addTripPlaceAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "addTripCommentAtServer error");
                            afterFail(sendForm, serverQueueRec, "addTripCommentAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "addTripCommentAtServer no internet");
            afterFail(sendForm, serverQueueRec, "addTripCommentAtServer no internet");
        }
    }

    /**
     * Sends an email invitation built from the record's JSON data. Absent strings become "" and an
     * absent tripNo becomes 0.
     */
    public void sendEmailInvitation(final ServerComm sendForm, final ServerQueue serverQueueRec){
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "SendEmailInvitation_Start", null, null);

            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            final String inviteeEmail = paramsBundle.getString("receiverMail", "");
            final String inviterName = paramsBundle.getString("senderName", "");
            final String inviterEmail = paramsBundle.getString("senderMail", "");
            final String recipientName = paramsBundle.getString("receiverName", "");
            final String title = paramsBundle.getString("title", "");
            final String content = paramsBundle.getString("content", "");
            final String tripName = paramsBundle.getString("tripName", "");
            final Integer tripNo = paramsBundle.getInt("tripNo", 0);

            GeneralUtility.logFlurry(mContext, "SendEmailInvitation_Start", null, null);

            SendEmailInvitationRequest request = new SendEmailInvitationRequest(recipientName, inviteeEmail, content, tripNo, mUserProfile.getDigest(), title, mUserProfile.getUserNo(), inviterEmail, inviterName, tripName);

            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<SendEmailInvitationResponse> observable = networkService.sendEmailInvitation(mUserProfile.getUserNo(), request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SendEmailInvitationResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(SendEmailInvitationResponse result) {
                            // The reply's content is not examined; any reply removes the record.
                            afterSuccess(sendForm, serverQueueRec, null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.debug(TAG, "sendEmailInvitation error");
                            afterFail(sendForm, serverQueueRec, "sendEmailInvitation error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "sendEmailInvitation no internet");
            afterFail(sendForm, serverQueueRec, "sendEmailInvitation no internet");
        }
    }

    /**
     * Sends one locally stored message; DataNo is its number. If the message was deleted locally,
     * this exact record is dropped without logging. On success, msgSuccess carries the server key,
     * saved through saveRealPKForMsgs.
     */
    public void sendMsgToServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        LogUtils.debug(TAG, "sendMsgToServer(): Start sending msg!");
        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "SendMsgToServer_Start", null, null);

            Integer msgNo = serverQueueRec.getDataNo();
            final Msg msg = mModelLab.getMsgByMsgNo(msgNo);

            if(msg == null){
                // terminateAndDeleteServerQueueObj deletes serverQueueRec itself, whereas
                // afterSuccess deletes the head record.
                terminateAndDeleteServerQueueObj(sendForm, serverQueueRec);
                return;
            }

            SendMessageRequest request = new SendMessageRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(), msg);
            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<SendMessageResponse> observable = networkService.createMsg(mUserProfile.getUserNo(), request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SendMessageResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(SendMessageResponse result) {
                            // A reply without msgSuccess fails the send and leaves the record
                            // queued.
                            if (result.msgSuccess != null) {
                                LogUtils.debug(TAG, "sendMsgToServer() success msg: " + result.msgSuccess);
                                // Save the real PK of this msg
                                List<Msg> msgList = new ArrayList<>();
                                msgList.add(msg);
                                GeneralUtility.saveRealPKForMsgs(result.msgSuccess, msgList, mContext);

                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "sendMsgToServer():return a Dictionary but 'msg success' is not long enough.");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug(TAG, "sendMsgToServer error");
                            afterFail(sendForm, serverQueueRec, "sendMsgToServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            LogUtils.debug(TAG, "sendMsgToServer no internet");
            afterFail(sendForm, serverQueueRec, "sendMsgToServer no internet");
        }

    }

    /**
     * Marks a message read at the server, using msgNo from the record's JSON data (0 when
     * missing). Only a success field in the reply counts.
     */
    public void readMsgAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        LogUtils.debug(TAG, "readMsgAtServer(): Start removing msg!");

        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "ReadMsgAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer msgNo = paramsBundle.getInt("msgNo", 0);

            ReadMsgRequest request = new ReadMsgRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(), msgNo);

            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.readMsgAtServer(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "readMsgAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.debug(TAG, "readMsgAtServer error");
                            afterFail(sendForm, serverQueueRec, "readMsgAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } else {
            LogUtils.debug(TAG, "readMsgAtServer no internet");
            afterFail(sendForm, serverQueueRec, "readMsgAtServer no internet");
        }
    }

    /**
     * Removes a message at the server, reusing the read request type. A negative msgNo is settled
     * as success without any request.
     */
    public void removeMsgAtServer(final ServerComm sendForm, final ServerQueue serverQueueRec){
        LogUtils.debug(TAG, "removeMsgAtServer(): Start removing msg!");

        if(mReachability.isConnected()) {
            GeneralUtility.logFlurry(mContext, "RemoveMsgAtServer_Start", null, null);
            Bundle paramsBundle = GeneralUtility.convertJSONStringToBundle(serverQueueRec.getDataObj());
            Integer msgNo = paramsBundle.getInt("msgNo", 0);

            if(msgNo < 0){
                afterSuccess(sendForm, serverQueueRec, null);
                return;
            }

            ReadMsgRequest request = new ReadMsgRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(), msgNo);

            Gson gson = new GsonBuilder().setLenient().create();
            //Get an instance
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            //Create our service
            NetworkService networkService = retrofit.create(NetworkService.class);
            Observable<GeneralResponse> observable = networkService.removeMsgAtServer(request);
            observable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(GeneralResponse result) {
                            if (result.success != null) {
                                afterSuccess(sendForm, serverQueueRec, null);
                            } else {
                                afterFail(sendForm, serverQueueRec, "removeMsgAtServer error");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.debug(TAG, "removeMsgAtServer error");
                            afterFail(sendForm, serverQueueRec, "removeMsgAtServer error");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } else {
            LogUtils.debug(TAG, "removeMsgAtServer no internet");
            afterFail(sendForm, serverQueueRec, "removeMsgAtServer no internet");
        }
    }

}
