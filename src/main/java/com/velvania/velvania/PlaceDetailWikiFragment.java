/*
 * Shows a single affiliate card parsed from a JSON string of place info and lets the user upvote
 * or downvote it. Each bind converts the JSON to a Bundle: wkt, wkd, wku and wkp supply the title,
 * text, link and image, and wkli and wkdi hold semicolon-separated user numbers of up- and
 * downvoters. A vote click edits the two in-memory voter lists, sets manualVote, redraws the card
 * and posts the vote through Retrofit. When the server reports success, the lists are written back
 * into the JSON and passed to PlaceDetailActivity. The RecyclerView has one row while placeInfo is
 * non-empty and none otherwise.
 */
package com.velvania.velvania;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.network.LikePlaceInfoRequest;
import com.velvania.velvania.model.network.LikePlaceInfoResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlaceDetailWikiFragment extends Fragment {
    private String TAG = "PlaceDetailWifiFragment";
    private RecyclerView recyclerView;
    private static String PLACEINFO = "placeInfo";
    private static String PLACEREF = "placeRef";

    private String placeInfo;
    private String placeRef;

    private UserProfile userProfile;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Reparsed from placeInfo on every bind, so it reflects the latest JSON.
     */
    Bundle placeInfoArgs;
    /**
     * User numbers are stored as strings; the list sizes are the counts shown on the card.
     */
    private List<String> upVoteUsers = new ArrayList<>();
    private List<String> downVoteUsers = new ArrayList<>();

    private PlaceDetailWikiViewAdapter placeDetailWikiViewAdapter;

    /**
     * Once a click sets it, nothing shown resets it, so later binds, including those after
     * refreshPlaceInfo, keep the local voter lists instead of reloading them from the JSON.
     */
    private Boolean manualVote = false;

    private Fragment fragment;

    public static PlaceDetailWikiFragment create(String placeinfo, String placeRef){
        PlaceDetailWikiFragment pf = new PlaceDetailWikiFragment();
        Bundle args = new Bundle();
        args.putString(PLACEINFO,placeinfo);
        args.putString(PLACEREF,placeRef);
        pf.setArguments(args);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate()");
        fragment=this;
        placeInfo = getArguments().getString(PLACEINFO);
        placeRef = getArguments().getString(PLACEREF);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_placedetailwiki_list, container, false);
        LogUtils.debug(TAG, "onCreateView()");
        userProfile = UserProfile.get(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_wiki_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        placeDetailWikiViewAdapter = new PlaceDetailWikiViewAdapter();
        recyclerView.setAdapter(placeDetailWikiViewAdapter);

        return rootView;
    }

    /**
     * Requires onCreateView to have run, since the adapter is created there; a non-empty string
     * takes the row count from 0 to 1.
     */
    public void refreshPlaceInfo(String wikiInfo){
        placeInfo = wikiInfo;
        placeDetailWikiViewAdapter.notifyDataSetChanged();
    }

    public class PlaceDetailWikiViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public class PlaceDetailWikiViewHolder extends RecyclerView.ViewHolder {

            private ImageView affiliateImageView;
            private TextView affiliateTitle;
            private TextView wikiLabel;
            private TextView wikiInfo;
            private ImageView upvote;
            private TextView upvoteNumber;
            private ImageView downvote;
            private TextView downvoteNumber;

            public PlaceDetailWikiViewHolder(View itemView) {
                super(itemView);
                affiliateImageView = itemView.findViewById(R.id.affiliateImageView);
                affiliateTitle = itemView.findViewById(R.id.affiliateTitle);
                wikiLabel = itemView.findViewById(R.id.wikiLabel);
                wikiInfo = itemView.findViewById(R.id.wikiInfo);
                upvote = itemView.findViewById(R.id.upvote);
                // Does nothing if the user is already an upvoter; otherwise the user's first
                // downvote entry is removed before the upvote is added, so a user sits in at most
                // one list. Example: up ["7"], down ["3","12"], user 12 clicks, and the lists
                // become up ["7","12"] and down ["3"], shown as 2 and 1.
                upvote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean currentVoted = false;
                        for (String upvoteUser : upVoteUsers) {
                            // parseInt throws on a non-numeric entry; bindData filters out only
                            // empty segments.
                            if(Integer.parseInt(upvoteUser) == userProfile.getUserNo()){
                                currentVoted = true;
                                break;
                            }
                        }
                        if(!currentVoted){
                            for(int i = 0; i < downVoteUsers.size(); i++){
                                if(Integer.parseInt(downVoteUsers.get(i)) == userProfile.getUserNo()){
                                    downVoteUsers.remove(i);
                                    break;
                                }
                            }
                            upVoteUsers.add(userProfile.getUserNo().toString());
                            manualVote = true;
                            // The card is redrawn from the local lists before the request is sent,
                            // so the new count appears right away.
                            placeDetailWikiViewAdapter.notifyDataSetChanged();
                            upDownVoteOp(1);
                        }
                    }
                });
                upvoteNumber = itemView.findViewById(R.id.upvoteNumber);
                downvote = itemView.findViewById(R.id.downvote);
                // Mirror of the upvote handler: it removes the user from the upvoters, adds them
                // to the downvoters and sends -1.
                downvote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean currentVoted = false;
                        for (String downvoteUser : downVoteUsers) {
                            if(Integer.parseInt(downvoteUser) == userProfile.getUserNo()){
                                currentVoted = true;
                                break;
                            }
                        }
                        if(!currentVoted){
                            for(int i = 0; i < upVoteUsers.size(); i++){
                                if(Integer.parseInt(upVoteUsers.get(i)) == userProfile.getUserNo()){
                                    upVoteUsers.remove(i);
                                    break;
                                }
                            }
                            downVoteUsers.add(userProfile.getUserNo().toString());
                            manualVote = true;
                            placeDetailWikiViewAdapter.notifyDataSetChanged();
                            upDownVoteOp(-1);
                        }
                    }
                });
                downvoteNumber = itemView.findViewById(R.id.downvoteNumber);
            }

            /**
             * Sets every view from the JSON and the voter lists; it runs from onBindViewHolder,
             * including after each notifyDataSetChanged.
             */
            public void bindData(){
                placeInfoArgs = GeneralUtility.convertJSONStringToBundle(placeInfo);
                String wikiUrl;

                // Rebuilds the lists from the JSON only while no manual vote has happened.
                // Example: wkli ";5;9" splits into "", "5" and "9"; the empty piece is dropped,
                // giving ["5","9"] and a count of 2.
                if(!manualVote){
                    upVoteUsers.clear();
                    downVoteUsers.clear();
                    if(placeInfoArgs.getString("wkli") != null){
                        String[] upVoteUserStrarr = placeInfoArgs.getString("wkli").split(";");
                        for(String s : upVoteUserStrarr){
                            if(!s.equals("")){
                                upVoteUsers.add(s);
                            }
                        }
                    }
                    if(placeInfoArgs.getString("wkdi") != null){
                        String[] downVoteUserStrarr = placeInfoArgs.getString("wkdi").split(";");
                        for(String s : downVoteUserStrarr){
                            if(!s.equals("")){
                                downVoteUsers.add(s);
                            }
                        }
                    }
                }
                String title = placeInfoArgs.getString("wkt");
                final String placeInfoUrl = placeInfoArgs.getString("wku");
                String info = placeInfoArgs.getString("wkd");
                // The image loads only when wkp is present; both listener methods return false, so
                // Glide still sets the result or failure into the view itself.
                if(placeInfoArgs.getString("wkp") != null) {
                    String imageURL = placeInfoArgs.getString("wkp");
                    GlideApp.with(getActivity())
                            .load(imageURL)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .placeholder(R.drawable.tripcoverphoto_loading)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(new RequestOptions().override(500, 300))
                            .into(affiliateImageView);
                }
                affiliateTitle.setText(title);
                wikiInfo.setText(info);
                // The label shows the URL's host part, and tapping the text opens the full URL
                // with ACTION_VIEW. A malformed URL gets the fixed label and no click listener,
                // and a missing wku leaves both as they were.
                if(placeInfoUrl != null){
                    try {
                        URL affiliateInfo = new URL(placeInfoUrl);
                        wikiUrl = affiliateInfo.getHost();
                        wikiLabel.setText(wikiUrl);
                        wikiInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                                urlIntent.setData(Uri.parse(placeInfoUrl));
                                startActivity(urlIntent);
                            }
                        });
                    } catch (MalformedURLException e) {
                        wikiLabel.setText("wikipedia");
                    }
                }

                // A zero count shows an empty label instead of "0".
                if(upVoteUsers.size() > 0){
                    upvoteNumber.setText(String.format("%d", upVoteUsers.size()));
                }else{
                    upvoteNumber.setText("");
                }
                if(downVoteUsers.size() > 0){
                    downvoteNumber.setText(String.format("%d",downVoteUsers.size()));
                }else{
                    downvoteNumber.setText("");
                }
                // The filled icon marks that the current user is in the list; empty entries are
                // skipped before parseInt.
                Boolean hasUpVoted = false;
                if(upVoteUsers.size() > 0){
                    for (String upvoteUser : upVoteUsers) {
                        if(!upvoteUser.equals("") && Integer.parseInt(upvoteUser) == userProfile.getUserNo()){
                            hasUpVoted = true;
                            break;
                        }
                    }
                }
                if(hasUpVoted){
                    upvote.setImageDrawable(getResources().getDrawable(R.drawable.upvoted));
                }else{
                    upvote.setImageDrawable(getResources().getDrawable(R.drawable.upvote));
                }
                Boolean hasDownVoted = false;
                if(downVoteUsers.size() >0){
                    for (String downvoteUser : downVoteUsers) {
                        if(!downvoteUser.equals("") && Integer.parseInt(downvoteUser) == userProfile.getUserNo()){
                            hasDownVoted = true;
                            break;
                        }
                    }
                }
                if(hasDownVoted){
                    downvote.setImageDrawable(getResources().getDrawable(R.drawable.downvoted));
                }else{
                    downvote.setImageDrawable(getResources().getDrawable(R.drawable.downvote));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_placedetail_wiki, parent, false);
            return new PlaceDetailWikiViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaceDetailWikiViewHolder pwh = (PlaceDetailWikiViewHolder) holder;
            pwh.bindData();
        }

        /**
         * Zero rows also cover a null placeInfo, which keeps bindData from parsing missing JSON.
         */
        @Override
        public int getItemCount() {
            if(placeInfo != null && !placeInfo.equals("")){
                return 1;
            }else{
                return 0;
            }
        }
    }

    /**
     * Sends the user's number, digest, placeRef, locale and score (+1 or -1) for this card. A new
     * Retrofit client is built on every call.
     */
    private void upDownVoteOp(Integer addScore) {
        LikePlaceInfoRequest likePlaceInfoRequest = new LikePlaceInfoRequest(userProfile.getUserNo(),
                userProfile.getDigest(),
                placeRef,
                GeneralUtility.getUserDataLocale(getActivity()),
                addScore);
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        NetworkService service = retrofit.create(NetworkService.class);
        Observable<LikePlaceInfoResponse> like_info_response_observable = service.likePlaceInfo(likePlaceInfoRequest);

        // Failed requests are retried through RetryWithDelay; the work runs on the io scheduler
        // and results arrive on the main thread, so onNext can touch the activity.
        like_info_response_observable
                .retryWhen(new RetryWithDelay(5,2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LikePlaceInfoResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LikePlaceInfoResponse likePlaceInfoResponse) {
                        // A null or false success flag leaves the JSON unchanged.
                        if(likePlaceInfoResponse.success == null || likePlaceInfoResponse.success == false){
                            //do nothing
                        }else{
                            // Skips the write-back when the fragment is no longer attached to a
                            // PlaceDetailActivity when the response arrives.
                            PlaceDetailActivity activity =(PlaceDetailActivity) getActivity();
                            if(activity == null){
                                return;
                            }
                            // Starts from the current placeInfo field and overwrites only the two
                            // vote keys, so all other keys keep their values.
                            Bundle placeInfo = GeneralUtility.convertJSONStringToBundle(PlaceDetailWikiFragment.this.placeInfo);
                            String upVoteUserStr = "";
                            String downVoteUserStr = "";
                            // Each entry gets a leading ";", so ["5","9"] becomes ";5;9", which
                            // bindData's split reads back as the same list.
                            for (String upVoteUser : upVoteUsers) {
                                upVoteUserStr += ";" + upVoteUser;
                            }
                            for (String downVoteUser : downVoteUsers) {
                                downVoteUserStr += ";" + downVoteUser;
                            }
                            placeInfo.putString("wkli",upVoteUserStr);
                            placeInfo.putString("wkdi",downVoteUserStr);
                            activity.setUpdatedPlaceInfo(GeneralUtility.converBundleToJSONString(placeInfo));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For HTTP errors the error body is only logged; other errors are ignored,
                        // and the local vote stays in the lists either way.
                        if (e instanceof HttpException) {
                            ResponseBody body = ((HttpException)e).response().errorBody();
                            String message = "";
                            try {
                                message = body.string();
                            } catch (IOException e1) {
                            }
                            LogUtils.debug(TAG, message);
                            LogUtils.debug(TAG, body.toString());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
