/*
 * Composes and sends a message to one or more friends. The arguments carry a ReplyMsg that may
 * prefill the title, body, recipients and a trip reference. The add button opens
 * AddRecipientActivity with the current recipients and, on RESULT_OK, replaces the list with the
 * returned numbers; each row's delete button removes one recipient. The send menu item builds a
 * Msg, saves it through ModelLab, queues it with ServerComm, marks the activity result as sent and
 * closes the activity.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.ReplyMsg;
import com.velvania.velvania.utils.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMailFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ModelLab mModelLab;
    private UserProfile mUserProfile;
    /**
     * Created with the field, so it exists before onCreateView attaches it; it reads recipients
     * directly.
     */
    private RecipientAdapter recipientAdapter = new RecipientAdapter();
    private TextView mailContent;
    private TextView mailTitle;
    private ReplyMsg mReplyMsg;
    private ImageView addRecipientButton;
    /**
     * Shared by the add and delete buttons: a tap on either within 1000 ms of the last accepted
     * tap on either is ignored.
     */
    private long mLastClickTime = 0;
    private Integer REQUEST_ADDRECIPIENT = 1001;

    /**
     * Current recipients in display order; the adapter, the picker launch and sendMail all read
     * this list.
     */
    private List<Friends> recipients = new ArrayList<>();

    public static SendMailFragment create(ReplyMsg replyMsg) {
        SendMailFragment fragment = new SendMailFragment();
        Bundle args = new Bundle();
        GeneralUtility.encodeReplyMsgForFragment(args, replyMsg);
        fragment.setArguments(args);
        return fragment;
    }

    public SendMailFragment() {
    }

    /**
     * Static handle to the live fragment, cleared in onDestroy.
     */
    public static Fragment mFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        setHasOptionsMenu(true);
        mReplyMsg = new ReplyMsg();
        GeneralUtility.decodeReplyMsgForFragment(this, mReplyMsg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mail_newmail, container, false);
        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());

        GeneralUtility.logFlurry(getActivity(), "SendMail_Enter", null,null);

        getActivity().setTitle("");

        mRecyclerView = (RecyclerView) v.findViewById(R.id.fragment_recipients_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(recipientAdapter);

        mailContent = (TextView)v.findViewById(R.id.mailContent);
        mailTitle = (TextView)v.findViewById(R.id.mailTitle);

        addRecipientButton = (ImageView)v.findViewById(R.id.addRecipient);
        addRecipientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();

                ReplyMsg replyMsg = new ReplyMsg();
                String nos = "";
                // The picker receives the current recipients' numbers and names in parallel lists;
                // nos, e.g. "5;12;", is used only for the analytics event.
                for(Friends recipient : recipients){
                    replyMsg.receiverNos.add(recipient.getFriendNo());
                    nos = nos + recipient.getFriendNo().toString() + ";";
                    replyMsg.receiverNames.add(recipient.getName());
                }

                Intent intent = AddRecipientActivity.newIntent(getActivity(),replyMsg);
                startActivityForResult(intent, REQUEST_ADDRECIPIENT);

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("recipient", nos);
                GeneralUtility.logFlurry(getActivity(), "SendMail_AddRecipients", null,articleParams);
            }
        });

        // A null title or body leaves the layout's default text.
        if (mReplyMsg.title != null) mailTitle.setText(mReplyMsg.title);
        if (mReplyMsg.replyStr != null) mailContent.setText(mReplyMsg.replyStr);
        // Recipients are prefilled from the arguments. A number known to ModelLab uses the stored
        // friend; otherwise a placeholder friend is built from the number and the name at the same
        // index, so receiverNames must be at least as long as receiverNos.
        if((mReplyMsg.receiverNos != null) && (mReplyMsg.receiverNos.size() > 0)){
            for(int i = 0; i < mReplyMsg.receiverNos.size(); i++){
                Integer recipientNo = mReplyMsg.receiverNos.get(i);
                Friends recipientFriend = mModelLab.getFriendByFriendNo(recipientNo);
                if (recipientFriend == null){
                    recipientFriend = new Friends();
                    recipientFriend.setFriendNo(recipientNo);
                    recipientFriend.setName(mReplyMsg.receiverNames.get(i));
                }
                recipients.add(recipientFriend);
            }
            recipientAdapter.notifyDataSetChanged();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        GeneralUtility.logFlurry(getActivity(), "SendMail_Exit",null,null);
        mFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.sendMail:
                // With no recipients, the send item is consumed, but nothing is sent and the
                // screen stays open.
                if (recipients.size() == 0){
                    return true;
                }
                sendMail();
                // sendMail has already set the activity result, so finishing hands it to the
                // caller.
                getActivity().finish();
                return true;
        }
        return false;
    }

    private class RecipientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class RecipientViewHolder extends RecyclerView.ViewHolder {
            private TextView recipientName;
            private ImageView deleteRecipient;
            private int holderIndex;

            public RecipientViewHolder(View itemView) {
                super(itemView);
                recipientName = (TextView) itemView.findViewById(R.id.recipientName);
                deleteRecipient = (ImageView) itemView.findViewById(R.id.deleteRecipient);
                deleteRecipient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // The list may have shrunk since this row was bound, so an index past the
                        // end is ignored; holderIndex is an int, so remove drops by position, not
                        // by object.
                        if(holderIndex < recipients.size()){
                            recipients.remove(holderIndex);
                            recipientAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            public void bindData(int index) {
                holderIndex = index;
                Friends recipient = recipients.get(index);
                recipientName.setText(recipient.getName());
            }
        }

        public RecipientAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recipient, parent, false);
            RecipientViewHolder holder = new RecipientViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RecipientViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return recipients.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked; a canceled picker leaves the recipients unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        String recipientList = AddRecipientActivity.getSelectedRecipients(data);
        // The picker returns numbers joined by semicolons, e.g. "5;;12;" splits into "5", "" and
        // "12". Empty pieces, numbers of zero or less and numbers unknown to ModelLab are skipped,
        // and the result replaces the whole list.
        String [] recipientArray = recipientList.split(";");
        recipients.clear();
        for(String recipientNo : recipientArray){
            if (recipientNo.equals("")) continue;
            Integer recipientI = Integer.parseInt(recipientNo);
            if(recipientI > 0){
                Friends friend = mModelLab.getFriendByFriendNo(recipientI);
                if (friend != null)
                    recipients.add(friend);
            }
        }
        recipientAdapter.notifyDataSetChanged();
    }

    private void sendMail(){
        Msg mailMsg = new Msg();
        // A trip is attached only when the reply names a nonzero trip number that ModelLab can
        // find.
        if (mReplyMsg.tripNo != 0){
            Trips reference = mModelLab.getTripByTripNo(mReplyMsg.tripNo);
            if (reference != null){
                mailMsg.setTripId(reference.getTripId());
                mailMsg.setTripNo(reference.getTripNo());
                mailMsg.setTripName(reference.getTripName());
            }
        }

        mailMsg.setContent(mailContent.getText().toString());
        mailMsg.setTitle(mailTitle.getText().toString());

        // Numbers and names are each followed by a semicolon, e.g. friends 5 and 12 give "5;12;",
        // with their names in the same order.
        String nos = "";
        String names = "";
        for(Friends recipient : recipients){
            nos = nos + recipient.getFriendNo();
            nos = nos + ";";
            names = names + recipient.getName();
            names = names + ";";
        }
        mailMsg.setReceiverNos(nos);
        mailMsg.setReceiverNames(names);
        mailMsg.setSenderName(mUserProfile.getUserName());
        mailMsg.setSenderNo(mUserProfile.getUserNo());
        // The message number is taken from the profile's uid, and the sent time is the current
        // moment formatted by the GMT formatter.
        mailMsg.setMsgNo(mUserProfile.getUid());
        mailMsg.setSentTime(GeneralUtility.getGMTDateTimeFormatter().format(Calendar.getInstance().getTime().getTime()));
        mailMsg.setMsgType(ModelConstants.MsgType_msg);

        // The message is stored locally first, then handed to ServerComm along with a selector
        // string and the table name.
        mModelLab.addOrUpdateMsg(mailMsg);

        Bundle bundle = new Bundle();
        bundle.putString("selector","sendMsgToServer:");
        bundle.putString("dataTable", "Msg");
        ServerComm.get(getActivity()).saveDataDBRecAndSend(bundle, mailMsg);

        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("nos", nos);
        articleParams.put("receivers", names);

        GeneralUtility.logFlurry(getActivity(), "SendMail_Send", null,articleParams);
        setMailSent(true);
    }

    /**
     * Reports RESULT_OK with a boolean extra to the hosting activity; sendMail always passes true.
     */
    private void setMailSent(boolean sent){
        Intent data = new Intent();
        data.putExtra("com.velvania.velvania.sendmail_result", sent);
        getActivity().setResult(Activity.RESULT_OK, data);
    }
}
