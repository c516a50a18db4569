/*
 * Shows one coupon's details, taking it from the local ModelLab store and refreshing it from the
 * server when the stored copy is at least ten minutes old, absent, or has an unreadable edit time.
 * loadCoupon and getCouponFromServer hand off to each other once: the server response is stored,
 * updatedFromServer is set, and loadCoupon runs again to render from the store. Delete asks for
 * confirmation and calls GeneralUtility.deleteCoupon, while local broadcast receivers close the
 * activity or show an error on the matching actions. Edit opens CouponActivity, and an OK result
 * from it finishes this activity with OK too. Receivers, the pending request and the spinner are
 * released in onDestroyView.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.network.GetCouponRequest;
import com.velvania.velvania.model.network.GetCouponResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CouponViewFragment extends Fragment {
    
    /**
     * Current user's stored profile; its seller number decides whether edit and delete are shown
     * and whether deletion is made as the seller.
     */
    private MyProfile myProfile;
    /**
     * Supplies the user number and digest sent with the coupon request and the user number sent
     * with deletion.
     */
    private UserProfile userProfile;
    
    private ImageView 		couponImage;
    private TextView		disclaimerTitle;
    private TextView 		disclaimer;
    private Button          deleteCoupon;
    private Button          editCoupon;
    private TextView        couponNameTitle;
    private TextView        couponCondition;
    private TextView        couponDuration;
    private TextView        applyToShop;
    private TextView        telephone;
    private TextView        address;
    private TextView        couponCode;
    private ConstraintLayout twoButtonLayout;

    private KProgressHUD hud;

    /**
     * Coupon being shown, set from the store on every loadCoupon call; null when the store has no
     * coupon with couponNo.
     */
    private Coupon coupon;
    private Integer couponNo;
    
    // Model Object
    private ModelLab modelLab;
    
    private FinishDeleteCouponIntentReceiver finishDeleteCouponIntentReceiver;
    private FailToDeleteCouponIntentReceiver failToDeleteCouponIntentReceiver;

    /**
     * Once true, after either a server reply or an error, loadCoupon renders from the store
     * whatever the record's age, which stops the load and fetch from repeating.
     */
    private boolean updatedFromServer;

    /**
     * Captured in onSubscribe so onDestroyView can cancel a request still in flight.
     */
    private Disposable couponDisposable;

    /**
     * Request code for the edit screen; onActivityResult reacts only to this code.
     */
    public final static int EDITCOUPON          = 2003;

    /**
     * The coupon number goes into the arguments Bundle so onCreate can read it back, also after
     * the fragment is recreated.
     */
    public static CouponViewFragment create(Integer couponNo) {

        CouponViewFragment couponviewfragment =  new CouponViewFragment();
        Bundle args = new Bundle();
        args.putInt("couponNo", couponNo);
        couponviewfragment.setArguments(args);
        return couponviewfragment;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getInt returns 0 when the key is absent.
        couponNo = this.getArguments().getInt("couponNo");

        userProfile = UserProfile.get(getActivity());
        modelLab = ModelLab.get(getActivity());
        myProfile = modelLab.getMyInfo();
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_couponview, container, false);

        couponImage = (ImageView)view.findViewById(R.id.couponImage);
        couponNameTitle = (TextView)view.findViewById(R.id.couponNameTitle);
        couponCondition = (TextView)view.findViewById(R.id.couponCondition);
        couponDuration = (TextView)view.findViewById(R.id.couponDuration);
        applyToShop = (TextView)view.findViewById(R.id.applyToShop);
        telephone = (TextView)view.findViewById(R.id.telephone);
        address = (TextView)view.findViewById(R.id.address);
        couponCode = (TextView)view.findViewById(R.id.couponCode);
        disclaimerTitle = (TextView)view.findViewById(R.id.disclaimerTitle);
        disclaimer = (TextView)view.findViewById(R.id.disclaimer);
        twoButtonLayout = (ConstraintLayout)view.findViewById(R.id.twoButtonLayout);

        deleteCoupon = (Button)view.findViewById(R.id.deleteCoupon);
        // The confirmation message inserts the coupon title in the preferred language into a
        // format string, so coupon must already be loaded when this is clicked.
        deleteCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setMessage(String.format(
                        getResources().getString(R.string.COUPON_DELCOMFIRM),
                        (GeneralUtility.getContentWithPreferredLang(coupon.getTitle(), getActivity()))));
                dialogBuilder.setPositiveButton(getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A null seller number on the profile always counts as not the seller.
                        Boolean isSeller = false;
                        if(myProfile.getSellerNo() != null && myProfile.getSellerNo().equals(coupon.getSellerNo())){
                            isSeller = true;
                        }

                        // The receivers registered further down listen for the FinishDeleteCoupon
                        // and FailToDeleteCoupon actions.
                        GeneralUtility.deleteCoupon(getActivity(),
                                coupon.getCouponNo(), coupon.getCode(), isSeller, userProfile.getUserNo(), myProfile.getUserNo(), myProfile.getSellerNo());

                    }
                });
                dialogBuilder.setNegativeButton(getResources().getString(R.string.CANCEL),new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                dialogBuilder.create().show();
            }
        });

        editCoupon = (Button)view.findViewById(R.id.editCoupon);
        editCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the editor for the same coupon number; its result comes back to
                // onActivityResult under EDITCOUPON.
                Intent intent = CouponActivity.newIntent(getActivity(), couponNo);
                startActivityForResult(intent, EDITCOUPON);
            }
        });

        // Reset for every new view so the freshness check runs again.
        updatedFromServer = false;
        loadCoupon();

        // Both receivers are registered with the local broadcast manager each time the view is
        // built and unregistered in onDestroyView, keeping the pair balanced.
        finishDeleteCouponIntentReceiver = new FinishDeleteCouponIntentReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("FinishDeleteCoupon");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(finishDeleteCouponIntentReceiver, intentFilter1);

        failToDeleteCouponIntentReceiver = new FailToDeleteCouponIntentReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("FailToDeleteCoupon");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(failToDeleteCouponIntentReceiver, intentFilter2);

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(finishDeleteCouponIntentReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(failToDeleteCouponIntentReceiver);
        // Disposing stops the subscriber callbacks, so a late reply cannot update views or show
        // dialogs after the view is gone.
        if (couponDisposable != null) {
            couponDisposable.dispose();
        }
        if (hud != null) {
            hud.dismiss();
        }
        super.onDestroyView();
    }
    
    /**
     * Decides between server and store: a stored coupon younger than 600 seconds, or any coupon
     * once updatedFromServer is set, is displayed. With nothing to display, a dialog closes the
     * activity.
     */
    private void loadCoupon(){
        
        // check whether the coupon exists in the db, and how long since its last edit time

        // Get the timestamp if the item exist in the db
        long timestampExpire = 999999;
        Coupon couponLocal = modelLab.getCouponByCouponNo(couponNo);
        coupon = couponLocal;
        // With no stored coupon, timestampExpire keeps its 999999 default, which is at least 600
        // and so forces a fetch. A lastEdit that fails to parse does the same.
        if (couponLocal != null) {

            try {
                // convert string to a specific format so that they can be compared
                SimpleDateFormat dateFormat = GeneralUtility.getGMTDateTimeHourMinuteFormatter();
                Date lastEditDate = dateFormat.parse(couponLocal.getLastEdit());
                // Milliseconds from the last edit to now, turned into whole seconds. For example,
                // an edit 15 minutes ago gives 900 s, which triggers a fetch, and 5 minutes ago
                // gives 300 s, which shows the stored copy. A lastEdit in the future gives a
                // negative value and also shows the stored copy.
                long diff = Calendar.getInstance().getTime().getTime() - lastEditDate.getTime();
                timestampExpire = TimeUnit.MILLISECONDS.toSeconds(diff);
            }
            catch (ParseException e){

            }
        }

        // updatedFromServer keeps the second call, made after the reply, from fetching again
        // however old the record still is.
        if(timestampExpire >= 600 && updatedFromServer == false) {

            // Update data from server
            getCouponFromServer(couponLocal);
        } else {

            // Display data in db
            if(coupon != null) {
                displayCouponFromDB(coupon);

                // Edit and delete appear only for the seller who owns the coupon; INVISIBLE keeps
                // the space the buttons take in the layout.
                if(myProfile.getSellerNo() != null && myProfile.getSellerNo().equals(coupon.getSellerNo())) {
                    twoButtonLayout.setVisibility(View.VISIBLE);
                }
                else{
                    twoButtonLayout.setVisibility(View.INVISIBLE);
                }
            }
            else{
                // Reached when the store still has no coupon after the server step. OK on the
                // dialog closes the activity.
                String expiredMsg = getResources().getString(R.string.COUPON_NOTEXIST);
                android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(getActivity());
                builder1.setMessage(expiredMsg).setTitle(null);
                builder1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().finish();     // Close this activity
                    }
                });
                builder1.show();
            }
        }
    }
    
    // Display coupon from the coupon object passed in
    private void displayCouponFromDB(Coupon coupon){

        // Coupon Image
        String couponPicUrl = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=coupon/getCPic&cNo=" + coupon.getCouponNo().toString();
        GeneralUtility.setPhotoToImageView(getActivity(), couponImage, couponPicUrl, coupon.getPic(), true);

        // Coupon name
        couponNameTitle.setText(GeneralUtility.getContentWithPreferredLang(coupon.getTitle(), getActivity()));

        // Coupon condition
        String conditionString = "";
        // "NA" gives no condition text, so the line starts directly with the benefit.
        if (coupon.getCond().equals("NA")) {
            couponCondition.setText("");
        } else {
            if (coupon.getCond().startsWith("c1")) {

                // A "c1" condition keeps the characters from index 5 up to the last three as the
                // value and the last three as the unit. For a 12-character cond, value is
                // substring(5, 9) and unit is substring(9, 12). An empty value adds no condition.
                String valueString = coupon.getCond().substring(5, coupon.getCond().length() - 3);
                String unitString = coupon.getCond().substring(coupon.getCond().length() - 3, coupon.getCond().length());


                if(valueString.length() > 0) {

                    conditionString = getResources().getString(R.string.COUPON_MINCOND1) + " " +
                            valueString + " " + unitString +
                            " " + getResources().getString(R.string.COUPON_MINCOND2);

                    // The trailing ", " separates the condition from the benefit appended below;
                    // it stays if no benefit branch adds text.
                    conditionString += ", ";
                }
            } else {

                conditionString = GeneralUtility.getContentWithPreferredLang(coupon.getCond(), getActivity());
                conditionString += ", ";
            }
        }

        // Benefit of this coupon
        if(coupon.getBenefit().startsWith("b1") && coupon.getBenefit().endsWith("%")){

            Locale current = getActivity().getResources().getConfiguration().locale;
            String language = current.getLanguage();
            String country = current.getCountry();
            // Keeps the part before any "_" and uses "zh-HK" or "zh-TW" for those two regions. Any
            // other locale passes the bare language code, for example "en" for English (US).
            String[] temp = language.split("_");
            language = temp[0];
            if (language.equals("zh") && (country.equals("HK") || country.equals("TW"))) {
                language = language + "-" + country;
            }

            String percentValueForDisplay = GeneralUtility.getPrintedCouponBenefit(coupon.getBenefit(),language, getActivity());

            // An empty formatted value adds no benefit text.
            if(percentValueForDisplay.length() > 0) {
                conditionString += getResources().getString(R.string.Coupon_PercentOff, percentValueForDisplay);
            }
        }
        else if (coupon.getBenefit().startsWith("b1") && !coupon.getBenefit().endsWith("%")){

            // A "b1" amount keeps the characters from index 4 up to the last three as the value
            // and the last three as the unit. For a 10-character benefit, value is substring(4, 7)
            // and unit is substring(7, 10).
            String valueString = coupon.getBenefit().substring(4, coupon.getBenefit().length() - 3);
            String unitString = coupon.getBenefit().substring(coupon.getBenefit().length() - 3, coupon.getBenefit().length());


            if(valueString.length() > 0) {
                conditionString += getResources().getString(R.string.Coupon_PriceOff, valueString, unitString);
            }

        }
        else if (coupon.getBenefit().startsWith("b2")){
            // A "b2" benefit drops its first three and last two characters, then picks the
            // preferred-language text from what remains.
            conditionString += GeneralUtility.getContentWithPreferredLang(coupon.getBenefit().substring(3, coupon.getBenefit().length() - 2), getActivity());
        }

        couponCondition.setText(conditionString);

        // Coupon duration
        String DurationWithHeader = getResources().getString(R.string.COUPON_VALIDPERIOD) + " " + coupon.getValidFrom() + " - " + coupon.getValidTo();
        couponDuration.setText(DurationWithHeader);

        // Apply to shop
        String applyTo = getResources().getString(R.string.COUPON_APPLYTO) + " " + GeneralUtility.getContentWithPreferredLang(coupon.getShopName(), getActivity());
        applyToShop.setText(applyTo);

        // Shop telephone
        telephone.setText(coupon.getShopPhone());

        // Shop address
        address.setText(GeneralUtility.getContentWithPreferredLang(coupon.getShopAddr(), getActivity()));

        // Coupon code
        String codeWithHeader = getResources().getString(R.string.COUPON_CODE) + " " + coupon.getCode();
        couponCode.setText(codeWithHeader);

        // Coupon disclaimer
        disclaimerTitle.setText(getResources().getString(R.string.COUPON_TERM));
        disclaimer.setText(GeneralUtility.getContentWithPreferredLang(coupon.getTerms(), getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // After a successful edit this screen closes with OK, so its own caller learns of the
        // change. A cancelled edit leaves it open with the data shown before.
        if(requestCode == EDITCOUPON) {
            if (resultCode == Activity.RESULT_OK) {

                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);

                getActivity().finish();
            }
        }

    }

    // Get coupon information from server
    private void getCouponFromServer(Coupon couponLocal) {

        // Dismisses any earlier spinner so spinners never stack.
        if (hud != null) {
            hud.dismiss();
        }

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.Loading))
                .setDimAmount(0.5f)
                .show();

        GetCouponRequest getCouponRequest = new GetCouponRequest(userProfile.getUserNo(), userProfile.getDigest(), couponNo, "0");

        // A lenient Gson and a new Retrofit service are built on every call, with the server base
        // URL and RxJava2 call adapter.
        Gson gson = new GsonBuilder().setLenient().create();
        NetworkService service = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(NetworkService.class);

        // Errors pass through RetryWithDelay(2, 2000) before onError runs. The request runs on the
        // io scheduler and the callbacks on the main thread, where views and dialogs can be
        // touched.
        service.getCoupon(getCouponRequest)
                .retryWhen(new RetryWithDelay(2, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetCouponResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        couponDisposable = d;
                    }

                    @Override
                    public void onNext(GetCouponResponse getCouponResponse) {

                        Integer success = getCouponResponse.success;

                        // Stop the spinner
                        if(hud != null){
                            hud.dismiss();
                        }

                        // Process the JSON array object
                        Coupon coupon = null;
                        // Only the first element of coupons is parsed and stored. When coupons is
                        // null nothing is stored, so the next loadCoupon shows the old stored copy
                        // or the not-exist dialog.
                        if(getCouponResponse.coupons != null) {

                            JsonObject couponJSON = getCouponResponse.coupons.get(0).getAsJsonObject();
                            coupon = modelLab.parseCouponJsonToCouponDB(couponJSON);
                            modelLab.addOrUpdateCoupon(coupon);
                        }

                        // Must be set before loadCoupon; otherwise an old or missing record would
                        // start the fetch again and loop.
                        updatedFromServer = true;
                        loadCoupon();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(hud != null){
                            hud.dismiss();
                        }

                        // Mark as updated so that loadCoupon does not fetch from the server again
                        updatedFromServer = true;

                        // Any error ends the screen: OK on this dialog closes the activity.
                        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(getActivity());
                        builder1.setMessage(R.string.Server_Error);
                        builder1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                getActivity().finish();     // Close this activity
                            }
                        });
                        builder1.show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Deletion finished: the hosting activity returns OK and closes. The null check skips this
     * when the fragment is no longer attached.
     */
    class FinishDeleteCouponIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent returnIntent = new Intent();
            if(getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Deletion failed: shows the title and message from the broadcast's "errorTitle" and
     * "errorMsg" extras, and OK closes the activity.
     */
    class FailToDeleteCouponIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String errorTitle = intent.getStringExtra("errorTitle");
            String errorMsg = intent.getStringExtra("errorMsg");

            android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(getActivity());
            builder1.setMessage(errorMsg).setTitle(errorTitle);
            builder1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    getActivity().finish();     // Close this activity
                }
            });
            builder1.show();
        }
    }

}
