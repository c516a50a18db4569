/*
 * Shows one of four people lists, chosen by the friendViewType argument: stored friends, users
 * found by a server search, Facebook friends who are not yet friends, or device contacts with an
 * email who are not yet friends. onCreateView wires the views and shows a no-access panel when
 * there is nothing to show or access is missing. It installs the search listeners, then loads data
 * at once for types 1 and 2 or one second later for types 3 and 4. Each list is kept in two
 * copies: a full list and a filtered list that the inner FriendAdapter reads. FriendViewHolder
 * binds rows and handles delete and add actions, which store a record locally and hand it to
 * ServerComm. The static parentFragment must be set through setParentFragment before the
 * tab-switch or profile clicks run.
 */
package com.velvania.velvania;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.ContactUser;
import com.velvania.velvania.model.ContactUserEmail;
import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.SearchUserResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FriendFragment extends Fragment {

    /**
     * Tag passed to LogUtils.debug by the adapter and its swipe listener.
     */
    private static String TAG = "FriendFragment";
    /**
     * Created only by initiateFacebookCallback, for type 3 when no Facebook token exists.
     * onActivityResult forwards results to it so that the Facebook login result reaches the
     * registered callback; while it is null, forwarding is skipped.
     */
    public CallbackManager mCallbackManager = null;
    /**
     * Bundle key that create writes and onCreate reads, so both must use the same constant.
     */
    private static String FRIENDVIEWTYPE = "friendViewType";
    /**
     * Request code sent with requestPermissions; onRequestPermissionsResult acts only when this
     * code comes back.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1001;

    /**
     * Drives every branch in the fragment and adapter: which list getItemCount reads, which row
     * layout is inflated, and whether the search runs on submit or on each keystroke. Any other
     * value gives an empty list.
     */
    private int friendViewType; // 1 friends, 2 user search, 3 FB friends, 4 contacts
    /**
     * List the adapter shows for types 1 and 2: the filtered copy of allFriends for type 1, or the
     * last search results for type 2. loadFriends replaces the instance, and the adapter reads the
     * field on each call, so it sees the new list.
     */
    private List<Friends> friends;
    /**
     * Full type-1 list from the model; filterFriends rebuilds friends from it. It is only assigned
     * on the type-1 paths, which are also the only paths that read it.
     */
    private List<Friends> allFriends;

    private RelativeLayout loadingPanel;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FriendAdapter mAdapter;
    private ModelLab mModelLab;
    private UserProfile mUserProfile;
    private MyProfile mMyProfile;
    private SearchView mSearchView;
    private ConstraintLayout noAccessLayout;
    private TextView noAccessText;
    private TextView grantAccessButton;

    /**
     * Shared by every click handler in the fragment and its rows, so a tap anywhere within 1000 ms
     * of the last accepted tap anywhere is ignored. Example: a tap at 5000 ms is accepted, one at
     * 5600 is dropped, and one at 6000 is accepted because 6000 - 5000 = 1000 is not below 1000.
     */
    private long mLastClickTime = 0;
    /**
     * Only the newest progress HUD is kept. displayHUD and the contacts loader dismiss the old one
     * before creating a new one, so only one spinner stays on screen.
     */
    private KProgressHUD hud;

    // FB
    private List<JSONObject> fbFriends = new ArrayList<JSONObject>();
    /**
     * Full sorted set of Facebook records that are not yet friends. After each Graph page it is
     * rebuilt as a copy of fbFriends, and filterFriends restores fbFriends from it when the query
     * is blank.
     */
    private List<JSONObject> allFBFriends = new ArrayList<JSONObject>();

    // Contact
    private List<ContactUser> contacts = new ArrayList<ContactUser>();
    /**
     * Full set of contacts found by getContactList; contacts is the filtered copy the adapter
     * shows.
     */
    private List<ContactUser> allContacts = new ArrayList<ContactUser>();

    private boolean isActivityVisible = false;

    /**
     * Static, so it is shared by every instance. setParentFragment writes it and any instance's
     * onDestroy clears it. It is cast to FriendTabFragment for the tab switch and passed to
     * showUserProfile.
     */
    private static Fragment parentFragment;
    /**
     * Static pointer to the most recently created instance. It is set in onCreate and cleared in
     * onDestroy; the contacts loader takes its activity to build the HUD.
     */
    private static Fragment sFragment;

    /**
     * Factory that stores the view type in the arguments bundle. onCreate unboxes it with
     * getArguments(), so a fragment built without these arguments fails there, and a null Integer
     * fails here during unboxing.
     */
    public static FriendFragment create(Integer friendViewType) {
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        args.putInt(FRIENDVIEWTYPE, friendViewType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance for the contacts HUD runnable, which reaches the activity
        // through sFragment.
        sFragment = this;

        // Arguments are restored by the framework when the fragment is recreated, so the type
        // survives a configuration change.
        friendViewType = getArguments().getInt(FRIENDVIEWTYPE);
        // Starts empty so getItemCount can return 0 before any load or search.
        friends = new ArrayList<Friends>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_friend, container, false);

        // Profile snapshot whose semicolon-separated friends string is read by the search filter
        // and isMyFriend. The delete handler reloads it so later checks see the removal.
        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());
        mMyProfile = mModelLab.getMyInfo();

        // Flurry
        GeneralUtility.logFlurry(getActivity(), "Friend_Enter", null, null);

        loadingPanel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
        // Kept hidden until getContactList shows it while contacts are read; the final runnable
        // there hides it again.
        loadingPanel.setVisibility(View.INVISIBLE);

        mSearchView = (SearchView) v.findViewById(R.id.search);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.friend_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is created before any data exists; it reads whichever list matches
        // friendViewType on each call, so later loads only need notifyDataSetChanged.
        mAdapter = new FriendAdapter();
        mRecyclerView.setAdapter(mAdapter);

        noAccessLayout = (ConstraintLayout) v.findViewById(R.id.noAccessLayout);
        noAccessText = (TextView) v.findViewById(R.id.noAccessText);
        grantAccessButton = (Button) v.findViewById(R.id.grantAccessButton);

        // Decides whether the no-access panel covers the list and, if so, what its text and button
        // do for this type.
        switch (friendViewType) {
            case 1:
                // Type 1 reads stored friends with getMyFriends(1). An empty result shows the
                // panel, with a button that moves the parent to its search tab.
                allFriends = mModelLab.getMyFriends(1);
                if ( allFriends.size() > 0 ) {
                    noAccessLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Enable 'No Friends' view
                    noAccessLayout.setVisibility(View.VISIBLE);
                    noAccessText.setText(this.getResources().getString(R.string.InviteFriend_NoFriends));
                    grantAccessButton.setText(this.getResources().getString(R.string.InviteFriend_SearchFriends));
                    grantAccessButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Debounce against the shared mLastClickTime: taps closer than one
                            // second to the last accepted tap do nothing.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            ((FriendTabFragment)parentFragment).selectSearchTab();

                            GeneralUtility.logFlurry(getActivity(), "Friend_ToSearchTab", null, null);
                        }
                    });
                }
                break;
            case 2:
                // The search tab never shows the panel; its list stays empty until a query is
                // submitted.
                noAccessLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // Without a current Facebook token the panel offers login. The button asks for
                // public_profile, user_friends and email read permissions, and the callback below
                // handles the result.
                if (AccessToken.getCurrentAccessToken() == null) {
                    // Hide List View
                    noAccessLayout.setVisibility(View.VISIBLE);
                    noAccessText.setText(this.getResources().getString(R.string.InviteFriend_FBLabel_GetAuthorization));
                    grantAccessButton.setText(this.getResources().getString(R.string.InviteFriend_FBButton_GetAuthorization));
                    grantAccessButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( SystemClock.elapsedRealtime() - mLastClickTime < 1000 ){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            LoginManager.getInstance().logInWithReadPermissions(FriendFragment.this.getActivity(),
                                    Arrays.asList("public_profile", "user_friends", "email"));
                            GeneralUtility.logFlurry(getActivity(), "Friend_GrantFBAccess", null, null);
                            return;
                        }
                    });
                    // Registered before any tap, so that mCallbackManager exists when the login
                    // activity result comes back through onActivityResult.
                    initiateFacebookCallback();
                } else {
                    noAccessLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                // Type 4 needs READ_CONTACTS. Without it the panel button asks for the permission,
                // and onRequestPermissionsResult loads contacts once it is granted.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Hide List View
                    noAccessLayout.setVisibility(View.VISIBLE);
                    noAccessText.setText(this.getResources().getString(R.string.InviteFriend_NotDeterminedContactAccess));
                    grantAccessButton.setText(this.getResources().getString(R.string.InviteFriend_Button_GetContactAccess));
                    grantAccessButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // The request goes through the fragment rather than the activity, so
                            // the result is delivered to this fragment's
                            // onRequestPermissionsResult.
                            FriendFragment.this.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                            GeneralUtility.logFlurry(getActivity(), "Friend_GrantContactAccess", null, null);
                            return;
                        }
                    });
                } else {
                    noAccessLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // On submit, only type 2 calls the server. On each change in the text, types 1, 3 and 4
        // filter their lists locally.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries that are blank after trimming are ignored. Returning false leaves the
                // SearchView's default submit handling in place.
                if (query.trim().toString().equals("")) {
                    return false;
                }

                if (friendViewType == 2) {
                    displayHUD();
                    // Hides the soft keyboard using the focused view's window token, then clears
                    // the search focus so it does not reopen.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    mSearchView.clearFocus();

                    // Flurry
                    Map<String, String> articleParams = new HashMap<String, String>();
                    // The trimmed query is both logged and sent, so leading and trailing spaces
                    // never reach the server.
                    articleParams.put("SearchString", query.trim());
                    GeneralUtility.logFlurry(getActivity(), "Friend_Search", null, articleParams);

                    // The request body carries the user number and digest from UserProfile
                    // alongside the query.
                    GeneralRequest gr = new GeneralRequest(mUserProfile.getUserNo(), mUserProfile.getDigest());
                    // Lenient parsing lets Gson accept JSON that does not strictly follow the
                    // standard.
                    Gson gson = new GsonBuilder()
                            .setLenient()
                            .create();

                    // A new Retrofit client is built on each submit, pointed at
                    // BuildConfig.SERVER_URL, with a Gson converter and an RxJava2 call adapter so
                    // searchUser returns an Observable.
                    Retrofit friendRetrofit = new Retrofit.Builder()
                            .baseUrl(BuildConfig.SERVER_URL)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();

                    NetworkService friendNetworkService =
                            friendRetrofit.create(NetworkService.class);
                    // On error, retryWhen with RetryWithDelay(5, 2000) decides whether to
                    // subscribe again. The network call runs on the io scheduler and the callbacks
                    // run on the Android main thread, so the list can be touched directly below.
                    friendNetworkService.searchUser(query.trim(), gr).retryWhen(
                            new RetryWithDelay(5, 2000)).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new
                            Observer<SearchUserResponse>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(SearchUserResponse searchUserResponse) {
                                    // The response may arrive after the fragment has been
                                    // detached; all UI work is skipped then, including closing the
                                    // HUD.
                                    if (getActivity() == null || !isAdded()) {
                                        return;
                                    }
                                    // A null or empty result leaves the previous friends list as
                                    // it was; only the HUD is closed.
                                    if (searchUserResponse.results != null &&
                                            searchUserResponse.results.size() > 0) {
                                        friends.clear();

                                        // Check against friend list
                                        String[] myFriendNos = mMyProfile.getFriends().split(";");
                                        for (Friends f : searchUserResponse.results) {
                                            boolean noFriend = true;
                                            for (String MyFriendNo : myFriendNos) {
                                                // A leading or doubled separator gives empty pieces,
                                                // which are skipped before parseInt.
                                                if (MyFriendNo.equals("")) {
                                                    continue;
                                                }
                                                if (Integer.parseInt(MyFriendNo) == f.getFriendNo()) {
                                                    noFriend = false;
                                                    break;
                                                }
                                            }
                                            if (noFriend) {
                                                friends.add(f);
                                            }
                                        }
                                    }

                                    // Runs whether or not results came back, so the spinner from
                                    // displayHUD always closes on a response.
                                    dismissHUD();
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // An error only closes the HUD; the list and the search text
                                    // stay as they were, and no message is shown.
                                    dismissHUD();
                                    if (e instanceof HttpException) {
                                        HttpException httpException = (HttpException) e;
                                        httpException.response().errorBody();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Type 2 is left out on purpose: its list only changes when a query is submitted,
                // not while typing.
                if (friendViewType == 1 || friendViewType == 3 || friendViewType == 4) {
                    filterFriends(newText);
                }
                return false;
            }
        });

        // Closing the search clears type-2 results so an old search does not stay on screen.
        // Returning false keeps the SearchView's own close behaviour.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener(){
            @Override
            public boolean onClose() {
                // Search view is close
                if (friendViewType == 2) {
                    friends.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);

        // Type 1 loads from the local model at once; loadFriends has no branch for type 2, so
        // there it does nothing. Types 3 and 4 start their background loads after a one-second
        // delay.
        if ( friendViewType == 1|| friendViewType == 2) {
            loadFriends();
        } else {
            scheduleLoadFriends();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Flurry
        GeneralUtility.logFlurry(getActivity(), "Friend_Exit", null, null);

        // Clears both static references so the contacts HUD runnable and the tab and profile
        // clicks stop reaching this instance.
        sFragment = null;
        parentFragment = null;

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only present after initiateFacebookCallback has run; it routes the Facebook login result
        // to the registered callback.
        if ( mCallbackManager != null ) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reloads type 1 from the model at once. For types 3 and 4 it starts a background load, but
     * only while the shown list is empty, so calling it again after a load adds no duplicates.
     */
    private void loadFriends() {
        if (friendViewType == 1) {
            // The model is read again on every call, so a friend just removed by the delete dialog
            // disappears here.
            allFriends = mModelLab.getMyFriends(1);
            friends = new ArrayList<Friends>();
            // The current query is applied again so a filter survives the reload. Example: with
            // "an" typed, only names such as "Dan" or "Anna" are kept.
            if (mSearchView == null || mSearchView.getQuery().toString().equals("")) {
                friends.addAll(allFriends);
            } else {
                for (Friends f : allFriends) {
                    if (f.getName().toLowerCase().contains(mSearchView.getQuery().toString().toLowerCase())) {
                        friends.add(f);
                    }
                }
            }
            if (mAdapter != null ) {
                mAdapter.notifyDataSetChanged();
            }

            // Closes any HUD still showing; it does nothing when the fragment is detached.
            dismissHUD();
        } else if (friendViewType == 3) {
            if (fbFriends.size() == 0) {
                // AsyncTask.execute runs the runnable on the AsyncTask serial executor, off the
                // main thread; loadFBFriendsList then sends the Graph request asynchronously.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadFBFriendsList();
                    }
                });
            }
        } else if (friendViewType == 4) {
            if ( contacts.size() == 0) {
                // Contact queries through the ContentResolver run on this background thread, and
                // getContactList posts its UI work back to the main looper.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        getContactList();
                    }
                });
            }
        }
    }

    /**
     * Each type applies the same rule: a query that is blank after trimming restores the full
     * list, and any other query keeps names that contain it, ignoring case. The match uses the
     * untrimmed text, so " jo" matches "Al Jones" but not "John".
     */
    private void filterFriends(String searchText) {
        if (friendViewType == 1) {
            if (searchText.trim().equals("")) {
                friends.clear();
                friends.addAll(allFriends);

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                friends.clear();

                for (Friends f : allFriends) {
                    if (f.getName().toLowerCase().contains(searchText.toLowerCase())) {
                        friends.add(f);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (friendViewType == 3) {
            if (searchText.trim().equals("")) {
                fbFriends.clear();
                fbFriends.addAll(allFBFriends);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                fbFriends.clear();

                // A record without a "name" throws, which ends the loop; records matched before it
                // stay in the list.
                try {
                    for (JSONObject f : allFBFriends) {
                        if (f.getString("name").toLowerCase().contains(searchText.toLowerCase())) {
                            fbFriends.add(f);
                        }
                    }
                } catch (JSONException e) {

                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (friendViewType == 4) {
            if (searchText.trim().equals("")) {
                contacts.clear();
                contacts.addAll(allContacts);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                contacts.clear();
                for (ContactUser u : allContacts) {
                    if (u.name.toLowerCase().contains(searchText.toLowerCase())) {
                        contacts.add(u);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Maps a Graph friend record to an app friend. Each friend number in the profile string is
     * looked up in the model, and its stored Facebook id is compared with the record's "id".
     * Example: friends "3;8", where friend 8 has fbId "100", makes a record with id "100" return
     * true. A record without "id" returns false.
     */
    private boolean isMyFriend(JSONObject o) {
        String[] myFriendNos = mMyProfile.getFriends().split(";");
        boolean isFriend = false;

        try {
            String fbID = o.getString("id");
            for (String MyFriendNo : myFriendNos) {
                if (MyFriendNo.equals("")) continue;
                Integer intMyFriendNo = Integer.parseInt(MyFriendNo);
                Friends fr = mModelLab.getFriendByFriendNo(intMyFriendNo);
                if (fr != null && fr.getFbId() != null) {
                    if (fr.getFbId().equals(fbID)) {
                        isFriend = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {

        }
        return isFriend;
    }

    // Facebook friends via Graph API
    private void loadFBFriendsList(){
        // Without a token nothing is requested and the list stays empty.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if ( accessToken != null ) {
            // The request fetches the first page of the user's friends; the callback receives that
            // page as a JSON array together with the full response, which is needed for paging.
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    accessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(
                                JSONArray jsonArray,
                                GraphResponse response) {
                            // A null array means the page carried no data; nothing is added and no
                            // further pages are requested.
                            if (jsonArray != null) {
                                try {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject rec = jsonArray.getJSONObject(i);

                                        // Records that already belong to an app friend are
                                        // skipped, so only people who can still be invited are
                                        // listed.
                                        if ( isMyFriend(rec) ) {
                                            continue;
                                        } else {
                                            fbFriends.add(rec);
                                        }
                                    }

                                    // Sorting comes before the copy so that allFBFriends, which
                                    // filterFriends restores from, is in the same order as the
                                    // list on screen.
                                    sortFBFriend();
                                    allFBFriends.clear();
                                    allFBFriends.addAll(fbFriends);

                                    if (mAdapter != null) {
                                        // The adapter refresh is posted to the UI thread because
                                        // RecyclerView may only be changed there.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    // The first page's response starts the chain that fetches any
                                    // further pages.
                                    getMoreFBFriendWithLastResponse(response);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Asks for id, name, installed, first_name and a large picture. The rows read only
            // "id" and "name", and build the picture URL from the id.
            parameters.putString("fields", "id, name,installed,first_name,picture.type(large)");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * getRequestForPagedResults returns null when the response has no next page, which ends the
     * chain. Each page's callback passes its own response back in, so pages are fetched one after
     * another, never in parallel.
     */
    private void getMoreFBFriendWithLastResponse(GraphResponse lastResponse) {
        GraphRequest nextRequest = lastResponse.getRequestForPagedResults(
                GraphResponse.PagingDirection.NEXT);

        if ( nextRequest != null ) {
            nextRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse nextResponse) {
                    // Handle pagination's next request
                    try {
                        // A failed page can have a null JSON body, which ends the paging here.
                        JSONObject object = nextResponse.getJSONObject();
                        if (object == null) {
                            return;
                        }
                        // A response without a "data" array throws, and the catch ends the paging
                        // there.
                        JSONArray fbData = object.getJSONArray("data");
                        for (int i = 0; i < fbData.length(); i++) {
                            JSONObject rec = fbData.getJSONObject(i);
                            if (isMyFriend(rec)) {
                                // pass
                            } else {
                                fbFriends.add(rec);
                            }
                        }

                        // The whole list is sorted again after new records are added, so the
                        // merged pages stay in name order.
                        sortFBFriend();
                        allFBFriends.clear();
                        allFBFriends.addAll(fbFriends);

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        // getJSONObject throws when "paging" is absent, and the catch then ends
                        // the chain. When it is present, the next call asks this response for
                        // another page.
                        JSONObject paging = object.getJSONObject("paging");
                        if ( paging != null ) {
                            getMoreFBFriendWithLastResponse(nextResponse);
                        }
                    } catch (JSONException e) {

                    }
                }
            });
            nextRequest.executeAsync();
        }
    }

    /**
     * Orders fbFriends by "name" with String.compareTo, which is case-sensitive, so "Zoe" comes
     * before "adam". If a record has no name, its side of the comparison stays an empty string and
     * sorts first.
     */
    private void sortFBFriend() {
        Collections.sort(fbFriends, new Comparator<JSONObject>() {
            private static final String KEY_NAME = "name";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = new String();
                String valB = new String();

                try {
                    valA = (String) a.get(KEY_NAME);
                    valB = (String) b.get(KEY_NAME);
                }
                catch (JSONException e) {

                }

                return valA.compareTo(valB);
            }
        });
    }

    /**
     * Creates the callback manager only once per instance and registers the login callback on the
     * LoginManager instance. On success the panel hides and the friend list loads on a background
     * thread; a cancel or an error shows a toast.
     */
    private void initiateFacebookCallback() {
        if ( mCallbackManager == null ) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogUtils.debug("Success", "Login");
                    noAccessLayout.setVisibility(View.INVISIBLE);
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadFBFriendsList();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Toast.makeText(FriendFragment.this.getActivity(), "Login Cancel",
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(FriendFragment.this.getActivity(), exception.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Runs on the AsyncTask thread when reached from loadFriends, and on the main thread when
     * reached from onRequestPermissionsResult. All UI changes are therefore posted to the main
     * looper. Without the permission it does nothing.
     */
    private void getContactList() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Shows the loading panel on the UI thread, because the caller may be the background
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingPanel.setVisibility(View.VISIBLE);
                }
            });

            // Bound to the main looper, so every runnable posted through it runs on the main
            // thread in posting order, whichever thread called this method.
            Handler handler = new Handler(Looper.getMainLooper());
            // Shows the HUD, but only if the fragment is still attached. It builds the HUD from
            // sFragment's activity and dismisses any earlier HUD first.
            Runnable loadingMateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    if (hud != null) {
                        hud.dismiss();
                    }
                    hud = KProgressHUD.create(sFragment.getActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(FriendFragment.this.getResources().getString(R.string.Loading))
                            .setDimAmount(0.5f)
                            .show();
                }
            };
            handler.post(loadingMateRunnable);

            ContentResolver cr = getActivity().getContentResolver();
            // Reads every contact with all columns; each row supplies the _ID and DISPLAY_NAME
            // used below.
            Cursor contactCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                    null, null);
            int cnt = 0;
            if (contactCursor != null) {
                cnt = contactCursor.getCount();
            }

            // Contacts are first gathered into a local list and only handed to the shared lists in
            // a main-thread post.
            final List<ContactUser> found = new ArrayList<ContactUser>();
            if (cnt > 0) {
                while (contactCursor != null && contactCursor.moveToNext()) {
                    int idColumnIndex = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                    String contactId = contactCursor.getString(idColumnIndex);
                    int nameColumnIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String name = contactCursor.getString(nameColumnIndex);
                    ContactUser cu = new ContactUser();
                    cu.name = name;
                    cu.emails = new ArrayList<ContactUserEmail>();

                    // The helper fills cu.emails for this contact id; the id is parsed as an int
                    // for that call and as a long for the photo Uri below.
                    GeneralUtility.queryAllEmailAddressesFromContacts(getActivity(), Integer.parseInt(contactId), cu.emails);
                    // A contact is kept only if it has at least one email and none of its emails
                    // belongs to a stored friend. Example: a contact with a@x and b@x is dropped
                    // if b@x matches a friend.
                    if (cu.emails.size() > 0) {
                        Boolean alreadyAdded = false;
                        for (ContactUserEmail e : cu.emails) {
                            if (mModelLab.getFriendByUserId(e.address) != null) {
                                alreadyAdded = true;
                                break;
                            }
                        }
                        if (!alreadyAdded) {
                            found.add(cu);
                        }
                    }

                    // The photo is looked up after cu may already be in found. Because found holds
                    // the same object, the Uri set here still reaches that row.
                    try {
                        // Looks for a Data row of this contact with the Photo MIME type. If one
                        // exists, photo points to the contact's photo directory; otherwise, or on
                        // any exception, it is null.
                        Cursor phones = getActivity().getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                                        + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                        if (phones != null) {
                            if (phones.moveToFirst()) {
                                Uri someUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                                cu.photo = someUri;
                            } else {
                                cu.photo = null;
                            }
                            phones.close();
                        }
                    } catch (Exception e) {
                        cu.photo = null;
                    }
                }
            }
            // Closes the contact cursor once every row has been read.
            if (contactCursor != null) {
                contactCursor.close();
            }

            dismissHUD();

            // Sort and display contact list
            if ( found.size() > 0 ) {
                // The helper sorts found before it is posted, so the contacts are shown in that
                // order.
                GeneralUtility.sortContactUser(found);

                // Appends without clearing. loadFriends only calls this method while contacts is
                // empty. The shared lists are only changed on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contacts.addAll(found);
                        allContacts.addAll(found);
                    }
                });

                // With an adapter, the final runnable refreshes the rows, closes the HUD and hides
                // the loading panel. Without one, loadingMateRunnable is posted again.
                Runnable noFriendsRunnable;
                if (mAdapter != null) {
                    noFriendsRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                            if (getActivity() != null && isAdded()) {
                                if (hud != null) {
                                    hud.dismiss();
                                }
                            }
                            loadingPanel.setVisibility(View.INVISIBLE);
                        }
                    };
                } else {
                    noFriendsRunnable = loadingMateRunnable;
                }
                // Posted after the addAll runnable on the same main-looper handler, so the lists
                // are filled before notifyDataSetChanged runs.
                handler.post(noFriendsRunnable);
            } else {
                // When no contact qualifies, only the HUD and the loading panel are cleared; both
                // lists stay empty, so a later loadFriends scans again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissHUD();
                        loadingPanel.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Writes the static field, so the value is shared by every instance of this fragment until
     * some instance is destroyed.
     */
    public void setParentFragment(Fragment parent) {
        parentFragment = parent;
    }

    private void scheduleLoadFriends() {
        // Handler() binds to the calling thread's looper. It is only called from onCreateView, on
        // the main thread, so loadFriends runs there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadFriends();
            }
        }, 1000);
    }

    /**
     * Does nothing while detached. Otherwise it replaces any showing HUD with a new spinner at 0.5
     * dim, labelled with the Loading string.
     */
    private void displayHUD() {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (hud != null) {
            hud.dismiss();
        }
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(this.getResources().getString(R.string.Loading))
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Does nothing while detached. The hud reference is kept after dismissing, and displayHUD
     * dismisses it again before replacing it.
     */
    private void dismissHUD() {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (hud != null) {
            hud.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Hides the panel and loads contacts at once; here getContactList runs on the
                    // main thread.
                    noAccessLayout.setVisibility(View.INVISIBLE);
                    getContactList();
                }
                break;
            }
        }
    }

    public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public FriendAdapter() {
            LogUtils.debug(TAG, "FriendAdapter");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            if ( friendViewType == 1 ) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_friend, viewGroup, false);
                FriendViewHolder vh = new FriendViewHolder(v);
                return vh;
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_friend_nodelete, viewGroup, false);
                FriendViewHolder vh = new FriendViewHolder(v);
                return vh;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, which always builds a FriendViewHolder,
            // so this cast holds.
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            viewHolder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Types 1 and 2 share friends; types 3 and 4 read their own filtered lists.
            if ( friendViewType == 1 || friendViewType == 2 ) {
                return friends.size();
            } else if ( friendViewType == 3 ) {
                return fbFriends.size();
            } else if ( friendViewType == 4 ) {
                return contacts.size();
            }
            return 0;
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            /**
             * Position from the last bindData call; the row click reads it to find which friend
             * was tapped.
             */
            private Integer holderIndex;
            private ImageView friendPhoto;
            private TextView friendName;
            private Button addFriendButton;
            private TextView deleteFriend;
            private SwipeLayout swipeLayout;
            private SwipeLayout.SwipeListener swipeListener;

            public FriendViewHolder(View itemView) {
                super(itemView);
                friendPhoto = (ImageView) itemView.findViewById(R.id.friendPhoto);
                friendName = (TextView) itemView.findViewById(R.id.friendName);
                addFriendButton = (Button) itemView.findViewById(R.id.addFriendButton);
                deleteFriend = (TextView) itemView.findViewById(R.id.deleteFriend);
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);

                // Opens the tapped friend's profile for type 2, and for type 1 only while the
                // swipe menu is closed, so a tap on an open row does not also open the profile.
                // Types 3 and 4 ignore row taps. friendViewType is tested first, so swipeLayout is
                // read only for type 1.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( SystemClock.elapsedRealtime() - mLastClickTime < 1000 ){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        if ( (friendViewType == 1 && swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) || friendViewType == 2) {
                            Friends f = friends.get(holderIndex);
                            GeneralUtility.showUserProfile(getActivity(), parentFragment, f.getFriendNo());

                            // Flurry
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("FNo", f.getFriendNo().toString());
                            GeneralUtility.logFlurry(getActivity(), "Friend_ShowProfile", null, articleParams);
                        }
                    }
                });
            }

            /**
             * Binds the row at index from the list that matches friendViewType and sets fresh
             * click handlers, which capture that row's data.
             */
            public void bindData(final int index) {
                holderIndex = index;
                if ( friendViewType == 1 ) {
                    // Dragging from the right edge pulls out bottom_menu, which holds the delete
                    // action; the left edge has no view.
                    swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_menu));
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Left, null);

                    // The listener only logs. It replaces the one from the previous bind of this holder.
                    swipeLayout.removeSwipeListener(swipeListener);
                    swipeListener = new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout layout) {
                            LogUtils.debug(TAG, "onStartOpen");
                        }

                        @Override
                        public void onOpen(SwipeLayout layout) {
                            LogUtils.debug(TAG, "onOpen");
                        }

                        @Override
                        public void onStartClose(SwipeLayout layout) {
                            LogUtils.debug(TAG, "onStartClose");
                        }

                        @Override
                        public void onClose(SwipeLayout layout) {
                            LogUtils.debug(TAG, "onClose");
                        }

                        @Override
                        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                            LogUtils.debug(TAG, "onUpdate");
                        }

                        @Override
                        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                            LogUtils.debug(TAG, "onHandRelease");
                        }
                    };
                    swipeLayout.addSwipeListener(swipeListener);
                    final Friends f;
                    f = friends.get(index);

                    GeneralUtility.setUserPhotoToImageView(getActivity(), f.getFriendNo(), f.getPhoto(), friendPhoto);

                    friendPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ( SystemClock.elapsedRealtime() - mLastClickTime < 1000 ){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            GeneralUtility.showUserProfile(getActivity(), parentFragment, f.getFriendNo());

                            // Flurry
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("FNo", f.getFriendNo().toString());
                            GeneralUtility.logFlurry(getActivity(), "Friend_ShowProfile", null, articleParams);
                        }
                    });

                    friendName.setText(f.getName());
                    // Friends already added have no add button.
                    addFriendButton.setVisibility(View.INVISIBLE);

                    deleteFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( SystemClock.elapsedRealtime() - mLastClickTime < 1000 ){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // Deletion happens only after the user confirms the dialog, whose
                            // message includes the friend's name.
                            new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                                    .setTitle("")
                                    .setMessage(FriendFragment.this.getResources().getString(
                                            R.string.FriendViewController_AskDeleteFriend, f.getName()))
                                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Appends to a comma-separated list of friend numbers
                                            // being changed. Example: "" becomes "17", then "17"
                                            // becomes "17,23".
                                            String modifyingFriendNos = mUserProfile.getModifyingFriends();
                                            if ( modifyingFriendNos.length() > 0 ) {
                                                modifyingFriendNos += ("," + f.getFriendNo());
                                            } else {
                                                modifyingFriendNos = (f.getFriendNo().toString());
                                            }
                                            mUserProfile.setModifyingFriends(modifyingFriendNos);
                                            // Removes the friend from the local database (the
                                            // second argument is 1) and reloads the profile, so
                                            // later search filtering and isMyFriend see the
                                            // change.
                                            mModelLab.deleteFriendOrFollowerFromDB(f.getFriendNo(), 1);
                                            mMyProfile = mModelLab.getMyInfo();

                                            Bundle addOrDeleteFriendDict = new Bundle();
                                            // Server payload: action 2 with type 1 and the friend
                                            // number, sent with the "addOrDeleteFriend:" selector
                                            // through ServerComm.saveDataAndSend.
                                            addOrDeleteFriendDict.putInt("action", 2);
                                            addOrDeleteFriendDict.putInt("type", 1);
                                            addOrDeleteFriendDict.putInt("friendNo", f.getFriendNo());

                                            Bundle addOrDeleteFriendRequest = new Bundle();
                                            addOrDeleteFriendRequest.putString("selector", "addOrDeleteFriend:");
                                            addOrDeleteFriendRequest.putBundle("data", addOrDeleteFriendDict);
                                            ServerComm.get(getActivity()).saveDataAndSend(addOrDeleteFriendRequest);
                                            // Good feeling notification saying friend deleted
                                            GeneralUtility.displaySimpleNotification(getActivity(),
                                                    R.string.FriendViewController_DeleteFriend_Success,
                                                    R.drawable.completecheckmark);
                                            // Rebuilds the type-1 list from the database, keeping
                                            // the current query, so the deleted row disappears.
                                            loadFriends();

                                            // Flurry
                                            Map<String, String> articleParams = new HashMap<String, String>();
                                            articleParams.put("FNo", f.getFriendNo().toString());
                                            GeneralUtility.logFlurry(getActivity(), "Friend_DeleteFriend", null, articleParams);
                                        }
                                    })
                                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Do nothing
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }
                    });

                } else if ( friendViewType == 2 ) {
                    final Friends f;
                    f = friends.get(index);

                    GeneralUtility.setUserPhotoToImageView(getActivity(), f.getFriendNo(), f.getPhoto(), friendPhoto);

                    friendName.setText(f.getName());

                    addFriendButton.setVisibility(View.VISIBLE);
                    // Entries in getFriendRequests are friend numbers as strings; empty entries
                    // are skipped. A match shows the button greyed, at half alpha and disabled, so
                    // a request cannot be sent twice.
                    boolean friendRequestSent = false;
                    for ( String e : mUserProfile.getFriendRequests() ) {
                        if (e.equals("")) continue;
                        if ( Integer.parseInt(e) == f.getFriendNo() ) {
                            friendRequestSent = true;
                            break;
                        }
                    }
                    if ( friendRequestSent ) {
                        addFriendButton.setAlpha(0.5f);
                        addFriendButton.setEnabled(false);
                        addFriendButton.setBackgroundColor(getResources().getColor(R.color.ButtonGrey));
                        addFriendButton.setText(FriendFragment.this.getResources().getString(R.string.MYTRIP_SignUp));
                    } else {
                        addFriendButton.setAlpha(1.0f);
                        addFriendButton.setEnabled(true);
                        addFriendButton.setBackgroundColor(getResources().getColor(R.color.ButtonGreen));
                        addFriendButton.setText(FriendFragment.this.getResources().getString(R.string.FriendsViewController_friendButtonLabel_Friend));
                    }

                    addFriendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( SystemClock.elapsedRealtime() - mLastClickTime < 1000 ){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // A friend-request message is first saved locally under a new id from
                            // getUid, then passed to ServerComm with the "sendMsgToServer:"
                            // selector and the Msg table.
                            Msg msg = new Msg();

                            msg.setContent(FriendFragment.this.getResources().getString(
                                    R.string.Msg_Content_FriendInvitation,
                                    mUserProfile.getUserName(),
                                    mUserProfile.getUserName(),
                                    mUserProfile.getUserName()));

                            msg.setTitle(FriendFragment.this.getResources().getString(
                                    R.string.Msg_Title_FriendInvitation,
                                    mUserProfile.getUserName(),
                                    mUserProfile.getUserName(),
                                    mUserProfile.getUserName()));
                            msg.setReceiverNames(f.getName());
                            msg.setReceiverNos(f.getFriendNo().toString());

                            msg.setSenderName(mUserProfile.getUserName());
                            msg.setSenderNo(mUserProfile.getUserNo());
                            msg.setSentTime(GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
                            msg.setMsgType(ModelConstants.MsgType_FriendRequest);
                            msg.setMsgData(mUserProfile.getUserNo());

                            // Save locally
                            msg.setMsgNo(mUserProfile.getUid());
                            mModelLab.addOrUpdateMsg(msg);

                            // Send to server
                            Bundle sendMsgToServer = new Bundle();
                            sendMsgToServer.putString("selector", "sendMsgToServer:");
                            sendMsgToServer.putString("dataTable", "Msg");
                            ServerComm.get(getActivity()).saveDataDBRecAndSend(sendMsgToServer, msg);

                            // Records the request so that the rebind triggered just below shows
                            // this row's button as disabled.
                            mUserProfile.setFriendRequests(f.getFriendNo().toString());

                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }

                            // Good feeling notification saying friend invitation has been sent
                            GeneralUtility.displaySimpleNotification(getActivity(),
                                    R.string.FriendViewController_AddFriend_Success,
                                    R.drawable.completecheckmark);

                            // Flurry
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("FNo", f.getFriendNo().toString());
                            GeneralUtility.logFlurry(getActivity(), "Friend_AddFriend", null, articleParams);
                        }
                    });
                } else if ( friendViewType == 3) {
                    // Type 3 rows use the raw Graph record and read "name" and "id" from it.
                    final JSONObject fbFriend = fbFriends.get(index);
                    try {
                        friendName.setText(fbFriend.getString("name"));
                        final String fbId = fbFriend.getString("id");
                        // The picture comes from the Graph picture endpoint at 200 by 200, built
                        // from the record id.
                        String url = "http://graph.facebook.com/" + fbId
                                + "/picture?height=200&width=200";

                        GeneralUtility.setUserPhotoToImageView(FriendFragment.this.getActivity(), url, friendPhoto);

                        addFriendButton.setVisibility(View.VISIBLE);
                        boolean friendRequestSent = false;
                        // Facebook requests are tracked by Facebook id rather than by friend
                        // number, because these people have no app friend number.
                        for (String friendId : mUserProfile.getFBfriendRequests()) {
                            if (friendId.equals("")) continue;
                            if (friendId.equals(fbId)) {
                                friendRequestSent = true;
                                break;
                            }
                        }
                        if (friendRequestSent) {
                            addFriendButton.setAlpha(0.5f);
                            addFriendButton.setEnabled(false);
                            addFriendButton.setBackgroundColor(getResources().getColor(R.color.ButtonGrey));
                            addFriendButton.setText(FriendFragment.this.getResources().getString(R.string.MYTRIP_SignUp));
                        } else {
                            addFriendButton.setAlpha(1.0f);
                            addFriendButton.setEnabled(true);
                            addFriendButton.setBackgroundColor(getResources().getColor(R.color.ButtonGreen));
                            addFriendButton.setText(FriendFragment.this.getResources().getString(R.string.FriendsViewController_friendButtonLabel_Friend));
                        }

                        addFriendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if ( SystemClock.elapsedRealtime() - mLastClickTime < 1000 ){
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();

                                try {
                                    Msg msg = new Msg();

                                    msg.setContent(FriendFragment.this.getResources().getString(
                                            R.string.Msg_Content_FriendInvitation,
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName()));

                                    msg.setTitle(FriendFragment.this.getResources().getString(
                                            R.string.Msg_Title_FriendInvitation,
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName()));

                                    msg.setReceiverNames(fbFriend.getString("name"));
                                    // The receiver number is "0" since the person has no app user
                                    // number; the receiver is identified by setReceiverFBId below.
                                    msg.setReceiverNos("0");

                                    msg.setSenderName(mUserProfile.getUserName());
                                    msg.setSenderNo(mUserProfile.getUserNo());
                                    msg.setSentTime(GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
                                    msg.setMsgType(ModelConstants.MsgType_FriendRequest);
                                    msg.setMsgData(mUserProfile.getUserNo());

                                    // Save locally
                                    msg.setMsgNo(mUserProfile.getUid());
                                    msg.setReceiverFBId(fbFriend.getString("id"));
                                    mModelLab.addOrUpdateMsg(msg);

                                    // Send to server
                                    Bundle sendMsgToServer = new Bundle();
                                    sendMsgToServer.putString("selector", "sendMsgToServer:");
                                    sendMsgToServer.putString("dataTable", "Msg");
                                    ServerComm.get(getActivity()).saveDataDBRecAndSend(sendMsgToServer, msg);

                                    // Stores the Facebook id so that the next bind shows this
                                    // row's button as disabled.
                                    mUserProfile.setFBFriendRequests(fbFriend.getString("id"));

                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    // Good feeling notification saying friend invitation has been sent
                                    GeneralUtility.displaySimpleNotification(getActivity(),
                                            R.string.FriendViewController_AddFriend_Success,
                                            R.drawable.completecheckmark);

                                    // Flurry
                                    Map<String, String> articleParams = new HashMap<String, String>();
                                    articleParams.put("FBid", fbFriend.getString("id"));
                                    GeneralUtility.logFlurry(getActivity(), "Friend_AddFBFriend", null, articleParams);
                                } catch (JSONException e) {

                                }
                            }
                        });
                    } catch (JSONException e) {

                    }
                } else if (friendViewType == 4) {
                    final ContactUser u = contacts.get(index);

                    // Contacts without an email cannot be invited, so their button is disabled;
                    // the dialog below reads the first email.
                    if (u.emails != null && u.emails.size() != 0) {
                        addFriendButton.setEnabled(true);
                    } else {
                        addFriendButton.setEnabled(false);
                    }

                    addFriendButton.setVisibility(View.VISIBLE);

                    addFriendButton.setText(getResources().getString(R.string.Mate_AddMateAction).toUpperCase());
                    addFriendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( SystemClock.elapsedRealtime() - mLastClickTime < 1000 ){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            // The message and title strings take the contact name as their format
                            // argument; the invite is built only after OK is pressed.
                            builder.setMessage(getResources().getString(R.string.InviteFriend_SelectEmailMsg, u.name))
                                    .setTitle(getResources().getString(R.string.InviteFriend_SelectEmailTitle, u.name));
                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Msg msg = new Msg();

                                    msg.setContent(FriendFragment.this.getResources().getString(
                                            R.string.Msg_Content_FriendInvitation,
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName()));

                                    msg.setTitle(FriendFragment.this.getResources().getString(
                                            R.string.Msg_Title_FriendInvitation,
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName(),
                                            mUserProfile.getUserName()));
                                    msg.setReceiverNames(u.name);
                                    // The receiver number is "0" and the receiver is identified by
                                    // email instead.
                                    msg.setReceiverNos("0");

                                    msg.setSenderName(mUserProfile.getUserName());
                                    msg.setSenderNo(mUserProfile.getUserNo());
                                    msg.setSentTime(GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
                                    msg.setMsgType(ModelConstants.MsgType_FriendRequest);
                                    msg.setMsgData(mUserProfile.getUserNo());
                                    // Only the first email is used. Example: a contact with emails
                                    // a@x and b@x is invited at a@x.
                                    msg.setReceiverEmail(u.emails.get(0).address);

                                    // Save locally
                                    msg.setMsgNo(mUserProfile.getUid());
                                    mModelLab.addOrUpdateMsg(msg);

                                    // Send to server
                                    Bundle sendMsgToServer = new Bundle();
                                    sendMsgToServer.putString("selector", "sendMsgToServer:");
                                    sendMsgToServer.putString("dataTable", "Msg");
                                    ServerComm.get(getActivity()).saveDataDBRecAndSend(sendMsgToServer, msg);

                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    // Good feeling notification saying friend invitation has been sent
                                    GeneralUtility.displaySimpleNotification(getActivity(),
                                            R.string.FriendViewController_AddFriend_Success,
                                            R.drawable.completecheckmark);

                                    // Flurry
                                    Map<String, String> articleParams = new HashMap<String, String>();
                                    articleParams.put("Email", u.emails.get(0).address);
                                    GeneralUtility.logFlurry(getActivity(), "Friend_AddContactFriend", null, articleParams);
                                }
                            });
                            builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                            android.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });

                    friendName.setText(u.name);

                    // Loads the contact photo through MediaStore when a Uri exists. If there is
                    // none, or reading it throws IOException, the profilephoto_00 drawable is used
                    // instead.
                    Bitmap bmp = null;
                    if ( u.photo != null ) {
                        try {
                            bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), u.photo);
                        } catch (IOException e) {

                        }
                    }
                    if ( bmp == null ) {
                        bmp = BitmapFactory.decodeResource(FriendFragment.this.getActivity().getResources(), R.drawable.profilephoto_00);
                    }
                    // Wraps the bitmap in a circular drawable so contact photos appear round.
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                            FriendFragment.this.getActivity().getResources(), bmp);
                    roundedBitmapDrawable.setCircular(true);
                    friendPhoto.setImageDrawable(roundedBitmapDrawable);
                }
            }
        }
    }
}
