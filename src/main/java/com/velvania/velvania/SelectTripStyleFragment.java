/*
 * Lists trip themes loaded from a property-list raw resource and lets the user toggle any number
 * of them. The adapter's constructor fills two parallel lists, theme labels and selection flags,
 * and pre-checks the indices stored in the profile's travel theme string. Tapping a row flips its
 * flag and redraws the list. getSelectedTripStyle turns the flags back into the same index string
 * for the hosting activity. A static reference to the live fragment is set in onCreate and cleared
 * in onDestroy.
 */
package com.velvania.velvania;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectTripStyleFragment extends Fragment {
    public static Fragment sFragment;

    private RecyclerView mRecyclerView;
    private TripStyleAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Parallel to selectedTripStyles: index i holds the label whose flag is
     * selectedTripStyles.get(i), and that index is also the number saved in the profile string.
     */
    private List<String> tripStyles = new ArrayList<>();
    private List<Boolean> selectedTripStyles = new ArrayList<>();
    private ModelLab mModelLab;
    private MyProfile mMyProfile;

    public static SelectTripStyleFragment create(){
        SelectTripStyleFragment fragment = new SelectTripStyleFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selecttripstyle, container, false);
        mModelLab = ModelLab.get(getActivity());
        mMyProfile = mModelLab.getMyInfo();

        mRecyclerView = (RecyclerView) v.findViewById(R.id.tripstyle_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is built after mMyProfile is read, because its constructor loads the themes
        // and reads the profile's saved selection.
        mAdapter = new TripStyleAdapter();
        mRecyclerView.setAdapter(mAdapter);

        GeneralUtility.logFlurry(getActivity(), "SelectTripStyle_Enter",null,null);
        return v;
    }

    /**
     * Builds a list of indices in ascending order, each followed by a semicolon; for example,
     * flags false, true, true give "1;2;". Returns null when this string equals the profile's
     * travel theme, meaning nothing changed. Otherwise it returns the string, which is empty when
     * nothing is checked.
     */
    public String getSelectedTripStyle(){
        String selectedTripStyle = "";
        for (Integer i = 0; i < selectedTripStyles.size(); i++){
            if (selectedTripStyles.get(i)){
                selectedTripStyle += i.toString() + ";";
            }
        }
        if (!selectedTripStyle.equals(mMyProfile.getTravelTheme())) return selectedTripStyle; else return null;
    }

    @Override
    public void onDestroy() {
        sFragment = null;
        super.onDestroy();
    }

    public class TripStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public class TripStyleViewHolder extends RecyclerView.ViewHolder {
            private TextView tripStyle;
            private ImageView checkImg;
            private Integer holderIndex;

            public TripStyleViewHolder(View itemView) {
                super(itemView);
                tripStyle = (TextView) itemView.findViewById(R.id.tripStyle);
                checkImg = (ImageView) itemView.findViewById(R.id.checkImg);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // holderIndex is the position from the last bind, so the toggle changes
                        // the flag of the row now shown.
                        Boolean selectedStatus = selectedTripStyles.get(holderIndex);
                        selectedTripStyles.set(holderIndex, !selectedStatus);
                        // The whole list is redrawn so the check mark of the tapped row updates.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            public void bindData(int index){
                holderIndex = index;
                tripStyle.setText(tripStyles.get(index));
                Boolean selectedStatus =  selectedTripStyles.get(index);
                if (selectedStatus){
                    checkImg.setVisibility(View.VISIBLE);
                }else{
                    checkImg.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Each array entry is a string resource name, resolved to a localized label through
         * getStringIdentifier; every label starts unchecked.
         */
        private void loadTripStyles(){
            Resources res = getActivity().getResources();
            InputStream inputStream = res.openRawResource(R.raw.triptheme);
            // Any exception in parsing, label lookup or index marking ends loading and leaves the
            // lists as far as they were filled; the stream is closed either way.
            try{
                NSArray array = (NSArray) PropertyListParser.parse(inputStream);
                NSObject[] objectsOfArray = array.getArray();
                for(int i = 0; i < objectsOfArray.length; ++i){
                    String key = ((NSString) objectsOfArray[i]).toString();
                    String value = getActivity().getResources().getString(GeneralUtility.getStringIdentifier(getActivity(), key));
                    tripStyles.add(value);
                    selectedTripStyles.add(false);
                }

                String travelTheme = mMyProfile.getTravelTheme();
                if ((travelTheme != null) && (travelTheme.length() > 0)){
                    // The saved theme is a semicolon list of indices, e.g. "0;3;" splits into "0"
                    // and "3", marking rows 0 and 3; empty pieces are skipped.
                    String selectedThemes[] = travelTheme.split(";");
                    for (int i = 0; i < selectedThemes.length; i++){
                        if (!selectedThemes[i].equals("")){
                            Integer index = Integer.parseInt(selectedThemes[i]);
                            selectedTripStyles.set(index,true);
                        }
                    }
                }
            } catch(Exception ex){  // either PropertyListFormatException, ParseException, IOExcpetion
            } finally {
                try { inputStream.close(); } catch (Exception ignored) {}
            }
        }

        public TripStyleAdapter() {
            loadTripStyles();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tripstyle_option, parent, false);
            TripStyleViewHolder tripStyleViewHolder = new TripStyleViewHolder(v);
            return tripStyleViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TripStyleViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the labels loaded, so a failed load shows fewer rows or none.
            return tripStyles.size();
        }
    }
}
