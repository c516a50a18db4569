/*
 * Uploads queued work to the app server: a local file goes up as a multipart form, and a feed
 * entry goes up as a JSON body, each named by a ServerQueueFile record. One shared instance holds
 * the application context and the local model store, while each call to get replaces the static
 * ServerComm_Files callback that receives results. Both uploads return with no callback when the
 * device is offline. Otherwise the server reply, an "old:new" key pair, is used to rekey local
 * rows. Then afterSuccess or afterFail settles the queue record and calls afterSendMultiThread for
 * file selectors or afterSendwSingle for the rest, which starts the next round.
 */
package com.velvania.velvania.networkservice;

import com.velvania.velvania.BuildConfig;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Files;
import com.velvania.velvania.model.ServerQueueFile;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.network.AddFilesResponse;
import com.velvania.velvania.model.network.WriteFeedServerRequest;
import com.velvania.velvania.model.network.WriteFeedServerResponse;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommunicationTool_Files {
    private String TAG = "[TA] CommunicationTool_Files";
    private static CommunicationTool_Files communicationTool_files;
    /**
     * Static and overwritten by every get call, so whichever ServerComm_Files passed in last
     * receives all callbacks, including those of uploads that were started earlier and finish
     * later.
     */
    private static ServerComm_Files serverComm_files;
    private Context mContext;
    private ModelLab mModelLab;
    private SimpleDateFormat mDateFormat;
    private UserProfile mUserProfile;
    private Reachability mReachability;

    /**
     * Only the first call's context is used to build the instance; later calls ignore their
     * context but still replace serverComm_files.
     */
    public static CommunicationTool_Files get(Context context, ServerComm_Files svr_files) {
        if (communicationTool_files == null) {
            communicationTool_files = new CommunicationTool_Files(context);
        }
        serverComm_files = svr_files;
        return communicationTool_files;
    }

    private CommunicationTool_Files(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived shared
        // instance does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mModelLab = ModelLab.get(mContext);
        mUserProfile = UserProfile.get(mContext);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mReachability = Reachability.get(mContext);
    }

    public void addFilesToServer(final Context context, final ServerQueueFile sendRec) {
        LogUtils.debug(TAG, "addFilesToServer(): start");

        // Offline returns without afterSuccess or afterFail, so no next round is started from here
        // and the queue record stays as it was.
        if (!mReachability.isConnected()) {
            return;
        }

        // oDataNo is the local file key; when no Files row matches, the method ends without any
        // callback.
        Files fs = mModelLab.getFileByFileNo(sendRec.getoDataNo());
        if (null != fs) {
            // Local files live at filesDir/velvania/<fileName>.
            String path_files = context.getFilesDir() + File.separator + "velvania"+ File.separator;
            String path_file = path_files + fs.getFileName();
            UserProfile u = UserProfile.get(context);

            File file = new File(path_file);

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .build();

            // Retrofit asks converter factories in the order added, so StringConverterFactory gets
            // the first chance at types it handles, before Gson.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
            NetworkService service = retrofit.create(NetworkService.class);

            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("image/*"),
                            file
                    );

            MultipartBody.Part Body = MultipartBody.Part.createFormData("File", "usericon.jpg", requestFile);



            // Defaults to 1, so any selector other than "AddPhoto:" is sent as type 1.
            int ftype = 1;
            if (sendRec.getSelector().equals("AddFilesForFeed:")) {
                ftype = 1;
            } else if (sendRec.getSelector().equals("AddPhoto:")) {
                ftype = 2;
            }

            // A null location is sent as an empty string; the request runs on the io scheduler and
            // the observer, with all its database updates, runs on the main thread.
            service.addFiles(u.getUserNo(), u.getAccessToken(), ftype, fs.getFileNo(), fs.getLocation() != null ? fs.getLocation() : "", fs.getFileName(), u.getUserNo(), fs.getPrivacyLevel(), fs.getFileType(), Body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddFilesResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(AddFilesResponse value) {
                            if (value.success == 1) {
                                if (value.fileNo != null && value.fileNo.length() > 0) {
                                    // A reply such as "12:345" gives oldPK 12 and newPK 345; any
                                    // other number of parts counts as WrongPK.
                                    String[] params = value.fileNo.split(":");
                                    if (params.length == 2) {
                                        Integer oldPK = Integer.parseInt(params[0]);
                                        Integer newPK = Integer.parseInt(params[1]);
                                        // The queue record is looked up again by the old key
                                        // instead of reusing sendRec; its nDataNo and the file
                                        // row's key are both moved to the new key before
                                        // afterSuccess sees the record.
                                        ServerQueueFile sqf = mModelLab.getServerQueueFileByOldPk(oldPK);
                                        sqf.setnDataNo(newPK);
                                        mModelLab.updateServerQueueFile(sqf);
                                        Files f = mModelLab.getFileByFileNo(oldPK);
                                        f.setFileNo(newPK);
                                        mModelLab.updateFiles(f);
                                        afterSuccess(sqf, "CommFiles_addFileOp");
                                    } else {
                                        // Replies the server answered but did not accept pass 100
                                        // to addToErrorSQF, while a transport error passes 1.
                                        afterFail(sendRec, "CommFiles_addFileOp", "WrongPK", "TBD error", true, 100);
                                    }
                                } else {
                                    afterFail(sendRec, "CommFiles_addFileOp", "NoPk", "TBD error", true, 100);
                                }
                            } else {
                                afterFail(sendRec, "CommFiles_addFileOp", "success=0", "TBD error", true, 100);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            afterFail(sendRec, "CommFiles_addFileOp", "srv", e.getLocalizedMessage(), true, 1);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public void addFeedToServer(Context context, final ServerQueueFile sendRec) {
        LogUtils.debug(TAG, "addFilesToServer(): start");

        if (!mReachability.isConnected()) {
            return;
        }

        // A missing feed is reported as a failure with 1 passed to addToErrorSQF, so the queue
        // still moves on.
        Feed feed = mModelLab.getFeedByFeedNo(sendRec.getoDataNo());
        if (feed == null) {
            afterFail(sendRec,"CommFiles_addFeedToServer","NoFeedObj","",true,1);
            return;
        }

        // Authenticates with the profile digest, where file uploads send the access token.
        WriteFeedServerRequest feedentity = new WriteFeedServerRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(), feed);

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // No client is set, so this uses Retrofit's default OkHttp client and timeouts rather than
        // the TLS and 60-second settings above.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        NetworkService service = retrofit.create(NetworkService.class);

        service.writeFeed(mUserProfile.getUserNo(), feedentity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WriteFeedServerResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WriteFeedServerResponse value) {
                        if (value.success != null) {
                            String returnMsg = value.success;
                            // A reply of up to 2 characters, such as "0" or "-1", deletes the local
                            // feed and gives the record up, which drops it and starts the next round.
                            if (returnMsg.length() <= 2) {
                                mModelLab.deleteFeedByFeedNo(feed.getFeedNo());
                                afterFail(sendRec,"CommFiles_addFeedToServer","Refused",returnMsg,true,100);
                            } else {
                                // A reply such as "17:902" gives old number 17 and new number 902.
                                String [] splits = returnMsg.split(":");
                                Integer oldNO = Integer.parseInt(splits[0]);
                                Integer newNo = Integer.parseInt(splits[1]);
                                // Reloads the feed by its old number; if it is no longer found
                                // under that number, the record fails as NoLocalFeed.
                                Feed localFeed = mModelLab.getFeedByFeedNo(oldNO);
                                if (localFeed != null) {
                                    localFeed.setFeedNo(newNo);
                                    mModelLab.updateFeed(localFeed);
                                    // A comment's parent takes the server's comment list; for any
                                    // other feed, each comment pointing at the old number is moved
                                    // to the new one so it stays attached.
                                    if (feed.getFeedType().equals(ModelConstants.FeedType_Comment)) {
                                        Feed parent = mModelLab.getFeedByFeedNo(feed.getForFeedNo());
                                        if (parent != null) {
                                            parent.setCommentNos(value.commentNos);
                                            mModelLab.updateFeed(parent);
                                        }
                                    } else {
                                        for (Feed comment : mModelLab.getFeedCommentsWithFeedNo(oldNO)) {
                                            comment.setForFeedNo(newNo);
                                            mModelLab.updateFeed(comment);
                                        }
                                    }
                                    // Server-returned text replaces the local text only when it is
                                    // non-empty.
                                    if (value.feedText != null && value.feedText.length() > 0) {
                                        localFeed.setFeedText(value.feedText);
                                        mModelLab.updateFeed(localFeed);
                                    }
                                    // nDataNo must be set before afterSuccess, which for
                                    // "AddFeed:" deletes the record and hands oDataNo and nDataNo
                                    // to notifyUI.
                                    sendRec.setnDataNo(newNo);
                                    mModelLab.updateServerQueueFile(sendRec);
                                    afterSuccess(sendRec,"CommFiles_addFeedToServer");
                                } else {
                                    afterFail(sendRec,"CommFiles_addFeedToServer","NoLocalFeed","",true,100);
                                }
                            }
                        } else {
                            afterFail(sendRec,"CommFiles_addFeedToServer","NoSuccessKey","",true,100);
                        }
                        // This broadcast goes out after every reply, success or failure, and again
                        // in onError, with no extras.
                        Intent intent = new Intent();
                        intent.setAction("ServerCommUploadingFeed");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the file upload, a transport error here passes 100 to
                        // addToErrorSQF.
                        afterFail(sendRec,"CommFiles_addFeedToServer","Sr",e.getLocalizedMessage(),true,100);
                        Intent intent = new Intent();
                        intent.setAction("ServerCommUploadingFeed");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * "AddFilesForFeed:" keeps the record, marked with procSta 3. "AddFeed:" and "AddPhoto:"
     * delete it and tell the UI the old and new keys. Any other selector leaves the record
     * untouched and takes the single path.
     */
    private void afterSuccess(final ServerQueueFile sqf, final String method) {
        LogUtils.debug(TAG,String.format("afterSuccess(): start. sqf.objectId=%d, sqf.selector=%s, sqf.oDataNp=%d", sqf.get_id(),sqf.getSelector(),sqf.getoDataNo()));

        int queueSel = 0;
        Integer nDataNo = sqf.getnDataNo();
        Integer oDataNo = sqf.getoDataNo();
        String dataTable = sqf.getDataTable();
        String selector = sqf.getSelector();

        if (selector.equals("AddFilesForFeed:")) {
            sqf.setProcSta(3);
            mModelLab.updateServerQueueFile(sqf);
            queueSel = 1;
        } else if (selector.equals("AddFeed:")) {
            mModelLab.deleteServerQueueFile(sqf);
        } else if (selector.equals("AddPhoto:")) {
            mModelLab.deleteServerQueueFile(sqf);
            queueSel = 1;
        }

        if (selector.equals("AddFeed:") || selector.equals("AddPhoto:")) {
            serverComm_files.notifyUI(true, "", dataTable, oDataNo, nDataNo);
        }

        // File selectors continue on the multi-thread path and feeds on the single path, the same
        // split afterFail makes.
        if (queueSel == 1) {
            LogUtils.debug(TAG,"afterFail(): afterSendMultiThread.");
            serverComm_files.afterSendMultiThread(true);
        } else {
            LogUtils.debug(TAG,"afterFail(): afterSendwSingle .");
            serverComm_files.afterSendwSingle(true);
        }
    }

    /**
     * giveup is handed to addToErrorSQF only when above zero; every call shown passes 1 or 100.
     * needLog and errorStr are only logged.
     */
    private void afterFail(final ServerQueueFile sqf, final String method, final String cause, final String errorStr, final boolean needLog, final int giveup) {
        LogUtils.debug(TAG,"afterFail() start. method:" + method + ", cause:" + cause +
                ", errorStr:" + errorStr + ", needLog:" + (needLog ? "true" : "false") + ", giveup:" + giveup);

        GeneralUtility.getGMTDateTimeFormatter();
        // File,1 Feed,0
        int queueSel = 1;
        // With no record, queueSel stays 1, so the multi-thread round is started.
        if (sqf == null) {
            LogUtils.debug(TAG,"afterFail(): No serverQueueFile!!! Just kick off another round.");
        } else {
            // Any selector other than the two file selectors is treated as a feed.
            if (!sqf.getSelector().equals("AddFilesForFeed:") && !sqf.getSelector().equals("AddPhoto:")) {
                queueSel = 0;
            }

            // update SQF table
            if (giveup > 0) {
                serverComm_files.addToErrorSQF(sqf,giveup);
            }
        }
        // Kick off another round
        if (queueSel == 1) {
            LogUtils.debug(TAG,"afterFail(): afterSendwMultiThread");
            serverComm_files.afterSendMultiThread(false);
        } else {
            LogUtils.debug(TAG,"afterFail(): afterSendwSingle");
            serverComm_files.afterSendwSingle(false);
        }
    }
}
