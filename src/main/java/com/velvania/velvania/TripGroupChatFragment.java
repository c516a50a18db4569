/*
 * Runs a trip's group chat on a ChatKit MessagesList, where what the screen shows always comes
 * from the local database. getCommentsFromDB turns stored TripComments into GroupChatMessage
 * items, attributing each to a trip mate collected by loadUsers. loadCommentsFromServer fetches a
 * page over Retrofit and RxJava, saves it locally, then redraws from the database. A Handler
 * reposts mSyncComment every mInterval milliseconds to pull newer comments, onLoadMore pulls older
 * ones, and onSubmit saves an outgoing comment locally, queues it through ServerComm and shows it
 * at once. onCreate must run first, because it sets the users, sender id and handler the later
 * callbacks use.
 */
package com.velvania.velvania;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.velvania.velvania.groupchat.model.GroupChatMessage;
import com.velvania.velvania.groupchat.model.GroupChatUser;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GetTripCommentResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TripGroupChatFragment extends Fragment implements MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener, MessageInput.InputListener{
    private static String TAG  = "TripGroupChatFragment";
    /**
     * Static handle on the live instance, set in onCreate and cleared in onDestroy.
     */
    public static Fragment mFragment;
    public Integer tripNo;
    private Trips trip;
    public static final String TRIPNO = "tripNo";

    private List<GroupChatUser> users = new ArrayList<GroupChatUser>();
    private ModelLab mModelLab;
    private UserProfile mUserProfile;
    private GroupChatUser myselfUser;
    private String senderId;
    private MessagesList mMessagesList;
    private ImageLoader imageLoader;

    protected MessagesListAdapter<GroupChatMessage> messagesAdapter;
    private Handler mHandler;
    /**
     * Both start at -1 and are refreshed from getLastSyncCommentNo before each request. Index 0 of
     * that array feeds lastSyncCommentNo and index 1 feeds smallestCommentNo.
     */
    private Integer smallestCommentNo = -1;
    private Integer lastSyncCommentNo = -1;
    /**
     * Polling period in milliseconds, so mSyncComment asks the server for new comments about every
     * 5 seconds.
     */
    private int mInterval = 5000;

    public static TripGroupChatFragment create(int tripNo){
        TripGroupChatFragment tripGroupChatFragment = new TripGroupChatFragment();
        LogUtils.debug(TAG, "create(): tripNo: " + tripNo);
        Bundle bundle = new Bundle();
        bundle.putInt(TRIPNO, tripNo);
        tripGroupChatFragment.setArguments(bundle);
        return tripGroupChatFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mFragment = this;
        // The cast requires the host to be a TripActivity. Registering this fragment in its field
        // lets the activity reach it.
        TripActivity tripActivity = (TripActivity)getActivity();
        tripActivity.mTripGroupChatFragment = this;
        LogUtils.debug(TAG, "onCreate(): tripNo: " + tripNo);

        //for menu to display options menu
        setHasOptionsMenu(true);

        tripNo = (Integer)getArguments().getInt(TRIPNO);
        LogUtils.debug(TAG, "onCreate(): tripNo: " + tripNo);

        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());
        // The user number as text. MessagesListAdapter compares it with each message's author id
        // to tell the user's own messages from others'.
        senderId = mUserProfile.getUserNo().toString();
        trip = mModelLab.getTripByTripNo(tripNo);

        mHandler = new Handler();
        // ChatKit calls this loader for avatar URLs, and Picasso fills the ImageView.
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Picasso.with(getActivity()).load(url).into(imageView);
            }
        };

        // Needs tripNo and mUserProfile, so it must come after both are set above.
        loadUsers();

    }

    /**
     * messagesAdapter is created in initAdapter during onCreateView, which the lifecycle runs
     * before onStart. The list is redrawn from the database before the first server sync starts.
     */
    public void onStart() {
        super.onStart();

        //clear existing chat items before getting latest chat from server.
        messagesAdapter.clear();
        getCommentsFromDB();

        // Removing any pending sync before running it keeps a single polling chain. Only onDestroy
        // cancels the chain, so without this every stop and restart would add another chain.
        mHandler.removeCallbacks(mSyncComment);
        // Runs the first sync immediately; run then schedules the next one.
        mSyncComment.run();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tripchat, container, false);
        LogUtils.debug(TAG, "onCreateView(): tripNo: " + tripNo);

        GeneralUtility.logFlurry(getActivity(), "TripChat_Enter", tripNo, null);

        mMessagesList = (MessagesList) v.findViewById(R.id.messagesList);

        // A negative trip number defers to the hosting TripActivity, as in the affiliates screen.
        if (tripNo < 0){
            tripNo = ((TripActivity) getActivity()).getTripNo();
        }

        // initAdapter also shows the stored comments once, before onStart redraws them.
        initAdapter();


        MessageInput input = (MessageInput) v.findViewById(R.id.input);
        input.setInputListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.groupchatsetting_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.groupchatSetting){
            Intent intent = TripGroupChatSettingActivity.newIntent(getActivity(),tripNo);
            startActivity(intent);
            GeneralUtility.logFlurry(getActivity(), "TripComment_ShowSetting", tripNo, null);
            return true;
        }

        return false;
    }

    private void initAdapter() {
        MessageHolders holdersConfig = new MessageHolders();

        messagesAdapter = new MessagesListAdapter<>(senderId, holdersConfig, imageLoader);
        messagesAdapter.setLoadMoreListener(this);
        TripGroupChatFormatter tripGroupChatFormatter = new TripGroupChatFormatter();
        messagesAdapter.setDateHeadersFormatter(tripGroupChatFormatter);
        mMessagesList.setAdapter(messagesAdapter);
        getCommentsFromDB();
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        LogUtils.debug(TAG, "loadMore() page:" + page + "totalItemsCount:" + totalItemsCount);
        loadCommentsFromServer(true);
    }

    @Override
    public boolean onSubmit(CharSequence charSequence) {
        GroupChatMessage outgoingMessage = new GroupChatMessage(senderId, myselfUser, charSequence.toString());

        lastSyncCommentNo = mModelLab.getLastSyncCommentNo(tripNo)[0];

        TripComments outgoingComment = new TripComments();
        // The comment number is taken from mUserProfile.getUid(), and the same value is sent to
        // the server as commentNo.
        outgoingComment.setCommentNo(mUserProfile.getUid());
        // Stored with the same GMT formatter that getCommentsFromDB uses for parsing, so the date
        // round-trips.
        outgoingComment.setCommentDate(GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
        outgoingComment.setTripNo(tripNo);
        outgoingComment.setAuthorNo(mUserProfile.getUserNo());
        outgoingComment.setCommentString(charSequence.toString());
        //save local first
        mModelLab.addOrUpdateTripComments(outgoingComment);;

        //send to server
        Bundle innerBundle = new Bundle();
        innerBundle.putInt("userNo", mUserProfile.getUserNo());
        innerBundle.putInt("tripNo", tripNo);
        innerBundle.putString("commentString", charSequence.toString());
        innerBundle.putString("digest", mUserProfile.getDigest());
        innerBundle.putInt("commentNo", outgoingComment.getCommentNo());
        innerBundle.putInt("lastSyncCommentNo", lastSyncCommentNo);

        Bundle bundle = new Bundle();
        // ServerComm receives a selector naming the server action, the inner payload, and the trip
        // number again at the outer level.
        bundle.putString("selector", "addTripCommentsAtServer:");
        bundle.putBundle("data", innerBundle);
        bundle.putInt("tripNo", tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(bundle);

        //refresh chatbox
        messagesAdapter.addToStart(outgoingMessage, true);

        //newly added comment will be handled by Timer, no reload here

        return true;
    }

    /**
     * Only mates whose respond value equals TripMatesRespond_YES become chat users. A mate with a
     * null or empty invitee photo gets a fixed bundled resource URI as avatar. The entry whose
     * invitee number matches the logged-in user becomes myselfUser, the author of outgoing
     * messages; if none matches, myselfUser stays null.
     */
    private void loadUsers(){
        List<TripMates> mates = mModelLab.getTripMatesByTripNo(tripNo);
        for (TripMates mate: mates) {
            //only > yes mates are displayed in chatbox
            if (mate.getRespond().intValue() == ModelConstants.TripMatesRespond_YES.intValue()){
                String uri = "android.resource://com.velvania.velvania/2131232276";
                if (mate.getInviteePhoto() != null && !mate.getInviteePhoto().equals("")){
                    uri = mate.getInviteePhoto();
                }

                GroupChatUser user = new GroupChatUser(mate.getInviteeNo().toString(), mate.getInviteeName(), uri, true);

                if (mate.getInviteeNo().intValue() == mUserProfile.getUserNo().intValue()) {
                    myselfUser = user;
                }
                users.add(user);
            }
        }
    }

    public void clearComments(){
        messagesAdapter.clear();
    }

    /**
     * Returns early once detached, because it needs the activity and resources, and network
     * callbacks can call it after the fragment has left. The trip is re-read so the
     * hide-system-message flag is current. Comments whose author is not among users are dropped.
     */
    public void getCommentsFromDB(){
        if (getActivity() == null || !isAdded()){
            return;
        }
        trip = mModelLab.getTripByTripNo(tripNo);


        List<TripComments> comments = mModelLab.getCommentsFromDB(tripNo);
        List<GroupChatMessage> groupMessages = new ArrayList<>();
        for (TripComments cmt: comments) {
            GroupChatUser author = null;
            // A linear scan over users that parses each string id back to an int; if ids repeat,
            // the last match wins.
            for (GroupChatUser user: users) {
                int userId = Integer.parseInt(user.getId());
                if (userId == cmt.getAuthorNo()){
                    author = user;
                }
            }

            if (author == null){
                continue;
            }

            String msg = GeneralUtility.getContentWithPreferredLang(cmt.getCommentString(),
                    getActivity());
            //we will always reload entire msg history, less chance to miss any hiding system chat message.
            if ((msg.equals(cmt.getCommentString()) || (trip.getHideSystemMsg().intValue() != 1))) {
                if (!msg.equals(cmt.getCommentString())){
                    msg = getResources().getString(R.string.GROUPCHAT_ITINERARYCHANGETITLE,
                            msg);
                }
                // A comment whose date fails to parse is skipped without a message.
                try {
                    Date date = GeneralUtility.getGMTDateTimeFormatter().parse(cmt.getCommentDate());
                    GroupChatMessage message = new GroupChatMessage(author.getId(), author, msg, date);
                    groupMessages.add(message);
                }
                catch (ParseException e){

                }
            }
        }

        LogUtils.debug(TAG, "getCommentsFromDB() messages.size() = " + groupMessages.size());
        int i = 0;
        for (GroupChatMessage msg:groupMessages){
            LogUtils.debug(TAG, "getCommentsFromDB() message " + i + ": " + msg.getText());
            i++;
        }
        // Appends the whole batch in one call. Callers clear the adapter beforehand, which keeps
        // the history from appearing twice.
        messagesAdapter.addToEnd(groupMessages, false);
    }

    /**
     * Builds a new Retrofit client on each call. Retrofit consults converter factories in the
     * order added, so the string converter is tried before lenient Gson. It requests up to 20
     * comments: "before" smallestCommentNo when fillMore is true, "after" it for regular polling.
     * The request runs on the io scheduler with RetryWithDelay(5, 2000) applied, and results are
     * delivered on the main thread.
     */
    private void loadCommentsFromServer(boolean fillMore){
        int[] syncRange = mModelLab.getLastSyncCommentNo(tripNo);
        lastSyncCommentNo = syncRange[0];
        smallestCommentNo = syncRange[1];
        GeneralRequest data = new GeneralRequest(mUserProfile.getUserNo(), mUserProfile.getDigest());
        NetworkService service;

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Retrofit turns your HTTP API into a Java interface.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(NetworkService.class);

        String position = "after";
        if (fillMore){
            position = "before";
        }
        Observable<GetTripCommentResponse> getTripCommentsObservable = service.getTripComment(tripNo, 20, smallestCommentNo, position, lastSyncCommentNo, data);
        getTripCommentsObservable
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetTripCommentResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GetTripCommentResponse getTripCommentResponse) {
                        // The response can arrive after the fragment is detached, when touching
                        // the adapter or the activity is no longer valid.
                        if (getActivity() == null || !isAdded()){
                            return;
                        }
                        if ( getTripCommentResponse == null || getTripCommentResponse.totalcount == null || getTripCommentResponse.totalcount <= 0){
                            //none message, update list anyway
                        }else{
                            // Saves the page locally and keeps the value returned by the model
                            // layer as the new smallestCommentNo.
                            smallestCommentNo = mModelLab.saveCommentFromServerToLocalDB(getTripCommentResponse.comment) ;
                        }

                        //update list anyway. Make sure to get never displayed comment after new comment added
                        messagesAdapter.clear();
                        getCommentsFromDB();

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.debug(TAG, "getTripComment error");
                        //still load last comment from local
                        messagesAdapter.clear();
                        getCommentsFromDB();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The repost sits in finally, so a synchronous exception from loadCommentsFromServer does not
     * end the polling chain.
     */
    Runnable mSyncComment = new Runnable() {
        @Override
        public void run() {
            try {

                loadCommentsFromServer(false);

            } finally {
                // 다시 호출하는 부분입니다. 안그러면 한번만 호출되고 말겠죠!
                mHandler.postDelayed(mSyncComment, mInterval);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels pending polls so the Handler no longer runs code against this destroyed
        // fragment.
        if ( mSyncComment != null ) mHandler.removeCallbacks(mSyncComment);

        mFragment = null;
        GeneralUtility.logFlurry(getActivity(), "TripChat_Exit", tripNo, null);

        super.onDestroy();
    }

    @Override
    public void onSelectionChanged(int count) {
    }

    /**
     * Date headers are formatted to a GMT date string, then turned into relative time text by
     * GeneralUtility.formattedAsTimeAgo.
     */
    public class TripGroupChatFormatter implements DateFormatter.Formatter{
        public String format(Date date){
            String dateString = GeneralUtility.getGMTDateTimeFormatter().format(date);
            dateString = GeneralUtility.formattedAsTimeAgo(dateString, getActivity());
            return dateString;
        }
    }
}
