/*
 * Turns the current row of a cursor over the friends table into a Friends object. Each column is
 * looked up by its FriendsDBSchema name, so the column order in the query does not matter.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Friends;

public class FriendsCursorWrapper extends CursorWrapper {
    public FriendsCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the row the cursor is on and does not move the cursor, so the caller must
     * position it first. The query must select every column used here, because getColumnIndex
     * returns -1 for a column that is missing. The three int columns come back through the
     * primitive getInt, so they are never null.
     */
    public Friends getFriend(){
        String fbId = getString(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.FBID));
        Integer friendNo = getInt(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.FRIENDNO));
        Integer gender = getInt(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.GENDER));
        String name = getString(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.NAME));
        String photo = getString(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.PHOTO));
        String userId = getString(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.USERID));
        Integer userType = getInt(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.USERTYPE));
        String selfIntro = getString(getColumnIndex(FriendsDBSchema.FriendsTable.Cols.SELFINTRO));


        Friends friend = new Friends();
        friend.setFbId(fbId);
        friend.setFriendNo(friendNo);
        friend.setGender(gender);
        friend.setName(name);
        friend.setPhoto(photo);
        friend.setUserId(userId);
        friend.setUserType(userType);
        friend.setSelfIntro(selfIntro);

        return friend;
    }
}
