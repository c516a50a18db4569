/*
 * Shows the user's notification messages in a list, with reply buttons for friend requests, trip
 * invitations and requests to join a trip. onCreateView gets the model store and builds the
 * RecyclerView and its adapter. loadNotifications rebuilds the shared notifications list from the
 * store, then refreshes the adapter and the empty-state layout; it runs on resume, from the
 * adapter's constructor and after each button action. The adapter picks one of two cell layouts
 * per message type, and all of its click handlers share one timestamp, mLastClickTime, so taps
 * less than a second apart are ignored.
 */
package com.velvania.velvania;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationFragment extends Fragment {

    private static String TAG = "NotificationFragment";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private NotificationAdapter mNotificationAdapter;
    /**
     * Messages currently shown. The adapter reads this list by position, and loadNotifications
     * clears and refills it in place, so the list object itself is never replaced.
     */
    private List<Msg> notifications = new ArrayList<>();
    private ModelLab mModelLab;
    private ConstraintLayout noNotificationLayout;
    private UserProfile mUserProfile;

    public static NotificationFragment create(){

        return new NotificationFragment();
    }

    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, shared by every click handler
     * in every cell: a tap at 5000 is taken, one at 5600 is ignored, and one at 6100 is taken.
     */
    private long mLastClickTime = 0;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy; the
     * profile-photo handlers pass it to GeneralUtility.showUserProfile.
     */
    public static Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        // The store must be set before the adapter is built below, because the adapter's
        // constructor calls loadNotifications, which reads mModelLab.
        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());

        GeneralUtility.logFlurry(getActivity(), "Notification_Enter", null, null);

        noNotificationLayout = (ConstraintLayout)view.findViewById(R.id.noNotificationLayout);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.notification_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mNotificationAdapter = new NotificationAdapter();
        // Building the adapter already filled notifications. mNotificationAdapter was still null
        // during that first load, so no change notice was sent, and the RecyclerView reads the
        // list once the adapter is attached here.
        mRecyclerView.setAdapter(mNotificationAdapter);

        return view;
    }

    @Override
    public void onDestroy(){

        ((HomeActivity)getActivity()).notificationFragment = null;

        GeneralUtility.logFlurry(getActivity(), "Notification_Exit", null, null);

        // Cleared to match onCreate, so the static field does not keep this destroyed instance;
        // the line above also clears the host HomeActivity's reference, which the cast requires
        // the host to be.
        mFragment = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so that changes made to the store while the screen was hidden
        // are shown.
        loadNotifications();
    }

    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder to choose
         * the layout.
         */
        public static final int requestCell = 1;
        public static final int generalCell = 2;

        @Override
        public int getItemViewType(int position) {

            Msg msg = notifications.get(position);

            int cellStyle;

            // The three message types that take a reply get the layout with OK and cancel buttons;
            // every other type uses the plain layout.
            if (msg.getMsgType().intValue() == ModelConstants.MsgType_FriendRequest.intValue() ||
                    msg.getMsgType().intValue() == ModelConstants.MsgType_InvitationToInvitee.intValue() ||
                    msg.getMsgType().intValue() == ModelConstants.MsgType_RequestToJoin.intValue()){

                cellStyle = requestCell;
            }else{
                cellStyle = generalCell;
            }

            return cellStyle;
        }

        public NotificationAdapter(){

            loadNotifications();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Msg msg = notifications.get(position);

            // Uses the same type test as onCreateViewHolder, so each cast matches the holder class
            // that was built for this position.
            if (getItemViewType(position) == requestCell){

                NotificationRequestViewHolder requestCellholder = (NotificationRequestViewHolder)holder;
                requestCellholder.bindData(msg);

            }else{

                NotificationGeneralViewHolder generalCellholder = (NotificationGeneralViewHolder)holder;
                generalCellholder.bindData(msg);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Stays null only for a view type other than the two codes, which getItemViewType
            // never returns.
            RecyclerView.ViewHolder holder = null;

            if (viewType == requestCell){

                View tripCellView = LayoutInflater.from(
                        viewGroup.getContext())
                        .inflate(R.layout.layout_notification_request, viewGroup, false);

                holder = new NotificationRequestViewHolder(tripCellView);

            }else if (viewType == generalCell){

                View tripCellView = LayoutInflater.from(
                        viewGroup.getContext())
                        .inflate(R.layout.layout_notification_general, viewGroup, false);

                holder = new NotificationGeneralViewHolder(tripCellView);
            }

            return holder;
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        public class NotificationGeneralViewHolder extends RecyclerView.ViewHolder{

            private ImageView senderPhoto;
            private TextView notificationMsg;
            private TextView sentTime;

            public NotificationGeneralViewHolder(View view){
                super(view);

                senderPhoto = (ImageView)view.findViewById(R.id.senderPhoto);
                notificationMsg = (TextView)view.findViewById(R.id.notificationMsg);
                sentTime = (TextView)view.findViewById(R.id.sentTime);
            }

            public void bindData(final Msg msg){

                // Prefers the stored friend record's photo when the sender is a friend; otherwise
                // it falls back to the photo carried in the message itself.
                Friends friend = mModelLab.getFriendByFriendNo(msg.getSenderNo());

                if (friend != null){

                    GeneralUtility.setUserPhotoToImageView(getActivity(), friend.getFriendNo(), friend.getPhoto(), senderPhoto);

                }else{

                    GeneralUtility.setUserPhotoToImageView(getActivity(), msg.getSenderPhoto(), senderPhoto);
                }

                senderPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignores taps within one second of the last accepted tap on any cell, so
                        // a double tap opens only one profile.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        GeneralUtility.showUserProfile(getActivity(), mFragment, msg.getSenderNo());
                    }
                });

                // The title goes through the preferred-language picker, and the sent time is shown
                // relative to now.
                notificationMsg.setText(GeneralUtility.getContentWithPreferredLang(msg.getTitle(), getActivity()));
                sentTime.setText(GeneralUtility.formattedAsTimeAgo(msg.getSentTime(), getActivity()));
            }
        }

        public class NotificationRequestViewHolder extends RecyclerView.ViewHolder{

            private ImageView senderPhoto;
            private TextView notificationMsg;
            private TextView sentTime;
            private Button okButton;
            private Button cancelButton;
            /**
             * Constant state of the layout's original OK background, captured before any bind
             * recolours the button, so a recycled holder can restore it for friend requests.
             */
            private Drawable.ConstantState okButtonBackground;

            /**
             * Message bound most recently; the button handlers read this field rather than the msg
             * they captured.
             */
            private Msg holdMsg;

            public NotificationRequestViewHolder(View view){
                super(view);

                senderPhoto = (ImageView)view.findViewById(R.id.senderPhoto);
                notificationMsg = (TextView)view.findViewById(R.id.notificationMsg);
                sentTime = (TextView)view.findViewById(R.id.sentTime);
                cancelButton = (Button)view.findViewById(R.id.cancelButton);
                okButton = (Button)view.findViewById(R.id.okButton);
                okButtonBackground = okButton.getBackground().getConstantState();
            }

            public void bindData(final Msg msg){

                holdMsg = msg;

                Friends friend = mModelLab.getFriendByFriendNo(msg.getSenderNo());

                if (friend != null){

                    GeneralUtility.setUserPhotoToImageView(getActivity(), friend.getFriendNo(), friend.getPhoto(), senderPhoto);

                }else{

                    GeneralUtility.setUserPhotoToImageView(getActivity(), msg.getSenderPhoto(), senderPhoto);
                }

                senderPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        GeneralUtility.showUserProfile(getActivity(), mFragment, msg.getSenderNo());
                    }
                });

                // Each branch sets the labels, the OK colour and both click handlers, so a
                // recycled holder never keeps handlers from a previous message type. Invitations
                // use a green OK button.
                if (msg.getMsgType().intValue() == ModelConstants.MsgType_InvitationToInvitee.intValue()){

                    okButton.setText(getResources().getString(R.string.TRIPWALL_AcceptInvitation));
                    okButton.setBackgroundColor(getResources().getColor(R.color.ButtonGreen));

                    cancelButton.setText(getResources().getString(R.string.TRIPWALL_DeleteInvitation));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Block quick clicks
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                LogUtils.debug(TAG, "AcceptInvitation button double clicked!");
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // Accepts through GeneralUtility and then rebuilds the list; if the
                            // mate record then answers YES, loadNotifications drops this message.
                            // The message data is logged as the mate number.
                            GeneralUtility.acceptInvitation(getActivity(), holdMsg);
                            loadNotifications();

                            Map<String, String> paramMap = new HashMap<String, String>();
                            paramMap.put("mateNo", holdMsg.getMsgData().toString());
                            GeneralUtility.logFlurry(getActivity(), "Notification_AcceptInvitation", null, paramMap);
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Block quick clicks
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            Map<String, String> paramMap = new HashMap<String, String>();
                            paramMap.put("mateNo", holdMsg.getMsgData().toString());
                            GeneralUtility.logFlurry(getActivity(), "Notification_DeleteInvitation", null, paramMap);
                            // Deleting an invitation only removes the message from the local store
                            // before reloading.
                            mModelLab.deleteMsg(holdMsg);
                            loadNotifications();
                        }
                    });
                }else if (msg.getMsgType().intValue() == ModelConstants.MsgType_RequestToJoin.intValue()){

                    okButton.setText(getResources().getString(R.string.MYTRIP_ACCEPTTRIPJOINREQUEST));
                    // Join requests use an orange OK button and the same acceptInvitation call as
                    // invitations.
                    okButton.setBackgroundColor(getResources().getColor(R.color.ButtonOrange));

                    cancelButton.setText(getResources().getString(R.string.MYTRIP_DENYTRIPJOINREQUEST));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Block quick clicks
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            GeneralUtility.acceptInvitation(getActivity(), holdMsg);
                            loadNotifications();

                            Map<String, String> paramMap = new HashMap<String, String>();
                            paramMap.put("mateNo", holdMsg.getMsgData().toString());
                            GeneralUtility.logFlurry(getActivity(), "Notification_AcceptJoinReq", null, paramMap);
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Block quick clicks
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // Unlike the invitation's delete, a join request is refused through
                            // declineInvitation before the list is reloaded.
                            GeneralUtility.declineInvitation(getActivity(), holdMsg);
                            loadNotifications();
                            Map<String, String> paramMap = new HashMap<String, String>();
                            paramMap.put("mateNo", holdMsg.getMsgData().toString());
                            GeneralUtility.logFlurry(getActivity(), "Notification_DeclineJoinReq", null, paramMap);
                        }
                    });

                }else if (msg.getMsgType().intValue() == ModelConstants.MsgType_FriendRequest.intValue()){

                    okButton.setText(getResources().getString(R.string.InviteFriendConfirm_Button_OK));
                    // Restores a fresh copy of the original background, because this holder may
                    // earlier have been coloured green or orange by another message type.
                    okButton.setBackground(okButtonBackground.newDrawable(getResources()));
                    cancelButton.setText(getResources().getString(R.string.InviteFriendConfirm_Button_CANCEL));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Block quick clicks
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // Friend request replies are handled by the fragment's own methods
                            // below instead of GeneralUtility.
                            acceptFriendRequest(holdMsg);
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Block quick clicks
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            cancelFriendRequest(holdMsg);
                        }
                    });
                }

                notificationMsg.setText(GeneralUtility.getContentWithPreferredLang(msg.getTitle(), getActivity()));
                sentTime.setText(GeneralUtility.formattedAsTimeAgo(msg.getSentTime(), getActivity()));
            }
        }
    }

    private void acceptFriendRequest(Msg msg){

        // msgData carries the requester's user number; when it is null or 0 the tap does nothing
        // at all.
        if (msg.getMsgData() != null && msg.getMsgData() != 0){

            Bundle data = new Bundle();
            data.putInt("action", 1);
            data.putInt("type", 1);
            data.putInt("friendNo", msg.getMsgData());

            Bundle serverParams = new Bundle();
            // The request is queued through ServerComm with the selector addOrDeleteFriend: and a
            // data bundle holding action 1, type 1 and the friend number.
            serverParams.putString("selector", "addOrDeleteFriend:");
            serverParams.putBundle("data", data);

            ServerComm serverComm = ServerComm.get(getActivity());
            serverComm.saveDataAndSend(serverParams);

            // The local store is updated at once rather than after a server reply: the sender is
            // added to my friends and the request message is removed, so the reload below no
            // longer lists it.
            mModelLab.addFriendToMyProfile(msg.getMsgData(), 1);
            mModelLab.deleteMsgAfterAcceptingFriendReq(mUserProfile.getUserNo(), msg.getMsgData());

            loadNotifications();

            Map<String,String> paramMap = new HashMap<String, String>();
            paramMap.put("friendNo", msg.getMsgData().toString());
            GeneralUtility.logFlurry(getActivity(), "Notification_AcceptFriendReq", null, paramMap);
        }
    }

    private void cancelFriendRequest(Msg msg){

        // Refusing a friend request only deletes the message locally; nothing is sent to the
        // server here.
        mModelLab.deleteMsg(msg);
        loadNotifications();

        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("friendNo", msg.getMsgData().toString());
        GeneralUtility.logFlurry(getActivity(), "Notification_CancelFriendReq", null, paramMap);
    }

    public void loadNotifications(){

        // Returns without changing the list when the fragment is not attached, because getActivity
        // would give nothing to work with.
        if (getActivity() == null || !isAdded()){
            return;
        }

        List<Msg> msgList = mModelLab.getNotificationMsgs();

        // The list is cleared and refilled in place, and the adapter is then told that the whole
        // data set changed.
        notifications.clear();

        for (Msg msg: msgList){

            // Types with no reply buttons are always kept; each reply type is kept only while it
            // still needs an answer, as checked below.
            if (msg.getMsgType() != ModelConstants.MsgType_RequestToJoin
                    && msg.getMsgType() != ModelConstants.MsgType_InvitationToInvitee
                    && msg.getMsgType() != ModelConstants.MsgType_FriendRequest){
                notifications.add(msg);
            }

            if (msg.getMsgType() == ModelConstants.MsgType_RequestToJoin){

                Integer tripNo = msg.getTripNo();
                Integer inviteeNo = msg.getSenderNo();       // For MsgType_RequestToJoin, the senderNo is invitee No

                // A join request is kept only if the store has a mate record for this sender on
                // this trip whose respond is not YES; with no record the message is dropped.
                TripMates mate = mModelLab.getTripMateWithInviteeNo(inviteeNo, tripNo);

                if (mate != null){

                    if (mate.getRespond() != ModelConstants.TripMatesRespond_YES){
                        notifications.add(msg);
                    }
                }
            }


            if (msg.getMsgType() == ModelConstants.MsgType_InvitationToInvitee){

                // For an invitation, msgData is the mate number; the message is kept while that
                // mate record exists and has not answered YES.
                Integer msgData = msg.getMsgData();

                TripMates mate = mModelLab.getTripMateByMateNo(msgData);

                if (mate != null){

                    if (mate.getRespond() != ModelConstants.TripMatesRespond_YES){
                        notifications.add(msg);
                    }
                }
            }

            if (msg.getMsgType() == ModelConstants.MsgType_FriendRequest) {

                Integer senderNo = msg.getSenderNo();

                MyProfile profile = mModelLab.getMyInfo();

                // A friend request is kept unless the sender already appears in my friends string,
                // a semicolon-separated list of user numbers. With no friends at all the request
                // is kept.
                if (profile.getFriends() == null || profile.getFriends().length() <= 0) {

                    notifications.add(msg);

                } else {

                    boolean isHasFriend = false;
                    String[] friendsIndex = profile.getFriends().split(";");

                    for (String index : friendsIndex) {

                        // Empty pieces come from doubled or leading semicolons: "12;;45" splits to
                        // 12, an empty piece and 45, and a request from user 45 is then hidden.
                        if (index.equals("")){
                            continue;
                        }

                        int friendNo = Integer.parseInt(index);
                        if (friendNo == senderNo){
                            isHasFriend = true;
                            break;
                        }
                    }

                    if (!isHasFriend){
                        notifications.add(msg);
                    }
                }
            }
        }

        if (notifications.size() == 0){

            // The empty-state layout is shown only when nothing passed the filter and hidden
            // otherwise.
            if (noNotificationLayout != null){
                noNotificationLayout.setVisibility(View.VISIBLE);
            }
        }else{

            if (noNotificationLayout != null){
                noNotificationLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Null during the first load from the adapter's own constructor, when there is no attached
        // adapter to notify yet.
        if (mNotificationAdapter != null){

            mNotificationAdapter.notifyDataSetChanged();
        }
    }
}
