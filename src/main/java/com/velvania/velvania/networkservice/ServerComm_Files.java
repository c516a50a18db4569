/*
 * Queues outgoing feed posts and file uploads as ServerQueueFile records in the local database,
 * then drains that queue to the server from background tasks. A caller saves a record through
 * saveDicAndDataToDB, and every later step runs through ServerCommFileTask, which calls sendFromBG
 * to take the first queued record and send it through CommunicationTool_Files. File records may
 * upload two at a time, counted by fileThreads, while feed records go one at a time, guarded by
 * occupied. The afterSend callbacks release those slots and either start the next record at once
 * or retry after three seconds; the network callback also restarts sending. Records that keep
 * failing are counted in errorSQF, then reported to the UI by local broadcast and deleted.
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
import com.velvania.velvania.model.Files;
import com.velvania.velvania.model.ServerQueueFile;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.ServerQueueFileParcelable;
import com.velvania.velvania.utils.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerComm_Files {

    /**
     * Log tag shared by every debug message in this class.
     */
    private String TAG = "[TA] ServerComm";
    private Context mContext;


    /**
     * Formats the queue record's time as text in the pattern below, at the moment the record is
     * created.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * Failure counts per queue record, keyed by the record's _id; records with no entry count as
     * zero.
     */
    private HashMap<Integer, Integer> errorSQF;

    /**
     * Lazily created single instance; ServerCommFileTask reaches it statically, so get must have
     * run before any task starts.
     */
    private static ServerComm_Files serverComm_files;
    private CommunicationTool_Files comm;
    private Reachability mReachability;
    private UserProfile mUserProfile;
    private ModelLab mModelLab;
    /**
     * True while one feed record is with the server; set and tested under synchronized(this) in
     * sendToServer and cleared by afterSendwSingle.
     */
    private Boolean occupied;
    /**
     * Number of file uploads in flight, capped at two by sendFromBG's path through
     * sendFilesToServer and lowered by afterSendMultiThread.
     */
    private int fileThreads;
    /**
     * Lets sendFromBG reset records left marked as sending only on its first connected pass in
     * this process.
     */
    private boolean firstLaunch = true;

    /**
     * Creates the instance on first call and returns that same instance on every call after it.
     */
    public static ServerComm_Files get(Context context) {
        if (serverComm_files == null) {
            serverComm_files = new ServerComm_Files(context);
        }
        return serverComm_files;
    }

    private ServerComm_Files(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();

        mModelLab = ModelLab.get(mContext);
        mUserProfile = UserProfile.get(mContext);

        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        mReachability = Reachability.get(mContext);
        comm = CommunicationTool_Files.get(mContext, this);
        occupied = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        errorSQF = new HashMap<>();
        fileThreads =0;

        // A default NetworkRequest matches any network that appears, and each new one restarts
        // draining through resend.
        connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                resend();
            }
        });

    }


    /**
     * Resets the record to not-processing, then picks a case from the stored count and giveUp. Any
     * giveUp of 1 or more always lands in the last branch, so findAllReadySQF's -1 case passes 1
     * to report and delete at once. With giveUp below 1, the record stays queued while its stored
     * count is 1 or less; a count above 1 also ends in the report and delete.
     */
    public void addToErrorSQF(ServerQueueFile serverQueueFile, int giveUp) {

        LogUtils.debug(TAG, "addToErrorSQF(): start");

        if (serverQueueFile != null) {

            serverQueueFile.setProcSta(0);
            mModelLab.updateServerQueueFile(serverQueueFile);

            Integer errorCnt = errorSQF.getOrDefault(serverQueueFile.get_id(), 0);
            if (errorCnt <= 0 && giveUp < 1) {
                errorSQF.put(serverQueueFile.get_id(), giveUp);
                String log = String.format("addToErrorSQF():After set sqf.oDataNo=%d, sql.selector=%s, errorCnt=%d",
                        serverQueueFile.getoDataNo(), serverQueueFile.getSelector(), errorSQF.get(serverQueueFile.get_id()));
                LogUtils.debug(TAG, log);
            } else if (errorCnt <= 1 && giveUp < 1) {
                errorSQF.put(serverQueueFile.get_id(), (errorCnt + giveUp));
                String log = String.format("addToErrorSQF():After set sqf.oDataNo=%d, sql.selector=%s, errorCnt=%d",
                        serverQueueFile.getoDataNo(), serverQueueFile.getSelector(), errorSQF.get(serverQueueFile.get_id()));
                LogUtils.debug(TAG, log);
            } else {
                String log = String.format("addToErrorSQF(): Failed too many times or giveup=%d. Notify UI and delete %s:%d",
                        giveUp, serverQueueFile.getSelector(), serverQueueFile.getoDataNo());
                LogUtils.debug(TAG, log);
                // The UI gets success false, reason FailedToServer and the record's table and
                // local number, with 0 as the new number.
                notifyUI(false, "FailedToServer", serverQueueFile.getDataTable(), serverQueueFile.getoDataNo(), 0);

                //Remove the mark / done with the retry
                removeFromErrorSQF(serverQueueFile);
                mModelLab.deleteServerQueueFile(serverQueueFile);
            }
        }
    }

    /**
     * Drops the record's failure count, only if one is stored, so a later record with the same _id
     * starts from zero.
     */
    private void removeFromErrorSQF(ServerQueueFile serverQueueFile) {
        if (serverComm_files != null && errorSQF.containsKey(serverQueueFile.get_id())) {
            errorSQF.remove(serverQueueFile.get_id());
        }
    }

    /**
     * Sends a local broadcast with action ServerCommFilesNotifyUI; receivers read success, reason,
     * table and the old and new data numbers from the extras.
     */
    public void notifyUI(Boolean success, String reason, String table, Integer oDataNo, Integer nDataNo) {

        Intent intent = new Intent();
        intent.setAction("ServerCommFilesNotifyUI");
        intent.putExtra("success", success);
        intent.putExtra("reason", reason);
        intent.putExtra("table", table);
        intent.putExtra("oDataNo", oDataNo);
        intent.putExtra("nDataNo", nDataNo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    /**
     * Moves each queue pass off the caller's thread; a new task is made per pass, since an
     * AsyncTask can run only once.
     */
    private class ServerCommFileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ServerComm_Files.serverComm_files.sendFromBG();
            return null;
        }
    }

    /**
     * Stores the record first, so the task started right after finds it when it reads the first
     * queued record.
     */
    public <T> void saveDataDBRecAndSend(Bundle bundle, T obj) {
        saveDicAndDataToDB(bundle, obj);
        ServerCommFileTask task = new ServerCommFileTask();
        task.execute();

    }

    /**
     * The bundle's selector sets how obj is cast and which table the record points at. For
     * selectors other than the three named here, no table or local number is set, but the record
     * is still queued.
     */
    public <T> void saveDicAndDataToDB(Bundle bundle, T obj) {

        LogUtils.debug(TAG, "saveDicAndDataToDB(): start");

        //1. Save model obj and assign it a local number
        ServerQueueFile serverQueueFile = new ServerQueueFile();
        String selector = bundle.getString("selector");

        if (selector.equals("AddFilesForFeed:") || selector.equals("AddPhoto:")) {

            Files newFile = (Files) obj;
            // The file's number is set to the value from UserProfile.getUid() and written back,
            // and the record then carries that number as oDataNo.
            newFile.setFileNo(mUserProfile.getUid());
            mModelLab.updateFiles(newFile);

            serverQueueFile.setDataTable("files");
            serverQueueFile.setoDataNo(newFile.getFileNo());

        } else if (selector.equals("AddFeed:")) {
            Feed myFeed = (Feed) obj;
            // Reloads the stored feed by its current number, changes its number to the getUid()
            // value and saves it, so the record's oDataNo names the saved row.
            Feed newFeed = mModelLab.getFeedByFeedNo(myFeed.getFeedNo());
            newFeed.setFeedNo(mUserProfile.getUid());
            mModelLab.updateFeed(newFeed);

            serverQueueFile.setDataTable("feed");
            serverQueueFile.setoDataNo(newFeed.getFeedNo());

        }

        //2. put serverQueueFile in
        serverQueueFile.setProcSta(0);
        serverQueueFile.setSelector(selector);
        serverQueueFile.setDataObj(GeneralUtility.converBundleToJSONString(bundle));
        serverQueueFile.setTime(mDateFormat.format(new Date()));

        mModelLab.addServerQueueFile(serverQueueFile);
    }

    /**
     * Sends only while MyApplication.wasInBackground is true; otherwise it polls again every 3
     * seconds through resend(). Offline it takes no record, since a taken one is marked as being
     * sent; the network callback calls resend() once a network is back.
     */
    private void sendFromBG() {

        //sending only when in foreground
        if (!MyApplication.wasInBackground) {
            // The timer task below calls resend after 3000 ms, which starts a new
            // ServerCommFileTask and checks again.
            LogUtils.debug(TAG, "sendToServer(): Application is in the background. Wait to call again!");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    resend();
                }
            };
            new Timer().schedule(task, 3000);
        } else if (mReachability.isConnected()) {

            if (firstLaunch) {
                //Failed after server comm started proc,(stop with app kill or error)
                mModelLab.resetSendingToServerSQF();
                firstLaunch = false;
            }

            ServerQueueFile serverQueueFile = mModelLab.getFirstRecordInServerQueueFile();
            // An empty queue ends the chain here; sending starts again only through a save, a
            // resend or the network callback.
            if (serverQueueFile != null) {
                String log = String.format("sendFromBG(): selector=%s, dataNo=%d, id=%d", serverQueueFile.getSelector(),
                        serverQueueFile.getoDataNo(), serverQueueFile.get_id());
                LogUtils.debug(TAG, log);

                // The two file selectors take the upload path that allows two at once; every other
                // selector goes to sendToServer.
                if (serverQueueFile.getSelector().equals("AddFilesForFeed:") ||
                        serverQueueFile.getSelector().equals("AddPhoto:")) {
                    sendFilesToServer(serverQueueFile);
                } else {
                    sendToServer(serverQueueFile);
                }
            }
        }
    }

    /**
     * Takes one of two upload slots under the instance lock. When both are taken, the record is
     * set back to status 0 and saved, so a later pass can take it. Each slot taken here must be
     * given back through afterSendMultiThread, or uploads stop once two are lost.
     */
    private void sendFilesToServer(ServerQueueFile serverQueueFile) {

        Long tpidv = java.util.Calendar.getInstance().getTimeInMillis();
        LogUtils.debug(TAG, "[tpidv" + "ServerComm_Files " + tpidv.toString() + "] 1. Call sendFilesToServer.");

        if (mReachability.isConnected()) {
            synchronized (this) {

                if (fileThreads >= 2) {
                    LogUtils.debug(TAG, "[tpidv" + "ServerComm_Files " + tpidv.toString() + "] 3.1 sendFilesToServer(): ====== Stopped fileThreads >= 2 ======");

                    //fileThreads already >=2, not send, update status to non-processing
                    if (serverQueueFile != null) {
                        serverQueueFile.setProcSta(0);
                        mModelLab.updateServerQueueFile(serverQueueFile);

                    }
                    return;
                } else {
                    fileThreads++;
                }

                // A null record gives back the slot just taken before returning.
                if (serverQueueFile == null) {
                    fileThreads--;
                    return;
                }

                // Status 1 is set on the record object passed to comm.addFilesToServer.
                serverQueueFile.setProcSta(1);

                LogUtils.debug(TAG, "[tpidv" + "ServerComm_Files " + tpidv.toString() + "] 3.2.4 sendFilesToServer(): start processing the record, selector:" + serverQueueFile.getSelector());

                if (serverQueueFile.getSelector().equals("AddFilesForFeed:") ||
                        serverQueueFile.getSelector().equals("AddPhoto:")) {
                    comm.addFilesToServer(mContext, serverQueueFile);
                }
            }
        }

    }


    // single thread
    private void sendToServer(ServerQueueFile serverQueueFile) {

        Long tpidv = java.util.Calendar.getInstance().getTimeInMillis();
        LogUtils.debug(TAG, "[tpidv" + "ServerComm_Files " + tpidv.toString() + "] 1. Call sendToServer.");

        if (mReachability.isConnected()) {

            synchronized (this) {

                if (occupied) {
                    LogUtils.debug(TAG, "[tpidv" + "ServerComm_Files " + tpidv.toString() + "] 3.1 sendToServer(): ====== Stopped by occupied ");
                    if (serverQueueFile != null) {
                        serverQueueFile.setProcSta(0);
                        mModelLab.updateServerQueueFile(serverQueueFile);
                    }
                    return;
                } else {
                    occupied = true;
                }

                if (serverQueueFile == null) {
                    occupied = false;
                    return;
                }

                //Send to server: network
                LogUtils.debug(TAG, "[tpidv" + "ServerComm_Files " + tpidv.toString() + "] 3.2.4 sendToServer(): start processing the record, selector:" + serverQueueFile.getSelector());

                if (serverQueueFile.getSelector().equals("AddFeed:")) {
                    // Before the feed is sent, its attached local file numbers must become server
                    // numbers; null means the feed cannot be sent yet.
                    Feed tempFeed = updateFeedWithFileNo(serverQueueFile);
                    if (tempFeed == null) {
                        //giveup since server error
                        if (serverQueueFile.getProcSta() == 31) {
                            notifyUI(false, "Server_ERROR", "feed", serverQueueFile.getoDataNo(), serverQueueFile.getnDataNo());
                            mModelLab.deleteServerQueueFile(serverQueueFile);
                            afterSendwSingle(true);
                            return;
                        } else {
                            //leave files sqf in the queue, trigger afterSend to retry forever
                            serverQueueFile.setProcSta(0);
                            mModelLab.updateServerQueueFile(serverQueueFile);
                            afterSendwSingle(false);
                            return;
                        }
                    }
                    comm.addFeedToServer(mContext, serverQueueFile);
                }
            }
        }
    }

    /**
     * Rewrites the feed's "with" JSON array so local file numbers become server numbers. Feed text
     * of two characters or fewer, such as "{}", is returned as is. Entries of fileType 1 that have
     * a fileNo are gathered for replacement, and all others are copied over unchanged. If none are
     * gathered, the feed is returned without a write.
     */
    private Feed updateFeedWithFileNo(ServerQueueFile serverQueueFile) {
        // Get feed from the table
        Feed tempFeed = mModelLab.getFeedByFeedNo(serverQueueFile.getoDataNo());

        if (tempFeed == null) {
            LogUtils.debug(TAG, "updateFeedWithFileNo() feed not found. feedNo=" + serverQueueFile.getoDataNo());
            // Status 31 is saved here, so sendToServer drops the feed record rather than retrying
            // it.
            serverQueueFile.setProcSta(31);
            mModelLab.updateServerQueueFile(serverQueueFile);
            return null;
        }

        LogUtils.debug(TAG, "updateFeedWithFileNo() feed found. feedNo=" + tempFeed.getFeedNo());

        String feedText = tempFeed.getFeedText();
        if (feedText.length() <= 2) {
            return tempFeed;
        }

        try {
            JSONObject jsObj = new JSONObject(tempFeed.getFeedText());
            JSONArray jsArr = jsObj.getJSONArray("with");

            ArrayList<Integer> oNumbers = new ArrayList<>();
            JSONArray newJsArr = new JSONArray();

            if (jsArr.length() == 0) {
                LogUtils.debug(TAG, "updateFeedWithFileNo() No need to replace, return feed feedNo=" + tempFeed.getFeedNo());
                return tempFeed;
            }

            // Preprocess, building oNumbers
            for (int idx = 0; idx < jsArr.length(); idx++) {
                JSONObject anFileJsObj = jsArr.getJSONObject(idx);
                if (anFileJsObj != null) {
                    if (anFileJsObj.getInt("fileType") == 1 && anFileJsObj.has("fileNo")) {
                        oNumbers.add(anFileJsObj.getInt("fileNo"));
                    } else {
                        newJsArr.put(anFileJsObj);
                    }
                }
            }

            LogUtils.debug(TAG, "updateFeedWithFileNo() start to replace. feedNo=" + serverQueueFile.getoDataNo());

            if (oNumbers.size() == 0) {
                return tempFeed;
            }

            // Get readyQueueFiles if exist
            Bundle b = mModelLab.findAllReadySQF(oNumbers);

            // The bundle's success value picks the case: 0 means the files are not all ready, so
            // null makes the caller retry later.
            if (b.getInt("success") == 0) {           // server did not respond 0,
                return null;
            } else if (b.getInt("success") == -1) {   // The failing SQF(s) has been failed for too many times. Will stop resending

                // -1 gives each file record giveUp 1, so addToErrorSQF reports and deletes it at
                // once, and marks the feed 31 so it is dropped too.
                ArrayList<ServerQueueFileParcelable> tempFileArr = b.getParcelableArrayList("files");
                for (int i = 0; i < tempFileArr.size(); i++) {
                    addToErrorSQF(tempFileArr.get(i).getServerQueueFile(), 1);
                }

                serverQueueFile.setProcSta(31);
                mModelLab.updateServerQueueFile(serverQueueFile);
                return null;
            } else {

                ArrayList<ServerQueueFileParcelable> tempFileArr = b.getParcelableArrayList("files");

                List<ServerQueueFile> readyQueueFiles = new ArrayList<>();
                for (ServerQueueFileParcelable x : tempFileArr)
                    readyQueueFiles.add(x.getServerQueueFile());

                // Each ready record replaces the entry whose fileNo equals its oDataNo, when its
                // nDataNo is above 0. For example, an entry with fileNo 5 and a ready record with
                // oDataNo 5 and nDataNo 120 becomes fileNo 120, with the name and type read from
                // the stored file 120. A gathered entry with no such match is left out of the new
                // array.
                for (int i = 0; i < readyQueueFiles.size(); i++) {
                    ServerQueueFile oldFile = readyQueueFiles.get(i);
                    for (int j = 0; j < jsArr.length(); j++) {
                        JSONObject anFileJsObj = jsArr.getJSONObject(j);
                        if (anFileJsObj.has("fileNo") && Integer.valueOf(anFileJsObj.getInt("fileNo")).equals(oldFile.getoDataNo()) && oldFile.getnDataNo() > 0) {
                            Files newFile = mModelLab.getFileByFileNo(oldFile.getnDataNo());
                            if (newFile != null) {
                                JSONObject newObj = new JSONObject();
                                newObj.put("fileNo", oldFile.getnDataNo());
                                newObj.put("fileName", newFile.getFileName());
                                newObj.put("fileType", newFile.getFileType());
                                newJsArr.put(newObj);
                            }
                            // The first matching entry ends the inner search, even when no stored
                            // file is found for the new number.
                            break;
                        }
                    }
                }
            }

            // Only this step changes the feed's text, so an earlier JSONException, such as a
            // missing fileType, leaves the feed as it was loaded.
            jsObj.put("with", newJsArr);
            tempFeed.setFeedText(jsObj.toString());
            mModelLab.updateFeed(tempFeed);
        } catch (JSONException e) {
        }

        // On a JSON error the catch swallows it, and the feed is returned as if ready to send.
        return tempFeed;
    }


    // for single thread
    public void afterSendwSingle(boolean success) {

        occupied = false;
        if (success) {
            LogUtils.debug(TAG, "afterSendwSingle() Operation returns successfully. Ready to call the next");
            ServerCommFileTask task = new ServerCommFileTask();
            task.execute();

        } else {
            LogUtils.debug(TAG, "afterSendwSingle(): Operation Failed. Wait to call again!");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    resend();
                }
            };
            new Timer().schedule(task, 3000);
        }
    }


    // for multi-threads
    public void afterSendMultiThread(boolean success) {

        LogUtils.debug(TAG, "afterSendMultiThread() start");

        fileThreads--;

        if (success) {
            LogUtils.debug(TAG, "afterSendMultiThread() Operation returns successfully. Ready to call the next");
            ServerCommFileTask task = new ServerCommFileTask();
            task.execute();

        } else {
            LogUtils.debug(TAG, "afterSendMultiThread(): Operation Failed. Wait to call again!");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    resend();
                }
            };
            new Timer().schedule(task, 3000);
        }
    }

    /**
     * Starts one queue pass on a new background task; the network callback, the timers and outside
     * callers all come in here.
     */
    public void resend() {
        LogUtils.debug(TAG, "resend(): Start Resend...");
        ServerCommFileTask task = new ServerCommFileTask();
        task.execute();
    }

}
