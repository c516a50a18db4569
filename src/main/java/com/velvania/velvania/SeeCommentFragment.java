/*
 * Displays one feed entry with its comments in a RecyclerView, followed by a related-posts section
 * when any exist, and lets the user post a comment with an optional emoji keyboard. onCreate finds
 * the feed by a feed-number argument; a URL argument is instead resolved by the server in
 * getDataWithUriFromServer. getData refills the data and relatedFeeds fields from the local model
 * store and can start getDataFromServer, whose reply is stored and read back. The inner adapter
 * reads those two fields directly. A new comment is stored and shown locally first, then posted,
 * and the reply renumbers or removes it.
 */
package com.velvania.velvania;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.network.GetFeedAndCommentsResponse;
import com.velvania.velvania.model.network.SeeCommentWithURLRequest;
import com.velvania.velvania.model.network.SeeCommentWithURLResponse;
import com.velvania.velvania.model.network.WriteFeedServerRequest;
import com.velvania.velvania.model.network.WriteFeedServerResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.supercharge.shimmerlayout.ShimmerLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Relies on state and helpers it does not declare and so inherits from TripTabbarViewFragment,
 * such as mModelLab, mUserProfile, myProfile, tripNo, trip, lastSync, the stopNotifyMe flag,
 * updateTripInfo, notifyMe and stopNotifyMe(). The fragment keeps tripNo and trip in step with the
 * shown feed, so those helpers and updateView act on the feed's trip.
 */
public class SeeCommentFragment extends TripTabbarViewFragment {
    private static final String TAG = "[TA] SeeCommentFragment";
    public static final String FEEDNO = "feedNo";
    public static final String URL = "url";
    /**
     * Error codes handed to displayLoadingError: 1 for a URL reply whose success flag is not true,
     * 2 for a failed server call, 3 for no connection. Each maps to its own message string; any
     * other value would leave the message empty.
     */
    private static int LoadingURLERROR_URLCONTENT = 1;
    private static int LoadingURLERROR_ServerProblem = 2;
    private static int LoadingURLERROR_NETWORKERROR = 3;


    /**
     * The feed being shown, looked up by mFeedNo in the local store. It is null when the store
     * lacks it at creation or while a URL is still being resolved, so onCreateView, onResume and
     * the sync-age check in getDataFromServer test it for null first.
     */
    public Feed feed;
    /**
     * skeletonLayout holds one inflated placeholder row, shimmer animates over it, and inflater is
     * the activity's layout inflater that showSkeleton inflates that row with.
     */
    public LinearLayout skeletonLayout;
    public ShimmerLayout shimmer;
    public LayoutInflater inflater;
    /**
     * Holds the listener that getData creates when scrollToEnd is set, so the listener can
     * unregister that same instance once it has fired.
     */
    View.OnLayoutChangeListener layoutChangeLister;

    /**
     * Points at the most recently created or resumed instance until that instance is destroyed. It is passed to the helpers that
     * open profiles, trips and reports.
     */
    public static Fragment sFragment;

    /**
     * Created once with the fragment. It reads the data and relatedFeeds fields directly rather
     * than keeping its own copy, so replacing those lists and then calling notifyDataSetChanged is
     * enough to redraw every row.
     */
    final SeeCommentViewAdapter adapter = new SeeCommentViewAdapter();

    private KProgressHUD hud;
    /**
     * Collects the subscriptions of the URL lookup and of the feed-and-comments fetch; onDestroy
     * disposes them so their callbacks stop once the fragment is gone.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Trip type for tripNo as returned by mModelLab.getTripType; null until first looked up.
     * FeedTripViewHolder picks its buttons from it, and it is refreshed in updateView, in the URL
     * reply and after a join request.
     */
    private Integer tripType = null;
    /**
     * Feed number whose entry and comments are listed. Bundle.getInt returns 0 when the key is
     * missing, so an instance made from a URL starts at 0 and takes the real number from the
     * seeCommentWithURL reply.
     */
    private Integer mFeedNo = 0;
    /**
     * Non-null only for instances made by create(String); onCreateView then resolves the feed
     * through the server instead of reading the local store.
     */
    private String url = null;
    /**
     * The feed and its comments in display order, from mModelLab.getFeedAndComment; adapter
     * positions 0 to data.size() - 1 map straight onto this list.
     */
    private List<Feed> data = new ArrayList<>();
    /**
     * Related posts shown after a header row; when this list is empty, neither the header nor any
     * related row is counted by the adapter.
     */
    private List<Feed> relatedFeeds = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout mRelativeLayout;
    private View mContainerView;
    /**
     * Product attached to the feed, set in onCreateView when the feed has a positive product
     * number. FeedTripViewHolder switches its labels, schedule, date line and buttons to the
     * product form while this is non-null.
     */
    private Product mProduct;

    private EmojiconEditText mEmojiconEditText;
    /**
     * Time of the last accepted click, by SystemClock.elapsedRealtime, shared by every handler
     * that checks it. Such a handler drops a click that comes less than 1000 ms after the last
     * accepted one: a tap at 5400 ms after one at 5000 ms is dropped, one at 6000 ms goes through
     * and becomes the new mark.
     */
    private long mLastClickTime = 0;
    /**
     * True while the placeholder skeleton covers the list. Whichever of updateView, the
     * getDataFromServer reply or error, or the URL reply sees it first runs the fade-in and clears
     * it, so the fade happens once.
     */
    private boolean isSkeletonShown = false;
    /**
     * Set in onCreate when the local store has no feed, or no trip number for it. The first
     * successful getDataFromServer reply then reads the feed back, sets tripNo, starts trip
     * updates and clears the flag.
     */
    private boolean feedWasNull = false;

    /**
     * Builds an instance keyed by feed number; with no URL argument, onCreateView draws from the
     * local store and then syncs with the server.
     */
    public static SeeCommentFragment create(int feedNo) {
        SeeCommentFragment fragment = new SeeCommentFragment();

        Bundle args = new Bundle();
        args.putInt(FEEDNO, feedNo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds an instance keyed by a URL; the feed-number argument is absent, so the feed is found
     * through getDataWithUriFromServer.
     */
    public static SeeCommentFragment create(String url) {
        SeeCommentFragment fragment = new SeeCommentFragment();

        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the shared static first, so helpers started from rows of this screen receive this
        // instance.
        sFragment = this;

        // Bundle.getInt gives 0 for a missing key, so an instance made by create(String) looks up
        // feed 0 here and takes the feedWasNull branch unless the store holds a feed 0 with a trip
        // number.
        mFeedNo = getArguments().getInt(FEEDNO);
        if (mFeedNo != null) {
            feed = mModelLab.getFeedByFeedNo(mFeedNo);
            // A trip number is needed before updateTripInfo and notifyMe can follow the trip;
            // without it that work is deferred by setting feedWasNull.
            if (feed != null && feed.getTripNo() != null) {
                tripNo = feed.getTripNo();
                updateTripInfo();
                notifyMe();
            } else {
                feedWasNull = true;
            }
        }
        // getString gives null when the key is absent, which is how instances from create(int)
        // take the local path in onCreateView.
        url = getArguments().getString(URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Reports the screen entry with the feed number; for a URL instance this is still 0
        // because the server has not replied yet.
        Map<String, String> params = new HashMap<>();
        params.put("feedNo", mFeedNo.toString());
        GeneralUtility.logFlurry(getActivity(), "SeeComment_Enter", null, params);

        View v = inflater.inflate(R.layout.fragment_seecomment_list, container, false);

        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.seeCommentRelativeLayout);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.seeCommentRecyclerView);

        mEmojiconEditText = (EmojiconEditText) v.findViewById(R.id.emojicon_edit_text);
        final ImageView emojiButton = (ImageView) v.findViewById(R.id.emoji_btn);
        final ImageView submitButton = (ImageView) v.findViewById(R.id.submit_btn);

        skeletonLayout = (LinearLayout) v.findViewById(R.id.skeletonLayout);
        shimmer = (ShimmerLayout) v.findViewById(R.id.shimmerSkeleton);
        // Kept for showSkeleton, which inflates the placeholder row with it.
        this.inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);


        // Kept so the report action in FeedNormalImageViewHolder can use the fragment's root view.
        mContainerView = v;
        // The emoji popup is tied to this fragment's root view, and its size is set up before the
        // listeners below are attached.
        final EmojiconsPopup popup = new EmojiconsPopup(v,getActivity());

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setSizeForSoftKeyboard();
        popup.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(emojiButton, R.drawable.smiley);

            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if(popup.isShowing())
                    popup.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // Nothing to do when there is no field to insert into or no emoji was picked.
                if (mEmojiconEditText == null || emojicon == null) {
                    return;
                }

                // getSelectionStart is -1 when the field has no cursor, so the emoji is appended.
                // Otherwise the selected range is replaced, using min and max because a selection
                // can run right to left. Example: a selection from 5 back to 2 replaces characters
                // 2 to 4 with the emoji, and a bare cursor at 4 (start equals end) just inserts at
                // 4.
                int start = mEmojiconEditText.getSelectionStart();
                int end = mEmojiconEditText.getSelectionEnd();
                if (start < 0) {
                    mEmojiconEditText.append(emojicon.getEmoji());
                } else {
                    mEmojiconEditText.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Builds an ACTION_DOWN event for KEYCODE_DEL and dispatches it to the edit text,
                // so the popup's backspace deletes as the keyboard's own delete key would.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.KEYCODE_ENDCALL);
                mEmojiconEditText.dispatchKeyEvent(event);
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {
                // Uses the same one-second window as the other controls, so a tap on this button
                // right after sending a comment is dropped too.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                //If popup is not showing => emoji keyboard is not visible, we need to show it
                if(!popup.isShowing()){

                    //If keyboard is visible, simply show the emoji popup
                    if(popup.isKeyBoardOpen()){
                        // The keyboard is already up, so the popup can be shown at once; the
                        // button shows the keyboard icon while the popup is up, and onDismiss
                        // turns it back to the smiley.
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }

                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else{
                        // The field is made focusable and given focus first, because showSoftInput
                        // opens a keyboard only for the view that has focus.
                        mEmojiconEditText.setFocusableInTouchMode(true);
                        mEmojiconEditText.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(mEmojiconEditText, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                }

                //If popup is showing, simply dismiss it to show the key board
                else{
                    // Dismissing fires the onDismiss listener above, which restores the smiley
                    // icon.
                    popup.dismiss();
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Shares the one-second window, which also stops a double tap from posting the
                // same comment twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The text is read before the field is cleared, so the field is emptied even when
                // the send is dropped for being blank.
                String editTextContent = mEmojiconEditText.getText().toString();
                mEmojiconEditText.getText().clear();

                // The keyboard is hidden through whichever view holds focus, since
                // hideSoftInputFromWindow needs that view's window token.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Blank or whitespace-only input, such as three spaces, is not sent and nothing is
                // stored.
                if (editTextContent.trim().equals("")) {
                    return;
                }

                // Builds the comment locally as a public comment on mFeedNo, posted now by the
                // current user. Its feed number is a temporary one taken from the profile's uid;
                // the server reply later swaps it for the real one.
                Feed freshFeed = new Feed();
                freshFeed.setFeedNo(mUserProfile.getUid());
                freshFeed.setCommentNos("");
                freshFeed.setFeedText(editTextContent);
                freshFeed.setFeedType(ModelConstants.FeedType_Comment);
                freshFeed.setForFeedNo(mFeedNo);
                freshFeed.setLikeUsers("");
                freshFeed.setLocation("");
                Date date = Calendar.getInstance().getTime();
                // The posted time uses the same GMT formatter that getDataFromServer parses sync
                // times with.
                String stringDate = GeneralUtility.getGMTDateTimeFormatter().format(date);
                freshFeed.setPostedTime(stringDate);
                freshFeed.setPrivacyLevel(ModelConstants.FeedPrivacyLevel_Public);
                freshFeed.setUserNo(myProfile.getUserNo());
                freshFeed.setAuthorNo(myProfile.getUserNo());
                // The comment is stored and then read back, so savedFeed is the stored row that
                // the callbacks below renumber or delete.
                mModelLab.addOrUpdateFeed(freshFeed);
                final Feed savedFeed = mModelLab.getFeedByFeedNo(freshFeed.getFeedNo());
                // Shows the new comment at once and scrolls to it; no server sync is started yet,
                // since the server has not received the comment.
                getData(false, true);
                GeneralUtility.logFlurry(getActivity(), "SeeComment_WriteComment", tripNo, null);
                // The request carries the author number and the profile digest alongside the
                // comment itself.
                WriteFeedServerRequest writeFeedServerRequest = new WriteFeedServerRequest(freshFeed.getUserNo(), mUserProfile.getDigest(), freshFeed);
                Gson gson = new GsonBuilder().setLenient().create();
                // A Retrofit client is built for each send; StringConverterFactory is added ahead
                // of the Gson converter, so Retrofit consults it first for each type.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(BuildConfig.SERVER_URL)
                        .addConverterFactory(StringConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();

                NetworkService networkService = retrofit.create(NetworkService.class);
                // The request runs on the I/O scheduler and its callbacks on the main thread;
                // failures are re-subscribed as RetryWithDelay(5, 2000) decides, and onError is
                // reached only when that policy passes the error on.
                networkService.writeFeed(mUserProfile.getUserNo(), writeFeedServerRequest)
                        .retryWhen(new RetryWithDelay(5, 2000))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<WriteFeedServerResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(WriteFeedServerResponse writeFeedServerResponse) {
                                // When the fragment is already detached the list is not
                                // redrawn, and the local comment is deleted so that the next
                                // load takes the server's copy.
                                if (getActivity() != null && isAdded()) {
                                    // A missing success field counts as a failure: the local copy
                                    // is dropped and getData(true, false) reloads and syncs from
                                    // the server.
                                    if (writeFeedServerResponse.success == null) {
                                        mModelLab.deleteFeedByFeedNo(savedFeed.getFeedNo());
                                        getData(true, false);
                                    } else {
                                        String success = writeFeedServerResponse.success;

                                        // "-1".length() is 2, so any reply of up to two
                                        // characters, such as "", "0" or "-1", counts as a failure. A
                                        // longer reply is taken as success and must hold the
                                        // "oldFeedNo:newFeedNo" pair.
                                        if (success.length() <= new String("-1").length()) {
                                            // Failure: drop the locally saved comment.
                                            mModelLab.deleteFeedByFeedNo(savedFeed.getFeedNo());
                                            getData(true, false);
                                        } else {
                                            // Success. Returned format: "oldFeedNo:newFeedNo"
                                            String[] parts = success.split(":");
                                            // Example: success "812:4051" gives oldFeedNo 812 and
                                            // newFeedNo 4051. If 812 is the temporary number of
                                            // savedFeed, the stored row is renumbered to 4051;
                                            // otherwise the local copy is removed.
                                            Integer oldFeedNo = Integer.parseInt(parts[0]);
                                            Integer newFeedNo = Integer.parseInt(parts[1]);
                                            if (savedFeed.getFeedNo().equals(oldFeedNo)) {
                                                savedFeed.setFeedNo(newFeedNo);
                                                mModelLab.updateFeed(savedFeed);

                                                // Now the comment update has a different feedNo. We need to update the commentNos to the parent feed.
                                                if (savedFeed.getFeedType().equals(ModelConstants.FeedType_Comment)) {
                                                    // The parent is the feed this comment was written
                                                    // for, since forFeedNo was set to mFeedNo; its
                                                    // comment list is replaced by the commentNos string
                                                    // from the reply so its comment count follows the
                                                    // server.
                                                    Feed parentFeed = mModelLab.getFeedByFeedNo(savedFeed.getForFeedNo());
                                                    parentFeed.setCommentNos(writeFeedServerResponse.commentNos);
                                                    mModelLab.updateFeed(parentFeed);
                                                }
                                            } else {
                                                mModelLab.deleteFeedByFeedNo(savedFeed.getFeedNo());
                                            }
                                            // Reloads, syncs with the server and scrolls to the
                                            // end so the renumbered comment stays in view.
                                            getData(true, true);
                                        }
                                    }
                                } else {
                                    mModelLab.deleteFeedByFeedNo(savedFeed.getFeedNo());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // When the request finally fails, the locally stored comment is
                                // removed and the list resyncs, so a comment the server never took
                                // does not stay on screen.
                                mModelLab.deleteFeedByFeedNo(savedFeed.getFeedNo());
                                getData(true, false);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        // The list's own size does not depend on its rows, so adding or removing comments does not
        // force the RecyclerView itself to be measured again.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);

        // myProfile is read here so the comment builder and the like handlers have the current
        // user number.
        myProfile = mModelLab.getMyInfo();
        if (feed != null) {
            // Only a non-zero trip number loads trip and tripType; tripType uses tripNo, which
            // onCreate set from this same feed.
            if (feed.getTripNo() != null && feed.getTripNo() != 0) {
                trip = mModelLab.getTripByTripNo(feed.getTripNo());
                tripType = mModelLab.getTripType(tripNo);
            }
            // A positive product number switches the trip row to its product form; any other value
            // clears mProduct.
            if (feed.getProductNo() != null && feed.getProductNo() > 0) {
                mProduct = mModelLab.getProductByProductNo(feed.getProductNo());
            } else {
                mProduct = null;
            }
        }

        // Clears focus from the comment field so it does not start focused.
        mEmojiconEditText.clearFocus();

        // With no sync time for the trip yet, the list is hidden and the shimmer placeholder
        // shown; the first of updateView or a server reply to see isSkeletonShown fades the list
        // in.
        if (lastSync == null) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            showSkeleton(true);
            isSkeletonShown = true;
        }

        // A URL instance has no usable feed number yet, so the server must resolve it before
        // anything local can be read.
        if (url != null) {
            // Rendering the trip with url
            getDataWithUriFromServer();
        } else {
            // Rendering the trip with given feedno
            getData(true, false);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        sFragment = this;
        // If the feed is the user's own and lies in a trip for which isMyTrip returns false, trip
        // updates stop and the whole activity is closed.
        if (feed != null && feed.getUserNo().intValue() == mUserProfile.getUserNo().intValue() && feed.getTripNo() != null &&
                feed.getTripNo() != 0 && !mModelLab.isMyTrip(feed.getTripNo())) {
            stopNotifyMe();
            getActivity().finish();
        }
        // stopNotifyMe is an inherited flag; when updates were stopped, they are restarted here.
        if (stopNotifyMe) {
            notifyMe();
        }
        // The trip is reloaded on each resume so rows bound after this see the stored trip as it
        // now is.
        if (feed != null && feed.getTripNo() != null &&
                feed.getTripNo() != 0) {
            trip = mModelLab.getTripByTripNo(feed.getTripNo());
        }
    }

    @Override
    public void onDestroy() {
        // Reports that the screen is being left.
        GeneralUtility.logFlurry(getActivity(), "SeeComment_Exit", null, null);
        // The static is cleared only if it still points here, so a newer instance that has already
        // set it keeps it.
        if (sFragment == this) {
            sFragment = null;
        }
        // Disposing stops pending load callbacks from touching this destroyed fragment's views.
        mDisposables.dispose();
        stopNotifyMe();
        super.onDestroy();
    }

    /**
     * With show true, the old placeholder is removed before a new row is inflated, so repeated
     * calls leave exactly one row, and the layout is brought in front of the list. With false,
     * only the shimmer is stopped and hidden; skeletonLayout itself is left as
     * animateReplaceSkeleton faded it.
     */
    public void showSkeleton(boolean show) {

        if(show) {
            skeletonLayout.removeAllViews();
            ViewGroup skeleton = (ViewGroup) inflater.inflate(R.layout.skeleton_row_layout, null);
            skeletonLayout.addView(skeleton);
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmerAnimation();
            skeletonLayout.setVisibility(View.VISIBLE);
            skeletonLayout.bringToFront();
        } else {
            shimmer.stopShimmerAnimation();
            shimmer.setVisibility(View.GONE);

        }
    }

    /**
     * Cross-fades over 1000 ms: the given view goes from alpha 0 to 1 while the skeleton fades to
     * 0, and the shimmer is stopped only in the end action, after the skeleton is fully
     * transparent.
     */
    public void animateReplaceSkeleton(View realView) {
        realView.setVisibility(View.VISIBLE);
        realView.setAlpha(0);
        realView.animate().alpha(1.0f).setDuration(1000).start();
        skeletonLayout.animate().alpha(0).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                showSkeleton(false);
            }
        }).start();
    }

    private void getDataWithUriFromServer() {
        // Without a connection only the network error dialog is shown; the skeleton stays and no
        // retry is scheduled.
        if (! Reachability.get(getActivity()).isConnected()) {
            displayLoadingError(LoadingURLERROR_NETWORKERROR);
        } else {
            // This client has only the Gson converter, unlike the one built for the comment send.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            NetworkService networkService = retrofit.create(NetworkService.class);
            // The URL is sent with the user number and digest, and failures are re-subscribed as
            // RetryWithDelay(2, 2000) decides.
            networkService.seeCommentWithURL(new SeeCommentWithURLRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(), url))
                    .retryWhen(new RetryWithDelay(2, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SeeCommentWithURLResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(SeeCommentWithURLResponse seeCommentWithURLResponse) {
                            // On success the server's feed and trip numbers replace the local
                            // ones, its feeds and trips are stored, and feed, tripType and trip
                            // are read back from the store so every later step uses the stored
                            // rows.
                            if (seeCommentWithURLResponse.success == true) {
                                mFeedNo = seeCommentWithURLResponse.feedNo;
                                tripNo = seeCommentWithURLResponse.tripNo;
                                mModelLab.saveFeedsToFeedsTable(seeCommentWithURLResponse.feeds);
                                mModelLab.addOrUpdateTrip(seeCommentWithURLResponse.trips);
                                feed = mModelLab.getFeedByFeedNo(mFeedNo);
                                tripType = mModelLab.getTripType(tripNo);
                                trip = mModelLab.getTripByTripNo(tripNo);
                                if (trip != null) {
                                    // Both sync times on the stored trip are blanked and saved
                                    // before updateTripInfo and notifyMe run for it.
                                    trip.setTripLastSync(null);
                                    trip.setTripAllDataLastSync(null);
                                    mModelLab.addOrUpdateTrip(trip);
                                }

                                // The reply already held the feeds, so the list is refilled from
                                // the store without a second server fetch.
                                getData(false, false);

                                // Trip updates start only when the trip was found in the store.
                                if (trip != null) {
                                    updateTripInfo();
                                    notifyMe();
                                }
                                if (isSkeletonShown) {
                                    animateReplaceSkeleton(mRecyclerView);
                                    isSkeletonShown = false;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // A reply whose success flag is not true shows the URL content
                                // error, and the skeleton stays up.
                                displayLoadingError(LoadingURLERROR_URLCONTENT);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors that arrive after the fragment has left its activity are
                            // dropped, since the dialog needs an activity.
                            if (getActivity() != null && isAdded()) {
                                displayLoadingError(LoadingURLERROR_ServerProblem);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Refills data and relatedFeeds from the local store and redraws. The fields are replaced with
     * new lists, which the adapter picks up because it reads the fields directly.
     */
    private void getData(boolean syncFromServer, boolean scrollToEnd) {
        data.clear();
        relatedFeeds.clear();
        data = mModelLab.getFeedAndComment(mFeedNo);
        relatedFeeds = mModelLab.getRelatedFeedsWithFeedNo(mFeedNo);
        adapter.notifyDataSetChanged();

        // scrollToPosition is deferred to the next layout of the list, after the new rows exist,
        // and the listener removes itself on its first call so it fires once. Example: with the
        // feed and five comments, data.size() is 6 and the list scrolls to position 5, the last
        // comment, ahead of any related posts.
        if (scrollToEnd) {
            layoutChangeLister = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mRecyclerView.removeOnLayoutChangeListener(this);
                    LogUtils.debug(TAG, "updated");
                    mRecyclerView.scrollToPosition(data.size() - 1);
                    mRecyclerView.removeOnLayoutChangeListener(layoutChangeLister);
                }
            };
            mRecyclerView.addOnLayoutChangeListener(layoutChangeLister);
        }

        // The local redraw comes first so stored rows are on screen while the server call runs.
        if (syncFromServer) {
            getDataFromServer();
        }
    }

    /**
     * Asks the server for the feed's comments and related posts, and for the feed itself when the
     * local copy is missing or stale, then stores the reply and redraws from the store.
     */
    private void getDataFromServer() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("userNo", mUserProfile.getUserNo());
        params.put("digest", mUserProfile.getDigest());
        // includeFeed is sent when the feed is unknown, has no sync time, has one that cannot be
        // parsed, or was synced more than 30 minutes ago. Minutes use integer division: 25 minutes
        // ago gives 25 and omits it, 30 min 59 s gives 30 and still omits it, 31 minutes gives 31
        // and sends it.
        boolean needToIncludeFeed = true;
        if (feed == null || feed.getLastSyncTime() == null) {
            needToIncludeFeed = true;
        } else {
            SimpleDateFormat sdf = GeneralUtility.getGMTDateTimeFormatter();
            Date now = Calendar.getInstance().getTime();
            try {
                Date lastSync = sdf.parse(feed.getLastSyncTime());
                long duration = (now.getTime() - lastSync.getTime()) / (1000 * 60);
                if (duration <= 30) { // If last sync is less than 30 minutes, do not download it.
                    needToIncludeFeed = false;
                }
            } catch (ParseException e) {
                needToIncludeFeed = true;
            }
        }
        if (needToIncludeFeed) {
            params.put("includeFeed", "1");
        }

        // The parameters become a JSON object body sent as UTF-8 JSON; userNo is an Integer, so it
        // goes as a JSON number, and includeFeed as the string "1".
        RequestBody employee = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(params).toString()));

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        NetworkService networkService = retrofit.create(NetworkService.class);
        // Fetches for mFeedNo, re-subscribing on failure as RetryWithDelay(5, 2000) decides; the
        // subscription joins mDisposables.
        networkService.getFeedAndComments(mUserProfile.getUserNo(), mFeedNo, employee)
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetFeedAndCommentsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(GetFeedAndCommentsResponse getFeedAndCommentsResponse) {
                        // Replies that arrive after the fragment has left its activity are
                        // ignored, and nothing from them is stored.
                        if (getActivity() != null && isAdded()) {
                            // Either list in the reply may be null, and only non-null ones are
                            // stored. The local lists are then read back, so server rows merge
                            // with rows already stored, such as a comment still waiting for its
                            // own reply.
                            if (getFeedAndCommentsResponse.feeds != null) {
                                mModelLab.saveFeedsToFeedsTable(getFeedAndCommentsResponse.feeds);
                            }
                            if (getFeedAndCommentsResponse.relatedFeeds != null) {
                                mModelLab.saveFeedsToFeedsTable(getFeedAndCommentsResponse.relatedFeeds);
                            }
                            data = mModelLab.getFeedAndComment(mFeedNo);
                            relatedFeeds = mModelLab.getRelatedFeedsWithFeedNo(mFeedNo);
                            if (isSkeletonShown) {
                                animateReplaceSkeleton(mRecyclerView);
                                isSkeletonShown = false;
                            }
                            // Completes the setup onCreate deferred: the feed now in the store
                            // supplies tripNo, and trip updates start.
                            if (feedWasNull) {
                                feed = mModelLab.getFeedByFeedNo(mFeedNo);
                                tripNo = feed.getTripNo();
                                updateTripInfo();
                                notifyMe();
                                feedWasNull = false;
                            }
                            adapter.notifyDataSetChanged();

                        }
                        // else do nothing
                    }

                    // A failure keeps the local rows. A skeleton that is still shown is
                    // replaced by the list and the server error is shown.
                    @Override
                    public void onError(Throwable e) {
                        // Later syncs that fail after the list is already shown pass without any
                        // dialog.
                        if (getActivity() != null && isAdded() && isSkeletonShown) {
                            animateReplaceSkeleton(mRecyclerView);
                            isSkeletonShown = false;
                            displayLoadingError(LoadingURLERROR_ServerProblem);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Maps the error code to a message; the dialog has no title and one OK button. Pressing OK
     * closes it and, outside the one-second window, sets mLastClickTime, so a tap on another
     * control right after is dropped.
     */
    private void displayLoadingError(int errorType) {
        String errorMessage = "";
        if (errorType == LoadingURLERROR_URLCONTENT) {
            errorMessage = getResources().getString(R.string.SeeComment_LoadFromURL_Error);
        } else if (errorType == LoadingURLERROR_ServerProblem) {
            errorMessage = getResources().getString(R.string.Server_Error);
        } else if (errorType == LoadingURLERROR_NETWORKERROR) {
            errorMessage = getResources().getString(R.string.Network_NotAvailable);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMessage).setTitle(null);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });
        builder.create().show();
    }


    /**
     * Handles trip notifications from the base class: refreshes tripType, redraws every row and,
     * once lastSync is set, fades the list in if the skeleton is still up. Calls that arrive after
     * the fragment is detached are ignored.
     */
    @Override
    protected void updateView(TripTabbarViewFragment.TripTabbarViewNotification viewNotification) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        tripType = mModelLab.getTripType(tripNo);
        adapter.notifyDataSetChanged();
        if (lastSync != null && isSkeletonShown) {
            animateReplaceSkeleton(mRecyclerView);
            isSkeletonShown = false;
        }
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        iconToBeChanged.setImageResource(drawableResourceId);

    }

    /**
     * Positions 0 to data.size() - 1 are data rows; when relatedFeeds is non-empty, position
     * data.size() is the header and the next relatedFeeds.size() positions are related posts.
     * Example: 3 data rows and 2 related posts give 6 rows: 0 to 2 data, 3 header, 4 and 5
     * related. getItemViewType, onBindViewHolder and getItemCount must agree on this split.
     */
    private class SeeCommentViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row type ids returned by getItemViewType and switched on in onCreateViewHolder; image
         * messages use the literal ids 11 to 15, one per number of image slots, so no constant
         * here may take those values.
         */
        public static final int tpidvTripInviteTableViewCell = 0;
        public static final int tpidvFeedsMsgTableViewCell = 1;
        public static final int tpidvFeedsCommentTableViewCell = 2;
        public static final int tpidvFeedsTripTableViewCell = 3;
        public static final int tpidvRelatedPostsHeaderTableViewCell = 4;
        public static final int tpidvRelatedPostTableViewCell = 5;
        public static final int tpidvFeedsMsgTripTableViewCell = 16;
        public static final int tpidvFeedsMsgCouponVTableViewCell = 17;

        private List<Feed> mFeedSet = new ArrayList<>();

        public class TripInviteViewHolder extends RecyclerView.ViewHolder {

            private ImageButton invitorPhotoButton;
            private TextView inviteMsg;
            private TextView postedTime;
            private Button deleteInviteButton;
            private Button acceptInviteButton;

            public TripInviteViewHolder(View ItemView) {
                super(ItemView);

                invitorPhotoButton = (ImageButton) itemView.findViewById(R.id.invitorPhotoButton);
                inviteMsg = (TextView) itemView.findViewById(R.id.inviteMsg);
                postedTime = (TextView) itemView.findViewById(R.id.postedTime);
                deleteInviteButton = (Button) itemView.findViewById(R.id.deleteInviteButton);
                acceptInviteButton = (Button) itemView.findViewById(R.id.acceptInviteButton);
            }

            /**
             * Shows the trip's invitation message with its time and its preferred-language title;
             * the button labels and the accept colour change only for a message of type
             * MsgType_InvitationToInvitee.
             */
            public void bindData() {
                Msg msg = mModelLab.getInvitationMsgWithTripNo(tripNo);
                postedTime.setText(GeneralUtility.formattedAsTimeAgo(msg.getSentTime(), getActivity()));
                inviteMsg.setText(GeneralUtility.getContentWithPreferredLang(msg.getTitle(), getActivity()));
                if (msg.getMsgType().equals(ModelConstants.MsgType_InvitationToInvitee)) {
                    acceptInviteButton.setText(R.string.TRIPWALL_AcceptInvitation);
                    acceptInviteButton.setBackgroundColor(getResources().getColor(R.color.ButtonGreen));
                    deleteInviteButton.setText(R.string.TRIPWALL_DeleteInvitation);
                }
            }

        }

        /**
         * Shared binding for the message-style rows: poster profile on a tap of the photo, poster
         * name and text in the preferred language, poster photo, time ago, and the like and
         * comment counts. The tap handler captures the feed passed here, so each rebind points it
         * at the row's current feed.
         */
        private void bindFeedNormalBaseData(final Feed feed,
                                            TextView posterName,
                                            LikeButton likeButton,
                                            ImageButton posterPhotoButton,
                                            TextView postedTime,
                                            TextView commentNumber,
                                            TextView likeNumber,
                                            TextView feedText) {

            posterPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    GeneralUtility.showUserProfile(getActivity(), sFragment, feed.getUserNo());
                }
            });

            posterName.setText(GeneralUtility.getContentWithPreferredLang(feed.getPosterName(), getActivity()));

            setLikeButtonListener(likeButton, feed.getFeedNo());

            GeneralUtility.setUserPhoto(getActivity(), feed.getPosterPhoto(), posterPhotoButton);
            postedTime.setText(GeneralUtility.formattedAsTimeAgo(feed.getPostedTime(), getActivity()));
            setLikeButtonListener(likeButton, feed.getFeedNo());

            GeneralUtility.setUserPhoto(getActivity(), feed.getPosterPhoto(), posterPhotoButton);
            LogUtils.debug(TAG, "FeedNormalViewHolder userPhoto: "+feed.getPosterPhoto());

            postedTime.setText(feed.getPostedTime());
            postedTime.setText(GeneralUtility.formattedAsTimeAgo(feed.getPostedTime(), getActivity()));

            if(feed.getFeedText() != null) {
                feedText.setText(GeneralUtility.getContentWithPreferredLang(feed.getFeedText(), getActivity()));
            }

            GeneralUtility.setFeedCommentNumber(getActivity(), feed, commentNumber);
            GeneralUtility.setFeedLikeNumber(getActivity(), feed, likeButton, likeNumber);

        }

        /**
         * Both directions call the same likeFeed helper with the user and feed number, then reload
         * and resync through getData(true, false); only the reported event name differs,
         * SeeComment_LikeComment or SeeComment_DislikeComment.
         */
        private void setLikeButtonListener(LikeButton likeButton, final Integer feedNo) {
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    GeneralUtility.likeFeed(getActivity(), myProfile.getUserNo(), feedNo);
                    getData(true, false);
                    Map<String, String> params = new HashMap<>();
                    params.put("feedNo", feedNo.toString());
                    GeneralUtility.logFlurry(getActivity(), "SeeComment_LikeComment", tripNo, params);
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    GeneralUtility.likeFeed(getActivity(), myProfile.getUserNo(), feedNo);
                    getData(true, false);
                    Map<String, String> params = new HashMap<>();
                    params.put("feedNo", feedNo.toString());
                    GeneralUtility.logFlurry(getActivity(), "SeeComment_DislikeComment", tripNo, params);
                }
            });
        }

        /**
         * Plain message row with no attachment; bindFeedNormalBaseData does all of its binding.
         */
        public class FeedMsgViewHolder extends RecyclerView.ViewHolder {

            private ImageButton posterPhotoButton;
            private TextView posterName;
            private TextView postedTime;
            private TextView feedText;
            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private Feed holderFeed;

            public FeedMsgViewHolder(View ItemView) {
                super(ItemView);

                posterPhotoButton = (ImageButton) ItemView.findViewById(R.id.posterPhotoButton);
                posterName = (TextView) ItemView.findViewById(R.id.posterName);
                postedTime = (TextView) ItemView.findViewById(R.id.postedTime);
                feedText = (TextView) ItemView.findViewById(R.id.feedText);
                likeNumber = (TextView) ItemView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) ItemView.findViewById(R.id.commentNumber);
                likeButton = (LikeButton) ItemView.findViewById(R.id.star_button);
            }

            public void bindData(Feed feed) {
                this.holderFeed = feed;
                bindFeedNormalBaseData(this.holderFeed,
                        posterName,
                        likeButton,
                        posterPhotoButton,
                        postedTime,
                        commentNumber,
                        likeNumber,
                        feedText);
            }
        }

        /**
         * Message row with a trip attachment, chosen by getItemViewType when the message JSON
         * lists a valid trip entry.
         */
        public class FeedMsgViewTripHolder extends RecyclerView.ViewHolder {

            private ImageButton posterPhotoButton;
            private TextView posterName;
            private TextView postedTime;
            private TextView feedText;
            private ImageView tripCoverPhoto;
            private TextView tripName;
            private TextView tripSchedule;
            private TextView fromDate;
            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private Feed holderFeed;

            public FeedMsgViewTripHolder(View ItemView) {
                super(ItemView);

                posterPhotoButton = (ImageButton) ItemView.findViewById(R.id.posterPhotoButton);
                posterName = (TextView) ItemView.findViewById(R.id.posterName);
                postedTime = (TextView) ItemView.findViewById(R.id.postedTime);
                feedText = (TextView) ItemView.findViewById(R.id.feedText);
                likeNumber = (TextView) ItemView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) ItemView.findViewById(R.id.commentNumber);
                likeButton = (LikeButton) ItemView.findViewById(R.id.star_button);
                tripCoverPhoto = (ImageView) ItemView.findViewById(R.id.tripCoverPhoto);
                tripName = (TextView) ItemView.findViewById(R.id.tripName);
                tripSchedule = (TextView) ItemView.findViewById(R.id.tripSchedule);
                fromDate = (TextView) ItemView.findViewById(R.id.fromDate);
            }

            public void bindData(Feed feed) {
                this.holderFeed = feed;
                bindFeedNormalBaseData(this.holderFeed,
                        posterName,
                        likeButton,
                        posterPhotoButton,
                        postedTime,
                        commentNumber,
                        likeNumber,
                        feedText);

                //Render the attached trip
                if(holderFeed.getFeedText() != null) {
                    // Text that is not JSON leaves msg null and the attachment part is skipped;
                    // only JSON carrying an "olang" key is read as a message with attachments.
                    JSONObject msg = null;
                    try {
                        msg = new JSONObject(holderFeed.getFeedText());
                    } catch (JSONException ex) {
                    }
                    try {
                        if (msg != null && msg.has("olang")) {
                            JSONArray with = msg.getJSONArray("with");
                            int fileType;
                            List<JSONObject> photos = new ArrayList<>();
                            List<JSONObject> trips = new ArrayList<>();
                            List<JSONObject> coupons = new ArrayList<>();
                            if (with.length() > 0) {
                                // Each "with" entry is sorted by fileType: 1 is a photo with a
                                // non-empty fileName and positive fileNo, 2 a trip with a title
                                // and positive no, 3 a coupon with a non-empty pic and positive
                                // no, and 4 appends its pName to the poster name, so "NAME" with
                                // pName "Lake Park" becomes "NAME -- Lake Park". A required key
                                // that is missing throws JSONException, which ends binding for the
                                // rest of the row.
                                for (int i = 0; i < with.length(); i++) {
                                    JSONObject object = with.getJSONObject(i);
                                    fileType = object.getInt("fileType");
                                    if (fileType == 1 && object.getString("fileName").length() > 0 && object.getInt("fileNo") > 0) {
                                        photos.add(object);
                                    } else if (fileType == 2 && object.has("title") && object.getInt("no") > 0) {
                                        trips.add(object);
                                    }  else if (fileType == 3 && object.getString("pic").length() > 0 && object.getInt("no") > 0) {
                                        coupons.add(object);
                                    } else if (fileType == 4 && object.getString("pName").length() > 0) {
                                        String activity = posterName.getText().toString() + " -- " + object.getString("pName");
                                        posterName.setText(activity);
                                    }
                                }
                            }

                            if (trips.size() > 0) {
                                // Only the first valid trip entry is shown: its title, its
                                // numberDays string parsed as the plural day count, so "4" picks
                                // the form for 4 days, and its leaderName set in bold through
                                // HTML.
                                JSONObject object = trips.get(0);
                                tripName.setText(object.getString("title"));
                                Integer nDays = Integer.parseInt(object.getString("numberDays"));
                                String myPlan = getResources().getQuantityString(R.plurals.Plan_Day, nDays, nDays);

                                tripSchedule.setText(myPlan);
                                String leaderName = GeneralUtility.getContentWithPreferredLang(object.getString("leaderName"), getActivity());
                                String leadersString = getResources().getString(R.string.TRIPWALL_LedBy, "<b>" + leaderName + "</b>");
                                Spanned leadersSpanned = Html.fromHtml(leadersString);
                                fromDate.setText(leadersSpanned);

                                GeneralUtility.setTripCoverPhoto(getActivity(), object.getString("pic"), tripCoverPhoto);
                                // The tap opens the trip numbered in the attachment; this local
                                // tripNo shadows the fragment's tripNo.
                                final Integer tripNo = Integer.parseInt(object.getString("no"));
                                tripCoverPhoto.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                            return;
                                        }
                                        mLastClickTime = SystemClock.elapsedRealtime();
                                        GeneralUtility.showTrip(getActivity(), sFragment, tripNo);
                                    }
                                });
                            }

                        }
                    } catch (JSONException ex) {

                    }
                }
            }
        }

        /**
         * Message row with a coupon attachment; it sorts the "with" entries just as
         * FeedMsgViewTripHolder does but renders only the first coupon, with its title in the
         * preferred language and its image.
         */
        public class FeedMsgViewCouponHolder extends RecyclerView.ViewHolder {

            private ImageButton posterPhotoButton;
            private TextView posterName;
            private TextView postedTime;
            private TextView feedText;
            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private ImageView couponPhoto;
            private TextView couponTitle;
            private Feed holderFeed;

            public FeedMsgViewCouponHolder(View ItemView) {
                super(ItemView);

                posterPhotoButton = (ImageButton) ItemView.findViewById(R.id.posterPhotoButton);
                posterName = (TextView) ItemView.findViewById(R.id.posterName);
                postedTime = (TextView) ItemView.findViewById(R.id.postedTime);
                feedText = (TextView) ItemView.findViewById(R.id.feedText);
                likeNumber = (TextView) ItemView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) ItemView.findViewById(R.id.commentNumber);
                likeButton = (LikeButton) ItemView.findViewById(R.id.star_button);
                couponPhoto = (ImageView) ItemView.findViewById(R.id.couponPhoto);
                couponTitle = (TextView) ItemView.findViewById(R.id.couponTitle);
            }

            public void bindData(Feed feed) {
                this.holderFeed = feed;
                bindFeedNormalBaseData(this.holderFeed,
                        posterName,
                        likeButton,
                        posterPhotoButton,
                        postedTime,
                        commentNumber,
                        likeNumber,
                        feedText);

                //Render the attached coupon
                if(holderFeed.getFeedText() != null) {
                    JSONObject msg = null;
                    try {
                        msg = new JSONObject(holderFeed.getFeedText());
                    } catch (JSONException ex) {
                    }
                    try {
                        if (msg != null && msg.has("olang")) {
                            JSONArray with = msg.getJSONArray("with");
                            int fileType;
                            List<JSONObject> photos = new ArrayList<>();
                            List<JSONObject> trips = new ArrayList<>();
                            List<JSONObject> coupons = new ArrayList<>();
                            if (with.length() > 0) {
                                for (int i = 0; i < with.length(); i++) {
                                    JSONObject object = with.getJSONObject(i);
                                    fileType = object.getInt("fileType");
                                    if (fileType == 1 && object.getString("fileName").length() > 0 && object.getInt("fileNo") > 0) {
                                        photos.add(object);
                                    } else if (fileType == 2 && object.has("title") && object.getInt("no") > 0) {
                                        trips.add(object);
                                    }  else if (fileType == 3 && object.getString("pic").length() > 0 && object.getInt("no") > 0) {
                                        coupons.add(object);
                                    } else if (fileType == 4 && object.getString("pName").length() > 0) {
                                        String activity = posterName.getText().toString() + " -- " + object.getString("pName");
                                        posterName.setText(activity);
                                    }
                                }
                            }

                            if (coupons.size() > 0) {
                                JSONObject object = coupons.get(0);
                                couponTitle.setText(GeneralUtility.getContentWithPreferredLang(object.getString("title"), getActivity()));
                                GeneralUtility.setImageToCellImageView(getActivity(), couponPhoto, object, holderFeed.getUserNo());
                            }

                        }
                    } catch (JSONException ex) {

                    }
                }
            }
        }

        /**
         * Comment row. The photo tap handler is set once in the constructor and reads holderFeed
         * when tapped, so a recycled row opens the profile of the comment it shows now.
         */
        public class FeedCommentViewHolder extends RecyclerView.ViewHolder {

            private ImageButton posterPhotoButton;
            private TextView posterName;
            private TextView postedTime;
            private TextView feedText;
            private TextView likeNumber;
            private LikeButton likeButton;
            private Feed holderFeed;

            public FeedCommentViewHolder(View ItemView) {
                super(ItemView);

                posterPhotoButton = (ImageButton) ItemView.findViewById(R.id.posterPhotoButton);
                posterPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.showUserProfile(getActivity(), sFragment, holderFeed.getUserNo());
                    }
                });

                posterName = (TextView) ItemView.findViewById(R.id.posterName);
                postedTime = (TextView) ItemView.findViewById(R.id.postedTime);
                feedText = (TextView) ItemView.findViewById(R.id.feedText);
                likeNumber = (TextView) ItemView.findViewById(R.id.likeNumber);
                likeButton = (LikeButton) ItemView.findViewById(R.id.star_button);
            }

            public void bindData(Feed feed) {
                this.holderFeed = feed;
                setLikeButtonListener(likeButton, holderFeed.getFeedNo());
                String posterNameString = GeneralUtility.getContentWithPreferredLang(holderFeed.getPosterName(), getActivity());
                posterName.setText(posterNameString);

                // Comment text is shown as stored, not through the preferred-language helper that
                // the message rows use.
                if (holderFeed.getFeedText() != null) {
                    feedText.setText(holderFeed.getFeedText());
                }


                postedTime.setText(GeneralUtility.formattedAsTimeAgo(holderFeed.getPostedTime(), getActivity()));

                GeneralUtility.setFeedLikeNumber (getActivity(), holderFeed, likeButton, likeNumber);

                // The user's own comments take the photo from the current profile; a comment
                // written on this screen is stored without a poster photo, so this is what gives
                // it one.
                if (mUserProfile.getUserNo().intValue() == holderFeed.getUserNo().intValue()) {
                    GeneralUtility.setUserPhoto(getActivity(), mUserProfile.getUserPhoto(), posterPhotoButton);
                } else {
                    GeneralUtility.setUserPhoto(getActivity(), holderFeed.getPosterPhoto(), posterPhotoButton);
                }
            }
        }

        /**
         * Row for an update feed tied to a trip. The cover, view and big view buttons open the
         * fragment's tripNo rather than a number read from the feed, and handlers that use trip
         * read it when tapped.
         */
        public class FeedTripViewHolder extends RecyclerView.ViewHolder {

            private ImageButton posterPhotoButton;
            private TextView posterName;
            private TextView postedTime;
            private TextView feedText;
            private ImageView tripCoverPhoto;
            private ImageButton leaderPhotoButton;
            private TextView leaderName;
            private TextView memberName;
            private ImageView tripBadge;
            private TextView tripName;
            private TextView tripSchedule;
            private TextView fromDate;
            private Button signupTrip;
            private Button viewTrip;
            private Button viewTripBig;
            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private Feed holderFeed;
            private ConstraintLayout constraintLayout;
            private ImageView collectImg;
            private TextView collectCount;
            private TextView shareCount;
            private TextView copyCount;
            private ConstraintLayout shareLayout;
            private ConstraintLayout collectLayout;
            private ConstraintLayout copyLayout;
            public FeedTripViewHolder(View ItemView) {
                super(ItemView);

                posterName = (TextView) ItemView.findViewById(R.id.inviteMsg);
                posterPhotoButton = (ImageButton) ItemView.findViewById(R.id.posterPhotoButton);
                posterPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.showUserProfile(getActivity(), sFragment, holderFeed.getUserNo());
                    }
                });

                postedTime = (TextView) ItemView.findViewById(R.id.postedTime);
                feedText = (TextView) ItemView.findViewById(R.id.feedText);

                tripCoverPhoto = (ImageView) ItemView.findViewById(R.id.tripCoverPhoto);
                tripCoverPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.showTrip(getActivity(), sFragment, tripNo);
                        GeneralUtility.logFlurry(getActivity(), "SeeComment_SeeItinerary", tripNo, null);
                    }
                });

                leaderPhotoButton = (ImageButton) ItemView.findViewById(R.id.invitorPhotoButton);
                leaderPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // The leader is looked up among the fragment's trip mates at tap time, and
                        // that mate's profile is opened.
                        TripMates leaderMate = mModelLab.getTripMateWithInviteeNo(trip.getLeaderNo(), trip.getTripNo());
                        GeneralUtility.showUserProfile(getActivity(), sFragment, leaderMate.getInviteeNo());
                    }
                });

                leaderName = (TextView) ItemView.findViewById(R.id.leaderName);
                memberName = (TextView) ItemView.findViewById(R.id.memberName);
                tripBadge = (ImageView) ItemView.findViewById(R.id.tripBadge);
                tripName = (TextView) ItemView.findViewById(R.id.tripName);
                tripSchedule = (TextView) ItemView.findViewById(R.id.tripSchedule);
                fromDate = (TextView) ItemView.findViewById(R.id.fromDate);
                signupTrip = (Button) ItemView.findViewById(R.id.signupTrip);
                signupTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Unless a join request is already pending, one is sent and tripType
                        // refreshed so every row rebinds with the new state; the notification is
                        // shown in both cases.
                        if (tripType != ModelConstants.TripTypeMyRequestedToJoinTrip) { // Request to join the trip, other than already sent
                            GeneralUtility.requestToJoin(getActivity(), tripNo);
                            tripType = mModelLab.getTripType(tripNo);
                            adapter.notifyDataSetChanged();
                        }
                        GeneralUtility.displaySimpleNotification(getActivity(), R.string.TripMate_Invite_AddNew, R.drawable.envelope);
                    }
                });

                viewTrip = (Button) ItemView.findViewById(R.id.viewTrip);
                viewTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.showTrip(getActivity(), sFragment, tripNo);
                        GeneralUtility.logFlurry(getActivity(), "SeeComment_SeeItinerary", tripNo, null);

                    }
                });

                viewTripBig = (Button) ItemView.findViewById(R.id.viewTripBig);
                viewTripBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.showTrip(getActivity(), sFragment, tripNo);
                    }
                });

                likeNumber = (TextView) ItemView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) ItemView.findViewById(R.id.commentNumber);
                likeButton = (LikeButton) ItemView.findViewById(R.id.star_button);

                constraintLayout = (ConstraintLayout) ItemView.findViewById(R.id.constraintLayout);
                collectImg = (ImageView) ItemView.findViewById(R.id.collectImg);
                collectCount = (TextView) ItemView.findViewById(R.id.collectCount);
                shareCount = (TextView) ItemView.findViewById(R.id.shareCount);
                copyCount = (TextView) ItemView.findViewById(R.id.copyCount);

                shareLayout = (ConstraintLayout) ItemView.findViewById(R.id.leftLayout);
                collectLayout = (ConstraintLayout) ItemView.findViewById(R.id.middleLayout);
                copyLayout = (ConstraintLayout) ItemView.findViewById(R.id.rightLayout);
            }

            public void bindData(Feed feed) {
                this.holderFeed = feed;

                posterName.setText(GeneralUtility.getContentWithPreferredLang(feed.getPosterName(), getActivity()));
                GeneralUtility.setUserPhoto(getActivity(), feed.getPosterPhoto(), posterPhotoButton);
                setLikeButtonListener(likeButton, holderFeed.getFeedNo());

                // The badge is hidden at each bind so a recycled row does not keep it. The label
                // is the poster name plus a status phrase for Created (product, article or trip
                // wording), Joined or Feature; any other status, or none, clears the label.
                // Example: Joined gives the poster name, a space and the FEED_JOINTRIP text.
                tripBadge.setVisibility(View.INVISIBLE);
                String posterNameString = GeneralUtility.getContentWithPreferredLang(holderFeed.getPosterName(), getActivity());
                if (feed.getForTripStatus() != null && feed.getForTripStatus() > 0) {
                    if (feed.getForTripStatus().equals(ModelConstants.FeedForTripStatus_Created)) {
                        if (mProduct != null) {
                            posterNameString += " " + getResources().getString(R.string.FEED_CREATEPRODUCT);
                        } else if (feed.getFeedContentType() != null && feed.getFeedContentType().equals(ModelConstants.FeedContentType_Article)) {
                            tripBadge.setVisibility(View.VISIBLE);
                            tripBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.articlebadge, null));
                            posterNameString += " " + getResources().getString(R.string.FEED_CREATEARTICLE);
                        } else {
                            posterNameString += " " + getResources().getString(R.string.FEED_CREATETRIP);
                        }
                    } else if (feed.getForTripStatus().equals(ModelConstants.FeedForTripStatus_Joined)) {
                        posterNameString += " " + getResources().getString(R.string.FEED_JOINTRIP);
                    } else if (feed.getForTripStatus().equals(ModelConstants.FeedForTripStatus_Feature)) {
                        tripBadge.setVisibility(View.VISIBLE);
                        tripBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.featuredtrip, null));
                        posterNameString += " " + getResources().getString(R.string.FEED_FEATUREDTRIP);
                    } else {
                        posterNameString = "";
                    }
                } else {
                    posterNameString = "";
                }
                posterName.setText(posterNameString);

                postedTime.setText(GeneralUtility.formattedAsTimeAgo(holderFeed.getPostedTime(), getActivity()));

                if (feed.getFeedTripInfo() != null) {
                    tripName.setText(feed.getFeedTripInfo().getTripName());
                    // Without a product the schedule shows the day count parsed from the
                    // numberDays string; with one it shows region and country, the country code
                    // turned into a display name by Locale, as "JP" gives "Japan" in an English
                    // locale.
                    if (mProduct == null) {
                        Integer nDays = Integer.parseInt(feed.getFeedTripInfo().getNumberDays());
                        String myPlan = getResources().getQuantityString(R.plurals.Plan_Day, nDays, nDays);
                        tripSchedule.setText(myPlan);
                    } else {
                        String displayCountry = new Locale("", mProduct.getCountry()).getDisplayCountry();
                        String displayRegion = GeneralUtility.getContentWithPreferredLang(mProduct.getRegion(), getActivity());
                        tripSchedule.setText(displayRegion + ", " + displayCountry);
                        tripSchedule.setTextColor(getResources().getColor(R.color.colorFrogGreen));
                        tripSchedule.setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.grey_font));
                    }

                    GeneralUtility.setTripCoverPhoto(getActivity(), feed.getFeedTripInfo().getCoverPhoto(), tripCoverPhoto);

                    if (feed.getFeedTripInfo().getNote() != null && !feed.getFeedTripInfo().getNote().equals("")) {
                        String content = feed.getFeedTripInfo().getNote();
                        // Carriage returns become line breaks, so "a\r\nb" shows as a, then an
                        // empty line, then b.
                        String contentWithNewLineReplaced = content.replace("\r", "\n");
                        feedText.setText(contentWithNewLineReplaced);
                    } else {
                        // If you don't have note, then hide the feedText component, and update the constraint so that the tripCoverPhoto starts immediately after note (now hidden).
                        feedText.setVisibility(View.INVISIBLE);
                        ConstraintSet set = new ConstraintSet();
                        set.clone(constraintLayout);
                        // The margin of 50 passed to connect is in pixels.
                        set.connect(R.id.tripCoverPhoto, ConstraintSet.TOP, R.id.postedTime, ConstraintSet.BOTTOM, 50);
                        set.applyTo(constraintLayout);
                    }
                }

                // Until the trip has a sync time, the view, big view and join buttons are disabled
                // and grey, and the share, collect and copy areas are hidden.
                if (lastSync == null) {
                    viewTrip.setEnabled(false);
                    viewTrip.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ButtonGrey));

                    viewTripBig.setEnabled(false);
                    viewTripBig.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ButtonGrey));

                    signupTrip.setEnabled(false);
                    signupTrip.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ButtonGrey));

                    shareLayout.setVisibility(View.INVISIBLE);
                    collectLayout.setVisibility(View.INVISIBLE);
                    copyLayout.setVisibility(View.INVISIBLE);
                } else {
                    viewTrip.setEnabled(true);
                    viewTrip.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ButtonGreen));

                    viewTripBig.setEnabled(true);
                    viewTripBig.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ButtonGreen));

                    signupTrip.setEnabled(true);
                    signupTrip.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ButtonOrange));

                    shareLayout.setVisibility(View.VISIBLE);
                    collectLayout.setVisibility(View.VISIBLE);
                    copyLayout.setVisibility(View.VISIBLE);
                }

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Reads trip when tapped: the subject is the trip name and day count, such
                        // as "Coast Walk, 5 days", the body is the itinerary text, sent as a
                        // plain-text ACTION_SEND intent; shareTrip then updates the share count.
                        String subjectText = String.format("%s, %d days", trip.getTripName(), trip.getNumberDays());
                        String itinerary = GeneralUtility.getItineraryByTripNo(getActivity(), trip.getTripNo());
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, itinerary);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                        startActivity(sendIntent);
                        GeneralUtility.shareTrip(getActivity(), trip.getTripNo(), shareCount);
                        GeneralUtility.logFlurry(getActivity(), "SeeCommentView_ShareTrip", tripNo, null);
                    }
                });

                if (trip != null) {
                    // The leader comes from the stored trip mates; with no leader row the name is
                    // blanked and the photo removed.
                    TripMates leaderMate = mModelLab.getTripMateWithInviteeNo(trip.getLeaderNo(), trip.getTripNo());
                    if (leaderMate != null) {
                        leaderName.setText(getResources().getString(R.string.TRIPWALL_LedBy, GeneralUtility.getContentWithPreferredLang(leaderMate.getInviteeName(), getActivity())));
                        GeneralUtility.setUserPhoto(getActivity(), leaderMate.getInviteeNo(), leaderMate.getInviteePhoto(), leaderPhotoButton);
                        leaderPhotoButton.setVisibility(View.VISIBLE);
                    } else {
                        leaderName.setText("");
                        leaderPhotoButton.setImageDrawable(null);
                    }

                    // tripMateCount returns the trip's mates as a list; its size picks the plural
                    // member text, and an empty list blanks it.
                    List<TripMates> tripMates = mModelLab.tripMateCount(trip.getTripNo());
                    if (tripMates.size() > 0) {
                        String myPlan = getResources().getQuantityString(R.plurals.TRIPWALL_Member, tripMates.size(), tripMates.size());
                        memberName.setText(myPlan);
                    } else {
                        memberName.setText("");
                    }

                    // The collect handler is attached only while the trip is not collected.
                    if (mModelLab.isTripCollected(trip.getTripNo())) {
                        collectImg.setImageDrawable(getResources().getDrawable(R.drawable.mytripcollected));
                    } else {
                        collectImg.setImageDrawable(getResources().getDrawable(R.drawable.mytripcollect));

                        final Integer collectTripNo = trip.getTripNo();
                        collectLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();
                                GeneralUtility.collectTrip(getActivity(), collectTripNo, collectImg, collectCount);
                                GeneralUtility.logFlurry(getActivity(), "SeeComment_CollectTrip", tripNo, null);
                            }
                        });
                    }


                    // Counts come from ';'-separated user lists. Java's split drops trailing empty
                    // parts, so "12;34;" counts 2 and ";" counts 0. A count of 0 falls back to the
                    // plain Share label, just like an empty list.
                    if (trip.getSharedUserNos() != null && !trip.getSharedUserNos().equals("")) {
                        if (trip.getSharedUserNos().split(";") != null) {
                            int length = trip.getSharedUserNos().split(";").length;
                            if (length == 0) {
                                shareCount.setText(getResources().getString(R.string.TRIPWALL_OneShare));
                            } else {
                                shareCount.setText(getResources().getQuantityString(R.plurals.TRIPWALL_Shares, length, length));
                            }
                        }
                    } else {
                        shareCount.setText(getResources().getString(R.string.TRIPWALL_OneShare));
                    }

                    if (trip.getCollectedUserNos() != null && !trip.getCollectedUserNos().equals("")) {
                        if (trip.getCollectedUserNos().split(";") != null) {
                            int length = trip.getCollectedUserNos().split(";").length;
                            if (length == 0) {
                                collectCount.setText(getResources().getString(R.string.TRIPWALL_OneCollect));
                            } else {
                                collectCount.setText(getResources().getQuantityString(R.plurals.TRIPWALL_Collects, length, length));
                            }
                        }
                    } else {
                        collectCount.setText(getResources().getString(R.string.TRIPWALL_OneCollect));
                    }

                    if (trip.getCopiedUserNos() != null && !trip.getCopiedUserNos().equals("")) {
                        if (trip.getCopiedUserNos().split(";") != null) {
                            int length = trip.getCopiedUserNos().split(";").length;
                            if (length == 0) {
                                copyCount.setText(getResources().getString(R.string.TRIPWALL_OneCopy));
                            } else {
                                copyCount.setText(getResources().getQuantityString(R.plurals.TRIPWALL_Copies, length, length));
                            }
                        }
                    } else {
                        copyCount.setText(getResources().getString(R.string.TRIPWALL_OneCopy));
                    }


                }

                copyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Copying asks for confirmation naming the trip; OK opens NewTripActivity
                        // in COPYTRIP mode for the trip's number, and Cancel does nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.CONFIRM_COPYTRIP, trip.getTripName())).setTitle(null);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();
                                Intent intent = NewTripActivity.newIntent(getActivity(), NewTripFragment.COPYTRIP, trip.getTripNo());
                                startActivity(intent);
                                GeneralUtility.logFlurry(getActivity(), "SeeCommentView_CopyTrip", tripNo, null);
                            }
                        });
                        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.create().show();
                    }
                });

                // A product shows its description string. Otherwise, with a start date and a day
                // count the range runs from the parsed GMT start to that start plus numberDays
                // days, so a 4-day trip ends four days after its start; with only a day count the
                // plural day text is used; a date that fails to parse leaves the text as it was.
                if (mProduct != null) {
                    String fromDateStr = GeneralUtility.getProductDescString(getActivity(), mProduct);
                    fromDate.setText(fromDateStr);
                } else if (trip != null) {
                    if (trip.getTripFromDate() != null && trip.getNumberDays() != null) {
                        SimpleDateFormat sdf = GeneralUtility.getGMTDateTimeFormatter();
                        try {
                            Date fromDate_ = sdf.parse(trip.getTripFromDate());
                            Calendar c1 = Calendar.getInstance();
                            c1.setTime(fromDate_);
                            c1.add(Calendar.DATE, trip.getNumberDays());
                            Date toDate = c1.getTime();
                            String fromDateDescriptiveString = GeneralUtility.formatDuration(getActivity(), fromDate_, toDate);
                            fromDate.setText(fromDateDescriptiveString);
                        } catch (ParseException e) {
                        }
                    } else if (trip.getNumberDays() != null) {
                        String durationText = getResources().getQuantityString(R.plurals.Plan_Day, trip.getNumberDays(), trip.getNumberDays());
                        fromDate.setText(durationText);
                    }
                }

                // This replaces whatever text the schedule was given earlier in this method.
                tripSchedule.setText(GeneralUtility.getTripCountryAndNumberDayString(getActivity(), trip));

                // A product shows only the big button, orange and labelled as an experience; a
                // pending join request shows the waiting label beside the view button; a trip of
                // type TripTypeNotMyTrip or TripTypeMyInvitedToJoinTrip whose privacy level is
                // TripPrivacyLevel_PublicAllowJoin offers the join request; any other case shows
                // only the big view button.
                if (mProduct != null) {
                    signupTrip.setVisibility(View.INVISIBLE);
                    viewTrip.setVisibility(View.INVISIBLE);
                    viewTripBig.setVisibility(View.VISIBLE);
                    viewTripBig.setBackgroundColor(getResources().getColor(R.color.ButtonOrange));
                    viewTripBig.setText(R.string.PRODUCT_VIEWEXPERIENCE);
                } else if (trip != null && tripType == ModelConstants.TripTypeMyRequestedToJoinTrip) {
                    signupTrip.setVisibility(View.VISIBLE);
                    viewTrip.setVisibility(View.VISIBLE);
                    viewTripBig.setVisibility(View.INVISIBLE);
                    signupTrip.setText(R.string.SeeComment_WaitingForTripRequestApproval);
                    signupTrip.setBackgroundColor(getResources().getColor(R.color.ButtonOrange));
                } else if (trip != null && (tripType == ModelConstants.TripTypeNotMyTrip || tripType == ModelConstants.TripTypeMyInvitedToJoinTrip) &&
                    trip.getPrivacyLevel() == ModelConstants.TripPrivacyLevel_PublicAllowJoin) {
                    signupTrip.setVisibility(View.VISIBLE);
                    viewTrip.setVisibility(View.VISIBLE);
                    viewTripBig.setVisibility(View.INVISIBLE);
                    signupTrip.setText(R.string.SeeComment_RequestToJoin);
                    signupTrip.setBackgroundColor(getResources().getColor(R.color.ButtonOrange));
                } else {
                    viewTripBig.setVisibility(View.VISIBLE);
                    viewTrip.setVisibility(View.INVISIBLE);
                    signupTrip.setVisibility(View.INVISIBLE);
                }

                GeneralUtility.setFeedLikeNumber(getActivity(), holderFeed, likeButton, likeNumber);

                GeneralUtility.setFeedCommentNumber(getActivity(), holderFeed, commentNumber);
            }
        }

        public class RelatedPostHeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView relatedPostHeader;

            public RelatedPostHeaderViewHolder(View ItemView) {
                super(ItemView);
                relatedPostHeader = (TextView) ItemView.findViewById(R.id.relatedPostHeader);

            }

            public void bindData() {
                relatedPostHeader.setText(getResources().getString(R.string.FEED_RELATEDPOST));

            }
        }

        public class RelatedPostViewHolder extends RecyclerView.ViewHolder {

            private ImageButton postPhotoButton;
            private TextView feedTitle;
            private TextView posterName;


            public RelatedPostViewHolder(View ItemView) {
                super(ItemView);
                postPhotoButton = (ImageButton) ItemView.findViewById(R.id.postPhotoButton);
                feedTitle = (TextView) ItemView.findViewById(R.id.feedTitle);
                posterName = (TextView) ItemView.findViewById(R.id.posterName);
            }

            /**
             * The title is the trip name in the preferred or original language, taken from the
             * "text" entry of the helper's map.
             */
            public void bindData(Feed relatedFeed) {
                posterName.setText(GeneralUtility.getContentWithPreferredLang(relatedFeed.getPosterName(), getActivity()));
                Map<?, ?> content = GeneralUtility.getTextInPreferredOrOLang(relatedFeed.getFeedTripInfo().getTripName(), getActivity());
                CharSequence text = (CharSequence) content.get("text");
                feedTitle.setText(text);
            }
        }

        /**
         * Message row with 1 to 5 image slots, sized by the view type onCreateViewHolder was
         * given.
         */
        public class FeedNormalImageViewHolder extends RecyclerView.ViewHolder {

            private ImageButton posterPhotoButton;
            private TextView posterName;
            private TextView postedTime;
            private TextView feedText;
            private TextView likeNumber;
            private TextView commentNumber;
            private ImageButton toolButton;
            private LikeButton likeButton;
            private ImageButton commentButton;
            private Integer feedHolderFeedNo;
            private ArrayList<ImageView> imageViews;
            private View view;

            public FeedNormalImageViewHolder(View ItemView, Integer numberOfImage) {
                super(ItemView);
                posterName = (TextView) ItemView.findViewById(R.id.inviteMsg);
                posterPhotoButton = (ImageButton) ItemView.findViewById(R.id.invitorPhotoButton);
                postedTime = (TextView) ItemView.findViewById(R.id.postedTime);
                feedText = (TextView) ItemView.findViewById(R.id.feedText);
                likeNumber = (TextView) ItemView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) ItemView.findViewById(R.id.commentNumber);
                toolButton = (ImageButton) ItemView.findViewById(R.id.toolButton);
                likeButton = (LikeButton) ItemView.findViewById(R.id.star_button);
                commentButton = (ImageButton) ItemView.findViewById(R.id.commentButton);
                view = itemView;
                imageViews = new ArrayList<>();

                // Slots are found by generated id names, so with 3 images the ids are imageView1,
                // imageView2 and imageView3.
                for (Integer i = 1; i <= numberOfImage; i++) {
                    imageViews.add((ImageView) itemView.findViewById(GeneralUtility.getIdIdentifier(getActivity(), "imageView" + i.toString())));
                }

                // The tool button reports the feed through the static fragment and the root view
                // kept in onCreateView.
                toolButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.reportImproperFeed(sFragment, mContainerView);
                    }
                });
            }

            public void bindData(final Feed feed) {
                feedHolderFeedNo = feed.getFeedNo();
                LogUtils.debug(TAG, "FeedNormalViewHolder userPhoto: "+feed.getPosterPhoto());
                bindFeedNormalBaseData(feed,
                        posterName,
                        likeButton,
                        posterPhotoButton,
                        postedTime,
                        commentNumber,
                        likeNumber,
                        feedText);

                if(feed.getFeedText() != null) {
                    JSONObject msg = null;
                    try {
                        msg = new JSONObject(feed.getFeedText());
                    } catch (JSONException ex) {
                    }
                    try {
                        if (msg != null && msg.has("olang")) {
                            JSONArray with = msg.getJSONArray("with");
                            List<JSONObject> photos = new ArrayList<>();
                            List<JSONObject> trips = new ArrayList<>();
                            List<JSONObject> coupons = new ArrayList<>();
                            // prepareDataToRender fills the three lists from the "with" entries.
                            // Slot i then gets photo i, and tapping it opens FeedPhotoViewActivity
                            // with all the photo URLs and i as the start index.
                            GeneralUtility.prepareDataToRender(with, photos, trips, coupons, posterName);
                            if (photos.size() > 0) {
                                for (int index = 0; index < imageViews.size(); index++) {
                                    GeneralUtility.setImageToCellImageView(getActivity(), imageViews.get(index), photos.get(index), feed.getUserNo());
                                    final ArrayList photoUrls = GeneralUtility.preparePhotoUrls(photos, feed);
                                    final int i = index;
                                    imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = FeedPhotoViewActivity.newIntent(getActivity(), photoUrls, i);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException ex) {

                    }
                }

            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each type id inflates its own layout; ids 11 to 15 give image layouts with the id
            // minus 10 slots, so 15 has 5. A type not listed leaves the holder null.
            RecyclerView.ViewHolder viewHolder = null;
            View itemView;
            switch (viewType) {
                case tpidvTripInviteTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_tripinvite, parent, false);
                    viewHolder = new TripInviteViewHolder(itemView);
                    break;
                case tpidvFeedsMsgTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_seecomment_msg, parent, false);
                    viewHolder = new FeedMsgViewHolder(itemView);
                    break;
                case tpidvFeedsMsgTripTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_seecomment_msg_trip, parent, false);
                    viewHolder = new FeedMsgViewTripHolder(itemView);
                    break;
                case tpidvFeedsMsgCouponVTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_seecomment_msg_coupon, parent, false);
                    viewHolder = new FeedMsgViewCouponHolder(itemView);
                    break;
                case tpidvFeedsCommentTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_seecomment_comment, parent, false);
                    viewHolder = new FeedCommentViewHolder(itemView);
                    break;
                case tpidvFeedsTripTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_seecomment_trip, parent, false);
                    viewHolder = new FeedTripViewHolder(itemView);
                    break;
                case tpidvRelatedPostsHeaderTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_seecomment_relatepostheader, parent, false);
                    viewHolder = new RelatedPostHeaderViewHolder(itemView);
                    break;
                case tpidvRelatedPostTableViewCell:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_seecomment_relatedpost, parent, false);
                    viewHolder = new RelatedPostViewHolder(itemView);
                    break;
                case 11: // message with 1 image
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image1, parent, false);
                    viewHolder = new FeedNormalImageViewHolder(itemView, 1);
                    break;
                case 12: // message with 2 images
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image2, parent, false);
                    viewHolder = new FeedNormalImageViewHolder(itemView, 2);
                    break;
                case 13: // message with 3 images
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image3, parent, false);
                    viewHolder = new FeedNormalImageViewHolder(itemView, 3);
                    break;
                case 14: // message with 4 images
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image4, parent, false);
                    viewHolder = new FeedNormalImageViewHolder(itemView, 4);
                    break;
                case 15: // message with 5 or more images
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image5, parent, false);
                    viewHolder = new FeedNormalImageViewHolder(itemView, 5);
                    break;
                default:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Related rows are settled by position before data is read; for example with
            // data.size() 3, position 5 binds relatedFeeds index 1. Data rows then dispatch on
            // feed type and view type, casting to the holder onCreateViewHolder made for that same
            // type.
            int viewType = getItemViewType(position);
            if (relatedFeeds.size() > 0) {
                if (position == data.size()) { // this shows the separator with "Related post" text
                    RelatedPostHeaderViewHolder viewHolder = (RelatedPostHeaderViewHolder) holder;
                    viewHolder.bindData();
                    return;
                } else if (position > data.size()) {
                    Feed feed = relatedFeeds.get(position - data.size() - 1);
                    RelatedPostViewHolder viewHolder = (RelatedPostViewHolder) holder;
                    viewHolder.bindData(feed);
                    return;
                }
            }
            Feed feed = data.get(position);

            if (feed.getFeedType() == ModelConstants.FeedType_Update) {
                if (feed.getTripNo() != null && !feed.getTripNo().equals(0)) {

                    FeedTripViewHolder viewHolder = (FeedTripViewHolder) holder;
                    viewHolder.bindData(feed);
                } else {
                    if (viewType == tpidvFeedsMsgTableViewCell) {
                        FeedMsgViewHolder viewHolder = (FeedMsgViewHolder) holder;
                        viewHolder.bindData(feed);
                    } else if (viewType >= 11 && viewType <= 15) {
                        FeedNormalImageViewHolder viewHolder = (FeedNormalImageViewHolder) holder;
                        viewHolder.bindData(feed);
                    } else if (viewType == tpidvFeedsMsgTripTableViewCell) {
                        FeedMsgViewTripHolder viewHolder = (FeedMsgViewTripHolder) holder;
                        viewHolder.bindData(feed);
                    } else if (viewType == tpidvFeedsMsgCouponVTableViewCell) {
                        FeedMsgViewCouponHolder viewHolder = (FeedMsgViewCouponHolder) holder;
                        viewHolder.bindData(feed);
                    }
                }
            } else if (feed.getFeedType() == ModelConstants.FeedType_Comment) {
                FeedCommentViewHolder viewHolder = (FeedCommentViewHolder) holder;
                viewHolder.bindData(feed);
            }

        }

        @Override
        public int getItemViewType(int position) {
            if (relatedFeeds.size() > 0) {
                if (position == data.size()) { // this shows the separator with "Related post" text
                    return tpidvRelatedPostsHeaderTableViewCell;
                } else if (position > data.size()) {
                    return tpidvRelatedPostTableViewCell;
                }
            }
            Feed feed = data.get(position);

            // For an update feed with no trip, a trip attachment wins, then a coupon, then photos
            // by count: 1 to 4 give 11 to 14 and 5 or more give 15, so 7 photos use the 5-slot
            // layout. Anything else, including text that is not JSON or has no "olang", is a plain
            // message; fileType 4 entries do not affect the type. Feeds of other types return -1.
            if (feed.getFeedType() == ModelConstants.FeedType_Update) {
                if (feed.getTripNo() != null && !feed.getTripNo().equals(0)) {
                    return tpidvFeedsTripTableViewCell;
                } else {
                    if (feed.getFeedText() != null) {
                        JSONObject msg = null;
                        try {
                            msg = new JSONObject(feed.getFeedText());
                        } catch (JSONException ex) {
                        }
                        GeneralUtility.getContentWithPreferredLang(feed.getFeedText(), getActivity());
                        try {
                            if (msg != null && msg.has("olang")) {
                                JSONArray with = msg.getJSONArray("with");
                                int fileType;
                                List<JSONObject> photos = new ArrayList<>();
                                List<JSONObject> trips = new ArrayList<>();
                                List<JSONObject> coupons = new ArrayList<>();
                                if (with != null && with.length() > 0) {
                                    for (int i = 0; i < with.length(); i++) {
                                        JSONObject object = with.getJSONObject(i);
                                        fileType = object.getInt("fileType");
                                        if (fileType == 1 && object.getString("fileName").length() > 0 && object.getInt("fileNo") > 0) {
                                            photos.add(object);
                                        } else if (fileType == 2 && object.has("title") && object.getInt("no") > 0) {
                                            trips.add(object);
                                        }  else if (fileType == 3 && object.getString("pic").length() > 0 && object.getInt("no") > 0) {
                                            coupons.add(object);
                                        }
                                    }
                                }
                                if (trips.size() > 0) {
                                    return tpidvFeedsMsgTripTableViewCell;
                                }
                                if (coupons.size() > 0) {
                                    return tpidvFeedsMsgCouponVTableViewCell;
                                }

                                if (photos.size() > 0) {
                                    switch (photos.size()) {
                                        case 1:
                                            return 11;
                                        case 2:
                                            return 12;
                                        case 3:
                                            return 13;
                                        case 4:
                                            return 14;
                                        default:
                                            return 15;
                                    }
                                }

                            }
                        } catch (JSONException ex) {

                        }
                    }

                    return tpidvFeedsMsgTableViewCell;
                }
            } else if (feed.getFeedType() == ModelConstants.FeedType_Comment) {
                return tpidvFeedsCommentTableViewCell;
            }
            return -1;

        }

        @Override
        public int getItemCount() {
            // Adds 1 for the header only when there are related posts, so 3 data rows and 2
            // related posts give 6.
            if (relatedFeeds.size() > 0) {
                return data.size() + relatedFeeds.size() + 1;
            }
            return data.size();
        }

    }
}
