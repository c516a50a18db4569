package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velvania.velvania.GlideApp;
import com.velvania.velvania.database.FilesCursorWrapper;
import com.velvania.velvania.database.ServerQueueFileCursorWrapper;
import com.velvania.velvania.database.TripCommentsCursorWrapper;
import com.velvania.velvania.model.Files;
import com.velvania.velvania.model.ServerQueueFile;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.Trips;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the serverqueuefile, files and tripcomments tables through mDatabase. Every
 * write runs in its own short transaction, and each lookup closes its cursor in a finally block,
 * even on an early return.
 */
public class ModelLab {
    private String TAG = "[TA] ModelLab";

    private Context mContext;

    private SQLiteDatabase mDatabase;

    // ***************************************
    //
    // ServerQueueFile Table Functions
    //
    //****************************************

    private static ContentValues getServerQueueFileContentValues(ServerQueueFile sqf) {
        ContentValues values = new ContentValues();
        values.put("dataObj", sqf.getDataObj());
        values.put("dataTable", sqf.getDataTable());
        values.put("nDataNo", sqf.getnDataNo());
        values.put("oDataNo", sqf.getoDataNo());
        values.put("procSta", sqf.getProcSta());
        values.put("selector", sqf.getSelector());
        values.put("time", sqf.getTime());

        return values;
    }

    /**
     * A null whereClause selects every row. A null orderString leaves the row order up to SQLite.
     */
    private ServerQueueFileCursorWrapper queryServerQueueFile(String whereClause, String[] whereArgs, String orderString) {
        Cursor cursor = mDatabase.query("serverqueuefile",
                null,   // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderString  // orderBy
        );

        return new ServerQueueFileCursorWrapper(cursor);
    }

    public void addServerQueueFile(ServerQueueFile sqf) {

        ContentValues values = getServerQueueFileContentValues(sqf);
        // endTransaction commits only because setTransactionSuccessful is called first. Without
        // that call, the insert would be rolled back.
        mDatabase.beginTransaction();
        mDatabase.insert("serverqueuefile", null, values);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

        return ;
    }

    /**
     * Returns only the first matching row. oDataNo must not be null, because its toString builds
     * the clause.
     */
    public ServerQueueFile getServerQueueFileByOldPk(Integer oDataNo)
    {
        ServerQueueFileCursorWrapper cursor = queryServerQueueFile("oDataNo = " + oDataNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getServerQueueFile();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Matches on _id alone, so sqf must come from the table with get_id() set. A null id throws
     * before the update runs.
     */
    public void updateServerQueueFile(ServerQueueFile sqf) {
        ContentValues values = getServerQueueFileContentValues(sqf);

        mDatabase.beginTransaction();
        mDatabase.update("serverqueuefile", values,
                "_id = " + sqf.get_id().toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

    }

    public void deleteServerQueueFile(ServerQueueFile sqf) {
        mDatabase.beginTransaction();
        mDatabase.delete("serverqueuefile",
                "_id = " + sqf.get_id().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Takes the oldest waiting entry by time, ascending. Its procSta is set to 1 and saved before
     * it is returned, so the next call moves on to the following entry instead of handing out the
     * same one twice. resetSendingToServerSQF puts entries stuck at 1 back to 0.
     */
    public ServerQueueFile getFirstRecordInServerQueueFile()
    {
        // procSta 0 = waiting for upload
        String where = "procSta = 0";
        ServerQueueFileCursorWrapper cursor = queryServerQueueFile(where, null, "time");
        ServerQueueFile serverQueueFile = null;

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            // procSta 1 = being sent to server
            serverQueueFile = cursor.getServerQueueFile();
            serverQueueFile.setProcSta(1);
            updateServerQueueFile(serverQueueFile);

            return serverQueueFile ;
        }
        finally {
            cursor.close();
        }

    }

    /**
     * Returns null for an empty key list. Otherwise the bundle holds "success": -1 when fewer rows
     * are found than keys were passed, along with the rows that were found. 1 means every row has
     * procSta 3, with all rows attached. 0 means some row is not yet at 3, with no files attached.
     */
    public Bundle findAllReadySQF(List<Integer> sqfOPrimaryKeyArray)
    {
        final int numFiles = sqfOPrimaryKeyArray.size();

        // Convert array list to un-named array, e.g.
        // Original List -- > {1,2,3}
        // conversion is to have -> "1,2,3"
        String[] strArr = new String[numFiles];
        for (int i = 0 ; i < sqfOPrimaryKeyArray.size() ; ++ i)
        {
            String temp = sqfOPrimaryKeyArray.get(i).toString();
            strArr[i] = temp;
        }

        List<ServerQueueFile> readySQFList = new ArrayList<>();

        // One or more files is downloaded
        if ( strArr.length > 0)
        {
            // Example: keys {4, 7, 9} give "oDataNo IN (4,7,9)".
            String whereClause = "oDataNo IN (" +
                    TextUtils.join(",", strArr) + ")";

            ServerQueueFileCursorWrapper cursor = queryServerQueueFile(whereClause, null, null);
            try {
                boolean allReady = false;
                ArrayList<ServerQueueFileParcelable> tmpParcelables = new ArrayList<ServerQueueFileParcelable>();

                int len = cursor.getCount();

                // A key passed twice, or a key with no row, makes the list longer than the row
                // count. Either case lands in the -1 branch.
                if (sqfOPrimaryKeyArray.size() > cursor.getCount())
                {
                    // Found different number of files, something could be up here
                    for (int i = 0 ; i < cursor.getCount() ; ++ i)
                    {
                        cursor.moveToPosition(i);
                        ServerQueueFile sqf = cursor.getServerQueueFile();
                        tmpParcelables.add(new ServerQueueFileParcelable(sqf));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", -1);
                    bundle.putParcelableArrayList("files", tmpParcelables);

                    return bundle;
                }
                else
                {   // Compared ALL and they are ready ?
                    allReady = true;
                    for (int i = 0; i < cursor.getCount(); ++i) {

                        cursor.moveToPosition(i);
                        ServerQueueFile sqf = cursor.getServerQueueFile();

                        // procSta 3 = uploaded successfully
                        if (sqf.getProcSta().equals(3)) {
                            tmpParcelables.add(new ServerQueueFileParcelable(sqf));
                        }
                        else
                        {   // Something's wrong, some arent ready
                            allReady = false;
                            // Stops at the first row that is not at 3. The parcelables collected
                            // so far are dropped, because the 0 result carries a null list.
                            break;
                        }
                    }
                }

                // All Entries' status are posted one by one in arrayList
                if (allReady)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", 1);
                    bundle.putParcelableArrayList("files", tmpParcelables);

                    return bundle;
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", 0);
                    bundle.putParcelableArrayList("files", null);

                    return bundle;
                }

            }
            finally {
                cursor.close();
            }

        }

        return null;
    }

    // If somehow some of the sent records are stuck in status 'sending to server' in local db
    // reset it for next round.
    public void resetSendingToServerSQF()
    {
        // Every row still at procSta 1 is set back to 0. Each row is saved through its own update
        // transaction.
        List<ServerQueueFile> sqfList = new ArrayList<>();
        String where = "procSta = 1";
        ServerQueueFileCursorWrapper cursor = queryServerQueueFile(where, null, null);
        try {
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                ServerQueueFile sqf = cursor.getServerQueueFile();
                sqf.setProcSta(0);
                updateServerQueueFile(sqf);
            }
        }
        finally {
            cursor.close();
        }

    }


    // ***************************************
    //
    // Files Table Functions
    //
    //****************************************

    private static ContentValues getFilesContentValues(Files file)
    {
        ContentValues values = new ContentValues();
        values.put("authorNo", file.getAuthorNo());
        values.put("baseNo", file.getBaseNo());
        values.put("commentNos", file.getCommentNos());
        values.put("dscNo", file.getDscNo());
        values.put("fileName", file.getFileName());
        values.put("fileNo", file.getFileNo());
        values.put("fileType", file.getFileType());
        values.put("lastRead", file.getLastRead());
        values.put("lastUpdate", file.getLastUpdate());
        values.put("location", file.getLocation());
        values.put("privacyLevel", file.getPrivacyLevel());
        values.put("userNo", file.getUserNo());

        return values;
    }

    private FilesCursorWrapper queryFiles(String whereClause, String[] whereArgs, String orderString) {
        Cursor cursor = mDatabase.query("files",
                null,   // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderString  // orderBy
        );

        return new FilesCursorWrapper(cursor);
    }

    /**
     * id must not be null. Returns the first row with that _id, or null if there is none.
     */
    public Files getFilesByInternalId(Integer id)
    {
        FilesCursorWrapper cursor = queryFiles("_id = " + id.toString(), null, null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getFiles();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Looks the record up by _id if it has one, otherwise by fileNo. A record with neither is
     * always inserted.
     */
    public void addOrUpdateFiles(Files file) {

        // See whether we want to add or update
        Files isExisting = null;
        if ( file.get_id() != null)
        {
            // Query by internal id
            isExisting = getFilesByInternalId(file.get_id());
        }
        else if (file.getFileNo() != null)
        {
            // Query by file  No.
            isExisting = getFileByFileNo(file.getFileNo());
        }

        if ( isExisting != null) {
            updateFiles(file);
        }
        else {
            ContentValues values = getFilesContentValues(file);
            mDatabase.beginTransaction();
            mDatabase.insert("files", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();

            // Reads the new row back by fileNo to copy the assigned _id into the caller's object.
            // This lets later calls update the row instead of inserting it again.
            Files newRecord = getFileByFileNo(file.getFileNo());
            if (newRecord != null)
            {
                file.set_id(newRecord.get_id());
            }
        }
    }

    /**
     * The clause uses _id when it is set, else fileNo. At least one of them must be non-null.
     */
    public void updateFiles(Files file)
    {
        ContentValues values = getFilesContentValues(file);

        String whereClause;
        if (file.get_id() != null) {
            whereClause = "_id = " + file.get_id().toString();
        }
        else {
            whereClause = "fileNo = " + file.getFileNo().toString();
        }

        mDatabase.beginTransaction();
        mDatabase.update("files", values, whereClause, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public Files getFileByFileNo(Integer fileNo)
    {
        FilesCursorWrapper cursor = queryFiles("fileNo = " + fileNo.toString(), null, null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getFiles();

        }
        finally {
            cursor.close();
        }
    }

    /**
     * startFileNo is the upper bound and endFileNo the lower bound, and rows come back in
     * descending fileNo order. A null or non-positive bound is ignored. sz must not be null, and
     * sz 0 means no limit.
     */
    public List<Files> getBrowserFilesByUserNo(Integer userNo, Integer sz, Integer startFileNo, Integer endFileNo)
    {

        String whereClauseStart = "userNo = " + userNo.toString();

        if (startFileNo != null && startFileNo > 0)
        {
            whereClauseStart = whereClauseStart + " AND fileNo <= " + startFileNo.toString();
        }

        if (endFileNo != null && endFileNo > 0)
        {
            whereClauseStart = whereClauseStart + " AND fileNo >= " + endFileNo.toString();
        }
        String orderByString = "fileNo DESC";

        FilesCursorWrapper cursor = queryFiles(whereClauseStart, null, orderByString);

        List<Files> filesList = new ArrayList<>();
        try {
            if (cursor.getCount() == 0) {
                return filesList;
            }

            int iteration = cursor.getCount();
            // When more than sz rows exist, sz + 1 rows are returned. For example, sz 10 with 25
            // matching rows gives 11.
            if ( sz > 0 && cursor.getCount() > sz)
            {
                iteration = sz + 1;
            }
            for (int i = 0; i < iteration; ++i) {
                cursor.moveToPosition(i);
                Files files = cursor.getFiles();
                filesList.add(files);
            }

        }
        finally {
            cursor.close();
        }

        return filesList;

    }

    /**
     * Expects the server array in descending fileNo order, the same order as the local query. The
     * first item supplies the upper fileNo bound and the last item the lower one. userNo is taken
     * from the first item alone. The method always returns true.
     */
    public boolean addOrUpdateFilesFromServerToFilesTable(JsonArray filesJsonArr)
    {
        // loop data from server
        // loop data in local database file table
        // compare fileNo
        // if match update Files else add into Files table

        if (filesJsonArr.size() > 0 )
        {
            JsonObject firstItem = filesJsonArr.get(0).getAsJsonObject();
            JsonObject lastItem = filesJsonArr.get(filesJsonArr.size() - 1).getAsJsonObject();

            Integer userNo = firstItem.get("userNo").getAsInt();

            Integer startFileNo = firstItem.get("fileNo").getAsInt();
            Integer endFileNo = lastItem.get("fileNo").getAsInt();

            UserProfile.get(mContext).getUserNo();

            if (userNo > 0 && endFileNo > 0 && startFileNo > 0)
            {
                List<Files> filesList = getBrowserFilesByUserNo(userNo, 0, startFileNo, endFileNo);
                int serverRecordIndex = 0, localRecordIndex = 0;

                // First, match files that exists in local db
                if (filesList != null && filesList.size() > 0)
                {
                    // Merge walk over two lists sorted the same way. The server index always
                    // advances, while the local index advances only on a fileNo match. A server
                    // record with no local match is added unless it is marked removed.
                    while ( serverRecordIndex < filesJsonArr.size() && localRecordIndex < filesList.size())
                    {
                        JsonObject serverFileRecord = filesJsonArr.get(serverRecordIndex).getAsJsonObject();
                        Files filesRecordInLocalDB = filesList.get(localRecordIndex);

                        // if match, update
                        if ( filesRecordInLocalDB.getFileNo().intValue() == serverFileRecord.get("fileNo").getAsInt())
                        {
                            dictionaryToFiles(serverFileRecord, filesRecordInLocalDB);
                            localRecordIndex++;
                        }
                        else {
                            // add if not deleted
                            if ( serverFileRecord.get("removed").getAsInt() != 1) {
                                dictionaryToFiles(serverFileRecord, null);
                            }
                        }
                        serverRecordIndex++;
                    }
                }

                // Add the remaining server records unless they are removed
                for (int i = serverRecordIndex; i < filesJsonArr.size(); ++i) {
                    JsonObject serverFileRecord = filesJsonArr.get(i).getAsJsonObject();

                    if ( serverFileRecord.get("removed").getAsInt() != 1) {
                        dictionaryToFiles(serverFileRecord, null);
                    }
                }
            }

        }

        return true;

    }

    /**
     * Returns false only for a null fileDic. Every other path returns true, including skips.
     * Expects "removed" always to be present in fileDic.
     */
    private boolean dictionaryToFiles(JsonObject fileDic, Files fileDB)
    {
        if (fileDic == null)
        {
            LogUtils.debug(TAG, "dictionaryToFiles(): Error! Have to pass in valid dic and fileDB!");
            return false;
        }

        // The local copy wins when its lastUpdate is the same as or newer than the server's. If
        // either date fails to parse, the skip is abandoned and the update goes ahead.
        if (fileDB != null && fileDB.getLastUpdate() != null)
        {
            try {
                Date dateInDB = GeneralUtility.getGMTDateTimeFormatter().parse(fileDB.getLastUpdate());
                Date dateInDic = GeneralUtility.getGMTDateTimeFormatter().parse(fileDic.get("lastUpdate").getAsString());
                if ( dateInDB.compareTo(dateInDic) >= 0)
                {
                    LogUtils.debug(TAG, "dictionaryToFiles(): No need to update");
                    return true;
                }
            } catch (ParseException e) {
            }

        }
        else if (fileDB == null)
        {
            // If file does not exists in local db
            if ( fileDic.get("removed").getAsInt() == 1)
            {
                LogUtils.debug(TAG, "dictionaryToFiles(): No local record exists and server record is deleted");
                return true;
            }

            // Create a new local record
            fileDB = new Files();
        }

        // Now update the file db
        if ( fileDic.get("removed").getAsInt() == 1)
        {
            deleteFile(fileDB);
            return true;
        }

        boolean fileExist = false;
        // Uses the last path segment as the local name. For example, "a/b/c.jpg" gives "c.jpg",
        // checked at filesDir + "/velvania" + "c.jpg". Whether this file exists decides whether
        // the image is fetched again below.
        if ( fileDB.getFileName() != null && fileDB.getFileName().length() > 0 )
        {
            String[] currPathArr = fileDB.getFileName().split("/");
            String fileUrlTail = currPathArr[currPathArr.length - 1];

            File file = new File(mContext.getFilesDir() + File.separator + "velvania" + fileUrlTail);
            if ( file.exists())
            {
                fileExist = true;
            }

        }

        // Each field is overwritten only when the key is present and not JSON null, so missing
        // keys keep their local values.
        if ( fileDic.has("fileNo") && fileDic.get("fileNo") != JsonNull.INSTANCE)
        {
            fileDB.setFileNo(fileDic.get("fileNo").getAsInt());
        }

        if ( fileDic.has("privacyLevel") && fileDic.get("privacyLevel") != JsonNull.INSTANCE)
        {
            fileDB.setPrivacyLevel(fileDic.get("privacyLevel").getAsInt());
        }

        if ( fileDic.has("fileType") && fileDic.get("fileType") != JsonNull.INSTANCE)
        {
            fileDB.setFileType(fileDic.get("fileType").getAsInt());
        }

        if ( fileDic.has("fileName") && fileDic.get("fileName") != JsonNull.INSTANCE)
        {
            fileDB.setFileName(fileDic.get("fileName").getAsString());
        }

        if ( fileDic.has("dscNo") && fileDic.get("dscNo") != JsonNull.INSTANCE)
        {
            fileDB.setDscNo(fileDic.get("dscNo").getAsInt());
        }

        if ( fileDic.has("userNo") && fileDic.get("userNo") != JsonNull.INSTANCE)
        {
            fileDB.setUserNo(fileDic.get("userNo").getAsInt());
        }

        if ( fileDic.has("lastUpdate") && fileDic.get("lastUpdate") != JsonNull.INSTANCE)
        {
            fileDB.setLastUpdate(fileDic.get("lastUpdate").getAsString());
        }

        // lastRead is always stamped with the current time, even when no other field changed.
        fileDB.setLastRead(GeneralUtility.getGMTDateTimeFormatter().format( Calendar.getInstance().getTime()));

        if ( fileDic.has("commentNos") && fileDic.get("commentNos") != JsonNull.INSTANCE)
        {
            fileDB.setCommentNos(fileDic.get("commentNos").getAsString());
        }

        if ( fileDic.has("baseNo") && fileDic.get("baseNo") != JsonNull.INSTANCE)
        {
            fileDB.setBaseNo(fileDic.get("baseNo").getAsInt());
        }


        // Now update the database
        addOrUpdateFiles(fileDB);
        if (!fileExist)
        {
            LogUtils.debug(TAG, "File does not exist -> imageUrl: " + fileDB.getFileName());

            // Needs a non-null fileName here. When the local name was empty, fileExist stays
            // false, so a record without a name reaches this line.
            String[] currPathArr = fileDB.getFileName().split("/");
            String fileUrlTail = currPathArr[currPathArr.length - 1];

            UserProfile profile = UserProfile.get(mContext);
            String imageUrl =  "https://api.travel-app.example/yii/gtps/index.php?r=files/getFiles&fileNo=" + fileDB.getFileNo().toString() + "&viewUserNo=" + profile.getUserNo().toString() + "&sz=1";

            GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                    .addHeader("token", profile.getAccessToken())
                    .addHeader("userNo", profile.getUserNo().toString())
                    .build());

            final String photoName = fileUrlTail;
            // The fetch runs asynchronously, so this method returns before the image is saved. The
            // result is assumed to be a BitmapDrawable and is saved under the same tail name that
            // was checked above.
            GlideApp.with(mContext)
                    .load(glideUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                            GeneralUtility.saveImage(mContext, bitmap, photoName);
                        }
                    });
        }

        return true;

    }

        /**
         * file must carry its _id, because the delete matches on _id only.
         */
        public void deleteFile(Files file)
    {
        mDatabase.beginTransaction();
        mDatabase.delete("files", "_id = " + file.get_id().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    // ***************************************
    //
    // TripComments Table Functions
    //
    //****************************************

    private static ContentValues getTripCommentsContentValues(TripComments tripComment) {
        ContentValues values = new ContentValues();
        values.put("commentNo", tripComment.getCommentNo());
        values.put("commentDate", tripComment.getCommentDate());
        values.put("tripNo", tripComment.getTripNo());
        values.put("authorNo", tripComment.getAuthorNo());
        values.put("commentString", tripComment.getCommentString());

        return values;
    }

    private TripCommentsCursorWrapper queryTripComments(String whereClause, String[] whereArgs, String orderString) {
        Cursor cursor = mDatabase.query("tripcomments",
                null,   // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderString  // orderBy
        );

        return new TripCommentsCursorWrapper(cursor);
    }

    /**
     * Returns the first row with this commentNo, or null if there is none. commentNo must not be
     * null.
     */
    public TripComments getTripCommentsByCommentNo(Integer commentNo)
    {
        TripCommentsCursorWrapper cursor = queryTripComments("commentNo = " + commentNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getTripComments();
        }
        finally {
            cursor.close();
        }
    }

    public TripComments getTripCommentsByInternalId(Integer id)
    {
        TripCommentsCursorWrapper cursor = queryTripComments("_id = " + id.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getTripComments();
        }
        finally {
            cursor.close();
        }
    }


    public List<TripComments> getTripCommentsByTripNo(Integer tripNo)
    {
        TripCommentsCursorWrapper cursor = queryTripComments("tripNo = " + tripNo.toString(), null, null);
        List<TripComments> tripCommentsList = new ArrayList<>();
        try {
            if (cursor.getCount() == 0) {
                return tripCommentsList;
            }

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                tripCommentsList.add(cursor.getTripComments());
            }
        }
        finally {
            cursor.close();
        }

        return tripCommentsList;
    }


    /**
     * Returns -1 for a null or empty list. Otherwise it returns the smallest commentNo stored. For
     * example, comments 50, 48 and 52 give 48.
     */
    public Integer saveCommentFromServerToLocalDB(List<TripComments> commentsList)
    {
        Integer newCommentCount = -1, lastCommentNo = -1;
        if ( commentsList == null || commentsList.size() == 0)
        {
            return newCommentCount;
        }

        // Store every comment and keep the smallest comment number
        for (TripComments comments : commentsList )
        {
            addOrUpdateTripComments(comments);

            // While newCommentCount still equals the -1 sentinel, the first comment always
            // replaces it.
            if ( newCommentCount.equals(lastCommentNo) || newCommentCount > comments.getCommentNo() )
            {
                newCommentCount = comments.getCommentNo();
            }

        }
        return newCommentCount;
    }

    /**
     * Looks the comment up by _id when it is set, otherwise by commentNo. A comment with neither
     * set throws on the commentNo lookup.
     */
    public void addOrUpdateTripComments(TripComments comments)
    {
        TripComments tc = null;
        if ( comments.get_id() != null)
        {
            tc = getTripCommentsByInternalId(comments.get_id());
        }
        else
        {
             tc = getTripCommentsByCommentNo(comments.getCommentNo());
        }

        if ( tc != null)
        {
            updateTripComments(comments);
        }
        else {

            // Record does not exist yet
            ContentValues values = getTripCommentsContentValues(comments);
            mDatabase.beginTransaction();
            mDatabase.insert("tripcomments", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    /**
     * Rows are sorted by descending commentNo, so index 0 holds the largest commentNo and index 1
     * the smallest. For example, comments 5, 9 and 7 give {9, 5}. A trip with no comments gives
     * {-1, -1}. Negative, unsynced numbers are included in the range.
     */
    public int[] getLastSyncCommentNo(Integer tripNo)
    {
        int[] lastSyncCommentList = new int[2];
        TripCommentsCursorWrapper cursor = queryTripComments("tripNo = " + tripNo.toString(), null, "commentNo DESC");
        try {
            if (cursor.getCount() == 0) {
                lastSyncCommentList[0] = -1;
                lastSyncCommentList[1] = -1;
                return lastSyncCommentList;
            }

            cursor.moveToFirst();
            int smallestCommentNo = cursor.getTripComments().getCommentNo();
            lastSyncCommentList[0] = smallestCommentNo;

            cursor.moveToLast();
            int largestCommentNo = cursor.getTripComments().getCommentNo();
            lastSyncCommentList[1] = largestCommentNo;

        }
        finally {
            cursor.close();
        }

        return lastSyncCommentList;
    }

    /**
     * Returns synced comments first (commentNo > 0, newest first), then unsynced ones (commentNo <
     * 0, ordered -1, -2, ...). A comment numbered 0 is in neither query. An unknown trip gives an
     * empty list.
     */
    public List<TripComments> getCommentsFromDB(Integer tripNo) {
        List<TripComments> allComments = new ArrayList<TripComments>();

        Trips tripRecord = getTripByTripNo(tripNo);
        LogUtils.debug(TAG, "getCommentsFromDB() tripNo: " + tripNo);
        if (tripRecord == null) {
            LogUtils.debug(TAG, "getCommentsFromDB() trip is null");
            return allComments;
        }

        String whereString = "tripNo = " + tripNo.toString() + " AND commentNo > 0";
        // When hideSystemMsg is 1, any comment whose text contains the quoted token "key" or
        // "params" is dropped.
        if (tripRecord.getHideSystemMsg() != null && tripRecord.getHideSystemMsg() == 1) {
            String filterSystemComments = "commentString NOT LIKE '%\"key\"%' AND commentString NOT LIKE '%\"params\"%'";
            whereString += " AND " + filterSystemComments;
        }

        TripCommentsCursorWrapper cursor = queryTripComments(whereString, null, "commentNo DESC");
        try {
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                allComments.add(cursor.getTripComments());
            }
        } finally {
            cursor.close();
        }

        // Add the unsynced comments into this list as well
        whereString = "tripNo = " + tripNo.toString() + " AND commentNo < 0";
        if (tripRecord.getHideSystemMsg() != null && tripRecord.getHideSystemMsg() == 1) {
            String filterSystemComments = "commentString NOT LIKE '%\"key\"%' AND commentString NOT LIKE '%\"params\"%'";
            whereString += " AND " + filterSystemComments;
        }

        cursor = queryTripComments(whereString, null, "commentNo DESC");
        try {
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                allComments.add(cursor.getTripComments());
            }
        } finally {
            cursor.close();
        }

        return allComments;
    }

    /**
     * The clause uses _id when it is set, else commentNo. Every mapped column is overwritten,
     * including with nulls from the object.
     */
    public void updateTripComments(TripComments comments) {
        String whereClause = "";
        if ( comments.get_id() != null)
        {
            whereClause = "_id = " + comments.get_id().toString();
        }
        else {
            whereClause = "commentNo = " + comments.getCommentNo().toString();
        }
        ContentValues values = getTripCommentsContentValues(comments);
        mDatabase.beginTransaction();
        mDatabase.update("tripcomments",
                values,
                whereClause, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


}
