package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvania.velvania.database.MyProfileCursorWrapper;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.network.MsgResponse;
import com.velvania.velvania.model.network.MsgUser;
import com.velvania.velvania.networkservice.ServerComm;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ModelLab {
    private Context mContext;
    private SQLiteDatabase mDatabase;

    private String TAG = "[TA] ModelLab";

    private static ContentValues getMyProfileContentValues(MyProfile myProfile) {
        ContentValues values = new ContentValues();

        values.put("coverPhoto", myProfile.getCoverPhoto());
        values.put("dataSyncTime", myProfile.getDataSyncTime());
        values.put("email", myProfile.getEmail());
        values.put("facebookId", myProfile.getFacebookId());
        values.put("fb_email", myProfile.getFb_email());
        values.put("fb_hometownId", myProfile.getFb_hometownId());
        values.put("fb_hometownName", myProfile.getFb_hometownName());
        values.put("fb_lastUpdatedTime", myProfile.getFb_lastUpdatedTime());
        values.put("fb_locale", myProfile.getFb_locale());
        values.put("fb_locationId", myProfile.getFb_locationId());
        values.put("fb_locationName", myProfile.getFb_locationName());
        values.put("fb_timezone", myProfile.getFb_timezone());
        values.put("fb_userName", myProfile.getFb_userName());
        values.put("followers", myProfile.getFollowers());
        values.put("followersCount", myProfile.getFollowersCount());
        values.put("friends", myProfile.getFriends());
        values.put("gender", myProfile.getGender());
        values.put("googleId", myProfile.getGoogleId());
        values.put("location", myProfile.getLocation());
        values.put("headPhoto", myProfile.getHeadPhoto());
        values.put("loginTime", myProfile.getLoginTime());
        values.put("name", myProfile.getName());
        values.put("orderNos", myProfile.getOrderNos());
        values.put("password", myProfile.getPassword());
        values.put("phone", myProfile.getPhone());
        values.put("photo", myProfile.getPhoto());
        values.put("purchasedItems", myProfile.getPurchasedItems());
        values.put("saleTrips", myProfile.getSaleTrips());
        values.put("sentFriendInviteTo", myProfile.getSentFriendInviteTo());
        values.put("signupFreeTrips", myProfile.getSignupFreeTrips());
        values.put("signupSaleTrips", myProfile.getSignupSaleTrips());
        values.put("stpCustomerId", myProfile.getStpCustomerId());
        values.put("travelTheme", myProfile.getTravelTheme());
        values.put("trips", myProfile.getTrips());
        values.put("tripsCollectedCount", myProfile.getTripsCollectedCount());
        values.put("userId", myProfile.getUserId());
        values.put("userNo", myProfile.getUserNo());
        values.put("userType", myProfile.getUserType());
        values.put("selfIntro", myProfile.getSelfIntro());
        values.put("currency", myProfile.getCurrency());
        values.put("photos", myProfile.getPhotos());
        values.put("sellerNo", myProfile.getSellerNo());
        values.put("sudoTo", myProfile.getSudoTo());

        return values;
    }

    public Date parseMsgToMsgDB(List<MsgResponse> msgResponses) {
        Integer i = 0;
        Integer friendReplyYesCount = 0;
        Integer sentFriendReqCount = 0;
        Integer inviteCount = 0;
        Integer sysNotificationCount = 0;
        Integer newEmailCount = 0;

        MyProfile myProfile = getMyInfo();
        UserProfile userProfile = UserProfile.get(mContext);
        SimpleDateFormat dateFormatter = GeneralUtility.getGMTDateTimeFormatter();

        Date latestModifiedMsgDate = null;

        for (i = 0; i < msgResponses.size(); i++) {
            MsgResponse msgResponse = msgResponses.get(i);
            Msg msg = msgResponse.msg;
            String sentTime = msg.getSentTime();
            String lastEdit = null;
            if (msg.getLastEdit() != null) {
                lastEdit = msg.getLastEdit();
            }

            try {
                Date currentMsgModifiedDate;
                if (lastEdit != null) {
                    currentMsgModifiedDate = dateFormatter.parse(lastEdit);
                } else {
                    currentMsgModifiedDate = dateFormatter.parse(sentTime);
                }

                if (latestModifiedMsgDate == null || latestModifiedMsgDate.before(currentMsgModifiedDate)) {
                    latestModifiedMsgDate = currentMsgModifiedDate;
                }
            } catch (ParseException e) {
                // Unparseable timestamps are ignored
            }

            Msg existedMsg = getMsgByMsgNo(msg.getMsgNo());

            Integer removed = msg.getRemoved();
            if (removed.equals(1)) {
                // If this server msg is removed, delete the local msg
                // If it was a trip invitation, reset invitation count
                if (existedMsg != null) {
                    Boolean isTripInvitation = existedMsg.getMsgType().equals(ModelConstants.MsgType_InvitationToInvitee);
                    deleteMsg(existedMsg);

                    if (isTripInvitation) {
                        userProfile.setGeneralStrObj("tripInvitationCount", "0");

                        // Send out broadcast message
                        Intent intent = new Intent();
                        intent.setAction("AcceptTripInvitationNotification");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            } else {
                if (msg.getMsgType().equals(ModelConstants.MsgType_InvitationToInvitee)) {
                    // For invitation to trip member, only update if the invitation is still valid
                    if (msgResponse.data != null) {
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        Integer deleted = jsonObject.get("delete").getAsInt();
                        Integer responded = jsonObject.get("respond").getAsInt();
                        if (deleted.equals(1) || responded.equals(1)) {
                            continue;
                        }
                    }
                }

                List<MsgUser> recipients = msgResponse.recipients;

                // Count msgs not stored locally yet: plain mails and notifications
                if (existedMsg == null) {
                    if (msg.getMsgType().intValue() != ModelConstants.MsgType_InvitationToInvitee.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_InvitationReplyToInvitor.intValue()
                            && msg.getMsgType().intValue()
                            != ModelConstants.MsgType_SystemSent_RequestForInvitationMsg.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_FriendRequest.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_FriendReplyYes.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_SystemNotification.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_FriendAutoConnect.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_UpdateVersion.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_RequestToJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_AcceptRequestToJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_DenyRequestToJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_AssignLeader.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_MateJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_Order.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_Product.intValue()) {
                        newEmailCount++;
                    } else {
                        // Skip join requests from users who already joined the trip
                        if (msg.getMsgType() == ModelConstants.MsgType_RequestToJoin) {
                            Integer tripNo = msg.getTripNo();
                            TripMates tripMate = getTripMateWithInviteeNo(msg.getSenderNo(), tripNo);
                            if (tripMate != null && tripMate.getRespond() == ModelConstants.TripMatesRespond_YES) {
                                continue;
                            }
                        }

                        // Skip invitations that were already accepted
                        if (msg.getMsgType() == ModelConstants.MsgType_InvitationToInvitee) {
                            TripMates tripMate = getTripMateByMateNo(msg.getMsgData());
                            if (tripMate != null && tripMate.getRespond() == ModelConstants.TripMatesRespond_YES) {
                                continue;
                            }
                        }

                        // Skip friend requests from users who are already friends
                        if (msg.getMsgType() == ModelConstants.MsgType_FriendRequest) {
                            Integer senderNo = msg.getSenderNo();
                            if (myProfile.getFriends() != null && myProfile.getFriends().length() > 0) {
                                String[] friendNoArr = myProfile.getFriends().split(";");
                                boolean isFriend = false;
                                for (Integer j = 0; j < friendNoArr.length; j++) {
                                    String friendNo = friendNoArr[j];
                                    if (!friendNo.equals("") && Integer.parseInt(friendNo) == senderNo.intValue()) {
                                        isFriend = true;
                                        break;
                                    }
                                }
                                if (isFriend) {
                                    continue;
                                }
                            }
                        }

                        sysNotificationCount++;
                    }
                }

                // Store recipient and sender user info before inserting into msg database
                String recipientNos = "";
                String recipientNames = "";
                if (recipients != null) {
                    for (Integer j = 0; j < recipients.size(); j++) {
                        MsgUser msgUser = recipients.get(j);
                        recipientNos += msgUser.userNo + ";";
                        recipientNames += msgUser.name + ";";
                        addOrUpdateSimpleUserInfoFromServerToFriendTable(msgUser.userNo, msgUser.photoPath, msgUser.name);
                    }
                }

                if (msgResponse.sender != null) {
                    addOrUpdateSimpleUserInfoFromServerToFriendTable(msgResponse.sender.userNo,
                            msgResponse.sender.photoPath, msgResponse.sender.name);
                }

                // Set recipient user nos and names for this msg
                msg.setReceiverNos(recipientNos);
                msg.setReceiverNames(recipientNames);

                // Update the msg's read status
                if (msg.getReadUserNos() != null) {
                    String[] readUserNoArr = msg.getReadUserNos().split(";");
                    for (Integer j = 0; j < readUserNoArr.length; j++) {
                        if (!readUserNoArr[j].equals("") && Integer.valueOf(Integer.parseInt(readUserNoArr[j]))
                                .equals(myProfile.getUserNo())) {
                            msg.setRead(1);
                            break;
                        }
                    }
                }

                // Insert this new msg into msg database, or update the existing one
                addOrUpdateMsg(msg);

                if (msg.getMsgType().equals(ModelConstants.MsgType_InvitationToInvitee) ||
                        msg.getMsgType().equals(ModelConstants.MsgType_RequestToJoin)) {
                    // Add invitation/join request count
                    if (msgResponse.data != null) {
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        if (jsonObject.get("tripMateRecNo") != null) {
                            TripMates t = getTripMateByMateNo(jsonObject.get("tripMateRecNo").getAsInt());
                            if (t == null) {
                                TripMates tripMate = new TripMates();
                                if (jsonObject.get("inviteeEmail") != null) {
                                    tripMate.setInviteeEmail(jsonObject.get("inviteeEmail").getAsString());
                                } else {
                                    tripMate.setInviteeEmail("");
                                }

                                if (jsonObject.get("inviteeFBId") != null) {
                                    tripMate.setInviteeFBId(jsonObject.get("inviteeFBId").getAsString());
                                } else {
                                    tripMate.setInviteeFBId("");
                                }

                                if (jsonObject.get("inviteeGender") != null) {
                                    tripMate.setInviteeGender(jsonObject.get("inviteeGender").getAsInt());
                                } else {
                                    tripMate.setInviteeGender(0);

                                }

                                if (jsonObject.get("inviteeName") != null) {
                                    tripMate.setInviteeName(jsonObject.get("inviteeName").getAsString());
                                } else {
                                    tripMate.setInviteeName("");

                                }

                                if (jsonObject.get("inviteeNo") != null) {
                                    tripMate.setInviteeNo(jsonObject.get("inviteeNo").getAsInt());
                                } else {
                                    tripMate.setInviteeNo(0);

                                }

                                if (jsonObject.get("inviteeQuestions") != null) {
                                    tripMate.setInviteeQuestions(jsonObject.get("inviteeQuestions").getAsString());
                                } else {
                                    tripMate.setInviteeQuestions("");

                                }

                                if (jsonObject.get("invitorNo") != null) {
                                    tripMate.setInvitorNo(jsonObject.get("invitorNo").getAsString());
                                } else {
                                    tripMate.setInvitorNo("0");

                                }

                                if (jsonObject.get("tripMateRecNo") != null) {
                                    tripMate.setMateNo(jsonObject.get("tripMateRecNo").getAsInt());
                                } else {
                                    tripMate.setMateNo(0);
                                }

                                if (jsonObject.get("mean") != null) {
                                    tripMate.setMean(jsonObject.get("mean").getAsInt());
                                } else {
                                    tripMate.setMean(0);
                                }

                                if (jsonObject.get("sentTimestamp") != null) {
                                    tripMate.setSentTimestamp(jsonObject.get("sentTimestamp").getAsString());
                                }

                                if (jsonObject.get("tripId") != null) {
                                    tripMate.setTripId(jsonObject.get("tripId").getAsString());
                                } else {
                                    tripMate.setTripId("");
                                }

                                if (jsonObject.get("tripNo") != null) {
                                    tripMate.setTripNo(jsonObject.get("tripNo").getAsInt());
                                } else {
                                    tripMate.setTripNo(0);
                                }

                                if (jsonObject.get("inviteePhotoPath") != null) {
                                    tripMate.setInviteePhoto(jsonObject.get("inviteePhotoPath").getAsString());
                                } else {
                                    tripMate.setInviteePhoto("");
                                }

                                addOrUpdateTripMates(tripMate);

                                inviteCount++;
                            }
                        }
                    }
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_FriendRequest)) {
                    // Add sent friend req count
                    sentFriendReqCount++;

                    // Save prospective friend's profile information
                    if (msgResponse.data != null) {
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        addOrUpdateFriendFromServerToFriendTable(jsonObject);
                    }
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_FriendReplyYes) ||
                        msg.getMsgType().equals(ModelConstants.MsgType_FriendAutoConnect)) {
                    // Save friend's profile information
                    if (msgResponse.data != null) {
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        addOrUpdateFriendFromServerToDB(jsonObject, 1);
                    }
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_DenyRequestToJoin) ||
                        msg.getMsgType().equals(ModelConstants.MsgType_AcceptRequestToJoin)) {
                    LogUtils.debug(TAG, "parseMsgToMsgDB(): before update myProfile.signupFreeTrips:" +
                            myProfile.getSignupFreeTrips() + ", msgType:" + msg.getMsgType().toString());
                    Integer newTripNo = msg.getTripNo();

                    String modifyingTrips = userProfile.getModifyingTrips();
                    String[] modifyingTripsArray = modifyingTrips.split("");
                    String validModifyingTrips = "";
                    for (Integer j = 0; j < modifyingTripsArray.length; j++) {
                        String tNo = modifyingTripsArray[j];
                        if (!tNo.equals("0") && !tNo.equals("")) {
                            validModifyingTrips += tNo + ";";
                        }
                    }

                    if (validModifyingTrips.length() == 0) {
                        // Remove this trip no. from signupFreeTrips
                        String[] tripsStr = myProfile.getSignupFreeTrips().split(";");
                        String tripStrong = "";

                        for (Integer j = 0; j < tripsStr.length; j++) {
                            String tmpTripNo = tripsStr[j];

                            if (!tmpTripNo.equals("")) {
                                Integer tNo = Integer.parseInt(tmpTripNo);
                                if (!tNo.equals(newTripNo)) {
                                    tripStrong += ";" + tmpTripNo;
                                }
                            }
                        }

                        LogUtils.debug(TAG, "parseMsgToMsgDB() Start updating signupFreeTrips from server! tripStrong:" + tripStrong +
                                ", myProfile.signupFreeTrips:" + myProfile.getSignupFreeTrips() + ", modifyingTrips:" + modifyingTrips);

                        myProfile.setSignupFreeTrips(tripStrong);

                        LogUtils.debug(TAG, "parseMsgToMsgDB() Update myProfile.signupFreeTrips:" +
                                myProfile.getSignupFreeTrips() + ", modifyingTrips:" + modifyingTrips);

                        // On acceptance, put this trip no. at the end of the joined trips
                        if (msg.getMsgType().equals(ModelConstants.MsgType_AcceptRequestToJoin)) {
                            String[] tripsStr1 = myProfile.getTrips().split(";");
                            String tripStr = "";
                            for (Integer j = 0; j < tripsStr1.length; j++) {
                                if (!tripsStr1[j].equals("")) {
                                    Integer tNo = Integer.parseInt(tripsStr1[j]);
                                    if (!tNo.equals(newTripNo) && !tNo.equals(0)) {
                                        tripStr += tripsStr1[j] + ";";
                                    }
                                }
                            }

                            myProfile.setTrips(tripStr + newTripNo.toString() + ";");
                        }

                        updateMyProfile(myProfile);
                    }

                    // Send out broadcast message
                    Intent intent = new Intent();
                    intent.setAction("ReplyTripInvitationNotification");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_MateJoin)) {
                    // Remove related join request msgs and reset invitation count
                    List<Msg> requestToJoinMsgs = getMsgWithMsgType(ModelConstants.MsgType_RequestToJoin, msg.getMsgData());
                    if (requestToJoinMsgs.size() > 0) {
                        for (Msg p : requestToJoinMsgs) {
                            deleteMsg(p);
                        }
                    }

                    userProfile.setGeneralStrObj("tripInvitationCount", "0");

                    // Send out broadcast message
                    Intent intent = new Intent();
                    intent.setAction("ReplyTripInvitationNotification");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }

        if (sentFriendReqCount > 0) {
            userProfile.setGeneralStrObj("friendReqCount", sentFriendReqCount.toString());
        } else if (friendReplyYesCount > 0) {
            userProfile.setGeneralStrObj("friendReplyYesCount", friendReplyYesCount.toString());
        }

        if (inviteCount > 0) {
            userProfile.setGeneralStrObj("tripInvitationCount", inviteCount.toString());

            // Send out broadcast message
            Intent intent = new Intent();
            intent.setAction("AcceptTripInvitationNotification");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        if (sysNotificationCount > 0) {
            String notificationCountStr = userProfile.getGeneralStrObj("notificationCount");
            Integer tmp = 0;
            if (!notificationCountStr.equals("")) {
                tmp = Integer.parseInt(notificationCountStr);
            }

            sysNotificationCount += tmp;
            userProfile.setGeneralStrObj("notificationCount", sysNotificationCount.toString());
        }

        if (newEmailCount > 0) {
            String newEmailCountStr = userProfile.getGeneralStrObj("newMailCount");
            Integer tmp = 0;
            if (!newEmailCountStr.equals("")) {
                tmp = Integer.parseInt(newEmailCountStr);
            }

            newEmailCount += tmp;
            userProfile.setGeneralStrObj("newMailCount", newEmailCount.toString());
        }

        if (sysNotificationCount > 0 || newEmailCount > 0) {
            Intent intent = new Intent();
            intent.setAction("GeneralNotification");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        return latestModifiedMsgDate;
    }

    public void updateMsg(Msg msg) {
        ContentValues values = getMsgContentValues(msg);

        String whereClause;
        if (msg.get_id() != null) {
            whereClause = "_id = " + msg.get_id().toString();
        } else {
            whereClause = "msgNo = " + msg.getMsgNo().toString();
        }

        mDatabase.beginTransaction();
        {
            mDatabase.update("msg", values, whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();
    }

    public void deleteMsg(Msg msg) {
        String whereClause;
        if (msg.get_id() != null) {
            whereClause = "_id = " + msg.get_id().toString();
        } else {
            whereClause = "msgNo = " + msg.getMsgNo().toString();
        }

        mDatabase.beginTransaction();
        {
            mDatabase.delete("msg", whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();

        // Delete server msg
        if (msg.getMsgNo() > 0) {
            Bundle params = new Bundle();
            params.putInt("msgNo", msg.getMsgNo());

            Bundle data = new Bundle();
            data.putString("selector", "removeMsgAtServer:");
            data.putBundle("data", params);
            ServerComm.get(mContext).saveDataAndSend(data);
        }
    }

    public void deleteMsgByIds(List<String> msg_ids) {
        String idStr = TextUtils.join(",", msg_ids);
        String whereClause = "_id IN (" + idStr + ")";

        mDatabase.beginTransaction();
        {
            mDatabase.delete("msg", whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();
    }

    public void deleteMsgAfterAcceptingFriendReq(Integer myUserNo, Integer senderNo) {
        String whereClause = "msgType = " + ModelConstants.MsgType_FriendRequest +
                " AND ((receiverNos = '" + myUserNo + ";' AND " +
                "senderNo = " + senderNo + ") OR (receiverNos" +
                " = '" + senderNo + ";' AND senderNo = " + myUserNo + "))";

        mDatabase.beginTransaction();
        {
            mDatabase.delete("msg", whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();
    }

    private MyProfileCursorWrapper queryMyProfile(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "myprofile",
                null, // Columns - null select all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null // orderBy
        );

        return new MyProfileCursorWrapper(cursor);
    }

    public MyProfile getMyProfileByUserNo(Integer userNo) {
        MyProfileCursorWrapper cursor = queryMyProfile(
                "userNo = " + userNo.toString(), null);
        try {
            if (cursor.getCount() == 0) return null;

            cursor.moveToFirst();

            return cursor.getMyProfile();
        } finally {
            cursor.close();
        }
    }

    public MyProfile getMyInfo() {
        UserProfile userProfile = UserProfile.get(mContext);
        return getMyProfileByUserNo(userProfile.getUserNo());
    }


}
