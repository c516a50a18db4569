/*
 * Composes a new feed post from free text, a privacy level and optional attachments. Attachments
 * are a check-in place plus at most one of picked photos, a trip or a coupon. Each button starts a
 * picker activity, and onActivityResult reads the result back into fields and shows the matching
 * preview layout. The post menu item calls newUpdateSubmit. That method writes each picked photo
 * as a scaled JPEG, queues a Files record for it and builds the feed JSON, then hands that JSON to
 * newOrUpdateTextToServer to be stored as a Feed and queued before the activity finishes with a
 * result code. The text watcher recolors the menu item captured in onCreateOptionsMenu, so the
 * menu must be created before that item is touched.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.Files;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.networkservice.ServerComm_Files;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteFeedFragment extends Fragment {
    /**
     * Key of the string extra in the check-in result; onActivityResult splits its value on ';'
     * into name, two coordinates and an optional reference.
     */
    public static final String CHECKEDINPLACE_INFO = "CHECKEDINPLACE_INFO";
    /**
     * Request codes passed to startActivityForResult and matched one by one in onActivityResult,
     * so the four values must stay distinct.
     */
    public static final int REQUEST_CHECKIN = 1001;
    public static final int SELECT_PICTURES = 1002;
    public static final int SELECT_MOTRIP = 1003;
    public static final int SELECT_COUPON = 1004;

    public static Fragment mFragment;

    private ImageView posterPhotoButton;
    private Button airplane;
    private Button mappin;
    private Button album;
    private Button coupon;

    private TextView inviteMsg;
    private EditText feedText;
    private TextView feedPrivacy;

    /**
     * One preview layout per photo count: layout N holds N image views with ids photoLayoutN_1 to
     * photoLayoutN_N, and a photo pick makes exactly one of the five visible.
     */
    private ConstraintLayout photoLayout1;

    private LinearLayout photoLayout2;

    private ConstraintLayout photoLayout3;
    private ConstraintLayout photoLayout4;
    private LinearLayout photoLayout5;
    /**
     * Preview containers for an attached trip and an attached coupon; each successful pick makes
     * the matching one visible and hides the other.
     */
    private ConstraintLayout moTripLayout;
    private ConstraintLayout couponLayout;

    private ImageView tripCoverPhoto;
    private TextView tripName;
    private TextView tripSchedule;
    private TextView fromDate;

    private ImageView couponPhoto;
    private TextView couponTitle;

    private LinearLayout toolButtonsLayout;

    /**
     * Index k holds the image views of layout k+1, so index 0 has one view and index 4 has five;
     * onCreateView fills it once in that order, which onActivityResult relies on when it selects
     * index count-1.
     */
    private List<List> attachedPhotos = new ArrayList<>();

    /**
     * URIs of the picked photos, replaced on each successful photo pick and re-read from the
     * content resolver by newUpdateSubmit when attachedPhoto is true.
     */
    ArrayList<Uri> images;

    /**
     * Set together by the check-in result; a check-in is independent of the photo, trip or coupon
     * choice and no other pick clears it.
     */
    Boolean checkedIn = false;
    String placeid = "";
    String checkedInPlaceName = "";
    /**
     * At most one of these three is true: each successful photo, trip or coupon pick sets its own
     * flag and clears the other two.
     */
    Boolean attachedPhoto = false;
    Boolean attachedTrip = false;
    Boolean attachedCoupon = false;

    /**
     * Built in onCreateView and dismissed in onDestroyView, so one dialog exists per view and is
     * reused by hide and show in between.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * First item of the options menu, captured in onCreateOptionsMenu; the text watcher re-styles
     * its title on every change.
     */
    MenuItem item;

    ModelLab modelLab;

    UserProfile userProfile;

    /**
     * 0 means no coupon; passed to the coupon picker as the current choice and reset to 0 when
     * photos or a trip are attached.
     */
    private int pickedCouponNo = 0;

    /**
     * Shared by the three bottom-sheet rows, so a tap within 500 ms of the last accepted tap on
     * any of them is ignored.
     */
    private long mLastClickTime = 0;

    /**
     * Public by default; copied into the feed JSON and into every photo's Files record at submit.
     */
    private int privacy = ModelConstants.FeedPrivacyLevel_Public;

    private ServerComm_Files serverCommFiles;

    /**
     * Raw JSON array string from the trip picker, non-null only while a trip is attached; passed
     * back to the picker as the current choice and parsed again at submit.
     */
    private String selectedTrip = null;

    /**
     * Factory with no arguments; the fragment carries no argument bundle.
     */
    public static WriteFeedFragment create(){
        return new WriteFeedFragment();
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public WriteFeedFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static field holds the most recently created instance until it is destroyed.
        mFragment = this;
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // here, and the post item would never reach newUpdateSubmit.
        setHasOptionsMenu(true);
        // Used by both submit methods to queue the file records and the feed.
        serverCommFiles = ServerComm_Files.get(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Dismiss, rather than the hide used by the sheet rows, so the dialog built from this view
        // goes away with it.
        if (mBottomSheetDialog != null){
            mBottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points to this instance, so a newer instance that has already
        // replaced it keeps its reference.
        if (mFragment == this){
            mFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        final View v = inflater.inflate(R.layout.fragment_writefeed,parent,false);
        modelLab = ModelLab.get(getActivity());

        userProfile = UserProfile.get(getActivity());

        posterPhotoButton = v.findViewById(R.id.posterPhotoButton);
        GeneralUtility.setMyUserPhotoToImageView(getActivity(),posterPhotoButton);

        inviteMsg = v.findViewById(R.id.inviteMsg);
        // Starts as the user's name in the preferred language; a check-in result replaces it with
        // the name plus the place.
        inviteMsg.setText(GeneralUtility.getContentWithPreferredLang(userProfile.getUserName(),getActivity()));

        feedText = v.findViewById(R.id.feedText);

        feedPrivacy = v.findViewById(R.id.feedPrivacy);

        mappin = v.findViewById(R.id.mappin);
        mappin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the check-in screen opens; its result returns
                // under REQUEST_CHECKIN.
                GeneralUtility.hideKeyboard(getActivity());

                Intent intent = CheckinActivity.newIntent(getActivity());
                startActivityForResult(intent, REQUEST_CHECKIN);
            }
        });

        album = v.findViewById(R.id.album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser's result can carry several URIs in ClipData or a single URI in
                // getData; onActivityResult handles both shapes.
                Intent pickPhoto = GeneralUtility.getPickImageChooserIntent(getActivity(),true);
                startActivityForResult(pickPhoto, SELECT_PICTURES);
            }
        });

        // Only the post item's look changes with the text; posting is not blocked when the text is
        // empty.
        feedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so "   " trims to "" and the title turns
                // gray; any other character turns it LakeGreen.
                if (s.toString().trim().equals("")){
                    SpannableString title = new SpannableString(getString(R.string.GROUPCHAT_POST));
                    title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, title.length(), 0);
                    title.setSpan(new RelativeSizeSpan(1.3f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Relies on onCreateOptionsMenu having already set item.
                    item.setTitle(title);
                }else {
                    SpannableString title = new SpannableString(getString(R.string.GROUPCHAT_POST));
                    title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.LakeGreen)), 0, title.length(), 0);
                    title.setSpan(new RelativeSizeSpan(1.3f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.setTitle(title);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The sheet shown here is built further down in this same onCreateView, so it exists
        // before any click can arrive.
        feedPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View vv = getActivity().getCurrentFocus();
                if (vv != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vv.getWindowToken(), 0);
                }

                mBottomSheetDialog.show();
                GeneralUtility.logFlurry(getActivity(),"WriteFeed_SetPrivacy",null,null);
            }
        });

        // Inflated against parent for layout parameters but not attached, since the dialog takes
        // it as its content view.
        final View bottomSheetView = inflater.inflate(R.layout.layout_feedprivacy_option,parent,false);
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(bottomSheetView);

        LinearLayout settingPublic = bottomSheetView.findViewById(R.id.privacy_Public);
        settingPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an accepted tap at 1000 ms stores 1000; a tap at 1300 ms gives 300 <
                // 500 and returns; a tap at 1600 ms gives 600 and is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The stored level and the visible label change together; hide keeps the dialog
                // for the next show.
                privacy = ModelConstants.FeedPrivacyLevel_Public;
                feedPrivacy.setText(getResources().getString(R.string.FEED_PrivacyLevel_Public));
                mBottomSheetDialog.hide();
            }
        });

        LinearLayout settingFriends = bottomSheetView.findViewById(R.id.privacy_Friends);
        settingFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                privacy = ModelConstants.FeedPrivacyLevel_Friend;
                feedPrivacy.setText(getResources().getString(R.string.FEED_PrivacyLevel_Friends));
                mBottomSheetDialog.hide();
            }
        });

        final LinearLayout setPrivacyCancel = bottomSheetView.findViewById(R.id.setPrivacy_cancel);
        setPrivacyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel leaves privacy unchanged but still resets the shared tap time.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                mBottomSheetDialog.hide();
            }
        });

        // The keyboard is forced visible only if the feed text actually takes focus.
        if (feedText.requestFocus()){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Each layout's image views are added to attachedPhotos in count order; the single view of
        // layout 1 has a fixed id.
        photoLayout1 = (ConstraintLayout)v.findViewById(R.id.photoLayout1);
        List imageList1 = new ArrayList<ImageView>();
        imageList1.add((ImageView)v.findViewById(R.id.photoLayout1_1));
        attachedPhotos.add(imageList1);

        photoLayout2 = (LinearLayout)v.findViewById(R.id.photoLayout2);
        List imageList2 = new ArrayList<ImageView>();
        // Ids are looked up by name: the loop for layout N runs i from 1 to N, for example
        // "photoLayout2_" + 2 gives photoLayout2_2.
        for(int i=1; i<3; i++){
            imageList2.add((ImageView)v.findViewById(GeneralUtility.getIdIdentifier(getActivity(),"photoLayout2_"+i)));
        }
        attachedPhotos.add(imageList2);

        photoLayout3 = (ConstraintLayout)v.findViewById(R.id.photoLayout3);
        List imageList3 = new ArrayList<ImageView>();
        for(int i=1; i<4; i++){
            imageList3.add((ImageView)v.findViewById(GeneralUtility.getIdIdentifier(getActivity(),"photoLayout3_"+i)));
        }
        attachedPhotos.add(imageList3);


        photoLayout4 = (ConstraintLayout)v.findViewById(R.id.photoLayout4);
        List imageList4 = new ArrayList<ImageView>();
        for(int i=1; i<5; i++){
            imageList4.add((ImageView)v.findViewById(GeneralUtility.getIdIdentifier(getActivity(),"photoLayout4_"+i)));
        }
        attachedPhotos.add(imageList4);

        photoLayout5 = (LinearLayout)v.findViewById(R.id.photoLayout5);
        List imageList5 = new ArrayList<ImageView>();
        for(int i=1; i<6; i++){
            imageList5.add((ImageView)v.findViewById(GeneralUtility.getIdIdentifier(getActivity(),"photoLayout5_"+i)));
        }
        attachedPhotos.add(imageList5);

        airplane = (Button) v.findViewById(R.id.airplane);
        airplane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // When the user has no seller record, seller number 0 and null trips are passed;
                 // the current selectedTrip goes back so the picker can show it.
                 Seller my = modelLab.getSellerBySellerUserNo(userProfile.getUserNo());
                 Intent intent = PickTripsActivity.newIntent(
                         getActivity(),
                         1,
                         userProfile.getUserNo(),
                         (my==null)?0:my.getSellerNo(),
                         (my==null)?null:my.getMoTrips(),
                         selectedTrip
                 );
                 startActivityForResult(intent,SELECT_MOTRIP);
            }
        });

        moTripLayout = (ConstraintLayout)v.findViewById(R.id.moTripLayout);
        tripCoverPhoto = v.findViewById(R.id.tripCoverPhoto);
        tripName = v.findViewById(R.id.tripName);
        tripSchedule = v.findViewById(R.id.tripSchedule);
        fromDate = v.findViewById(R.id.fromDate);

        coupon = (Button) v.findViewById(R.id.coupon);
        coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Select the Coupon, once been done, go back with the pickedCouponNo
                Seller my = modelLab.getSellerBySellerUserNo(userProfile.getUserNo());
                // Without a seller record the coupon button does nothing.
                if (my != null){
                    Intent intent = PickCouponActivity.newIntent(
                            getActivity(),
                            2,
                            userProfile.getUserNo(),
                            my.getSellerNo(),
                            pickedCouponNo
                    );
                    startActivityForResult(intent, SELECT_COUPON);
                }
            }
        });

        couponLayout = (ConstraintLayout)v.findViewById(R.id.couponLayout);
        couponPhoto = (ImageView)v.findViewById(R.id.couponPhoto);
        couponTitle = (TextView)v.findViewById(R.id.couponTitle);

        toolButtonsLayout = (LinearLayout)v.findViewById(R.id.toolButtonsLayout);

        // Show the album and coupon tools depending on the user type
        int itsType = modelLab.getMyInfo().getUserType();
        // Type 2 and any type not listed hide both album and coupon, type 6 hides only coupon and
        // leaves album as laid out, and types 1, 5 and 7 show both; INVISIBLE keeps the buttons'
        // space in the layout.
        if (itsType == 2){
            album.setVisibility(View.INVISIBLE);
            coupon.setVisibility(View.INVISIBLE);
        }else if (itsType == 6){
            coupon.setVisibility(View.INVISIBLE);
        }else if (itsType == 5
                || itsType == 7
                || itsType == 1){
            album.setVisibility(View.VISIBLE);
            coupon.setVisibility(View.VISIBLE);
        }else {
            album.setVisibility(View.INVISIBLE);
            coupon.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title starts gray to match the empty-text state the watcher uses.
        item = menu.getItem(0);
        SpannableString title = new SpannableString(getString(R.string.GROUPCHAT_POST));
        title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, title.length(), 0);
        title.setSpan(new RelativeSizeSpan(1.3f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any other result code, such as a canceled picker, leaves all attachment state unchanged.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_CHECKIN){
                //Get Checkin info from (Name, lat, lng, refid)
                String information = data.getStringExtra(CHECKEDINPLACE_INFO);
                // The result is read by position as name;lat;lng[;ref] (nearby places carry no
                // ref). A place name containing ';' would shift every later field. The two
                // coordinates are parsed only so that a non-numeric value throws, and the parsed
                // values are not kept.
                String[] ii = information.split(";");
                checkedInPlaceName = ii[0];
                Double.parseDouble(ii[1]);
                Double.parseDouble(ii[2]);
                // Fewer than four fields leaves placeid empty, and that empty reference is what
                // submit sends as pRef.
                placeid = ii.length > 3 ? ii[3] : "";
                checkedIn = true;

                String posterName = GeneralUtility.getContentWithPreferredLang(userProfile.getUserName(),getActivity());
                String msg = posterName + " -- " + checkedInPlaceName;
                SpannableString mString = new SpannableString(msg);
                // The bold span starts after the name and the four characters " -- ". Example:
                // name "Bo" and place "Cafe" give "Bo -- Cafe", bold from 6 to 10.
                mString.setSpan(new StyleSpan(Typeface.BOLD), posterName.length()+4,
                        posterName.length()+4+checkedInPlaceName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                inviteMsg.setText(mString);

            }else if (requestCode == SELECT_PICTURES){
                // Trip and coupon are cleared as soon as a photo result arrives, before any image
                // is decoded.
                couponLayout.setVisibility(View.INVISIBLE);
                moTripLayout.setVisibility(View.INVISIBLE);
                attachedTrip = false;
                attachedCoupon = false;
                selectedTrip = null;
                pickedCouponNo = 0;

                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    // Counts 1 to 4 show the layout of that size; every other count, including 5
                    // and more, shows photoLayout5.
                    switch (count){
                        case 1:
                            photoLayout1.setVisibility(View.VISIBLE);
                            photoLayout2.setVisibility(View.INVISIBLE);
                            photoLayout3.setVisibility(View.INVISIBLE);
                            photoLayout4.setVisibility(View.INVISIBLE);
                            photoLayout5.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            photoLayout1.setVisibility(View.INVISIBLE);
                            photoLayout2.setVisibility(View.VISIBLE);
                            photoLayout3.setVisibility(View.INVISIBLE);
                            photoLayout4.setVisibility(View.INVISIBLE);
                            photoLayout5.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            photoLayout1.setVisibility(View.INVISIBLE);
                            photoLayout2.setVisibility(View.INVISIBLE);
                            photoLayout3.setVisibility(View.VISIBLE);
                            photoLayout4.setVisibility(View.INVISIBLE);
                            photoLayout5.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            photoLayout1.setVisibility(View.INVISIBLE);
                            photoLayout2.setVisibility(View.INVISIBLE);
                            photoLayout3.setVisibility(View.INVISIBLE);
                            photoLayout4.setVisibility(View.VISIBLE);
                            photoLayout5.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            photoLayout1.setVisibility(View.INVISIBLE);
                            photoLayout2.setVisibility(View.INVISIBLE);
                            photoLayout3.setVisibility(View.INVISIBLE);
                            photoLayout4.setVisibility(View.INVISIBLE);
                            photoLayout5.setVisibility(View.VISIBLE);
                            break;
                    }

                    // images and attachedPhoto are set before any bitmap is decoded. An
                    // IOException on one URI ends the loop quietly, leaving images holding the
                    // URIs before that one and the later previews empty.
                    try {
                        // Example: count 3 gives index 2 with three views; count 7 gives index 4
                        // with five views, while all seven URIs still go into images.
                        int layoutNo = count > 5?4:(count-1);
                        List thisLay = attachedPhotos.get(layoutNo);
                        images = new ArrayList<>();
                        attachedPhoto = true;
                        for (int i = 0; i < count; i++) {
                            Uri imageUri = data.getClipData().getItemAt(i).getUri();

                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),imageUri);
                            images.add(imageUri);
                            // The largest layout only has room for five previews
                            if (i < thisLay.size()) {
                                ImageView thisImgV = (ImageView)thisLay.get(i);
                                thisImgV.setImageBitmap(bitmap);
                            }
                        }

                    }catch (IOException e){
                    }
                }else if (data.getData() != null) {
                    // Single-image result: only layout 1 is used; images and attachedPhoto change
                    // only if the bitmap decodes.
                    photoLayout1.setVisibility(View.VISIBLE);
                    photoLayout2.setVisibility(View.INVISIBLE);
                    photoLayout3.setVisibility(View.INVISIBLE);
                    photoLayout4.setVisibility(View.INVISIBLE);
                    photoLayout5.setVisibility(View.INVISIBLE);

                    Uri imageUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),imageUri);
                        photoLayout1.setVisibility(View.VISIBLE);

                        images = new ArrayList<>();
                        images.add(imageUri);
                        attachedPhoto = true;

                        List thisLay = attachedPhotos.get(0);
                        ImageView thisImgV = (ImageView)thisLay.get(0);
                        thisImgV.setImageBitmap(bitmap);

                    }catch (IOException e){
                    }
                }
            }else if (requestCode == SELECT_COUPON){
                //Set the Coupon and its content to the invisible container
                int newCouponNo = data.getIntExtra("pickedCouponNo", 0);

                // A returned number of 0 means nothing was picked and leaves the current
                // attachment as it is.
                if (newCouponNo != 0){
                    pickedCouponNo = newCouponNo;
                    photoLayout1.setVisibility(View.INVISIBLE);
                    photoLayout2.setVisibility(View.INVISIBLE);
                    photoLayout3.setVisibility(View.INVISIBLE);
                    photoLayout4.setVisibility(View.INVISIBLE);
                    photoLayout5.setVisibility(View.INVISIBLE);
                    couponLayout.setVisibility(View.VISIBLE);
                    moTripLayout.setVisibility(View.INVISIBLE);

                    attachedPhoto = false;
                    attachedTrip = false;
                    attachedCoupon = true;
                    selectedTrip = null;

                    // The coupon is read from the local model by number, both for this preview and
                    // again at submit.
                    Coupon coupon = modelLab.getCouponByCouponNo(pickedCouponNo);

                    couponTitle.setText(
                            GeneralUtility.getContentWithPreferredLang(
                                    coupon.getTitle(),
                                    getActivity()
                            )
                    );

                    // The photo URL ends in the coupon number and is passed together with the
                    // coupon's pic value to the loader.
                    String webUrl = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=coupon/getCPic&cNo=";
                    String photoUrl = webUrl+coupon.getCouponNo().toString();
                     GeneralUtility.setPhotoToImageView(getActivity(),couponPhoto,photoUrl,coupon.getPic(),true);
                }

            }else if (requestCode == SELECT_MOTRIP){
                // A picked trip arrives as a JSON array string; an empty array keeps the previous
                // attachment, and a JSONException is swallowed.
                String pickedTrip = data.getStringExtra("pickedTrip");

                JSONArray at = null;
                try {
                    at = new JSONArray(pickedTrip);
                    if (at.length()>0){
                        selectedTrip = pickedTrip;
                        photoLayout1.setVisibility(View.INVISIBLE);
                        photoLayout2.setVisibility(View.INVISIBLE);
                        photoLayout3.setVisibility(View.INVISIBLE);
                        photoLayout4.setVisibility(View.INVISIBLE);
                        photoLayout5.setVisibility(View.INVISIBLE);
                        couponLayout.setVisibility(View.INVISIBLE);
                        moTripLayout.setVisibility(View.VISIBLE);

                        attachedPhoto = false;
                        attachedTrip = true;
                        attachedCoupon = false;
                        pickedCouponNo = 0;

                        // Only the first element of the array is shown here, and only that element
                        // is attached at submit.
                        JSONObject at0 = at.getJSONObject(0);
                        Map textPair = GeneralUtility.getTextInPreferredOrOLang(at0.getString("title"),getActivity());
                        tripName.setText((CharSequence)textPair.get("text"));


                        String tPic = at0.getString("pic");

                        GeneralUtility.setTripCoverPhoto(getActivity(),tPic, tripCoverPhoto);

                        Integer dayCount = at0.getInt("numberDays");
                        // The plural form follows dayCount, for example 1 picks the singular form
                        // and 3 the plural one formatted with 3.
                        String tDays = getResources().getQuantityString(R.plurals.Plan_Day,dayCount,dayCount);
                        tripSchedule.setText(tDays);

                        String tLedBy = at0.getString("leaderName");
                        fromDate.setText(getResources().getString(R.string.TRIPWALL_LedBy, GeneralUtility.getContentWithPreferredLang(tLedBy, getActivity())));
                    }
                }catch (JSONException e){

                }


            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returning false for any other id lets the framework keep dispatching that item.
        if (item.getItemId() != R.id.postFeed){
            return false;
        }

        // On success newUpdateSubmit has already finished the activity before this event is
        // logged.
        newUpdateSubmit();
        GeneralUtility.logFlurry(getActivity(),"WriteFeed_Post",null,null);
        return true;
    }

    /**
     * Builds the base feed JSON and collects attachments in check-in, photos, trip, coupon order.
     * With any attachment, feedText becomes a JSON string wrapping them; the feed is then queued
     * and the activity finished with a result. A JSONException or IOException skips setResult and
     * finish, so the screen stays open, but photos already processed stay written and queued.
     */
    void newUpdateSubmit(){
        JSONObject jsonObject = new JSONObject();

        Date now = Calendar.getInstance().getTime();
        // The same instant is used for postedTime and, through a different formatter, for each
        // photo's lastRead.
        String nowString = GeneralUtility.getGMTDateTimeHourMinuteFormatter().format(now);

        try{
            jsonObject.put("postedTime",nowString);
            jsonObject.put("feedType", ModelConstants.FeedType_Update);
            jsonObject.put("forFeedNo",0);
            jsonObject.put("feedText",feedText.getText().toString());
            jsonObject.put("privacyLevel",privacy);
            // Fixed values for a new update: forFeedNo 0, empty location, tripNo 0, and the
            // current user as both userNo and authorNo.
            jsonObject.put("location","");
            jsonObject.put("tripNo",0);
            jsonObject.put("userNo",userProfile.getUserNo());
            jsonObject.put("authorNo",userProfile.getUserNo());
            jsonObject.put("posterName",userProfile.getUserName());
            jsonObject.put("posterPhoto",userProfile.getUserPhoto());

            JSONArray attachedAt = new JSONArray();

            // Check-in entry, fileType 4, carrying the user's data locale, place name and
            // reference, which is empty for places without one.
            if (checkedIn){
                JSONObject checkInObject = new JSONObject();
                checkInObject.put("fileType",4);
                checkInObject.put("locale",GeneralUtility.getUserDataLocale(getActivity()));
                checkInObject.put("pName",checkedInPlaceName);
                checkInObject.put("pRef",placeid);

                attachedAt.put(checkInObject);
            }

            if (attachedPhoto){
                Bundle dicBundle = new Bundle();
                dicBundle.putString("selector", "AddFilesForFeed:");

                // Each URI is decoded again here, so a photo that is no longer readable throws
                // IOException and stops the whole submit.
                for(int i=0;i<images.size();i++){
                    Uri imageUri = images.get(i);
                    Bitmap bitImg = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),imageUri);
                    // Scale to 1024 px wide, keeping the aspect ratio
                    Integer imgH = 1024 * bitImg.getHeight() / bitImg.getWidth();
                    // Width is fixed at 1024 and height keeps the ratio with integer division:
                    // 3000x2000 gives 1024*2000/3000 = 682, and 800x600 is scaled up to 1024x768.
                    Bitmap fitBitImg = Bitmap.createScaledBitmap(bitImg,1024,imgH,false);

                    String fileName = userProfile.getUserNo() + System.currentTimeMillis() + ".jpg";
                    // Files go under the app's private files directory in a velvania folder,
                    // created before the stream is opened.
                    String path = getActivity().getFilesDir() + File.separator + "velvania" + File.separator + fileName;
                    File file = new File(path);
                    File dir = new File(getActivity().getFilesDir() + File.separator + "velvania");
                    if (!dir.exists()){
                        dir.mkdirs();
                    }
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // JPEG at quality 100; the stream is closed only after a successful compress.
                    fitBitImg.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();

                    // The Files record uses the same fileType 1 and file name as the attachment
                    // entry below, and its preset fileNo from getUid is also written into that
                    // entry so the feed refers to this record.
                    Files theEntityFile = new Files();
                    theEntityFile.setPrivacyLevel(privacy);   //Apply to the Privacy
                    theEntityFile.setFileType(1);
                    theEntityFile.setFileName(fileName);
                    theEntityFile.setLastRead(GeneralUtility.getGMTDateTimeFormatter().format(now));
                    theEntityFile.setDscNo(-1);
                    theEntityFile.setUserNo(userProfile.getUserNo());
                    theEntityFile.setAuthorNo(userProfile.getUserNo());
                    theEntityFile.setLocation("");
                    theEntityFile.setBaseNo(0);
                    theEntityFile.setFileNo(userProfile.getUid());

                    // The record is stored locally first, then queued with the AddFilesForFeed:
                    // selector.
                    modelLab.addOrUpdateFiles(theEntityFile);

                    serverCommFiles.saveDicAndDataToDB(dicBundle, theEntityFile);

                    JSONObject fileObj = new JSONObject();
                    fileObj.put("fileType",1);
                    fileObj.put("fileName",fileName);
                    fileObj.put("fileNo",theEntityFile.getFileNo());
                    attachedAt.put(fileObj);
                }
            }

            if (attachedTrip){
                //How about attached Trip
                try {
                    // selectedTrip is parsed again and its first object attached unchanged; a
                    // parse failure drops the trip silently.
                    JSONArray mTrip = new JSONArray(selectedTrip);
                    attachedAt.put(mTrip.getJSONObject(0));
                }catch (JSONException e){
                }
            }

            if (attachedCoupon){
                //How about one Coupon is selected
                Coupon coupon = modelLab.getCouponByCouponNo(pickedCouponNo);
                // Coupon entry, fileType 3, with the coupon's pic, number and title.
                JSONObject cObj = new JSONObject();
                cObj.put("pic",coupon.getPic());
                cObj.put("no",coupon.getCouponNo());
                cObj.put("title",coupon.getTitle());
                cObj.put("fileType", 3);

                attachedAt.put(cObj);
            }

            // With attachments, feedText holds the JSON string of an object with the array under
            // "with" and the text under the preferred-language key, which is also stored as
            // "olang"; without any it stays plain text.
            if (attachedAt.length() > 0){
                JSONObject content = new JSONObject();
                content.put("with",attachedAt);
                content.put(GeneralUtility.preferredLang(getActivity()),feedText.getText().toString());
                content.put("olang",GeneralUtility.preferredLang(getActivity()));

                jsonObject.put("feedText",content.toString());
            }

            newOrUpdateTextToServer(jsonObject);

            // Queued before finishing, and the caller receives writeFeedResult as the result code.
            getActivity().setResult(FeedsViewFragment.writeFeedResult);
            getActivity().finish();

        }catch (JSONException | IOException e){

        }

    }

    /**
     * Copies the feed JSON field by field into a Feed, stores it locally and queues it under the
     * AddFeed: selector. A missing or mistyped field throws JSONException, which skips both the
     * local store and the queue.
     */
    void newOrUpdateTextToServer(JSONObject feedObn){
        // The feed is stored and queued also without a connection; the queue sends it once the
        // network is back.
        Feed feed = new Feed();

        // A new feed starts with no comments and no likes.
        feed.setCommentNos("");
        try {
            feed.setFeedText(feedObn.getString("feedText"));
            feed.setFeedType(feedObn.getInt("feedType"));
            feed.setForFeedNo(feedObn.getInt("forFeedNo"));
            feed.setLikeUsers("");
            feed.setLocation(feedObn.getString("location"));
            feed.setPostedTime(feedObn.getString("postedTime"));
            feed.setPrivacyLevel(feedObn.getInt("privacyLevel"));
            feed.setTripNo(feedObn.getInt("tripNo"));
            feed.setUserNo(feedObn.getInt("userNo"));
            feed.setAuthorNo(feedObn.getInt("authorNo"));
            feed.setPosterName(feedObn.getString("posterName"));
            feed.setPosterPhoto(feedObn.getString("posterPhoto"));
            // The feed number is preset from getUid rather than returned by the server.
            feed.setFeedNo(userProfile.getUid());  //new Feed, preset its Id

            // Stored locally before queueing, so the feed exists in the model even while the send
            // is pending.
            modelLab.addOrUpdateFeed(feed);

            Bundle dicBundle = new Bundle();
            dicBundle.putString("selector", "AddFeed:");
             serverCommFiles.saveDataDBRecAndSend(dicBundle,feed);

        } catch (JSONException e) {

        }
    }

}
