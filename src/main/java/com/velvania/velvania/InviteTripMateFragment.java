/*
 * Shows a list of people the user can invite as trip mates and returns the chosen ones to the
 * hosting activity. inviteType picks the source: 1 loads app friends from ModelLab, 2 pages
 * through Facebook friends with Graph requests, and 3 reads device contacts. selectedFriends is a
 * status list kept index-aligned with whichever source list is active, so the adapter, row clicks
 * and the send button all read and write it by row position. On send, the selected rows are joined
 * into a semicolon-terminated string, set as the activity result, and the activity finishes.
 * sFragment points at the live instance between onCreate and onDestroy.
 */
package com.velvania.velvania;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.ContactUser;
import com.velvania.velvania.model.ContactUserEmail;
import com.velvania.velvania.model.Friends;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteTripMateFragment extends Fragment {

    /**
     * Per-row status codes stored in selectedFriends; only NOTMATE and SELECTEDMATE can be
     * toggled, while JOINEDMATE marks someone already listed in yesMates and is drawn dimmed.
     */
    private static int NOTMATE = 0;
    private static int SELECTEDMATE = 1;
    private static int JOINEDMATE = 2;

    /**
     * Bundle keys under which create stores its arguments and onCreate reads them back.
     */
    private static String INVITETYPE = "inviteType";
    private static String YESMATE = "yesMate";

    /**
     * Static handle to the current instance, assigned in onCreate and cleared in onDestroy, so it
     * is null whenever no instance is alive.
     */
    public static Fragment sFragment;

    private RecyclerView mRecyclerView;
    private InviteMatesAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Button inviteMateButton;
    /**
     * Values 1, 2 and 3 select the friends, fbFriends and contacts list respectively; any other
     * value yields an empty list and a send button that does nothing.
     */
    private int inviteType;
    /**
     * Semicolon-separated friend numbers of people already in the trip; only read when inviteType
     * is 1.
     */
    private String yesMates;

    private ModelLab mModelLab;

    /**
     * Entry i holds the status of row i in the active source list, so every append to a source
     * list must be paired with one append here, in the same order.
     */
    private List<Integer> selectedFriends = new ArrayList<>();
    /**
     * Stays null except for Facebook loading; its being non-null also stops loadFBFriendsList from
     * starting a second load.
     */
    private CallbackManager mCallbackManager = null;

    private List<Friends> friends = new ArrayList<>();
    /**
     * Raw Graph API friend objects; the code reads their "id" and "name" keys.
     */
    private List<JSONObject> fbFriends = new ArrayList<>();
    private List<ContactUser> contacts = new ArrayList<>();

    private KProgressHUD hud;

    /**
     * Time of the last accepted send tap, on the elapsedRealtime clock.
     */
    private long mLastClickTime = 0;

    /**
     * The fragment must be built here, because onCreate reads both values from the arguments
     * bundle and expects it to be present.
     */
    public static InviteTripMateFragment create(int inviteType, String yesMates) {
        InviteTripMateFragment fragment = new InviteTripMateFragment();
        Bundle args = new Bundle();
        args.putInt(INVITETYPE, inviteType);
        args.putString(YESMATE, yesMates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sFragment = this;

        // The type must be known before onCreateView builds the adapter, since the adapter loads
        // its data in its constructor.
        inviteType = getArguments().getInt(INVITETYPE);
        yesMates =  getArguments().getString(YESMATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Facebook path creates a callback manager, so for other types activity results
        // stop here.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitetripmates, container, false);

        // Assigned before the adapter is built, because the adapter constructor calls loadFriends,
        // which uses mModelLab for types 1 and 3.
        mModelLab = ModelLab.get(getActivity());

        GeneralUtility.logFlurry(getActivity(), "InviteMate_Start", null, null);

        mRecyclerView = view.findViewById(R.id.tripmates_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // For types 1 and 3 the lists are filled synchronously here; for type 2 this only starts
        // the asynchronous Graph request.
        mAdapter = new InviteMatesAdapter();
        mRecyclerView.setAdapter(mAdapter);

        inviteMateButton = view.findViewById(R.id.sendInvite);
        // Starts grey and turns green in the row click handler once any row is selected; the
        // colour is only a hint and the button stays clickable.
        inviteMateButton.setBackgroundColor(getResources().getColor(R.color.ButtonGrey));
        inviteMateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trick to prevent from user click twice.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                // The timestamp is updated before the selection check, so even a tap with nothing
                // selected blocks another tap for one second.
                mLastClickTime = SystemClock.elapsedRealtime();


                // Without a SELECTEDMATE row nothing is sent and the activity stays open.
                if (!hasInvitedMates()) return;

                // Example: with friend numbers 12 and 40 selected, target becomes "12;40;", always
                // with a trailing semicolon; JOINEDMATE rows are skipped.
                if (inviteType == 1) {
                    String target = "";
                    for (int i = 0; i < selectedFriends.size(); i++) {
                        if (selectedFriends.get(i) == SELECTEDMATE) {
                            target = target + friends.get(i).getFriendNo();
                            target = target + ";";
                        }
                    }
                    // The result is set before finish so the activity returns it to its caller.
                    setInvitedFriends(target);
                    getActivity().finish();

                    Map<String, String> logParams = new HashMap<String, String>();
                    logParams.put("inviteFriendNos", target);
                    GeneralUtility.logFlurry(getActivity(), "InviteMate_VelvaNia", null, logParams);
                } else if (inviteType == 2) {
                    // Facebook selections use the form "id::name;" for each person, carrying the
                    // display name alongside the Graph id.
                    String target = "";
                    for (int i = 0; i < selectedFriends.size(); i++) {
                        if (selectedFriends.get(i) == SELECTEDMATE) {
                            try {
                                target = target + fbFriends.get(i).getString("id");
                                target = target + "::";
                                target = target + fbFriends.get(i).getString("name");
                                target = target + ";";
                            } catch (JSONException e) {
                            }
                        }
                    }
                    setInvitedFriends(target);
                    getActivity().finish();

                    Map<String, String> logParams = new HashMap<String, String>();
                    logParams.put("inviteFriendNos", target);
                    GeneralUtility.logFlurry(getActivity(), "InviteMate_FB", null, logParams);

                } else if (inviteType == 3) {
                    // Contact selections use the contacts-provider row ID collected in
                    // loadContacts.
                    String target = "";
                    for (int i = 0; i < selectedFriends.size(); i++) {
                        if (selectedFriends.get(i) == SELECTEDMATE) {
                            target = target + contacts.get(i).id;
                            target = target + ";";
                        }
                    }
                    setInvitedFriends(target);
                    getActivity().finish();

                    Map<String, String> logParams = new HashMap<String, String>();
                    logParams.put("inviteFriendNos", target);
                    GeneralUtility.logFlurry(getActivity(), "InviteMate_Contacts", null, logParams);
                }

            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        // Logged while the activity can still be reached, before the static handle is cleared.
        GeneralUtility.logFlurry(getActivity(), "InviteMate_Exit", null, null);
        sFragment = null;
        super.onDestroy();
    }

    /**
     * Has no lists of its own; it reads the outer fragment's source lists and selectedFriends by
     * adapter position.
     */
    public class InviteMatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set by bindData, so each tap acts on the position this recycled view was last bound
             * to.
             */
            private Integer holderIndex;
            private TextView mateName;
            private ImageView matePhoto;
            private ImageView checkImg;

            public FriendViewHolder(View view) {
                super(view);
                mateName = view.findViewById(R.id.mateName);
                matePhoto = view.findViewById(R.id.matePhoto);
                checkImg = view.findViewById(R.id.checkImg);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mates who already joined cannot be toggled
                        if (selectedFriends.get(holderIndex) != JOINEDMATE) {
                            // Tapping flips between selected and not selected;
                            // notifyDataSetChanged rebinds every row so the check marks are
                            // redrawn from selectedFriends.
                            if (selectedFriends.get(holderIndex) == SELECTEDMATE) {
                                selectedFriends.set(holderIndex, NOTMATE);
                                mAdapter.notifyDataSetChanged();
                            } else if (selectedFriends.get(holderIndex) == NOTMATE) {
                                selectedFriends.set(holderIndex, SELECTEDMATE);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        // The button colour is recomputed after every tap, including taps on
                        // joined rows that change nothing.
                        if (hasInvitedMates()) {
                            inviteMateButton.setBackgroundColor(getResources().getColor(R.color.FrogGreen));
                        } else {
                            inviteMateButton.setBackgroundColor(getResources().getColor(R.color.ButtonGrey));
                        }
                    }
                });
            }

            /**
             * Fills the row from the source list for the current inviteType and then draws the
             * selection state from selectedFriends at the same position.
             */
            public void bindData(int position) {
                holderIndex = position;

                if (inviteType == 1) {
                    Friends friend = friends.get(position);
                    mateName.setText(friend.getName());
                    GeneralUtility.setUserPhotoToImageView(getActivity(), friend.getFriendNo(), friend.getPhoto(), matePhoto);
                } else if (inviteType == 2) {
                    JSONObject friend = fbFriends.get(position);
                    try {
                        mateName.setText(friend.getString("name"));

                        String userId = friend.getString("id");
                        // The photo is loaded from the Graph picture endpoint for this user id at
                        // 200 by 200 pixels.
                        String photoUrl = "http://graph.facebook.com/" + userId + "/picture?height=200&width=200";
                        GeneralUtility.setUserPhotoToImageView(getActivity(), photoUrl, matePhoto);
                    } catch (JSONException e) {
                    }
                } else if (inviteType == 3) {
                    ContactUser contact = contacts.get(position);
                    mateName.setText(contact.name);

                    // A contact without a photo URI, or whose image fails to load, falls back to
                    // the bundled default profile image, so bitmap is never null below.
                    Bitmap bitmap = null;
                    try {
                        if (contact.photo != null) {
                            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contact.photo);
                        }
                    } catch (IOException e) {
                        bitmap = null;
                    }

                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profilephoto_00);
                    }

                    // Wraps the bitmap in a drawable clipped to a circle.
                    RoundedBitmapDrawable dr =
                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
                    dr.setCircular(true);
                    matePhoto.setImageDrawable(dr);
                }
                // Alpha is reset on every bind because views are recycled; otherwise a row that
                // once showed a joined mate would stay dimmed.
                mateName.setAlpha(1.0f);
                matePhoto.setAlpha(1.0f);
                checkImg.setAlpha(1.0f);

                // Not selected hides the check mark, selected shows it at full opacity, and joined
                // shows it with name, photo and check all at half opacity.
                if (((int)selectedFriends.get(position)) == NOTMATE) {
                    checkImg.setVisibility(View.INVISIBLE);
                } else if (((int)selectedFriends.get(position)) == SELECTEDMATE) {
                    checkImg.setVisibility(View.VISIBLE);
                    checkImg.setAlpha(1.0f);
                } else if (((int)selectedFriends.get(position)) == JOINEDMATE) {
                    checkImg.setVisibility(View.VISIBLE);
                    mateName.setAlpha(0.5f);
                    matePhoto.setAlpha(0.5f);
                    checkImg.setAlpha(0.5f);
                }

            }

        }

        /**
         * Loading happens here, so the adapter must be created after inviteType, yesMates and
         * mModelLab are set.
         */
        public InviteMatesAdapter() {
            loadFriends();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_mate, viewGroup, false);
            return new FriendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final FriendViewHolder viewHolder = (FriendViewHolder) holder;
            viewHolder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // The count follows the same list that bindData reads for the current type.
            if (inviteType == 1) {
                return friends.size();
            } else if (inviteType == 2) {
                return fbFriends.size();
            } else if (inviteType == 3) {
                return contacts.size();
            } else {
                return 0;
            }
        }

        private void loadFriends() {
            if (inviteType == 1) {
                friends = mModelLab.getMyFriends(1);

                // Example: yesMates "5;9" splits into "5" and "9", so friends numbered 5 and 9 get
                // JOINEDMATE and all others get NOTMATE.
                String[] yesMatesCollection = yesMates.split(";");

                // Exactly one status is appended per friend, in list order, which keeps
                // selectedFriends aligned with friends.
                for (int i = 0; i < friends.size(); i++) {
                    boolean yesMate = false;
                    for (String s : yesMatesCollection) {
                        if (Integer.parseInt(s) == friends.get(i).getFriendNo()) {
                            yesMate = true;
                            selectedFriends.add(JOINEDMATE);
                            break;
                        }
                    }

                    if (!yesMate) {
                        selectedFriends.add(NOTMATE);
                    }
                }
            } else if (inviteType == 2) {
                loadFBFriendsList();
            } else if (inviteType == 3) {
                loadContacts();
            }
        }

    }

    /**
     * Only SELECTEDMATE counts; joined mates alone do not enable sending.
     */
    private boolean hasInvitedMates() {
        for (Integer statusCode : selectedFriends) {
            if (statusCode == SELECTEDMATE) return true;
        }
        return false;
    }

    /**
     * Stores the invite string under the activity's result key with RESULT_OK; the caller of this
     * method finishes the activity.
     */
    private void setInvitedFriends(String invitedFriends) {
        Intent theIntent = new Intent();
        theIntent.putExtra(InviteTripMateActivity.INVITEDFRIENDS, invitedFriends);
        getActivity().setResult(Activity.RESULT_OK, theIntent);
    }

    private void loadFBFriendsList() {
        // Runs the Facebook load at most once per fragment, because the callback manager created
        // here is never reset.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();


            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            // Any earlier progress dialog is dismissed first so only one is on screen; it stays up
            // until the last page arrives or a response is empty.
            if (getActivity() != null && isAdded()) {
                if (hud != null) {
                    hud.dismiss();
                }
                hud = KProgressHUD.create(getActivity())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getResources().getString(R.string.Updating))
                        .setDimAmount(0.5f)
                        .show();
            }

            // This callback handles only the first page; later pages go through
            // getMoreFBFriendWithLastResponse.
            GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                    // The response can arrive after the fragment is detached, in which case it is
                    // ignored.
                    if (getActivity() == null || !isAdded()) return;

                    if (jsonArray == null) {
                        if (hud != null) hud.dismiss();
                        return;
                    }

                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            fbFriends.add(object);
                            // One NOTMATE per friend keeps selectedFriends the same length as
                            // fbFriends.
                            selectedFriends.add(NOTMATE);
                        }

                        // Each page is sorted and shown at once, and the next page is then
                        // requested from this response.
                        sortFBFriend();
                        mAdapter.notifyDataSetChanged();
                        getMoreFBFriendWithLastResponse(response);

                    } catch (JSONException e) {
                    }

                }
            });

            Bundle bundle = new Bundle();
            // Asks the Graph API for these friend fields; the list uses id and name.
            bundle.putString("fields", "id, name,installed,first_name,picture.type(large)");

            request.setParameters(bundle);
            request.executeAsync();

        }
    }

    /**
     * Without the contacts permission nothing is read and the list stays empty.
     */
    private void loadContacts() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = getActivity().getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if ((cur != null ? cur.getCount() : 0) > 0) {
                while (cur != null && cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    ContactUser user = new ContactUser();
                    user.name = name;

                    user.emails = new ArrayList<>();
                    // Collects every email address stored for this contact into user.emails.
                    GeneralUtility.queryAllEmailAddressesFromContacts(getActivity(), Integer.parseInt(id), user.emails);

                    // Contacts without any email are dropped, as are contacts with any address
                    // that ModelLab already knows as a friend.
                    if (user.emails.size() > 0) {
                        Boolean isExistingUser = false;
                        for (ContactUserEmail e : user.emails) {
                            if (mModelLab.getFriendByUserId(e.address) != null) {
                                isExistingUser = true;
                                break;
                            }
                        }

                        user.id = id;
                        if (!isExistingUser) {
                            contacts.add(user);
                            selectedFriends.add(NOTMATE);
                        }
                    }

                    // The contact is already in the list at this point, but contacts holds the
                    // same object, so the photo URI set below still reaches its row.
                    try {
                        Cursor imageCursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.CONTACT_ID + "=" + id + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                        if (imageCursor != null) {
                            if (imageCursor.moveToFirst()) {
                                // The URI points to the contact's photo directory, which bindData
                                // then decodes into a bitmap.
                                user.photo = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                            } else {
                                user.photo = null;
                            }
                            imageCursor.close();
                        }
                    } catch (Exception ex) {
                        // Any failure in the photo lookup just leaves the contact without a photo,
                        // so the default image is shown.
                        user.photo = null;
                    }
                }
            }

            if (cur != null) cur.close();
        }
    }

    /**
     * Fetches Facebook friend pages one at a time, each callback appending its page and then
     * calling this again with its own response; the chain ends when no next page exists or a
     * result is empty, dismissing the progress dialog.
     */
    private void getMoreFBFriendWithLastResponse(GraphResponse response) {
        GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        if (nextRequest != null) {
            nextRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (getActivity() == null || !isAdded()) return;

                    try {
                        JSONObject result = response.getJSONObject();
                        if (result == null) {
                            if (hud != null) hud.dismiss();
                            return;
                        }
                        JSONArray jsonArray = result.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            fbFriends.add(object);
                            selectedFriends.add(NOTMATE);
                        }

                        sortFBFriend();
                        mAdapter.notifyDataSetChanged();

                        // A paging object means more pages may exist, so the next request is built
                        // from this response.
                        JSONObject pagingObject = result.optJSONObject("paging");
                        if (pagingObject != null) {
                            getMoreFBFriendWithLastResponse(response);
                        } else if (hud != null) {
                            hud.dismiss();
                        }
                    } catch (JSONException e) {
                    }


                }
            });

            nextRequest.executeAsync();
        } else {
            // No next page means loading is finished, so the progress dialog shown at the start is
            // dismissed.
            if (getActivity() == null || !isAdded()) return;

            hud.dismiss();
        }
    }

    /**
     * Sorts fbFriends by name while keeping each person's selection. Example: [Zoe selected, Adam]
     * becomes [Adam, Zoe] with statuses [NOTMATE, SELECTEDMATE]. Every row not in the selected set
     * is reset to NOTMATE.
     */
    private void sortFBFriend() {
        List<JSONObject> selected = new ArrayList<>();
        for (int i = 0; i < fbFriends.size(); i++) {
            if (selectedFriends.get(i) == SELECTEDMATE) selected.add(fbFriends.get(i));
        }
        Collections.sort(fbFriends, new Comparator<JSONObject>() {

            private static final String KEY_NAME = "name";

            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {

                String lid = new String();
                String rid = new String();
                try {
                    lid = (String) lhs.get(KEY_NAME);
                    rid = (String) rhs.get(KEY_NAME);
                } catch (JSONException e) {
                }
               // String.compareTo is case-sensitive, so names starting with an uppercase letter
               // sort before those starting with a lowercase one.
               return lid.compareTo(rid);
            }

        });
        // Statuses are rebuilt from the saved selected objects because sorting moved fbFriends but
        // not selectedFriends.
        for (int i = 0; i < fbFriends.size(); i++) {
            selectedFriends.set(i, selected.contains(fbFriends.get(i)) ? SELECTEDMATE : NOTMATE);
        }
    }

}
