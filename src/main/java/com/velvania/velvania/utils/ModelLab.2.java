package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.google.gson.JsonObject;
import com.velvania.velvania.database.FriendsCursorWrapper;
import com.velvania.velvania.database.MsgCursorWrapper;
import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.feed.Feed;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "feed", "friends" and "msg" tables through mDatabase. My friends and
 * followers are kept in MyProfile as strings of friendNo values, each preceded by ";".
 */
public class ModelLab {
    private SQLiteDatabase mDatabase;
    private Context mContext;
    private String TAG ="[TA] ModelLab";

    ///////////////// FEED ////////////////////
    ///////////////////////////////////////////
    //Add or update feed depending if the feedNo exists
    public void addOrUpdateFeed(Feed feed){
        // An existing row is detected by feedNo, but updateFeed matches by _id whenever the feed
        // has one.
        Feed feed_tmp = getFeedByFeedNo(feed.getFeedNo());
        //feed already existed, do update
        if (feed_tmp!=null){
            updateFeed(feed);
        }
        //add feed
        else{
            ContentValues values = getFeedContentValues(feed);
            // Each single insert, update or delete is wrapped in a transaction marked successful,
            // so endTransaction commits it.
            mDatabase.beginTransaction();
            mDatabase.insert("feed", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }
    //update feed
    public void updateFeed(Feed feed){
        //Convert a feed to a ContentValues object
        ContentValues values = getFeedContentValues(feed);
        //Update the row containing the specific feed
        //use _id first, then use feedNo
        String feedSubcondition = "";
        // A non-null _id takes precedence, so feedNo is only used to find the row when _id is
        // null.
        if(feed.get_id()!=null){
            feedSubcondition = "_id = "+feed.get_id().toString();
        }else{
            feedSubcondition = "feedNo = "+feed.getFeedNo().toString();
        }
        mDatabase.beginTransaction();
        mDatabase.update("feed",
                values,
                feedSubcondition,
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

    }

    ///////////////// Friends ////////////////////
    ///////////////////////////////////////////
    private static ContentValues getFriendsContentValues(Friends friends){
        //Define a ContentValues object
        ContentValues contentValues = new ContentValues();
        contentValues.put("fbId",friends.getFbId());
        contentValues.put("friendNo",friends.getFriendNo());
        contentValues.put("gender",friends.getGender());
        contentValues.put("name",friends.getName());
        contentValues.put("photo",friends.getPhoto());
        contentValues.put("userId",friends.getUserId());
        contentValues.put("userType",friends.getUserType());
        contentValues.put("selfIntro",friends.getSelfIntro());
        return contentValues;
    }

    /**
     * Queries all columns. The caller owns the returned wrapper and must close it.
     */
    private FriendsCursorWrapper queryFriends(String whereClause,String[] whereArgs,String sortOrder){
        Cursor cursor = mDatabase.query(
                    "friends",
                    null,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    sortOrder
                );

        return new FriendsCursorWrapper(cursor);
    }
    //Only return friend record
    public Friends getFriendByFriendNo(Integer friendNo) {
        // friendNo must be non-null, because toString is called on it. If several rows share the
        // number, only the first is returned.
        String queryCondition = "friendNo = "+friendNo.toString();
        FriendsCursorWrapper cursor = queryFriends(queryCondition, null, null);
        //Return null if no friend is found

        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getFriend();
        }finally {
            cursor.close();
        }
    }

    public Friends getFriendByUserId(String userId) {
        String queryCondition = "userId = ?";

        // userId is passed as a bound argument instead of being placed in the clause text.
        FriendsCursorWrapper cursor = queryFriends(queryCondition, new String[]{userId}, null);
        //Return null if no friend is found

        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getFriend();
        }finally {
            cursor.close();
        }
    }

    //get all my friends ordered by name; the argument is not used
    public List<Friends> getMyFriends(int numberOfFriends){
        MyProfile myProfile = getMyInfo();
        //collect the friend numbers from the ";"-separated list
        List<String> intStringList= new ArrayList<>();
        List<Friends> friendList= new ArrayList<>();
        // Entries are separated by ";", and the empty pieces produced by the leading separator are
        // dropped. The remaining pieces are joined with "," into the IN list. For example, ";4;9"
        // gives "friendNo IN (4,9)".
        String friends[] = myProfile.getFriends().split(";");
        for (String friend:friends) {
            if(!friend.equals("")) {
                intStringList.add(friend);
            }
        }
        String queryCondition = "friendNo IN ("+TextUtils.join(",",intStringList)+")";
        //Order by name from A to Z
        FriendsCursorWrapper cursor = queryFriends(queryCondition, null, "name ASC");
        try{
            if (cursor.getCount() == 0) {
                return friendList;
            }else{
                //return all friends
                for(int i=0;i<cursor.getCount();i++){
                    cursor.moveToPosition(i);
                    friendList.add(cursor.getFriend());
                }
                return friendList;
            }
        }finally {
            cursor.close();
        }
    }

    //update myProfile's friend list and followers list
    public void deleteFriendOrFollowerFromDB(Integer friendNo,Integer friendType){
        MyProfile myProfile = getMyInfo();
        String[] friend_list;
        if(friendType.equals(ModelConstants.FriendType_Friend)){
            LogUtils.debug(TAG,"deleteFriend():Before deleteing " + friendNo + ", my friends:" + myProfile.getFriends());
            friend_list = myProfile.getFriends().split(";");
        }else{
            LogUtils.debug(TAG,"deleteFriend():Before deleteing "+friendNo+", my followers:"+myProfile.getFollowers());
            friend_list = myProfile.getFollowers().split(";");
        }

        // The rebuilt list keeps the stored format, with every entry preceded by ";". For example,
        // ";5;7;9" with friendNo 7 becomes ";5;9", and removing the only entry leaves "".
        String new_list = "";
        //recreate new_list without -- deleted --
        for(int i=0;i<friend_list.length;i++){
            // split(";") on a list that starts with ";" yields a leading empty piece, and ";;"
            // yields an inner one. Both must be skipped before parseInt, which throws on "".
            if(!friend_list[i].equals("")) {
                Integer ID = Integer.parseInt(friend_list[i]);
                if (!ID.equals(friendNo)) {
                    new_list = new_list.concat(";").concat(friend_list[i]);
                }
            }
        }
        //save to MyProfile
        if(friendType.equals(ModelConstants.FriendType_Friend)) {
            myProfile.setFriends(new_list);
            LogUtils.debug(TAG, "deleteFriend():After deleteing " + friendNo + ", my friends:" + myProfile.getFriends());
        }else{
            myProfile.setFollowers(new_list);
            LogUtils.debug(TAG, "deleteFriend():After deleteing " + friendNo + ", my followers:" + myProfile.getFollowers());
        }
        updateMyProfile(myProfile);
    }

    //Add or update friend to friend-table depending if the friendNo exists
    public void addOrUpdateFriend(Friends friends){
        // Whether to insert or update depends only on friendNo. updateFriend also matches rows by
        // friendNo.
        Friends friend_tmp = getFriendByFriendNo(friends.getFriendNo());
        //friend already existed, do update
        if (friend_tmp!=null){
            updateFriend(friends);
        }
        //add friend
        else{
            ContentValues values = getFriendsContentValues(friends);
            mDatabase.beginTransaction();
            mDatabase.insert("friends", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }

    public void addOrUpdateFriendFromServerToFriendTable(JsonObject user){
        // Without userNo nothing is written, because getAsInt on the missing element would fail.
        if(user.get("userNo")!=null) {
            Friends oneUser = getFriendByFriendNo(user.get("userNo").getAsInt());
            //Create a new record if the friend doesn't exist yet
            if (oneUser == null) {
                oneUser = new Friends();
            }
            if (user.get("userId") != null) {
                oneUser.setUserId(user.get("userId").getAsString());
            }
            if (user.get("userNo") != null) {
                oneUser.setFriendNo(user.get("userNo").getAsInt());
            }
            // A missing gender is stored as 0. Other missing fields keep the values already stored
            // for an existing friend, or stay unset on a new one.
            if (user.get("gender")!= null) {
                oneUser.setGender(user.get("gender").getAsInt());
            }else{
                oneUser.setGender(0);
            }
            if (user.get("userId") != null) {
                oneUser.setUserId(user.get("userId").getAsString());
            }
            if (user.get("photoPath") != null) {
                String photoPath = user.get("photoPath").getAsString();
                oneUser.setPhoto(photoPath);
            }
            if (user.get("name") != null) {
                oneUser.setName(user.get("name").getAsString());
            }
            if (user.get("facebookId") != null) {
                oneUser.setFbId(user.get("facebookId").getAsString());
            }

            addOrUpdateFriend(oneUser);
        }
    }

    //Add or update friend from server to proper friend list
    public void addOrUpdateFriendFromServerToDB(JsonObject user,Integer friendType){
        if(user.get("userNo")!=null) {
            Integer userNo = user.get("userNo").getAsInt();
            // The number is added to my friend or follower list first, and only then is the user's
            // row written to the friends table.
            addFriendToMyProfile(userNo, friendType);
            addOrUpdateFriendFromServerToFriendTable(user);
        }
    }

    //Check whether the user is in MyProfileTable.friends
    public boolean isMyFriend(Integer userNo){
        MyProfile myProfile = getMyInfo();
        // A null or empty friends string means no friends. Every non-empty entry must parse as an
        // integer, or parseInt throws.
        if (myProfile.getFriends()!=null && !myProfile.getFriends().equals("")){
            String[] friends_str = myProfile.getFriends().split(";");
            for (int i=0;i<friends_str.length;i++) {
                if (!friends_str[i].equals("")){
                    Integer friendNo = Integer.parseInt(friends_str[i]);
                    if (userNo.equals(friendNo)){
                        return true;
                    }
                }
            }
            return false;
        }else{
            return false;
        }
    }
    //Check whether the user is in MyProfileTable.Followers
    public boolean isMyFollower(Integer userNo){
        MyProfile myProfile = getMyInfo();
        // A null or empty followers string means no followers. Each non-empty entry is parsed and
        // compared by value.
        if (myProfile.getFollowers()!=null && !myProfile.getFollowers().equals("")){
            String[] followers_str = myProfile.getFollowers().split(";");
            for (int i=0;i<followers_str.length;i++) {
                if (!followers_str[i].equals("")){
                    Integer userNo_tmp= Integer.parseInt(followers_str[i]);
                    if (userNo.equals(userNo_tmp)){
                        return true;
                    }
                }
            }
            return false;
        }else{
            return false;
        }
    }
    public void deleteMsgAfterDeletingFriend(Integer userNo, Integer friendNo) {
        // Matches only rows whose receiverNos is exactly one number followed by ";", in either
        // direction between the two users. For example, userNo 3 and friendNo 8 match receiverNos
        // "8;" from sender 3 and receiverNos "3;" from sender 8. Only friend-request and
        // accept-reply types are removed.
        String deleteCondition = "((receiverNos=\""+userNo.toString()+";\""+" AND senderNo="+friendNo.toString()+")"
                    +" OR "+"(receiverNos=\""+friendNo.toString()+";\""+" AND senderNo="+userNo.toString()+")) AND " +
                "(msgType=" + ModelConstants.MsgType_FriendRequest.toString() +" OR msgType=" + ModelConstants.MsgType_FriendReplyYes.toString()+")";
        mDatabase.beginTransaction();
        mDatabase.delete("msg", deleteCondition, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

    }
    //Add a user to my friend list (type 1) or my follower list (type 2)
    public void addFriendToMyProfile(Integer friendNo, Integer friendType) {
        MyProfile myProfile = getMyInfo();
        if (friendType.equals(1) ){
            boolean friend_exists=false;
            // A null list is replaced by "" so that the append below does not produce "null;…". An
            // existing entry is not appended again.
            if(myProfile.getFriends()==null ){
                myProfile.setFriends("");
            }else if(isMyFriend(friendNo)){
                friend_exists = true;
            }
            if(!friend_exists) {
                // Appending ";" plus the number keeps the leading-separator format. For example,
                // "" becomes ";12", and ";12" becomes ";12;15".
                myProfile.setFriends(myProfile.getFriends() + ";" + friendNo.toString());
                //delete from follower because follower has been accepted as friend
                if(isMyFollower(friendNo)){
                    // Passing 2 sends this call down the follower branch of
                    // deleteFriendOrFollowerFromDB, as long as 2 differs from
                    // ModelConstants.FriendType_Friend. That call reloads the profile from the
                    // database and saves it on its own.
                    deleteFriendOrFollowerFromDB(friendNo, 2);
                }
            }
        } else if (friendType.equals(2)){
            boolean follower_exists=false;
            // Like the friend branch: null becomes "", and a follower already in the list is not
            // added twice.
            if(myProfile.getFollowers()==null){
                myProfile.setFollowers("");
            }else if (isMyFollower(friendNo)){
                follower_exists = true;
            }
            if(!follower_exists) {
                myProfile.setFollowers(myProfile.getFollowers() + ";" + friendNo.toString());
            }
        }
        // Saves the profile object loaded at the start of this method. For a type that is neither
        // 1 nor 2, it is written back unchanged.
        updateMyProfile(myProfile);
    }
    public void addOrUpdateSimpleUserInfoFromServerToFriendTable(Integer userNo, String photoPath, String userName){
        Friends oneUser = getFriendByFriendNo(userNo);
        //Create a new record if the friend doesn't exist yet
        if(oneUser==null){
            oneUser = new Friends();
        }
        // Name and photo are overwritten even when the given values are null. The image is
        // downloaded before the row is saved.
        oneUser.setFriendNo(userNo);
        oneUser.setName(userName);
        oneUser.setPhoto(photoPath);
        GeneralUtility.downloadImageToLocal(photoPath,mContext,2,false);
        addOrUpdateFriend(oneUser);
    }
    //update friend
    public void updateFriend(Friends friend){
        //Convert a friend to a ContentValues object
        ContentValues values = getFriendsContentValues(friend);
        //Update the row containing the specific friend
        String queryCondition = "friendNo = \""+friend.getFriendNo()+"\"";
        mDatabase.beginTransaction();
        mDatabase.update("friends",
                values,
                queryCondition,
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    ///////////////// MSG ////////////////////
    ///////////////////////////////////////////
    //CONVERT MSG to contentValue
    private static ContentValues getMsgContentValues(Msg msg){
        //Define a ContentValues object
        ContentValues contentValues = new ContentValues();
        contentValues.put("content",msg.getContent());
        contentValues.put("msgData",msg.getMsgData());
        contentValues.put("msgNo",msg.getMsgNo());
        contentValues.put("msgType",msg.getMsgType());
        contentValues.put("read",msg.getRead());
        contentValues.put("receiverEmail",msg.getReceiverEmail());
        contentValues.put("receiverFBId",msg.getReceiverFBId());
        contentValues.put("receiverNames",msg.getReceiverNames());
        contentValues.put("receiverNos",msg.getReceiverNos());
        contentValues.put("respondNo",msg.getRespondNo());
        contentValues.put("senderName",msg.getSenderName());
        contentValues.put("senderNo",msg.getSenderNo());
        contentValues.put("senderPhoto",msg.getSenderPhoto());
        contentValues.put("sentTime",msg.getSentTime());
        contentValues.put("title",msg.getTitle());
        contentValues.put("tripId",msg.getTripId());
        contentValues.put("tripName",msg.getTripName());
        contentValues.put("tripNo",msg.getTripNo());
        return contentValues;
    }

    /**
     * Queries all columns. The caller owns the returned wrapper and must close it.
     */
    private MsgCursorWrapper queryMsg(String whereClause,String[] whereArgs,String sortOrder) {
        Cursor cursor = mDatabase.query(
                "msg",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder
        );

        return new MsgCursorWrapper(cursor);
    }

    //Only return msg record
    public Msg getMsgByMsgNo(Integer MsgNo) {
        // MsgNo must be non-null. Only the first matching row is returned.
        String queryCondition = "msgNo = "+MsgNo.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        //Return null if no msg is found
        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getMsg();
        }finally {
            cursor.close();
        }

    }

    public Msg getMsgByInternalId(Integer _id){
        String queryCondition = "_id = "+_id.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        //Return null if no msg is found
        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getMsg();
        }finally {
            cursor.close();
        }
    }

    public Msg getInvitationMsgWithTripNo(Integer tripNo){
        // Only invitation-to-invitee messages for this trip are considered. The first row found is
        // returned, in no specified order.
        String queryCondition = "tripNo = "+tripNo.toString()+" AND msgType = "+ ModelConstants.MsgType_InvitationToInvitee.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        //Return null if no msg is found
        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getMsg();
        }finally {
            cursor.close();
        }
    }

    public List<Msg> getUnsentMsgByMsgType(Integer msgType){
        //msgNo being negative means it's not sent to server
        String queryCondition = "msgType = "+msgType.toString()+" AND msgNo < 0 ";
        List<Msg> msgs = new ArrayList<>();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "msgNo ASC");
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getMsgWithMsgType(Integer msgTypeName, Integer msgTypeValue){
        // The first argument is compared with msgType and the second with msgData. Rows come back
        // with the highest msgNo first.
        String queryCondition = "msgType = "+msgTypeName.toString()+" AND msgData = "+msgTypeValue.toString();
        List<Msg> msgs = new ArrayList<>();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "msgNo DESC");
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getMsgByTripNo(Integer tripNo){
        String queryCondition = "tripNo = "+tripNo.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getInvitationMsgs(){
        //msgNo being negative means it's not sent to server
        String queryCondition = "msgType = "+ ModelConstants.MsgType_InvitationToInvitee.toString()+" AND msgNo < 0";
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    /*
    notification Starts here
     */
    public List<Msg> getNotificationMsgs(){
        // The clause consists only of OR terms, so a row is returned if its msgType equals any of
        // the listed types. Results are newest sentTime first.
        String queryCondition = "msgType = "+ ModelConstants.MsgType_InvitationToInvitee.toString()
                +" OR msgType = "+ ModelConstants.MsgType_InvitationReplyToInvitor.toString()
                +" OR msgType = "+ ModelConstants.MsgType_SystemSent_RequestForInvitationMsg.toString()
                +" OR msgType = "+ ModelConstants.MsgType_FriendRequest.toString()
                +" OR msgType = "+ ModelConstants.MsgType_FriendReplyYes.toString()
                +" OR msgType = "+ ModelConstants.MsgType_SystemNotification.toString()
                +" OR msgType = "+ ModelConstants.MsgType_FriendAutoConnect.toString()
                +" OR msgType = "+ ModelConstants.MsgType_UpdateVersion.toString()
                +" OR msgType = "+ ModelConstants.MsgType_RequestToJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_AcceptRequestToJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_DenyRequestToJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_AssignLeader.toString()
                +" OR msgType = "+ ModelConstants.MsgType_MateJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_Order.toString()
                +" OR msgType = "+ ModelConstants.MsgType_Product.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "sentTime DESC");
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            MyProfile myProfile = getMyInfo();
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                //skip messages sent by myself
                if(cursor.getMsg().getSenderNo().intValue() != myProfile.getUserNo().intValue()) {
                    msgs.add(cursor.getMsg());
                }
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getMails(){
        String queryCondition = "msgType = "+ ModelConstants.MsgType_msg.toString();

        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "sentTime DESC");
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            MyProfile myProfile = getMyInfo();
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                //skip messages sent by myself
                if(cursor.getMsg().getSenderNo().intValue() != myProfile.getUserNo().intValue()) {
                    msgs.add(cursor.getMsg());
                }
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }
    //Add or update MSG
    public void addOrUpdateMsg(Msg msg){
        Msg msg_tmp=null;
        // A message that has a local _id is looked up by _id. Otherwise it is looked up by msgNo.
        // An existing row is updated, and a new one is inserted.
        if(msg.get_id()!=null) {
            msg_tmp = getMsgByInternalId(msg.get_id());
        }else{
            msg_tmp = getMsgByMsgNo(msg.getMsgNo());
        }
        //msg already existed, do update
        if (msg_tmp!=null){
            updateMsg(msg);
        }
        //add msg
        else{
            ContentValues values = getMsgContentValues(msg);
            mDatabase.beginTransaction();
            mDatabase.insert("msg", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }
}
