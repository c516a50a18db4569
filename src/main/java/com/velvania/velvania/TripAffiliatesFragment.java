/*
 * Shows a trip's affiliates in a RecyclerView, grouped under category headers. onCreate resolves
 * the trip number from the fragment arguments and falls back to the hosting TripActivity when it
 * is negative. onCreateView attaches the list and adapter, then calls loadTripAffiliates, which
 * groups affiliates by category in affiliateMap and flattens them into affiliateCells. The adapter
 * reads affiliateCells directly: a cell with a category is a header row and a cell with an
 * affiliate is a content row, and each kind has its own layout and view holder. loadTripAffiliates
 * notifies mAdapter, so it must run after onCreateView has created it.
 */
package com.velvania.velvania;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvania.velvania.model.Affiliates;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TripAffiliatesFragment extends TripTabbarViewFragment {
    public static final String TRIPNO = "tripNo";

    /**
     * The list returned by the model layer for the current trip, replaced on each load.
     */
    private List<Affiliates> affiliates;
    /**
     * Maps each category number to its affiliates, kept in the order the model returned them. It
     * only serves as the intermediate step for building affiliateCells.
     */
    private HashMap<Integer, ArrayList<Affiliates>> affiliateMap = new HashMap<Integer, ArrayList<Affiliates>>();
    /**
     * The flattened rows the adapter displays: for each category in ascending order, one header
     * cell followed by that category's affiliates.
     */
    private ArrayList<AffiliateCell> affiliateCells = new ArrayList<AffiliateCell>();

    private RecyclerView.LayoutManager mLayoutManager;

    private RecyclerView mRecyclerView;
    private TripAffiliatesAdapter mAdapter;
    private ModelLab modelLab;

    /**
     * Stores the trip number in the argument bundle, which survives fragment re-creation; onCreate
     * reads it back.
     */
    public static TripAffiliatesFragment create(int tripNo){
        TripAffiliatesFragment tripAffiliatesFragment = new TripAffiliatesFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(TRIPNO, tripNo);
        tripAffiliatesFragment.setArguments(bundle);
        return tripAffiliatesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A negative value defers to the hosting activity's trip number, and the cast requires
        // that host to be a TripActivity. A missing argument reads as 0 through getInt and does
        // not take the fallback.
        tripNo = (Integer)getArguments().getInt(TRIPNO);
        if (tripNo < 0){
            tripNo = ((TripActivity) getActivity()).getTripNo();
        }

        trip = mModelLab.getTripByTripNo(tripNo);

        // This is the instance loadTripAffiliates uses to fetch the affiliate list.
        modelLab = ModelLab.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        notifyMe();
        View view = inflater.inflate(R.layout.fragment_tripaffiliate, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.tripaffiliate_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new TripAffiliatesAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Runs only after the adapter is attached, because loading ends by notifying mAdapter.
        loadTripAffiliates();
        return view;
    }

    /**
     * Both collections are cleared before rebuilding, so repeated calls do not duplicate rows.
     * Example: affiliates A1 (category 3), A2 (category 1) and A3 (category 3) become rows [header
     * 1, A2, header 3, A1, A3]. When mModelLab is null, the collections are left empty and the
     * adapter is not notified.
     */
    public void loadTripAffiliates(){
        affiliateMap.clear();
        affiliateCells.clear();

        if (mModelLab != null){
            affiliates = modelLab.getAffiliatesForTrip(tripNo);
            for (Affiliates affiliate:affiliates) {
                Integer category = affiliate.getCategory();
                ArrayList<Affiliates> itemInMap;
                // The list taken from the map is mutated in place. The put below therefore only
                // matters the first time a category appears.
                if (affiliateMap.containsKey(category)){
                    itemInMap = affiliateMap.get(category);
                }else{
                    itemInMap = new ArrayList<>();
                }
                itemInMap.add(affiliate);
                affiliateMap.put(category, itemInMap);
            }


            // HashMap key order is unspecified. Copying the keys into a TreeSet gives ascending
            // category numbers, so headers appear in a stable order.
            Set<Integer> sortedKeys = new TreeSet<Integer>(affiliateMap.keySet());
            for (Integer category : sortedKeys) {
                AffiliateCell headerCell = new AffiliateCell();
                headerCell.category = category;
                affiliateCells.add(headerCell);

                for(Affiliates affiliate: affiliateMap.get(category)){
                    AffiliateCell cell = new AffiliateCell();
                    cell.affiliate = affiliate;
                    affiliateCells.add(cell);
                }
            }
            //after populating the hashmap, update UI
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * One list row, with exactly one of the two fields set. A non-null category marks a header and
     * affiliate is then unused; otherwise affiliate holds the row's content. getItemViewType
     * depends on this rule.
     */
    private class AffiliateCell {
        public Affiliates affiliate;
        public Integer category;
    }

    public class TripAffiliatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
         */
        public static final int headerCell = 1;
        public static final int contentCell = 2;

        public class AffiliateContentViewHolder extends RecyclerView.ViewHolder {
            private ImageView affiliateIcon;
            private TextView affiliateTitle;
            private TextView affiliateDesc;

            public AffiliateContentViewHolder(View itemView) {
                super(itemView);
                affiliateIcon = (ImageView)itemView.findViewById(R.id.affiliateIcon);
                affiliateTitle = (TextView) itemView.findViewById(R.id.affiliateTitle);
                affiliateDesc = (TextView) itemView.findViewById(R.id.affiliateDesc);
            }

            /**
             * Glide loads the icon with a placeholder until it arrives and caches both source and
             * transformed images on disk. Both listener callbacks return false, so Glide still
             * delivers the result to the target as usual. Name and description are resolved
             * through GeneralUtility's preferred-language selection before display.
             */
            public void bindData(final Affiliates affiliate){
                GlideApp.with(getActivity())
                        .load(affiliate.getImg())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .placeholder(R.drawable.tripcoverphoto_loading)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(affiliateIcon);
                affiliateTitle.setText(GeneralUtility.getContentWithPreferredLang(affiliate.getName(), getActivity()));
                affiliateDesc.setText(GeneralUtility.getContentWithPreferredLang(affiliate.getDescr(), getActivity()));
                // Holders are recycled across rows. Clearing the listener when the URL is null or
                // empty stops a row from keeping the previous affiliate's link. Otherwise, a tap
                // on the description opens the URL with whatever app handles ACTION_VIEW.
                if (affiliate.getUrl() != null && !affiliate.getUrl().equals("")){
                    affiliateDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(affiliate.getUrl()));
                            startActivity(intent);
                        }
                    });
                } else {
                    affiliateDesc.setOnClickListener(null);
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView headerTitle;
            public HeaderViewHolder(View headerView) {
                super(headerView);
                headerTitle = (TextView)headerView.findViewById(R.id.headerTitle);
            }

            public void bindData(String headerString){
                headerTitle.setText(headerString);

            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type falls through the empty default and returns null.
            // getItemViewType only ever yields the two constants.
            RecyclerView.ViewHolder holder = null;
            switch(viewType) {
                case headerCell:
                    View headerView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_tripaffiliate_header, parent, false);

                    holder = new HeaderViewHolder(headerView);

                    break;
                case contentCell:
                    View contentCell = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_tripaffiliate, parent, false);
                    holder = new AffiliateContentViewHolder(contentCell);
                    break;
                default:

            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AffiliateCell cell = affiliateCells.get(position);
            if (getItemViewType(position) == headerCell){
                // Header text comes from a string resource named after the category and resolved
                // by name through GeneralUtility.getStringIdentifier. For example, category 2
                // looks up "AFFILIATECATEGORY_2".
                String key = "AFFILIATECATEGORY_" + cell.category.toString();
                Resources res = getActivity().getResources();
                String headerTitle = res.getString(GeneralUtility.getStringIdentifier(getActivity(), key));
                ((HeaderViewHolder) holder).bindData(headerTitle);
            }
            else{
                ((AffiliateContentViewHolder) holder).bindData(cell.affiliate);
            }

        }


        @Override
        public int getItemCount() {
            return affiliateCells.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows are told apart only by whether category is set, following the AffiliateCell
            // rule.
            if (affiliateCells.get(position).category != null) {
                return headerCell;
            }else{
                return contentCell;
            }
        }
    }


}
