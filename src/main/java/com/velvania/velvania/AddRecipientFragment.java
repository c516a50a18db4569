/*
 * Lets the user pick message recipients from a friend list and returns the chosen friend numbers
 * to the host activity as a single string. create packs a ReplyMsg into the fragment arguments,
 * and onCreate unpacks it. onCreateView stores ModelLab and then builds the adapter, whose
 * constructor runs loadFriends. loadFriends fills two parallel lists and pre-selects the
 * ReplyMsg's receivers. Each row click flips one flag, and the confirm item joins the selected
 * numbers into the result.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Friends;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.ReplyMsg;

import java.util.ArrayList;
import java.util.List;

public class AddRecipientFragment extends Fragment{
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecipientAdapter mAdapter;

    private ModelLab mModelLab;

    /**
     * Parallel to allFriends: entry i tells whether allFriends.get(i) is selected. Both lists must
     * keep the same length and order.
     */
    private List<Boolean> isSelectedList = new ArrayList<>();
    private List<Friends> allFriends = new ArrayList<>();

    private ReplyMsg mReplyMsg;
    public static Fragment mFragment;

    private static String RECIPIENT = "recipient";

    /**
     * The ReplyMsg travels in the fragment arguments through GeneralUtility so that onCreate can
     * rebuild it.
     */
    public static AddRecipientFragment create(ReplyMsg replyMsg){
        AddRecipientFragment addRecipientFragment = new AddRecipientFragment();
        Bundle args = new Bundle();
        GeneralUtility.encodeReplyMsgForFragment(args,replyMsg);
        addRecipientFragment.setArguments(args);
        return addRecipientFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        // This copy is consumed later, because loadFriends removes the matched receivers from its
        // lists.
        mReplyMsg = new ReplyMsg();
        GeneralUtility.decodeReplyMsgForFragment(this,mReplyMsg);
        // Without this call, the fragment gets no options-menu callbacks, so the confirm item
        // would do nothing.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.confirm:
                // Example: with friends 4, 9 and 12 where only 4 and 12 are selected, the loop
                // builds "4;12;". Every number, the last one too, ends with a semicolon, and the
                // string stays empty when nothing is selected.
                String selectRecipients = "";
                for (int i = 0;i < isSelectedList.size();i ++){
                    if (isSelectedList.get(i)){
                        selectRecipients += allFriends.get(i).getFriendNo();
                        selectRecipients += ";";
                    }
                }
                // The result is set before finish so the caller receives RESULT_OK even when the
                // string is empty.
                setSelectedRecipients(selectRecipients);
                getActivity().finish();
                return true;
                default:return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_recipients,container,false);

        // This must be set before the adapter is created below, because the adapter's constructor
        // runs loadFriends, which reads mModelLab.
        mModelLab = ModelLab.get(getActivity());
        getActivity().setTitle("");
        GeneralUtility.logFlurry(getActivity(),"AddRecipient_Enter",null,null);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recipient_recycler_view);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new RecipientAdapter();
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    private class RecipientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public RecipientAdapter(){
            // Fills allFriends and isSelectedList once, when the adapter is created. Later item
            // clicks change only the flags.
            loadFriends();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mate,parent,false);

            return new RecipientViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RecipientViewHolder)holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return allFriends.size();
        }

        public class RecipientViewHolder extends RecyclerView.ViewHolder{
            private TextView recipientName;
            private ImageView recipientPhoto;
            private ImageView isSelected;
            /**
             * The position last bound. A recycled holder therefore toggles whichever row it
             * currently shows.
             */
            private int holderIndex;

            public RecipientViewHolder(View itemView) {
                super(itemView);
                recipientName = (TextView)itemView.findViewById(R.id.mateName);
                recipientPhoto = (ImageView)itemView.findViewById(R.id.matePhoto);
                isSelected = (ImageView)itemView.findViewById(R.id.checkImg);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips this row's flag and then redraws every row so the check mark
                        // follows.
                        isSelectedList.set(holderIndex,!isSelectedList.get(holderIndex));
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            public void bindData(int position) {
                holderIndex = position;
                Friends currentFriend = allFriends.get(position);
                recipientName.setText(currentFriend.getName());
                GeneralUtility.setUserPhotoToImageView(getActivity(),currentFriend.getPhoto(),recipientPhoto);

                // INVISIBLE rather than GONE keeps the row layout the same whether or not the row
                // is selected.
                if (isSelectedList.get(position)){
                    isSelected.setVisibility(View.VISIBLE);
                }else {
                    isSelected.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The exit event is logged before the static reference is cleared.
        GeneralUtility.logFlurry(getActivity(),"AddRecipient_Exit",null,null);
        mFragment = null;
        super.onDestroy();
    }

    /**
     * The string goes back under AddRecipientActivity.SELECTEDRECIPIENTS.
     */
    private void setSelectedRecipients(String recipients){
        Intent intent = new Intent();
        intent.putExtra(AddRecipientActivity.SELECTEDRECIPIENTS,recipients);
        getActivity().setResult(Activity.RESULT_OK,intent);
    }

    private void loadFriends(){
        allFriends = mModelLab.getMyFriends(1);
        boolean flag;

        for (int i = 0;i < allFriends.size();i ++){
            flag = false;
            // A match removes the receiver's number and its name at the same index, which keeps
            // receiverNos and receiverNames aligned. Only receivers with no matching friend are
            // left afterward.
            for (int j = 0;j < mReplyMsg.receiverNos.size();j ++){
                if (mReplyMsg.receiverNos.get(j).intValue() == allFriends.get(i).getFriendNo().intValue()){
                    flag = true;
                    mReplyMsg.receiverNos.remove(j);
                    mReplyMsg.receiverNames.remove(j);
                    break;
                }
            }
            isSelectedList.add(flag);
        }

        // Recipients that are not among the friends are still listed as selected
        for (int i = 0;i < mReplyMsg.receiverNos.size();i ++){
            // Example: receivers 4 and 7 with friends 4 and 9. Receiver 4 matches and is removed,
            // leaving 7, which is looked up and appended as selected after 4 (selected) and 9 (not
            // selected).
            Integer friendNo = mReplyMsg.receiverNos.get(i);
            Friends friends = mModelLab.getFriendByFriendNo(friendNo);
            // If the lookup finds nothing, a placeholder is built from the receiver's number and
            // name so the receiver can still be shown and returned.
            if (friends == null){
                friends = new Friends();
                friends.setFriendNo(friendNo);
                friends.setName(mReplyMsg.receiverNames.get(i));
            }
            allFriends.add(friends);
            isSelectedList.add(true);
        }
    }
}
