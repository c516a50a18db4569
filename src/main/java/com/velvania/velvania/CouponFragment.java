/*
 * Runs a form for creating or editing one coupon of the seller in the stored profile, keyed by the
 * couponNo argument, where 0 means a new coupon. onCreateView wires the inputs, loads the profile
 * and seller from ModelLab, and fills the form from the stored coupon or from the seller's contact
 * details. A picked image goes through the cropper, and onActivityResult keeps its URI for the
 * preview. Saving runs validateCouponInput, then addCoupon, which builds the request with
 * prepareAddCouponRequest and posts it. On success the coupon is stored locally, and a new photo
 * is uploaded by updateCouponPhoto before the host activity finishes with RESULT_OK.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.network.AddUpdateCouponRequest;
import com.velvania.velvania.model.network.AddUpdateCouponResponse;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements View.OnClickListener so that the four date and time labels share one onClick, which
 * dispatches on the clicked view.
 */
public class CouponFragment extends Fragment implements View.OnClickListener{

    private ImageView couponImage;
    /**
     * Becomes true only after a crop succeeds and its bitmap can be loaded. Validation accepts a
     * new coupon only when it is set, and both the request builder and the save callback branch on
     * it.
     */
    public Boolean newCouponPhoto = false;
    /**
     * Made visible by validateCouponInput when a new coupon has no photo, and hidden again once
     * the coupon exists or a cropped photo is present.
     */
    private View noUploadPhotoView;
    private EditText couponTitle;
    private RadioButton benefit_radio_button1;
    private RadioButton benefit_radio_button2;
    private RadioButton benefit_radio_button3;
    private EditText percentOffNumber;
    private EditText dollarOffNumber;
    private EditText freetextBenefit;
    private TextView dollarOffLabel;
    private RadioButton cond_radio_button1;
    private RadioButton cond_radio_button2;
    private RadioButton cond_radio_button3;
    private EditText minPurchaseNumber;
    private EditText freetextCond;
    private TextView minCond2;

    private TextView placeName;
    private TextView placeAddress;
    private TextView placePhone;
    private ImageView editAddress;
    private MapView couponMap;
    /**
     * Assigned when the map becomes ready in onResume. showMarkerOnGoogleMap dereferences it, so
     * it must be set before a marker is drawn.
     */
    private GoogleMap mGoogleMap;

    private TextView startTime;
    private TextView startDate;
    private TextView endTime;
    private TextView endDate;
    private EditText termsText;
    private Button saveCoupon;

    private ModelLab modelLab;
    private KProgressHUD hud;
    private UserProfile userProfile;
    private Seller seller;
    private MyProfile myProfile;
    private SimpleDateFormat dateFormatter;

    /**
     * The listeners write benefit codes 1 to 3 and condition codes 11 to 13 into
     * selectedBenefitType and selectedCondType. prepareAddCouponRequest decides what to send from
     * the radio buttons' checked states instead.
     */
    private static final int BENEFITYPE_PERCENTOFF = 1;
    private static final int BENEFITTYPE_DOLLAROFF = 2;
    private static final int BENEFITTYPE_FREETEXT = 3;
    private static final int CONDTYPE_NOCOND = 11;
    private static final int CONDTYPE_MINPURCHASE = 12;
    private static final int CONDTYPE_FREETEXT = 13;

    /**
     * 0 means no type has been chosen yet.
     */
    private int selectedBenefitType = 0;
    private int selectedCondType = 0;

    /**
     * Read from the arguments in onCreate. 0 selects the new-coupon path in onCreateView,
     * prepareAddCouponRequest, addCoupon and validateCouponInput; any other value names a coupon
     * stored in ModelLab.
     */
    private Integer couponNo;
    /**
     * These dates seed the two date pickers. They start at now and at now plus two days, and
     * choosing a start later than the end pushes the end up to the start.
     */
    private Date dateStartDate;
    private Date dateEndDate;
    /**
     * Lower bound for the end-date picker. It moves to each newly chosen start date.
     */
    private Date minDate;
    /**
     * validateCouponInput checks these flags. Each one becomes true when its date is picked, or
     * when it is loaded from an existing coupon in renderExistingCoupon.
     */
    private Boolean startDateSet = false;
    private Boolean endDateSet = false;
    /**
     * HH:mm values that seed the time pickers. onCreateView sets them to 00:00 and 23:59, and each
     * picker writes its choice back here.
     */
    private String startTimeString;
    private String endTimeString;
    /**
     * URI of the cropped image. reloadCouponPhoto reads it for the preview, and
     * prepareAddCouponRequest reads it to write the file that gets uploaded.
     */
    Uri newCouponUri;
    /**
     * Static copies of the latest view's activity and image view. reloadCouponPhoto draws into
     * sCouponImage, and the photo upload's success path finishes sActivity.
     */
    private static Activity sActivity;
    private static ImageView sCouponImage;
    /**
     * -9999 marks an unknown location. onCreateView replaces both values with the seller's
     * coordinates when a seller is found, and the map shows a marker only when neither value is
     * -9999.
     */
    private double lat = -9999;
    private double log = -9999;

    /**
     * Log tag for LogUtils, taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();
    public static Fragment mFragment;

    public CouponFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that puts the coupon number into the arguments so that onCreate can read it back;
     * pass 0 for a new coupon. A null couponNumber would throw on unboxing inside putInt.
     */
    public static CouponFragment create(Integer couponNumber){
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putInt("couponNo", couponNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so instances are expected to come from create(). If the
        // key is missing, getInt returns 0, which is the new-coupon value.
        couponNo = getArguments().getInt("couponNo");
        // This static holds the most recently created instance until it is destroyed.
        mFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static is cleared only while it still points at this instance. Destroying an older
        // instance after a newer one was created therefore leaves the newer one reachable.
        if (mFragment == this){
            mFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        // The activity is kept statically because the photo-upload success callback finishes it
        // through this reference rather than through getActivity().
        sActivity = getActivity();
        modelLab = ModelLab.get(getActivity());
        // myProfile is used below without a null check, so ModelLab must already hold the profile.
        // The seller may be missing; then the location stays at -9999 and renderNewCoupon returns
        // early.
        myProfile = modelLab.getMyInfo();
        userProfile = UserProfile.get(getActivity());
        seller = modelLab.getSellerBySellerNo(myProfile.getSellerNo());
        if (seller != null){
            lat = seller.getLat();
            log = seller.getLog();
        }
        // The start date and the minimum end date both begin at the current moment.
        dateStartDate = Calendar.getInstance().getTime();
        dateFormatter = GeneralUtility.getGMTDateFormatter();
        minDate = dateStartDate;
        noUploadPhotoView = view.findViewById(R.id.noUploadPhotoView);

        // The end date defaults to two days after opening. A form opened on day 10 at 14:00
        // proposes day 12 at 14:00 as the end picker's initial date.
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(dateStartDate);
        myCal.add(Calendar.DATE, 2);
        dateEndDate = myCal.getTime();

        couponImage = (ImageView) view.findViewById(R.id.couponImage);
        couponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtility.hideKeyboard(getActivity());
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/jpeg", "image/png" });
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Launches the image chooser through the activity with request code 200.
                // onActivityResult answers that code by passing the picked image to the cropper.
                getActivity().startActivityForResult(GeneralUtility.getPickImageChooserIntent(getActivity(),false), 200);
            }
        });
        // Stored statically so that reloadCouponPhoto can draw the preview into this view.
        sCouponImage = couponImage;

        couponTitle = (EditText) view.findViewById(R.id.couponTitle);
        // Typing a title removes the red-orange highlight that validateCouponInput puts on the
        // field.
        couponTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.equals("")){
                    couponTitle.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        benefit_radio_button1 = (RadioButton)view.findViewById(R.id.benefit_radio_button1);
        // Checking this button makes it the only checked benefit, records the percent-off type,
        // and moves focus and the soft keyboard to its number field. Any change of state also
        // clears the highlight that validation puts on button 1.
        benefit_radio_button1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (benefit_radio_button1.isChecked()){
                    clearBenefitCheckState(benefit_radio_button1);
                    selectedBenefitType = BENEFITYPE_PERCENTOFF;
                    if (percentOffNumber.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(percentOffNumber, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                benefit_radio_button1.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        percentOffNumber = (EditText)view.findViewById(R.id.percentOffNumber);
        // Typing a percentage clears the highlight that validation puts on button 1.
        percentOffNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.equals("")){
                    benefit_radio_button1.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focusing the field selects its radio button too, and empties the other two benefit
        // inputs, so only the chosen benefit keeps a value.
        percentOffNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    clearBenefitCheckState(benefit_radio_button1);
                    selectedBenefitType = BENEFITYPE_PERCENTOFF;
                    dollarOffNumber.setText("");
                    freetextBenefit.setText("");
                }
            }
        });
        // Tints the field's background drawable grey through a SRC_IN colour filter.
        percentOffNumber.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        benefit_radio_button2 = (RadioButton)view.findViewById(R.id.benefit_radio_button2);
        // Same pattern for amount off. Button 1 is cleared as well, because validation puts its
        // "no benefit chosen" highlight on button 1.
        benefit_radio_button2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (benefit_radio_button2.isChecked()){
                    clearBenefitCheckState(benefit_radio_button2);
                    selectedBenefitType = BENEFITTYPE_DOLLAROFF;
                    if (dollarOffNumber.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(dollarOffNumber, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                benefit_radio_button1.setBackgroundColor(Color.TRANSPARENT);
                benefit_radio_button2.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        dollarOffNumber = (EditText)view.findViewById(R.id.dollarOffNumber);
        dollarOffNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.equals("")){
                    benefit_radio_button2.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focusing the amount field selects amount off and empties the percent and free-text
        // inputs.
        dollarOffNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    clearBenefitCheckState(benefit_radio_button2);
                    selectedBenefitType = BENEFITTYPE_DOLLAROFF;
                    percentOffNumber.setText("");
                    freetextBenefit.setText("");
                }
            }
        });
        dollarOffLabel = (TextView)view.findViewById(R.id.dollarOffLabel);
        // Fills the label's format string with the profile currency. renderExistingCoupon may
        // replace it with the currency stored in the coupon.
        dollarOffLabel.setText(String.format(getResources().getString(R.string.Coupon_New_PriceOff), myProfile.getCurrency()));

        benefit_radio_button3 = (RadioButton)view.findViewById(R.id.benefit_radio_button3);
        // Same pattern for free text, again clearing button 1's highlight along with its own.
        benefit_radio_button3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (benefit_radio_button3.isChecked()){
                    clearBenefitCheckState(benefit_radio_button3);
                    selectedBenefitType = BENEFITTYPE_FREETEXT;
                    if (freetextBenefit.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(freetextBenefit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                benefit_radio_button1.setBackgroundColor(Color.TRANSPARENT);
                benefit_radio_button3.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        freetextBenefit = (EditText)view.findViewById(R.id.freetextBenefit);
        freetextBenefit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.equals("")){
                    benefit_radio_button3.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        freetextBenefit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    clearBenefitCheckState(benefit_radio_button3);
                    selectedBenefitType = BENEFITTYPE_FREETEXT;
                    percentOffNumber.setText("");
                    dollarOffNumber.setText("");
                }
            }
        });

        // Choosing no condition empties both condition inputs, because the request then carries
        // the fixed value NA.
        cond_radio_button1 = (RadioButton)view.findViewById(R.id.cond_radio_button1);
        cond_radio_button1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cond_radio_button1.isChecked()){
                    clearCondCheckState(cond_radio_button1);
                    selectedCondType = CONDTYPE_NOCOND;
                    minPurchaseNumber.setText("");
                    freetextCond.setText("");
                }
            }
        });
        cond_radio_button2 = (RadioButton)view.findViewById(R.id.cond_radio_button2);
        // Choosing minimum purchase focuses its number field. It also clears button 1's highlight,
        // where validation marks a missing condition choice.
        cond_radio_button2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cond_radio_button2.isChecked()){
                    clearCondCheckState(cond_radio_button2);
                    selectedCondType = CONDTYPE_MINPURCHASE;
                    if (minPurchaseNumber.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(minPurchaseNumber, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                cond_radio_button1.setBackgroundColor(Color.TRANSPARENT);
                cond_radio_button2.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        minPurchaseNumber = (EditText)view.findViewById(R.id.minPurchaseNumber);
        minPurchaseNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.equals("")){
                    cond_radio_button2.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Unlike the benefit fields, focusing the minimum-purchase field clears only the free-text
        // condition.
        minPurchaseNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    clearCondCheckState(cond_radio_button2);
                    selectedCondType = CONDTYPE_MINPURCHASE;
                    freetextCond.setText("");
                }
            }
        });
        minCond2 = (TextView)view.findViewById(R.id.minCond2);
        // Shows the currency in front of the minimum-purchase suffix text. renderExistingCoupon
        // may rewrite it with the coupon's own currency.
        minCond2.setText(myProfile.getCurrency() + " " + getResources().getString(R.string.COUPON_MINCOND2));

        cond_radio_button3 = (RadioButton)view.findViewById(R.id.cond_radio_button3);
        cond_radio_button3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cond_radio_button3.isChecked()){
                    clearCondCheckState(cond_radio_button3);
                    selectedCondType = CONDTYPE_FREETEXT;
                    if (freetextCond.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(freetextCond, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                cond_radio_button1.setBackgroundColor(Color.TRANSPARENT);
                cond_radio_button3.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        freetextCond = (EditText)view.findViewById(R.id.freetextCond);
        freetextCond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.equals("")){
                    cond_radio_button3.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        freetextCond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    clearCondCheckState(cond_radio_button3);
                    selectedCondType = CONDTYPE_FREETEXT;
                    minPurchaseNumber.setText("");
                }
            }
        });

        placeName = (TextView)view.findViewById(R.id.placeName);
        placeAddress = (TextView)view.findViewById(R.id.placeAddress);
        placePhone = (TextView)view.findViewById(R.id.placePhone);
        editAddress = (ImageView)view.findViewById(R.id.editAddress);
        couponMap = (MapView)view.findViewById(R.id.couponMap);
        // MapView needs the host's lifecycle calls forwarded to it. This onCreate pairs with the
        // onResume, onPause and onDestroy calls in the lifecycle methods below.
        couponMap.onCreate(savedInstanceState);
        startTime = (TextView)view.findViewById(R.id.startTime);
        // All four date and time labels go to this class's onClick.
        startTime.setOnClickListener(this);
        startDate = (TextView)view.findViewById(R.id.startDate);
        startDate.setOnClickListener(this);
        endTime = (TextView)view.findViewById(R.id.endTime);
        endTime.setOnClickListener(this);
        endDate = (TextView)view.findViewById(R.id.endDate);
        endDate.setOnClickListener(this);

        termsText = (EditText)view.findViewById(R.id.termsText);
        termsText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.equals("")){
                    termsText.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        saveCoupon = (Button)view.findViewById(R.id.saveCoupon);
        // Nothing is sent unless every check passes. The first failing check highlights its field
        // and stops.
        saveCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateCouponInput()) {
                    addCoupon();
                }
            }
        });
        // Set before rendering, so the time pickers open at 00:00 for the start and 23:59 for the
        // end until the user picks other times.
        startTimeString = "00:00";
        endTimeString = "23:59";

        // A non-zero number loads the stored coupon into the form. 0 shows only the seller's place
        // details for a new coupon.
        if (couponNo != 0){
            renderExistingCoupon();
        } else {
            renderNewCoupon();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is requested again on each resume. Once it has loaded, it is cleared before the
        // seller's marker is placed, so repeated resumes do not stack markers.
        couponMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (lat!=-9999 && log!=-9999){
                            mGoogleMap.clear();
                            showMarkerOnGoogleMap(lat, log);
                        }
                    }
                });
            }
        });
        couponMap.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment's own pause, matching the order in which it
        // was resumed.
        couponMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView belongs to the view hierarchy, so it is destroyed with the view rather than
        // in onDestroy.
        couponMap.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop sets newCouponPhoto, and that flag is what makes
        // prepareAddCouponRequest save and upload a picture.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only an OK result is used. A cancelled crop leaves the previous photo state
            // unchanged.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                newCouponPhoto = true;
                newCouponUri = resultUri;
                reloadCouponPhoto();
            }
        } else if (requestCode == 200) {
            if(data != null) {
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(4, 5)
                        .setFixAspectRatio(true)
                        .start(getActivity());
            }
        }
    }

    /**
     * Adds one marker with the custom drawable and jumps the camera to it at zoom 14 without
     * animation. Only the map-loaded callback calls it, once mGoogleMap is set.
     */
    private void showMarkerOnGoogleMap(double latitude, double longitude){
        // create marker
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.icon(BitmapDescriptorFactory.fromBitmap(GeneralUtility.GetBitmapMarker(getActivity(), R.drawable.map_markernew, "")));
        mGoogleMap.addMarker(marker);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14.0f));
    }

    /**
     * Builds the add or update request from the form. Benefits become b1_-N% for percent off,
     * b1_-N plus the currency for amount off, or b2_ plus a multi-language string. Conditions
     * become NA, c1_>=N plus the currency, or a multi-language string. Returns null only when the
     * cropped image cannot be read.
     */
    AddUpdateCouponRequest prepareAddCouponRequest(){
        AddUpdateCouponRequest updateCouponRequest = new AddUpdateCouponRequest();
        String picName = "";
        String benefitName = "";
        String condName = "";
        int percentOff = 0;
        String locale = GeneralUtility.getUserDataLocale(getActivity());

        if (benefit_radio_button1.isChecked()){ // Percent Off
            String input_pct = percentOffNumber.getText().toString().trim();
            // For zh locales the typed number is the price fraction, and it is turned into percent
            // off. One digit counts tens, so 8 gives 100 - 80 = 20; two digits are taken whole, so
            // 85 gives 100 - 85 = 15. Other locales keep the number as typed.
            if (locale.startsWith("zh")){
                // Take chinese # of tens
                if (input_pct.length() == 1){
                    int countOfTens = Integer.parseInt(input_pct);
                    percentOff = 100 - countOfTens * 10;
                } else if (input_pct.length() == 2) {
                    int discount = Integer.parseInt(input_pct);
                    percentOff = 100 - discount;
                }
            } else {
                percentOff = Integer.parseInt(input_pct);
            }
            // %% produces a literal percent sign, so 20 becomes b1_-20%. renderExistingCoupon
            // recognises this form by its b1 prefix and % suffix.
            benefitName = String.format("b1_-%d%%", percentOff);
        } else if (benefit_radio_button2.isChecked()){ // Dollar off
            // Amount off appends the profile currency, so 50 with USD gives b1_-50USD.
            benefitName = String.format("b1_-%s%s", dollarOffNumber.getText().toString().trim(), myProfile.getCurrency());
        } else { // Free Text
            benefitName = String.format("b2_%s", GeneralUtility.createMultiLangStr(freetextBenefit.getText().toString().trim(), locale));
        }
        // The same three-way split as the benefit, driven by which condition button is checked.
        if (cond_radio_button1.isChecked()){ // No condition
            condName = "NA";
        } else if (cond_radio_button2.isChecked()){ // Min purchase amount
            // The minimum purchase appends the currency, so 100 with USD gives c1_>=100USD.
            condName = String.format("c1_>=%s%s", minPurchaseNumber.getText().toString().trim(), myProfile.getCurrency());
        } else { // Free text
            condName = GeneralUtility.createMultiLangStr(freetextCond.getText().toString().trim(), locale);
        }
        if (newCouponPhoto){
            // The name joins the seller number and the current epoch milliseconds, as in
            // 42-<millis>, so each save gets a fresh name.
            picName = String.format("%d-%d", seller.getSellerNo(), (new Date()).getTime());
            // The bitmap is written only when permissions check out, but picName is set either
            // way. updateCouponPhoto builds its path from this same name under
            // filesDir/velvania, so the name saved here and the name uploaded must match.
            if (GeneralUtility.verifyPermissions(getActivity())){
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newCouponUri);
                    // The 800 by 1000 bounds keep the same 4:5 ratio that the cropper enforces.
                    int maxWidth = 800;
                    int maxHeight = 1000;
                    Bitmap resized_bmp = GeneralUtility.getResizedBitmap(bmp, maxWidth, maxHeight);
                    GeneralUtility.saveImage(getActivity(), resized_bmp, picName);
                } catch (IOException e) {
                    // A null return tells addCoupon to dismiss the progress indicator and send
                    // nothing.
                    return null;
                }
            }
        } else {
            // Without a new photo, an update keeps the stored coupon's picture name and a new
            // coupon sends an empty name. Validation stops a new coupon from reaching this point
            // without a photo.
            if (couponNo != 0){
                picName = modelLab.getCouponByCouponNo(couponNo).getPic();
            }
            else {
                picName = "";
            }
        }
        // Seller fields are read without a null check, so this needs the seller that onCreateView
        // looked up.
        updateCouponRequest.setUserNo(seller.getSellerUserNo());
        updateCouponRequest.setTitle(GeneralUtility.createMultiLangStr(couponTitle.getText().toString(), locale));
        updateCouponRequest.setPic(picName);
        updateCouponRequest.setBenefit(benefitName);
        updateCouponRequest.setCond(condName);
        updateCouponRequest.setSellerNo(seller.getSellerNo());
        updateCouponRequest.setShopCat(seller.getShopCat());
        updateCouponRequest.setTerms(GeneralUtility.createMultiLangStr(termsText.getText().toString(), locale));
        // The valid-from and valid-to strings join the shown date text and HH:mm time and add :00
        // seconds, so <date> and 09:05 become <date> 09:05:00.
        String validFromDate = String.format("%s %s:00", startDate.getText().toString(), startTime.getText().toString());
        String validToDate = String.format("%s %s:00", endDate.getText().toString(), endTime.getText().toString());
        updateCouponRequest.setValidFrom(validFromDate);
        updateCouponRequest.setValidTo(validToDate);
        updateCouponRequest.setShopAddr(seller.getAddr());
        updateCouponRequest.setShopName(seller.getName());
        updateCouponRequest.setShopPhone(seller.getOfficePhone());
        updateCouponRequest.setShopPlaceBase(seller.getPlaceBase());
        updateCouponRequest.setCountry(seller.getCountry());
        updateCouponRequest.setRegion(seller.getRegion());
        updateCouponRequest.setAuthorNo(userProfile.getUserNo());
        updateCouponRequest.setAccessToken(userProfile.getAccessToken());
        // Only updates carry a coupon number. For a new coupon the field stays unset.
        if (couponNo != 0) {
            updateCouponRequest.setCouponNo(couponNo);
        }
        return updateCouponRequest;
    }

    /**
     * Keeps the three benefit buttons mutually exclusive by hand: all are unchecked, then the
     * chosen one is checked again. The other buttons' listeners then see themselves unchecked and
     * only clear their highlights.
     */
    void clearBenefitCheckState(RadioButton selectedButton){
        benefit_radio_button1.setChecked(false);
        benefit_radio_button2.setChecked(false);
        benefit_radio_button3.setChecked(false);

        selectedButton.setChecked(true);
    }

    /**
     * Same manual exclusivity for the three condition buttons.
     */
    void clearCondCheckState(RadioButton selectedButton){
        cond_radio_button1.setChecked(false);
        cond_radio_button2.setChecked(false);
        cond_radio_button3.setChecked(false);

        selectedButton.setChecked(true);
    }

    /**
     * Fills the form from the stored coupon by reversing the string formats that
     * prepareAddCouponRequest writes. Does nothing when ModelLab has no such coupon.
     */
    void renderExistingCoupon(){
        Coupon coupon = modelLab.getCouponByCouponNo(couponNo);
        if (coupon != null){
            // The picture URL is built from the server URL and the coupon number. The stored
            // picture name is passed along to setPhotoToImageView as well.
            String couponPicUrl = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=coupon/getCPic&cNo=" + coupon.getCouponNo().toString();
            GeneralUtility.setPhotoToImageView(getActivity(), couponImage, couponPicUrl, coupon.getPic(), true);
            couponTitle.setText(GeneralUtility.getContentWithPreferredLang(coupon.getTitle(), getActivity()));
            // A b1 benefit ending in % is percent off. Any other b1 benefit is amount off, and
            // anything else is free text.
            if (coupon.getBenefit().startsWith("b1") && coupon.getBenefit().endsWith("%")){
                benefit_radio_button1.setChecked(true);
                // Builds the locale tag for getPrintedCouponBenefit. zh with HK or TW becomes
                // zh-HK or zh-TW; any other language keeps only its code, so fr stays fr.
                Locale current = getActivity().getResources().getConfiguration().locale;
                String currentLang = current.getLanguage();
                String currentCountry = current.getCountry();
                String lang = currentLang.split("_")[0];
                String locale = "en";
                if (currentLang.equals("zh")&&(currentCountry.equals("HK")||currentCountry.equals("TW"))){
                    locale = lang + "-" + currentCountry;
                } else {
                    locale = lang;
                }
                String s = GeneralUtility.getPrintedCouponBenefit(coupon.getBenefit(), locale, getActivity());
                // An empty printed result leaves the percent field blank.
                if (s.length()>0){
                    percentOffNumber.setText(s);
                }
            } else if (coupon.getBenefit().startsWith("b1") && !coupon.getBenefit().endsWith("%")){
                benefit_radio_button2.setChecked(true);
                // b1_-50USD has length 9, so the amount is substring(4, 6) = 50 and the currency
                // is substring(6, 9) = USD. The split expects a three-character currency suffix.
                String n = coupon.getBenefit().substring(4, coupon.getBenefit().length()-3);
                String currency = coupon.getBenefit().substring(coupon.getBenefit().length()-3, coupon.getBenefit().length());
                dollarOffNumber.setText(n);
                dollarOffLabel.setText(String.format(getResources().getString(R.string.Coupon_New_PriceOff), currency));
            } else {
                benefit_radio_button3.setChecked(true);
                // Drops the three-character b2_ prefix and the last two characters, then picks the
                // preferred-language text.
                String freetext = GeneralUtility.getContentWithPreferredLang(coupon.getBenefit().substring(3, coupon.getBenefit().length()-2), getActivity());
                freetextBenefit.setText(freetext);
            }
            // NA restores "no condition". A c1 prefix means minimum purchase, and anything else is
            // free text.
            if (coupon.getCond().equals("NA")){
                cond_radio_button1.setChecked(true);
            } else if (coupon.getCond().startsWith("c1")){
                // For c1_>=100USD the five-character prefix c1_>= is skipped, which leaves 100.
                // The last three characters give USD for the suffix label.
                String minp = coupon.getCond().substring(5, coupon.getCond().length()-3);
                String currency = coupon.getCond().substring(coupon.getCond().length()-3, coupon.getCond().length());
                minPurchaseNumber.setText(minp);
                minCond2.setText(currency + " " + getResources().getString(R.string.COUPON_MINCOND2));
                cond_radio_button2.setChecked(true);
            } else {
                cond_radio_button3.setChecked(true);
                String freetext = GeneralUtility.getContentWithPreferredLang(coupon.getCond(), getActivity());
                freetextCond.setText(freetext);
            }

            // Stored times are parsed and reformatted with the GMT formatters, so the labels show
            // the GMT date and HH:mm. A start or end already earlier than now has its date and
            // time labels disabled. If the start fails to parse, the end is skipped as well.
            Date today = Calendar.getInstance().getTime();
            try {
                if (coupon.getValidFrom() != null){
                    Date validFrom = GeneralUtility.getGMTDateTimeFormatter().parse(coupon.getValidFrom());
                    String validFromDateString = GeneralUtility.getGMTDateFormatter().format(validFrom);
                    String validFromTimeString = GeneralUtility.getGMTHourMinuteFormatter().format(validFrom);
                    startDate.setText(validFromDateString);
                    startTime.setText(validFromTimeString);
                    startDateSet = true;
                    if (validFrom.compareTo(today)<0){
                        startDate.setEnabled(false);
                        startTime.setEnabled(false);
                    }
                }
                if (coupon.getValidTo() != null){
                    Date validTo = GeneralUtility.getGMTDateTimeFormatter().parse(coupon.getValidTo());
                    String validToDateString = GeneralUtility.getGMTDateFormatter().format(validTo);
                    String validToTimeString = GeneralUtility.getGMTHourMinuteFormatter().format(validTo);
                    endDate.setText(validToDateString);
                    endTime.setText(validToTimeString);
                    endDateSet = true;
                    if (validTo.compareTo(today)<0){
                        endDate.setEnabled(false);
                        endTime.setEnabled(false);
                    }
                }
            } catch (ParseException e) {
                // ignore
            }

            // Terms are shown in the preferred language of the multi-language string.
            termsText.setText(GeneralUtility.getContentWithPreferredLang(coupon.getTerms(), getActivity()));
        }
    }

    /**
     * For a new coupon, shows the seller's name and address in the preferred language and the
     * office phone. It falls back to the mobile number, then to an empty label, and returns
     * without touching the labels when no seller was found.
     */
    void renderNewCoupon(){
        if (seller == null) {
            return;
        }
        placeName.setText(GeneralUtility.getContentWithPreferredLang(seller.getName(), getActivity()));
        placeAddress.setText(GeneralUtility.getContentWithPreferredLang(seller.getAddr(), getActivity()));
        if (seller.getOfficePhone() != null && seller.getOfficePhone().length()>0){
            placePhone.setText(seller.getOfficePhone());
        } else if (seller.getMobile() != null && seller.getMobile().length()>0){
            placePhone.setText(seller.getMobile());
        } else {
            placePhone.setText("");
        }
    }

    /**
     * Handles clicks on the start and end date labels and the start and end time labels.
     */
    @Override
    public void onClick(View view) {
        if (view == startDate) {
            Calendar c = Calendar.getInstance();

            // Shows a DatePicker in an AlertDialog, opened at the current start date. On OK, the
            // chosen day keeps the time of day from Calendar.getInstance() and becomes both the
            // new start and the end picker's minimum; the start time picker then opens.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            final DatePicker picker = new DatePicker(getActivity());
            picker.setCalendarViewShown(true);
            c.setTime(dateStartDate);
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            alertDialogBuilder.setView(picker);
            alertDialogBuilder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int day = picker.getDayOfMonth();
                            int month = picker.getMonth();
                            int year = picker.getYear();

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DATE, day);
                            dateStartDate = calendar.getTime();
                            minDate = dateStartDate;
                            calendar.set(Calendar.HOUR, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            startDate.setText(dateFormatter.format(dateStartDate.getTime()));
                            // If the start is moved to day 15 while the end is day 12, the end
                            // becomes day 15 and its label is rewritten.
                            if (dateStartDate.compareTo(dateEndDate) > 0){
                                dateEndDate = dateStartDate;
                                endDate.setText(dateFormatter.format(dateEndDate.getTime()));
                            }
                            // Picking a date goes straight on to the time picker. startDateSet is
                            // set even if that picker is then dismissed.
                            setStartTime();
                            startDateSet = true;
                            startDate.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialogBuilder.show();
        } else if (view == endDate){
            // Same dialog for the end date, opened at the current end date and bounded below by
            // minDate.
            Calendar c = Calendar.getInstance();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            final DatePicker picker = new DatePicker(getActivity());
            picker.setCalendarViewShown(true);
            c.setTime(dateEndDate);
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            // setMinDate stops the end date from being picked before the latest chosen start.
            picker.setMinDate(minDate.getTime());
            alertDialogBuilder.setView(picker);
            alertDialogBuilder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int day = picker.getDayOfMonth();
                            int month = picker.getMonth();
                            int year = picker.getYear();
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DATE, day);
                            dateEndDate = calendar.getTime();
                            calendar.set(Calendar.HOUR, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            calendar.set(Calendar.SECOND, 59);
                            endDate.setText(dateFormatter.format(dateEndDate.getTime()));
                            setEndTime();
                            endDateSet = true;
                            endDate.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialogBuilder.show();
        }
        else if (view == startTime) {
            if (startTime.getText().equals("")){
                return;
            }
            // Reopens the picker at the last chosen start time.
            setStartTime();
        }
        else if (view == endTime) {
            if (endTime.getText().equals("")){
                return;
            }
            // Reopens the picker at the last chosen end time.
            setEndTime();
        }
    }

    /**
     * Opens a TimePickerDialog at the time held in startTimeString, falling back to 08:00 when the
     * string does not split into two parts. The false argument selects 12-hour display.
     */
    private void setStartTime(){
        String[] time;
        int hour = -1;
        int minute = -1;
        time = startTimeString.split(":");
        if (time.length == 2){
            hour = Integer.parseInt(time[0]);
            minute = Integer.parseInt(time[1]);
        }
        if (hour == -1 || minute == -1) {
            hour = 8;
            minute = 0;
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        // The chosen time is saved as zero-padded HH:mm, so 9 and 5 give 09:05,
                        // and that text is what prepareAddCouponRequest sends.
                        startTimeString = String.format("%02d", hour) + ":" + String.format("%02d", min);
                        startTime.setText(startTimeString);
                    }
                },
                hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Mirrors setStartTime for endTimeString and the end label. It opens at 23:59 until the user
     * picks another time.
     */
    private void setEndTime() {
        String[] time;
        int hour = -1;
        int minute = -1;
        time = endTimeString.split(":");
        if (time.length == 2) {
            hour = Integer.parseInt(time[0]);
            minute = Integer.parseInt(time[1]);
        }
        if (hour == -1 || minute == -1) {
            hour = 8;
            minute = 0;
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        endTimeString = String.format("%02d", hour) + ":" + String.format("%02d", min);
                        endTime.setText(endTimeString);
                    }
                },
                hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Decodes the cropped image, scales it to fit within 800 by 1000 and shows it as the preview.
     */
    public void reloadCouponPhoto(){
        if (newCouponPhoto){
            LogUtils.debug(TAG, "reloadCouponPhoto() has new coupon photo");
            Bitmap bmp = null;
            try {
                bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newCouponUri);
                int maxWidth = 800;
                int maxHeight = 1000;
                Bitmap resized_bmp = GeneralUtility.getResizedBitmap(bmp, maxWidth, maxHeight);
                // Draws into the statically kept image view rather than the instance field.
                couponImage = sCouponImage;
                couponImage.setImageBitmap(resized_bmp);
            } catch (IOException e) {
                // An unreadable image resets the flag, so validation again treats a new coupon as
                // having no photo.
                newCouponPhoto = false;
            }
        }
    }

    /**
     * Runs only when Reachability reports a connection. It replaces any earlier progress indicator
     * with a modal one, builds the request and posts it through a Retrofit service. The indicator
     * stays up after a successful save while a photo upload follows, and updateCouponPhoto
     * dismisses it.
     */
    private void addCoupon(){
        if (Reachability.get(getActivity()).isConnected()) {
            if (hud != null) {
                hud.dismiss();
            }
            hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getResources().getString(R.string.Saving))
                    .setDimAmount(0.5f)
                    .show();
            final AddUpdateCouponRequest addUpdateCouponRequest = prepareAddCouponRequest();
            if (addUpdateCouponRequest == null) {
                hud.dismiss();
                return;
            }
            // Lenient Gson accepts loosely formed JSON in the response.
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            NetworkService networkAPI = retrofit.create(NetworkService.class);
            Observable<AddUpdateCouponResponse> observable = networkAPI.addUpdateCoupon(addUpdateCouponRequest);
            // Only updates are wrapped in RetryWithDelay(5, 2000); a new coupon is posted once.
            if (couponNo != 0) {
                observable = observable.retryWhen(new RetryWithDelay(5, 2000));
            }
            // The network call runs on the io scheduler and results arrive on the main thread,
            // where views and dialogs are touched.
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddUpdateCouponResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(AddUpdateCouponResponse addUpdateCouponResponse) {
                            // success 1 means the server saved the coupon. The local coupon and
                            // the seller's coupon list are then updated from the response.
                            if (addUpdateCouponResponse.success == 1) {
                                LogUtils.debug(TAG, "addCoupon() success");
                                if (addUpdateCouponResponse.coupon != null) {
                                    Coupon coupon = modelLab.parseCouponJsonToCouponDB(addUpdateCouponResponse.coupon);
                                    modelLab.addOrUpdateCoupon(coupon);
                                    // Stores the response's sellerCoupon value on the seller
                                    // before saving the seller back to ModelLab.
                                    seller.setCoupons(addUpdateCouponResponse.sellerCoupon);
                                    modelLab.updateSeller(seller);
                                    // With a new photo, updateCouponPhoto finishes the activity
                                    // after the upload, using the picture name sent in this
                                    // request. Otherwise the activity finishes here with
                                    // RESULT_OK.
                                    if (newCouponPhoto) {
                                        String pic = addUpdateCouponRequest.getPic();
                                        // The number comes from the server's reply, so a newly
                                        // created coupon uploads its photo under its new number.
                                        Integer couponNo = coupon.getCouponNo();
                                        updateCouponPhoto(pic, couponNo);
                                    } else {
                                            hud.dismiss();
                                            Intent i = new Intent();
                                            getActivity().setResult(Activity.RESULT_OK, i);
                                            getActivity().finish();
                                    }
                                }
                            } else {
                                hud.dismiss();
                                // Known error codes map to their own messages, and any other code
                                // maps to a generic request error. The form stays open for another
                                // try.
                                String error = addUpdateCouponResponse.error;
                                String message = "";
                                if(error.equals("Invalud_Input")) {
                                    message = getResources().getString(R.string.Coupon_Invalid_Input);
                                } else if (error.equals("Not_Authorized")){
                                    message = getResources().getString(R.string.Coupon_Not_Authorized);
                                } else {
                                    message = getResources().getString(R.string.Coupon_RequestError);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.OK,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                builder.show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport or parse failure shows a generic server error and leaves
                            // the form open.
                            hud.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.Server_Error);
                            LogUtils.debug(TAG, e.toString());
                            builder.setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            builder.show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Uploads the saved coupon picture from filesDir/velvania/<photoName> as a multipart part.
     * The coupon is already stored, so success and failure both finish with RESULT_OK.
     */
    private void updateCouponPhoto(String photoName, Integer couponNumber){
        if (Reachability.get(getActivity()).isConnected()) {
            // Same directory and name that GeneralUtility.saveImage was given in
            // prepareAddCouponRequest.
            String strFilePath = getActivity().getFilesDir() + File.separator + "velvania" + File.separator + photoName;
            File originalFile = new File(strFilePath);

            Gson gson = new GsonBuilder().setLenient().create();
            // The upload client accepts only MODERN_TLS connections and allows 180 seconds each
            // for connecting and for reading.
            List<ConnectionSpec> specs = Arrays.asList(ConnectionSpec.MODERN_TLS);
            int TIMEOUT = 180;
            OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(specs).readTimeout(TIMEOUT, TimeUnit.SECONDS).connectTimeout(TIMEOUT, TimeUnit.SECONDS).build();
            // Retrofit tries converters in the order they are added, so StringConverterFactory is
            // consulted before Gson.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
            NetworkService networkAPI = retrofit.create(NetworkService.class);
            MultipartBody.Part file = MultipartBody.Part.createFormData("Photo", "usericon.jpg", RequestBody.create(MediaType.parse("image/*"), originalFile));
            Observable<GeneralResponse> call = networkAPI.updateCouponPhoto(userProfile.getUserNo(), userProfile.getAccessToken(), couponNumber, file);
            // The upload is wrapped in RetryWithDelay(5, 2000) for both new and updated coupons.
            call.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull GeneralResponse generalResponse) {
                            // Success finishes through the static activity reference kept by
                            // onCreateView.
                            Intent i = new Intent();
                            sActivity.setResult(Activity.RESULT_OK, i);
                            sActivity.finish();
                            hud.dismiss();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            hud.dismiss();
                            Intent i = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, i);
                            getActivity().finish();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Offline, the upload is skipped and the activity finishes at once.
            hud.dismiss();
            Intent i = new Intent();
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }

    /**
     * Checks the form from top to bottom and stops at the first problem, painting that field or
     * radio button red-orange and returning false. The order is photo, title, benefit choice and
     * value, condition choice and value, both dates, then terms.
     */
    boolean validateCouponInput(){
        // A photo is required only for new coupons; an existing coupon keeps its stored picture.
        if (couponNo != 0 || newCouponPhoto){
            noUploadPhotoView.setVisibility(View.INVISIBLE);
        } else {
            noUploadPhotoView.setVisibility(View.VISIBLE);
            return false;
        }
        if (couponTitle.getText().toString().trim().equals("")) {
            couponTitle.setBackgroundColor(getResources().getColor(R.color.RedOrange));
            return false;
        }
        // With no benefit chosen, the highlight goes on button 1, which every benefit button's
        // listener clears.
        if (!(benefit_radio_button1.isChecked() || benefit_radio_button2.isChecked() || benefit_radio_button3.isChecked())) {
            benefit_radio_button1.setBackgroundColor(getResources().getColor(R.color.RedOrange));
            return false;
        }
        if (benefit_radio_button1.isChecked()) { // Percent Off
            String pct = percentOffNumber.getText().toString().trim();
            if (pct.equals("")) {
                benefit_radio_button1.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
            // Percent off must be 1 to 100.
            Integer percentOff = Integer.parseInt(pct);
            if (percentOff <= 0 || percentOff > 100){
                benefit_radio_button1.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
            // The value is written back in canonical form. This matters for the zh reading in
            // prepareAddCouponRequest: 08 becomes 8, which gives 100 - 80 = 20, not 100 - 8 = 92.
            percentOffNumber.setText(percentOff.toString());
        }
        if (benefit_radio_button2.isChecked()) { // Dollar Off
            String dollar = dollarOffNumber.getText().toString().trim();
            if (dollar.equals("")) {
                benefit_radio_button2.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
            // Amount off must be positive and is normalised the same way, so 050 becomes 50.
            Integer dollarOff = Integer.parseInt(dollarOffNumber.getText().toString().trim());
            if (dollarOff <= 0) {
                benefit_radio_button2.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
            dollarOffNumber.setText(dollarOff.toString());
        }
        if (benefit_radio_button3.isChecked()) { // Free Text
            if (freetextBenefit.getText().toString().equals("")) {
                benefit_radio_button3.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
        }
        if (!(cond_radio_button1.isChecked() || cond_radio_button2.isChecked() || cond_radio_button3.isChecked())) {
            cond_radio_button1.setBackgroundColor(getResources().getColor(R.color.RedOrange));
            return false;
        }
        if (cond_radio_button2.isChecked()) { // Minimum Purchase Amount
            String minp = minPurchaseNumber.getText().toString().trim();
            if (minp.equals("")) {
                cond_radio_button2.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
            // Minimum purchase must be positive, and leading zeros are dropped when the value is
            // written back.
            Integer min_purchase = Integer.parseInt(minPurchaseNumber.getText().toString().trim());
            if (min_purchase <= 0) {
                cond_radio_button2.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
            minPurchaseNumber.setText(min_purchase.toString());
        }
        if (cond_radio_button3.isChecked()) {
            String freetext = freetextCond.getText().toString().trim();
            if (freetext.equals("")) {
                cond_radio_button3.setBackgroundColor(getResources().getColor(R.color.RedOrange));
                return false;
            }
        }
        // Dates count as set once they are picked or loaded from an existing coupon. Times always
        // have a default.
        if (!startDateSet) {
            startDate.setBackgroundColor(getResources().getColor(R.color.RedOrange));
            return false;
        }
        if (!endDateSet) {
            endDate.setBackgroundColor(getResources().getColor(R.color.RedOrange));
            return false;
        }
        // Terms must not be empty; typing clears the highlight through the terms watcher.
        if (termsText.getText().toString().equals("")) {
            termsText.setBackgroundColor(getResources().getColor(R.color.RedOrange));
            return false;
        }
        return true;
    }
}
