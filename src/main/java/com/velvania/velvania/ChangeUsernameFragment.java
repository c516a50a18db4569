/*
 * Provides the edit field for the user's name, pre-filled from UserProfile. The background turns
 * red while the trimmed text is empty and white otherwise. The fragment stores nothing itself; the
 * host activity reads the text through getChangedUserName. onCreateView also loads MyProfile from
 * ModelLab and logs an enter event, and onDestroy logs an exit event. The static mFragment is set
 * in onCreate and cleared in onDestroyView.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

public class ChangeUsernameFragment extends Fragment {
    private EditText userName;

    private ModelLab mModelLab;
    private MyProfile mMyProfile;
    private UserProfile mUserProfile;

    public static Fragment mFragment;

    public static ChangeUsernameFragment create(){
        ChangeUsernameFragment changeUsernameFragment = new ChangeUsernameFragment();
        return changeUsernameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changeusername,container,false);
        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());
        GeneralUtility.logFlurry(getActivity(),"ChangeUsername_Enter",null,null);
        userName = (EditText)view.findViewById(R.id.userName);
        mMyProfile = mModelLab.getMyInfo();
        // The field starts with the name held in UserProfile, not the one in MyProfile.
        userName.setText(mUserProfile.getUserName());

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing only spaces trims to length 0 and turns the background red. Any
                // visible character turns it white again.
                if (s.toString().trim().length()==0){
                    userName.setBackgroundColor(Color.RED);
                }else {
                    userName.setBackgroundColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Logs the exit event before the superclass tears the fragment down.
        GeneralUtility.logFlurry(getActivity(),"ChangeUsername_Exit",null,null);
        super.onDestroy();
    }

    private void setChangedUsername(String username){
        Intent intent = new Intent();
        intent.putExtra(ChangeUsernameActivity.CHANGEDUSERNAME,username);
        getActivity().setResult(Activity.RESULT_OK,intent);
    }

    /**
     * Returns the raw text. Trimming is left to the activity.
     */
    public String getChangedUserName(){
        return userName.getText().toString();
    }

    /**
     * Uses the RedOrange color resource, which differs from the plain red the text watcher sets.
     */
    public void setAlertTextView(){
        userName.setBackgroundColor(getResources().getColor(R.color.RedOrange));
    }

    @Override
    public void onDestroyView() {
        // Cleared when the view is destroyed, which is earlier than onDestroy, so mFragment can be
        // null while the fragment still exists.
        mFragment = null;
        super.onDestroyView();
    }
}
