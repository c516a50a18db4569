package com.velvania.velvania;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;

/**
 * Chat settings of one trip. The only setting is the trip's hideSystemMsg: when it is 1, the group
 * chat leaves out the system messages about itinerary changes. It is kept on this device only and
 * saved through ModelLab.updateTripWithChatSetting, the one path that writes it.
 */
public class TripGroupChatSettingFragment extends Fragment {
    private static String TRIPNO = "tripNo";
    public static Fragment mFragment;

    private Integer tripNo;
    private Trips trip;
    private ModelLab mModelLab;
    private Switch hideSystemMsgSwitch;

    public static TripGroupChatSettingFragment create(Integer tripNo) {
        TripGroupChatSettingFragment fragment = new TripGroupChatSettingFragment();
        Bundle args = new Bundle();
        args.putInt(TRIPNO, tripNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        tripNo = getArguments().getInt(TRIPNO);
        mModelLab = ModelLab.get(getActivity());
        trip = mModelLab.getTripByTripNo(tripNo);
        getActivity().setTitle(getResources().getString(R.string.GroupChatSetting_Title));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tripchatsetting, container, false);
        GeneralUtility.logFlurry(getActivity(), "TripChatSetting_Enter", tripNo, null);

        hideSystemMsgSwitch = (Switch) view.findViewById(R.id.hideSystemMsgSwitch);
        // A trip that never had the setting shows the system messages.
        hideSystemMsgSwitch.setChecked(trip != null && trip.getHideSystemMsg() != null && trip.getHideSystemMsg() == 1);
        hideSystemMsgSwitch.setEnabled(trip != null);
        hideSystemMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The trip is read again so fields synced meanwhile are not overwritten.
                Trips currentTrip = mModelLab.getTripByTripNo(tripNo);
                if (currentTrip == null) {
                    return;
                }
                currentTrip.setHideSystemMsg(isChecked ? 1 : 0);
                mModelLab.updateTripWithChatSetting(currentTrip);
                trip = currentTrip;
                GeneralUtility.logFlurry(getActivity(), isChecked ? "TripChatSetting_HideSystemMsg" : "TripChatSetting_ShowSystemMsg", tripNo, null);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        GeneralUtility.logFlurry(getActivity(), "TripChatSetting_Exit", tripNo, null);
        mFragment = null;
        super.onDestroy();
    }
}
