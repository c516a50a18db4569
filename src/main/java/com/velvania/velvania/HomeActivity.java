/*
 * Runs the app's main screen. It first takes any link from the launch intent: a trip link goes to
 * the feeds tab and any other link is treated as a QR invite for the trips tab. It then checks for
 * a Play update and starts a 60-second Handler loop that pulls notifications and profile, friend
 * and sudo-user changes from the server into ModelLab and UserProfile. Registered users get a
 * four-tab bottom-navigation pager; everyone else gets login explanation pages whose register or
 * login result restarts the activity. Local broadcasts refresh the badges or reload data at once,
 * and a Play Billing client connects after the tabs are built. The two loading flags stop requests
 * from overlapping, and the static sActivity holds the live instance from onCreate until
 * onDestroy.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GetAccessTokenResponse;
import com.velvania.velvania.model.network.GetMyProfileUpdateRequest;
import com.velvania.velvania.model.network.GetMyProfileUpdateResponse;
import com.velvania.velvania.model.network.MsgResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.networkservice.ServerComm_Files;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeActivity extends AppCompatActivity {
    /**
     * Request code for both the register and login screens; onActivityResult uses it to tell their
     * results apart from every other code, which is passed on to the trips tab.
     */
    public static final int REQUEST_REGISTERANDLOGIN = 1001;
    /**
     * Page count that LoginViewPagerAdapter.getCount returns, so LoginExplainFragment.create
     * receives positions 0, 1 and 2.
     */
    private static final int NUM_LOGINVIEW_PAGES = 3;
    private PagerAdapter mPagerAdapter;
    private ViewPager loginViewPager;
    private Button mRegisterButton;
    private Button mLoginButton;
    /**
     * Read and written only inside the tab listener; it stays null until the first tab selection
     * fills it from pagerAdapter.
     */
    private Fragment currentFragment;
    /**
     * The four tab fragments are public so other classes can reach them. setupViewPager creates
     * them, the tab listener recreates any that are null, and onDestroy sets them to null.
     */
    public MyTripsTabFragment mMyTripsTabFragment;
    public FeedsViewFragment feedsViewFragment;
    public NotificationFragment notificationFragment;
    public MoreFragment moreFragment;
    private BottomBarAdapter pagerAdapter;
    private AHBottomNavigationAdapter navigationAdapter;
    /**
     * Per-tab colors loaded from resources in initUI and handed to the navigation adapter.
     */
    private int[] tabColors;
    private AHBottomNavigationViewPager mViewPager;
    private AHBottomNavigation mAHBottomNavigation;
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    /**
     * Both receivers are registered with LocalBroadcastManager in onCreate and unregistered in
     * onDestroy, so they only see broadcasts sent inside this app process.
     */
    private ShowNotificationReceiver receiver;
    private ReloadUserDataIntentReceiver reloadUserDataIntentReceiver;
    private UserProfile userProfile;
    private ModelLab mModelLab;
    private ServerComm mServerComm;
    private ServerComm_Files serverComm_files;
    /**
     * Null until onCreate runs; the null check there makes sure the update loop is started only
     * once per instance.
     */
    private Handler mHandler = null;
    /**
     * Static handle to the live instance. It is set in onCreate, set again in onResume if it was
     * cleared, and set to null in onDestroy. Callbacks use it as the Activity for update flows,
     * Flurry logging, server sends and MoreFragment.
     */
    private static Activity sActivity;
    private String TAG = "[TA] HomeActivity";
    /**
     * True while a profile update request is in flight; getMyProfileUpdateFromServer returns early
     * while it is set, so two loop ticks cannot overlap.
     */
    private boolean loadingMyProfileUpdate = false;
    /**
     * Same guard for getNotification; it is set just before subscribing and cleared in each
     * callback.
     */
    private boolean loadingNotificationUpdate = false;
    /**
     * Request code passed to both the onCreate and onResume update flows; their results reach
     * onActivityResult under this code.
     */
    private static int MY_REQUEST_CODE = 1002;
    public Map<Integer,Integer> tempTripNos = new HashMap<>();
    /**
     * Value of SystemClock.elapsedRealtime at the last register tap that was accepted; 0 lets the
     * first tap through.
     */
    private long mLastClickTime = 0;
    /**
     * Extra key under which onCreate writes the launch URI string.
     */
    private static String URL = "url";
    /**
     * Pending trip link for the feeds fragment; set to null once a fragment has been created with
     * it, so it is used only once.
     */
    private String url = null;
    /**
     * Pending non-trip link, passed to MyTripsTabFragment and set to null by initUI after it
     * switches to the trips tab.
     */
    private String qrInvite =null;
    /**
     * Epoch milliseconds of the last onResume that got past the 10-second throttle; 0 means none
     * has yet.
     */
    private long lastOnResume = 0;
    /**
     * Created in initUI for registered users only and replaced by checkSubscription; it stays null
     * on the login-only path.
     */
    private BillingClient billingClient;

    /**
     * Handles a launch URI (trip link or QR invite), checks for app updates,
     * starts the periodic user data update and shows either the main tabs
     * for registered users or the login pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate()");
        Intent intent= getIntent();
        // The data is non-null only when the activity is launched with a URI, such as a tapped
        // link or a scanned code.
        Uri uri=intent.getData();
        if (uri!=null) {
            String uriString = uri.toString();
            if(uriString.startsWith("velvania://"))
            {
                int startIdx=uriString.indexOf("https://");
                if(startIdx>=0)
                {
                    uri=Uri.parse(Uri.decode(uriString.substring(startIdx)));
                }
            }
            intent.putExtra(URL,uri.toString());
            if(uri.toString().startsWith("velvania://trip"))
            {
                url=uri.toString();
                Log.i(TAG, "Uri: "+ uri);
            }
            else {
                qrInvite=uri.toString();
                Log.i(TAG, "qrInvite: "+ uri);
            }

            /*****important: must remove start URI to avoid process multiple times**/
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            // onActivityResult restarts the activity with this same getIntent() object, so
            // clearing the data here also keeps the restarted instance from reading the link a
            // second time.
            getIntent().setData(null);
            getIntent().setFlags(0);
        }

        // This must be set before the update check, because the success callback below passes
        // sActivity to startUpdateFlowForResult.
        sActivity=this;
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);

// Returns a task that checks for an update.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
// Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
                // The immediate flow starts only when Play reports an available update and allows
                // the IMMEDIATE type; otherwise nothing happens and the app opens normally.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        // For a flexible update, use AppUpdateType.FLEXIBLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Request the update.
                    try {
                        // Start an update.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, sActivity, MY_REQUEST_CODE);;
                    } catch (IntentSender.SendIntentException receiverException) {
                        // Avoid crashing the app.
                        LogUtils.debug(TAG, "IntentSender.SendIntentException");
                    }
                }
            }
        });

        // Starts a Flurry session that also records uncaught exceptions. With
        // continueSessionMillis at 10000, a return to the app within 10 seconds continues the same
        // session. onResume builds it again.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(this, "YOUR_FLURRY_API_KEY");
        // requestWindowFeature has to come before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        // ModelLab is fetched here before the update loop starts, because the loop's callbacks
        // write through mModelLab.
        mModelLab=ModelLab.get(this);
        mModelLab.addHeadPhotoColumnIfNotExist();
        mServerComm=ServerComm.get(this);
        // Both communication singletons are asked to resend before any new work is queued through
        // ServerComm.saveDataAndSend later in this class.
        mServerComm.resend();
        serverComm_files=ServerComm_Files.get(this);
        serverComm_files.resend();
        userProfile=UserProfile.get(this);

        // getUserNo returns an object; its string form becomes the Flurry user id, so later Flurry
        // events are tied to this account number.
        FlurryAgent.setUserId(userProfile.getUserNo().toString());
        //Start the periodic update of notifications and profile data;
        //the runnable reschedules itself every 60 seconds.
        if (mHandler==null)
        {
            mHandler=new Handler();
            // Calling run() directly does the first refresh at once on the main thread; run() then
            // posts itself again every 60 seconds.
            mUpdateUserData.run();
        }

        // Registration decides the whole layout: the tab pager and badges here, or the login pages
        // in the else branch. It is read only once per onCreate.
        if(userProfile.isRegistered())
        {
            //fetch the device token and send it to the server
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            Log.i(TAG, "Token: "+ token);
                            // The FCM token is handed to GeneralUtility with sActivity as context;
                            // if fetching it fails, nothing is sent.
                            GeneralUtility.updateDeviceToken(sActivity,token);
                        }
                    });

            GeneralUtility.updateVelvaNiaVersion(this);

                // Only logs; when a launch URI was present, the extras were already replaced with
                // an empty Bundle above.
                if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                    LogUtils.debug(TAG, "Key: " + key + " Value: " + value);
                }
            }

            // setupViewPager has to run before initUI, because initUI wires mAHBottomNavigation
            // and the tab listener reads pagerAdapter, and both are assigned in setupViewPager.
            setupViewPager();
            initUI();
            String notificationCountStr= userProfile.getGeneralStrObj("notificationCount");
            int notificationCount=0;
            // Counts are stored as strings, and a missing value comes back as "". For example, ""
            // gives 0 and "4" gives 4, which showNotification then shows as the badge "4".
            if(!notificationCountStr.equals(""))
            {
                notificationCount=Integer.parseInt(notificationCountStr);
            }
            showNotification(2,notificationCount);      //show the number on top of the notification icon on the bottom navigationbar
            String newMailCountStr= userProfile.getGeneralStrObj("newMailCount");
            int newMailCount=0;
            if(!newMailCountStr.equals(""))
            {
                newMailCount=Integer.parseInt(newMailCountStr);
            }
            showNotification(3,newMailCount);      //show the number on top of the notification icon on the bottom navigationbar
            // Fetches server tokens only when none are stored; see checkToGetAccessToken.
            checkToGetAccessToken();
        }
        else
        {
            //show prompt message to let the user to register or login.
            loginViewPager=(ViewPager) findViewById(R.id.loginViewPager);
            // Login path: the pager shows the three explanation pages of LoginViewPagerAdapter.
            mPagerAdapter=new LoginViewPagerAdapter(getSupportFragmentManager());
            loginViewPager.setAdapter((LoginViewPagerAdapter)mPagerAdapter);

            mRegisterButton=(Button) findViewById(R.id.signupFBButton);
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a tap less than a second after the last accepted one. For example,
                    // taps at 5000 ms and 5600 ms accept only the first, and a tap at 6100 ms is
                    // accepted again. Only this button has the guard.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    GeneralUtility.logFlurry(sActivity,"LoginView_ShowRegister",null,null);
                    Intent startRegistrationIntent = LoginViewActivity.newIntent(getApplicationContext(), LoginViewFragment.ACTION_REGISTER);
                    // The result returns to onActivityResult under REQUEST_REGISTERANDLOGIN, which
                    // restarts this activity when registration succeeded.
                    startActivityForResult(startRegistrationIntent,REQUEST_REGISTERANDLOGIN);
                }
            });

            mLoginButton=(Button) findViewById(R.id.signupGoogleButton);
            mLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralUtility.logFlurry(sActivity,"LoginView_ShowLogin",null,null);
                    Intent startLoginIntent= LoginViewActivity.newIntent(getApplicationContext(), LoginViewFragment.ACTION_LOGIN);
                    startActivityForResult(startLoginIntent,REQUEST_REGISTERANDLOGIN);
                }
            });
        }
        //register notification receiver
        receiver=new ShowNotificationReceiver();
        // Registered on both paths, so a broadcast on the login path still reaches
        // showNotification, which does nothing while the bar has no items.
        IntentFilter filter=new IntentFilter();
        filter.addAction("GeneralNotification");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
        reloadUserDataIntentReceiver=new ReloadUserDataIntentReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadUserDataIntentReceiver, new IntentFilter("ReloadUserData"));

        // Starts the connectivity callback, which keeps sending CONNECTIVITY_CHANGE broadcasts
        // while the process runs.
        registerConnectivityNetworkMonitorForAPI21AndUp();

        // AdMob initialization
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"onResume()");
        final Date now= new Date();
        // Throttle: a resume less than 10 seconds after the last accepted one returns at once.
        // toSeconds truncates, so a 9999 ms gap counts as 9 s and is skipped, while 10000 ms
        // counts as 10 s and goes on.
        if(lastOnResume != 0)
        {
            long diff=now.getTime()-lastOnResume;
            long diffSec=TimeUnit.MILLISECONDS.toSeconds(diff);
            if(diffSec < 10)
                return;
        }
        lastOnResume=now.getTime();
        // sActivity may have been cleared by an onDestroy, and the update callback below passes it
        // as the Activity.
        if(sActivity==null)
            sActivity=this;
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(sActivity);

            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            // onResume only picks up an immediate update that is already running;
                            // new updates are offered only in onCreate.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                // If an in-app update is already running, resume the update.
                                try {
                                    // Start an update.
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, sActivity, MY_REQUEST_CODE);;
                                } catch (IntentSender.SendIntentException e) {
                                    // Avoid crashing the app.
                                    LogUtils.debug(TAG, "IntentSender.SendIntentException");
                                }
                            }
                        }
                    });
        // Flurry is rebuilt on every resume that passes the throttle, like in onCreate.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every cancelled or failed result stops here, whatever its request code, so the trips tab
        // sees only RESULT_OK results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if(requestCode==REQUEST_REGISTERANDLOGIN)
        {
            if(data==null)
                return;

            // After a successful register or login, the activity finishes and starts again with
            // the same intent, so onCreate runs again and now takes the registered branch.
            if(LoginViewActivity.wasRegisteredOrLogined(data))
            {//User data was updated in register/login process, need re-initialize HomeActivity
                Intent intent = getIntent();
                // overridePendingTransition is called on both sides of finish and startActivity,
                // and FLAG_ACTIVITY_NO_ANIMATION is added, so the restart shows no transition.
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.finish();

                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }
        else
        {
            // Every other request code goes to the trips tab fragment, which set up those requests
            // itself.
            mMyTripsTabFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
    /***
     * @param index 0=Explore,1=myTrips,2=Notification,3=More
     * @param n number of notification to show
     */
    private void  showNotification(int index,int n)
    {
        // The view is looked up on each call. Its item count stays 0 on the login path, where
        // initUI never runs, so badges are only set after the bar has items.
        AHBottomNavigation bottomNavigation = (AHBottomNavigation)findViewById(R.id.bottom_navigation);
        if(bottomNavigation.getItemsCount()>0)
        {
            // A count of 0 sets an empty string, which clears the badge; for example, n=12 shows
            // "12".
            bottomNavigation.setNotification(n==0?"":String.valueOf(n), index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on only to the trips fragment, and only while it exists.
        if(mMyTripsTabFragment!=null)
            mMyTripsTabFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    private void initUI(){
        // Reads the colors and the menu resource and builds the bar items from them;
        // mAHBottomNavigation must already be assigned by setupViewPager.
        tabColors=getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        navigationAdapter=new AHBottomNavigationAdapter(this,R.menu.home_navigation_menu);
        navigationAdapter.setupWithBottomNavigation(mAHBottomNavigation,tabColors);
        ConstraintLayout constraintLayout=(ConstraintLayout) findViewById(R.id.constraintLayout);
        // Hides the login layout; signOut makes it visible again.
        constraintLayout.setVisibility(View.GONE);
        mAHBottomNavigation.setTranslucentNavigationEnabled(false);
        mAHBottomNavigation.setBehaviorTranslationEnabled(false);
        mAHBottomNavigation.setColored(false);
        mAHBottomNavigation.setAccentColor(getResources().getColor(R.color.colorFrogGreen));
        mAHBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);

        mAHBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // The first selection fills currentFragment from the adapter; later selections
                // refresh it at the end of the listener.
                if(currentFragment==null)
                {
                    currentFragment=pagerAdapter.getCurrentFragment();
                }
                // Opening the notification or mail tab clears its badge and stores "0", so the
                // next GeneralNotification broadcast does not bring the old count back.
                if(position==2)
                {
                    showNotification(2,0);
                    userProfile.setGeneralStrObj("notificationCount","0");
                }
                else if(position==3)
                {
                    showNotification(3,0);
                    userProfile.setGeneralStrObj("newMailCount","0");
                }
                // Switches the page first and without animation; the fragment work below happens
                // after that.
                mViewPager.setCurrentItem(position, false);
                if(position==0) {
                    setTitle(getResources().getString(R.string.HomeTabBar_Title1));
                    // If the feeds fragment was set to null, it is recreated with any pending trip
                    // link, and the link is used only once.
                    if (feedsViewFragment == null) {
                        if(url!=null) {
                            feedsViewFragment = feedsViewFragment.newInstance(url);
                            url=null;
                        }
                        else
                            feedsViewFragment = feedsViewFragment.newInstance();
                    }
                    // The feeds fragment fetches from the server on every selection of tab 0, not
                    // only on its first.
                    feedsViewFragment.getDataFromServer();
                }
                else if (position==1)
                {
                    setTitle(getResources().getString(R.string.HomeTabBar_Title2));
                    if (mMyTripsTabFragment==null)
                    {
                        LogUtils.debug(TAG,"initUI() setOnTabSelectedListener: mMyTripsTabFragment == null");
                        // A pending QR invite either creates the trips fragment with the invite or
                        // is passed to the existing fragment. The trips are then reloaded each
                        // time tab 1 is selected.
                        if(qrInvite != null) {
                            Log.i(TAG, "MyTripsTabFragment.create(qrInvite)");
                            mMyTripsTabFragment=MyTripsTabFragment.create(qrInvite);
                        }
                        else {
                            Log.i(TAG, "new MyTripsTabFragment()");
                            mMyTripsTabFragment = new MyTripsTabFragment();
                        }
                    }
                    else {
                        if(qrInvite != null) {
                            Log.i(TAG, "mMyTripsTabFragment.queryTripInfoWithQR(qrInvite)");
                            mMyTripsTabFragment.queryTripInfoWithQR(qrInvite);
                        }
                    }
                    mMyTripsTabFragment.reloadTrips();
                }
                else if(position==2)
                {
                    setTitle(getResources().getString(R.string.HomeTabBar_Title3New));
                    if (notificationFragment==null) {
                        LogUtils.debug(TAG, "initUI() setOnTabSelectedListener: notificationFragment == null");
                        notificationFragment =NotificationFragment.create();
                    }
                    // Notifications are reloaded each time tab 2 is selected.
                    notificationFragment.loadNotifications();
                }
                else if(position==3)
                {
                    setTitle(getResources().getString(R.string.HomeTabBar_Title5));
                    if(moreFragment==null) {
                        LogUtils.debug(TAG, "initUI() setOnTabSelectedListener: moreFragment == null");
                        // MoreFragment receives sActivity cast to HomeActivity, so it can reach
                        // this activity, for example to call signOut.
                        moreFragment = MoreFragment.create((HomeActivity) sActivity);
                    }

                }

                if(currentFragment!=null){
                    currentFragment=pagerAdapter.getCurrentFragment();
                }
                // Returning true lets the bar mark the tab as selected.
                return true;
            }
        });
        //opened from a QR invite: switch to the myTrips tab
        if(qrInvite!=null) {
            // Opened from a QR invite, the trips tab is chosen, and qrInvite is then set to null
            // so later selections do not query it again.
            mAHBottomNavigation.setCurrentItem(1);
            qrInvite=null;
        }
        // Default title for tab 0, the page shown when no invite changed the tab.
        setTitle(getResources().getString(R.string.HomeTabBar_Title1));
        // Purchases reported by Play go to this listener. Only PURCHASED ones are acknowledged;
        // pending ones, which enablePendingPurchases allows, are skipped here.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            verifySubPurchase(purchase);
                        }
                    }
                }
            }
        }).build();
        // Connects at once; once it is ready, the subscription products are queried.
        establishConnection();
    }

    /**
     * Connects the billing client. When setup succeeds it queries the products, and when the
     * service disconnects it calls itself again at once to reconnect.
     */
    void establishConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    showProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                establishConnection();
            }
        });
    }

    /**
     * Acknowledges one purchase by its token, since Play Billing treats purchases that are never
     * acknowledged as not granted. The result arrives asynchronously: the toast shows only on OK,
     * while the log lines below run right away.
     */
    void verifySubPurchase(Purchase purchases) {

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();


        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(this, "You are a premium user now", Toast.LENGTH_SHORT).show();
            }
        });
        Log.d(TAG, "Purchase Token: " + purchases.getPurchaseToken());
        Log.d(TAG, "Purchase Time: " + purchases.getPurchaseTime());
        Log.d(TAG, "Purchase OrderID: " + purchases.getOrderId());
    }

    /**
     * Queries three subscription product ids in one request and only logs the offer tokens that
     * come back. For the main subscription every offer is walked, and its first pricing phase is
     * read. For "season" the offer at index 1 is logged, and for "yearly" the offer at index 2.
     */
    void showProducts() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("velvania_premium_subscription")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("season")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("yearly")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        // The lambda runs asynchronously on the billing client's callback, after showProducts has
        // returned.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {

                    // log the offer tokens of the returned products
                    for(ProductDetails productDetails:productDetailsList){
                            if(productDetails.getProductId().equals("velvania_premium_subscription")) {
                                List<ProductDetails.SubscriptionOfferDetails> list= productDetails.getSubscriptionOfferDetails();
                                Log.d("testOffer",list.get(0).getOfferToken());

                                for(ProductDetails.SubscriptionOfferDetails pricePlan : list){
                                    String offerToken = pricePlan.getOfferToken();
                                    String offerId = pricePlan.getOfferId();
                                    String basePlanID = pricePlan.getBasePlanId();
                                    List<ProductDetails.PricingPhase> phase= pricePlan.getPricingPhases()
                                            .getPricingPhaseList();
                                    phase.get(0).getFormattedPrice();
                                    phase.get(0).getBillingCycleCount();
                                    phase.get(0).getBillingPeriod();
                                    phase.get(0).getPriceCurrencyCode();
                                    phase.get(0).getRecurrenceMode();
                                    Log.d("testOffer",offerToken);
                                }
                            }


                        if(productDetails.getProductId().equals("season")) {
                            Log.d("testOffer",productDetails.getSubscriptionOfferDetails().get(1).getOfferToken());
                        }
                        if(productDetails.getProductId().equals("yearly")) {
                            Log.d("testOffer",productDetails.getSubscriptionOfferDetails().get(2).getOfferToken());
                        }
                    }
                }
        );
    }

    /**
     * Starts Play's purchase screen for the given product using its first offer. The outcome is
     * not in the returned BillingResult; it arrives later in the PurchasesUpdatedListener of the
     * current billingClient.
     */
    void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Builds a new client with an empty purchase listener and stores it in billingClient,
     * replacing the one from initUI. Once connected, it queries active subscription purchases and
     * logs each one's JSON with its position.
     */
    void checkSubscription() {
        BillingClient finalBillingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener((billingResult, list) -> { })
                .build();
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
                    // On OK with an empty list, only the size 0 is logged.
                    finalBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult1, list) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("testOffer",list.size()+" size");
                            if (list.size() > 0) {
                                int index = 0;
                                for (Purchase purchase : list) {
                                    Log.d("testOffer",purchase.getOriginalJson());
                                    Log.d("testOffer", " index"+index);
                                    index++;
                                }

                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    //Refreshes notifications and profile data of a registered user, then reschedules itself in 60 seconds.
    Runnable mUpdateUserData = new Runnable() {
        @Override
        public void run() {
            try {
                if(userProfile.isRegistered())
                    updateUserData();
            }
            finally {
                // The finally block posts the next run even when updateUserData throws, so an
                // exception does not end the 60-second loop, though it still propagates. The
                // isRegistered check above makes the loop idle after signOut instead of stopping
                // it.
                mHandler.postDelayed(mUpdateUserData,1* 60* 1000);
            }
        }
    };

    /**
     * Called by the loop and by the ReloadUserData receiver. Each of the two requests applies its
     * own guards, so a call may start neither.
     */
    protected void updateUserData()
    {
        getNotification();
        getMyProfileUpdateFromServer();
    }

    private void getNotification()
    {
        // A user number of 0 means no account, so there is nothing to ask the server for.
        if (userProfile.getUserNo()==0)
        {
            return;
        }

        if(loadingNotificationUpdate)
            return;

        // Runs only while MyApplication.wasInBackground is true; otherwise the tick is skipped,
        // and the loading flag stays false.
        if(!MyApplication.wasInBackground)
            return;

        loadingNotificationUpdate=true;

        GeneralRequest msgRequest=new GeneralRequest(userProfile.getUserNo(),userProfile.getDigest());
        // Each call builds its own lenient Gson, OkHttp client and Retrofit instance. The client
        // allows only MODERN_TLS, with 20 s connect and write timeouts and a 30 s read timeout.
        Gson gson=new GsonBuilder().setLenient().create();
        OkHttpClient okHttpClient=new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        NetworkService networkService=retrofit.create(NetworkService.class);

        // The server returns messages newer than this stamp; when none has been stored yet, "0" is
        // sent instead.
        String msgLastUpdate=userProfile.getGeneralStrObj("msgLastUpdate");
        if (msgLastUpdate.equals(""))
            msgLastUpdate="0";
        networkService.getMsgAndRecipients(userProfile.getUserNo(),msgLastUpdate,msgRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MsgResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MsgResponse> msgResponses) {
                        // parseMsgToMsgDB stores the messages and returns the newest date, which
                        // becomes the next request's stamp in the GMT format. An empty list leaves
                        // the stamp as it is, so the same window is asked for again.
                        if (msgResponses.size() > 0) {
                            Date latestDate = mModelLab.parseMsgToMsgDB(msgResponses);
                            SimpleDateFormat sf = GeneralUtility.getGMTDateTimeFormatter();
                            userProfile.setGeneralStrObj("msgLastUpdate", sf.format(latestDate));
                            LogUtils.debug(TAG, "getNotification():set msg lastupdate value into msgLastUpdate: " + sf.format(latestDate));
                        }
                        loadingNotificationUpdate=false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // HTTP errors have their body logged. Other errors only reset the flag,
                        // and msgLastUpdate is unchanged in both cases.
                        if(e instanceof HttpException)
                        {
                            String result="";
                            ResponseBody body = ((HttpException)e).response().errorBody();
                            try {
                                result = body.string();
                            } catch (IOException ex) {
                            }
                            LogUtils.debug(TAG, result);
                            LogUtils.debug(TAG, body.toString());
                            loadingNotificationUpdate=false;
                        }
                        //other types of exception not set msgLastupdateTime, will fetch again on next time
                        loadingNotificationUpdate=false;
                    }

                    @Override
                    public void onComplete() {
                        loadingNotificationUpdate=false;
                    }
                });
    }

    private void getMyProfileUpdateFromServer()
    {
        if (userProfile.getUserNo()==0)
        {
            return;
        }

        // Same pattern as getNotification: no account, a request already in flight, or the
        // wasInBackground gate ends the call before any network work.
        if(loadingMyProfileUpdate)
            return;

        if(!MyApplication.wasInBackground)
            return;

        //skip the remote update while the 2021 profile is being modified locally
        if(!userProfile.getModifying2021Profile().equals("")) {
            return;
        }

        // The request carries the stamps of the last accepted profile update and the last
        // friend-info update, so the server can send only what changed since then.
        GetMyProfileUpdateRequest request = new GetMyProfileUpdateRequest(userProfile.getUserNo(), userProfile.getDigest(),userProfile.getLastMyProfileUpdate(),userProfile.getLastFriendInfoUpdate());
        Gson gson=new GsonBuilder().setLenient().create();
        OkHttpClient okHttpClient=new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        NetworkService networkService=retrofit.create(NetworkService.class);
        // The flag is set only after every early return, so a skipped call never leaves it stuck
        // at true.
        loadingMyProfileUpdate=true;
        networkService.getMyProfileUpdate(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetMyProfileUpdateResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(GetMyProfileUpdateResponse response) {
                        //store the returned friends as friends (1) or followers (2) according to the user's lists
                        List<JsonObject> myFriends=response.friends;
                        Boolean friendsShouldAppend;
                        MyProfile me=mModelLab.getMyInfo();
                        // Without a local profile the response is dropped, and no stamp moves
                        // forward, so the same data is requested again on the next tick.
                        if(me==null) {
                            loadingMyProfileUpdate=false;
                            return; //no local profile yet
                        }
                        // Both lists start empty, so a missing or JSON-null field in response.user
                        // matches nothing below.
                        String[] friends=new String[]{};
                        String[] followers=new String[]{};
                        if(response.user!=null && response.user.has("friends") && !response.user.get("friends").isJsonNull())
                            friends=response.user.get("friends").getAsString().split(";");
                        if(response.user!=null && response.user.has("followers") && !response.user.get("followers").isJsonNull())
                            followers=response.user.get("followers").getAsString().split(";");
                        // Each returned friend is matched by userNo against the ";"-separated
                        // lists. For example, with friends "12;40" and followers "7", userNo 40 is
                        // stored as type 1 and 7 as type 2, while 9 is stored as neither. A match
                        // in friends skips the followers check.
                        for(JsonObject friend:myFriends){
                            friendsShouldAppend=false;
                            for(String oStr:friends){
                                if (friend.get("userNo").isJsonPrimitive() && friend.get("userNo").getAsString().equals(oStr)){
                                    mModelLab.addOrUpdateFriendFromServerToDB(friend,1);
                                    friendsShouldAppend=true;
                                    break;
                                }
                            }
                            if(!friendsShouldAppend){
                                for(String oStr:followers){
                                    if (friend.get("userNo").isJsonPrimitive() && friend.get("userNo").getAsString().equals(oStr)){
                                        mModelLab.addOrUpdateFriendFromServerToDB(friend,2);
                                        break;
                                    }
                                }
                            }
                        }
                        // The friend-info stamp moves forward even when the own profile is not
                        // updated below.
                        userProfile.setLastFriendInfoUpdate(response.lastFriendInfoUpdate);

                        //update the user's own profile only when nothing is being modified locally
                        if(response.update!=null) {
                            if(response.update.equals("yes")) {
                                // Local edits that are pending block parts of the update. A
                                // non-empty modifying-friends value blocks friend replacement, and
                                // modifying trips block trip replacement.
                                boolean friendsAndFollowersNotModifying = userProfile.getModifyingFriends() == null || userProfile.getModifyingFriends().length() == 0;
                                String tripNos = userProfile.getModifyingTrips();
                                //ignore empty and "0" entries
                                if (tripNos != null) {
                                    // Empty and "0" entries are dropped. For example, "0,,15"
                                    // becomes "15,", so trips count as being modified, while ",0"
                                    // becomes "" and does not.
                                    String[] tripNosArr = tripNos.split(",");
                                    String tripNos2 = "";
                                    for (String item : tripNosArr) {
                                        if (item.equals("") || item.equals("0"))
                                            continue;
                                        tripNos2 = tripNos2 + item + ",";
                                    }
                                    tripNos = tripNos2;
                                }
                                else
                                    tripNos = "";
                                boolean tripsNotModifying = tripNos.length() == 0;
                                boolean myProfileNotModifying2021 = userProfile.getModifying2021Profile().equals("");
                                boolean sellerProfileNotModifying = userProfile.getModifyingSellerProfile().equals("");
                                MyProfile myProfile = me;
                                // The own profile is written only when neither the 2021 profile
                                // nor the seller profile is being edited. The two flags decide
                                // whether friends and trips may be replaced as well.
                                if (myProfileNotModifying2021 && sellerProfileNotModifying)
                                    addOrUpdateMyProfile(response.user, myProfile, friendsAndFollowersNotModifying, tripsNotModifying);
                                // The profile stamp moves forward only when all four checks are
                                // clear; if any is set, the same update is requested again next
                                // time.
                                if (friendsAndFollowersNotModifying && tripsNotModifying && myProfileNotModifying2021 && sellerProfileNotModifying)
                                    userProfile.setLastMyProfileUpdate(response.lastRequest);
                            }
                        }

                        //remove sudo users from the current user's device
                        if (response.toRemoveSudo != null) {
                            // Sudo users the server lists for removal are deleted first, before
                            // the suTo entries are applied.
                            removeSudoToUsers(response.toRemoveSudo);
                        }

                        //handle sudo update
                        JsonArray sudoUsers = response.suTo;
                        int errorCount = 0;
                        if (sudoUsers != null) {
                            // For each entry with a userNo above 0: a new one that is not marked
                            // removed is filled by both update helpers, a stored one that is not
                            // marked removed is refreshed by the every-time helper, a stored one
                            // marked removed is deleted, and a removed one not stored is skipped.
                            // Any helper failure counts as an error and skips the entry.
                            for (int i = 0; i < sudoUsers.size(); i++) {
                                int userNo = sudoUsers.get(i).getAsJsonObject().get("userNo").getAsInt();
                                if (userNo > 0) {
                                    MyProfile myProfile = mModelLab.getMyProfileByUserNo(userNo);
                                        if (myProfile == null || sudoUsers.get(i).getAsJsonObject().get("removed").getAsInt()==1) {
                                            if(myProfile!=null && sudoUsers.get(i).getAsJsonObject().get("removed").getAsInt()==1)
                                                mModelLab.deleteMyProfile(myProfile);
                                            else if (myProfile==null && sudoUsers.get(i).getAsJsonObject().get("removed").getAsInt()!=1){
                                                myProfile = new MyProfile();
                                                boolean updateOnceOK = updateMySudoToProfileOnce(sudoUsers.get(i).getAsJsonObject(), myProfile);
                                                boolean updateEverytimeOK = updateOnceOK && updateMySudoToProfileEveryTime(sudoUsers.get(i).getAsJsonObject(), myProfile);
                                                if (updateOnceOK == false || updateEverytimeOK == false) {
                                                    errorCount++;
                                                    continue;
                                                }
                                            }
                                            else
                                                continue;   //removed user that is not stored locally
                                        } else {
                                            boolean updateEverytimeOK = updateMySudoToProfileEveryTime(sudoUsers.get(i).getAsJsonObject(), myProfile);
                                            if (updateEverytimeOK == false) {
                                                errorCount++;
                                                continue;
                                            }
                                        }
                                    // False for both flags: a sudo user's profile is saved without
                                    // queuing friend or trip replacement jobs.
                                    addOrUpdateMyProfile(sudoUsers.get(i).getAsJsonObject(), myProfile,false,false);        //not the current user, so no friend or trip replacement
                                }
                                else{
                                    // An entry with userNo 0 or below is treated as a seller
                                    // record and stored only when it has a seller object whose
                                    // sellerUserNo is above 0.
                                    if (sudoUsers.get(i).getAsJsonObject().has("seller") && sudoUsers.get(i).getAsJsonObject().get("seller").getAsJsonObject().has("sellerUserNo") && sudoUsers.get(i).getAsJsonObject().get("seller").getAsJsonObject().get("sellerUserNo").getAsInt()>0) {
                                        mModelLab.addOrUpdateSellerToDB(sudoUsers.get(i).getAsJsonObject().get("seller").getAsJsonObject(), false);
                                    }
                                }
                            }
                        }
                        // The sudo stamp moves forward only when every entry succeeded, so a
                        // failed entry is requested again with the next update.
                        if(errorCount==0)
                            userProfile.setLastSudoUpdate(response.lastRequest);

                        // Reset at the end of onNext; the early return above resets it too, and
                        // onError covers failures.
                        loadingMyProfileUpdate=false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP errors have their body logged; for every error the flag is
                        // reset, so the next tick can try again.
                        if(e instanceof HttpException)
                        {
                            String result="";
                            ResponseBody body = ((HttpException)e).response().errorBody();
                            try {
                                result = body.string();
                            } catch (IOException ex) {
                            }
                            LogUtils.debug(TAG, result);
                            LogUtils.debug(TAG, body.toString());
                        }
                        //other types of exception do nothing, will receive again next time
                        loadingMyProfileUpdate=false;
                    }

                    // Empty on purpose in effect: onNext and onError already reset the loading
                    // flag.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the present, non-null fields of the JSON into myProfile and writes it through
     * mModelLab. When the two flags allow, it also queues jobs through ServerComm that replace
     * friends and trips. It serves both the own profile and sudo users, whose calls pass false for
     * both flags.
     */
    private void addOrUpdateMyProfile(JsonObject jsonObject,MyProfile myProfile,boolean replaceNeighborsAndTrips,boolean remove1191addNewTrips) {
        String updatedTrips=null;
        String updatedSignupFreeTrips=null;
        // Current epoch time in seconds as a string, put into the trip bundle below.
        String timeStamp=String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

        if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull())
            myProfile.setName(jsonObject.get("name").getAsString());

        if (jsonObject.has("currency") && !jsonObject.get("currency").isJsonNull())
            myProfile.setCurrency(jsonObject.get("currency").getAsString());

        if (jsonObject.has("travelTheme") && !jsonObject.get("travelTheme").isJsonNull())
            myProfile.setTravelTheme(jsonObject.get("travelTheme").getAsString());

        // Unlike most fields, a missing or JSON-null stpCustomerId clears the stored value to ""
        // instead of keeping it.
        if (jsonObject.has("stpCustomerId") && !jsonObject.get("stpCustomerId").isJsonNull())
            myProfile.setStpCustomerId(jsonObject.get("stpCustomerId").getAsString());
        else
            myProfile.setStpCustomerId("");

        if (jsonObject.has("orderNos") && !jsonObject.get("orderNos").isJsonNull()) {
            String orderNos=myProfile.getOrderNos();
            String orderNosFromRemote=jsonObject.get("orderNos").getAsString();
            // When the order lists differ, remote numbers missing locally are collected, and the
            // local list is then replaced by the remote one. For example, local "3;5;" and remote
            // "3;5;8;" collect ["8"] and store "3;5;8;". Empty segments from trailing ";" are
            // skipped.
            if (!orderNos.equals(orderNosFromRemote)) {
                //collect remote order numbers not yet stored locally
                List<String> startFreeOrders = new ArrayList<>();
                for (String orderNoFromRemote :orderNosFromRemote.split(";")) {
                    if (orderNoFromRemote.equals(""))
                        continue;
                    else{
                        Boolean existInLocalDb=false;
                        for (String orderNoFromDb: orderNos.split(";")) {
                            if(orderNoFromDb.equals(""))
                                continue;
                            if(orderNoFromRemote.equals(orderNoFromDb))
                            {
                                existInLocalDb=true;
                                break;
                            }
                        }
                        if(existInLocalDb==false)
                            startFreeOrders.add(orderNoFromRemote);
                    }
                }

                if(startFreeOrders.size()>0){
                    String newOrderNosString="";
                    for(String orderNo:startFreeOrders)
                        newOrderNosString+=orderNo+";";
                }
                myProfile.setOrderNos(orderNosFromRemote);
            }
        }

        String newFriendsStr=jsonObject.has("friends") && !jsonObject.get("friends").isJsonNull()? jsonObject.get("friends").getAsString(): null;
        LogUtils.debug(TAG,"getMyProfileUpdateFromServer(): Before updating friends from server! updateFriend:"+newFriendsStr+", myProfile.friends:"+myProfile.getFriends());
        if(replaceNeighborsAndTrips){
            // A replacement job is queued only for a friends string that differs from the stored
            // one, and only while friends are not being modified. saveDataAndSend receives a
            // "selector" naming the job and a "data" bundle holding the new value and
            // FriendType_Friend.
            if (newFriendsStr != null && newFriendsStr.equals(myProfile.getFriends()) == false && userProfile.getModifyingFriends().equals("")) {
                Bundle data = new Bundle();
                data.putString("value", newFriendsStr);
                data.putInt("type", ModelConstants.FriendType_Friend);
                Bundle params = new Bundle();
                params.putString("selector", "deleteFriendOrFollowerFromDB:");
                params.putBundle("data", data);
                ServerComm.get(sActivity).saveDataAndSend(params);
            }
        }

        String updateTrip=jsonObject.has("trips") && !jsonObject.get("trips").isJsonNull()? jsonObject.get("trips").getAsString(): null;
        // GeneralUtility.compareTripString decides whether the lists differ. Only a list that
        // differs is kept, so an equal or missing one stays null.
        if (updateTrip!=null && GeneralUtility.compareTripString(updateTrip,myProfile.getTrips())==false)
            updatedTrips=updateTrip;
        String updateSignupFreeTrips=jsonObject.has("signupFreeTrips") && !jsonObject.get("signupFreeTrips").isJsonNull()? jsonObject.get("signupFreeTrips").getAsString(): null;
        if (updateSignupFreeTrips!=null && GeneralUtility.compareTripString(updateSignupFreeTrips,myProfile.getSignupFreeTrips())==false)
            updatedSignupFreeTrips=updateSignupFreeTrips;

        //replace the local trips when the server lists differ and no trip is being modified
        if((updatedTrips!=null || updatedSignupFreeTrips!=null) && remove1191addNewTrips){
                String tripNos = userProfile.getModifyingTrips();
                if (tripNos != null) {
                    String[] tripNosArr = tripNos.split(",");
                    String tripNos2 = "";
                    for (String item : tripNosArr) {
                        if (item.equals("") || item.equals("0"))
                            continue;
                        tripNos2 = tripNos2 + item + ",";
                    }
                    tripNos = tripNos2;
                }
                boolean tripsNotModifying = tripNos.length() == 0;
                if(tripsNotModifying) {
                    Bundle params=new Bundle();
                    params.putString("updatedTrips",updatedTrips!=null?updatedTrips:"noupdate");
                    params.putString("updatedSignUpFreeTrips",updatedSignupFreeTrips!=null?updatedSignupFreeTrips:"noupdate");
                    params.putString(timeStamp,"timeStamp");
                    Bundle data=new Bundle();
                    data.putString("selector","deleteTripInMyProfileAndTrips:");
                    data.putBundle("data",params);

                    ServerComm.get(sActivity).saveDataAndSend(data);
                }
        }

        // The remaining fields are copied only when present and not JSON null; a missing key keeps
        // the value already in myProfile.
        if(jsonObject.has("followersCount") && !jsonObject.get("followersCount").isJsonNull())
            myProfile.setFollowersCount(jsonObject.get("followersCount").getAsInt());

        if(jsonObject.has("tripsCollectedCount") && !jsonObject.get("tripsCollectedCount").isJsonNull())
            myProfile.setTripsCollectedCount(jsonObject.get("tripsCollectedCount").getAsInt());

        if (jsonObject.has("userType") && !jsonObject.get("userType").isJsonNull())
            myProfile.setUserType(jsonObject.get("userType").getAsInt());

        if(jsonObject.has("selfIntro") && !jsonObject.get("selfIntro").isJsonNull())
            myProfile.setSelfIntro(jsonObject.get("selfIntro").getAsString());

        if(jsonObject.has("photos") && !jsonObject.get("photos").isJsonNull())
            myProfile.setPhotos(jsonObject.get("photos").getAsString());

        if(jsonObject.has("sudoTo") && !jsonObject.get("sudoTo").isJsonNull())
            myProfile.setSudoTo(jsonObject.get("sudoTo").getAsString());

        if(jsonObject.has("sellerNo") && !jsonObject.get("sellerNo").isJsonNull())
            myProfile.setSellerNo(jsonObject.get("sellerNo").getAsInt());

        // A seller object is stored only for userType 7 or 5. The userType set just above from the
        // same JSON is used here, or the previous value if the JSON has none.
        if(jsonObject.has("seller")){
            if (myProfile.getUserType()==7 || myProfile.getUserType()==5) {
                mModelLab.addOrUpdateSellerToDB(jsonObject.get("seller").getAsJsonObject(), true);
            }
        }
        // All field changes are saved here in one call, after the jobs above have been queued.
        mModelLab.addOrUpdateMyProfile(myProfile);
    }

    /**
     * Deletes the local profiles of the sudo users named in a ";"-separated list such as "21;34".
     * Each profile with a userNo above 0 is deleted, and its seller is deleted first when sellerNo
     * is above 0. A null or empty list returns at once.
     */
    private void removeSudoToUsers(String userNos)
    {
        if (userNos==null ||userNos.length()==0)
            return;

        String[] userNosA=userNos.split(";");
        List<MyProfile> profilesToDelete=mModelLab.getSudoToUserProfileFromList(userNosA);
        if (profilesToDelete.size()>0)
        {
            for(int i=0;i<profilesToDelete.size();i++)
            {
                MyProfile miniProfile=profilesToDelete.get(i);
                LogUtils.debug(TAG,"removeSudoToUsers(): To delete userNo:"+miniProfile.getUserNo()+", sellerNo:"+miniProfile.getSellerNo());
                if(miniProfile.getUserNo()>0 ) {
                    //delete the linked seller
                    if (miniProfile.getSellerNo()>0) {
                        Seller seller = mModelLab.getSellerBySellerNo(miniProfile.getSellerNo());
                        mModelLab.deleteSeller(seller);
                    }
                    mModelLab.deleteMyProfile(miniProfile);
                }
            }
        }
    }
    /**
     * Fills the identity fields of a new sudo profile. It needs userNo above 0 plus the keys
     * userId, name, photoPath and userType, though it only writes userNo, userId and any sellerNo.
     * If anything is missing it returns false, and the caller counts an error.
     */
    private boolean updateMySudoToProfileOnce(JsonObject sudoUser,MyProfile userToSudo)
    {
        if(sudoUser==null) {
            return false;
        }

        if(sudoUser.has("userNo") && sudoUser.get("userNo").getAsInt()>0 && sudoUser.has("userId") && sudoUser.has("name") && sudoUser.has("photoPath") && sudoUser.has("userType") )
        {
            userToSudo.setUserNo(sudoUser.get("userNo").getAsInt());
            userToSudo.setUserId(sudoUser.get("userId").getAsString());
            if (sudoUser.has("sellerNo"))
                userToSudo.setSellerNo(sudoUser.get("sellerNo").getAsInt());

            return true;        //all necessary information are fully obtained
        }
        else
        {
            return false;
        }
    }

    /**
     * Refreshes a sudo profile on every update. It needs the keys userNo, photoPath, userType and
     * email, and returns false otherwise. Optional keys present with JSON null become "" or 0, and
     * absent keys leave the profile untouched.
     */
    private boolean updateMySudoToProfileEveryTime(JsonObject sudoUsers, MyProfile userToSudo){
        if(sudoUsers==null) {
            return false;
        }
        if (sudoUsers.has("userNo") && sudoUsers.has("photoPath") && sudoUsers.has("userType") && sudoUsers.has("email")){
            if(sudoUsers.get("userNo")!=null && sudoUsers.get("photoPath")!=null && sudoUsers.get("userType")!=null && sudoUsers.get("email")!=null) {
                userToSudo.setUserType(sudoUsers.get("userType").getAsInt());
                userToSudo.setEmail(sudoUsers.get("email").getAsString());
                // The head photo is downloaded only when the path is longer than one character and
                // differs from the stored one. For example, a stored "a.jpg" equal to the new path
                // triggers no download.
                if(sudoUsers.has("photoPath") && !sudoUsers.get("photoPath").isJsonNull() && sudoUsers.get("photoPath").getAsString().length()>1 && (userToSudo.getHeadPhoto()==null || userToSudo.getHeadPhoto().equals(sudoUsers.get("photoPath").getAsString())==false)){
                    GeneralUtility.downloadImageToLocal(sudoUsers.get("photoPath").getAsString(),this,1,false);
                    userToSudo.setHeadPhoto(sudoUsers.get("photoPath").getAsString());
                }
                // The cover photo has no check against the stored value, so it is downloaded again
                // on every update that carries a path longer than one character.
                if(sudoUsers.has("coverPhoto") && sudoUsers.get("coverPhoto").getAsString().length()>1){
                    GeneralUtility.downloadImageToLocal(sudoUsers.get("coverPhoto").getAsString(),this,1,false);
                    userToSudo.setCoverPhoto(sudoUsers.get("coverPhoto").getAsString());
                }
                if(sudoUsers.has("gender")){
                    userToSudo.setGender(sudoUsers.get("gender").isJsonNull()?0:sudoUsers.get("gender").getAsInt());
                }
                if(sudoUsers.has("phone")){
                    userToSudo.setPhone(sudoUsers.get("phone").isJsonNull()?"":sudoUsers.get("phone").getAsString());
                }
                if(sudoUsers.has("signupSaleTrips")){
                    userToSudo.setSignupSaleTrips(sudoUsers.get("signupSaleTrips").isJsonNull()?"":sudoUsers.get("signupSaleTrips").getAsString());
                }
                if(sudoUsers.has("saleTrips")){
                    userToSudo.setSaleTrips(sudoUsers.get("saleTrips").isJsonNull()?"":sudoUsers.get("saleTrips").getAsString());
                }
                if(sudoUsers.has("friends")){
                    userToSudo.setFriends(sudoUsers.get("friends").isJsonNull()?"":sudoUsers.get("friends").getAsString());
                }
                if(sudoUsers.has("followers")){
                    userToSudo.setFollowers(sudoUsers.get("followers").isJsonNull()?"":sudoUsers.get("followers").getAsString());
                }
                if(sudoUsers.has("fb_email")){
                    userToSudo.setFb_email(sudoUsers.get("fb_email").isJsonNull()?"":sudoUsers.get("fb_email").getAsString());
                }
                if(sudoUsers.has("fb_hometownId")){
                    userToSudo.setFb_hometownId(sudoUsers.get("fb_hometownId").isJsonNull()?"":sudoUsers.get("fb_hometownId").getAsString());
                }
                if(sudoUsers.has("fb_hometownName")){
                    userToSudo.setFb_hometownName(sudoUsers.get("fb_hometownName").isJsonNull()?"":sudoUsers.get("fb_hometownName").getAsString());
                }
                if(sudoUsers.has("fb_locale")){
                    userToSudo.setFb_locale(sudoUsers.get("fb_locale").isJsonNull()?"":sudoUsers.get("fb_locale").getAsString());
                }
                if(sudoUsers.has("fb_locationId")){
                    userToSudo.setFb_locationId(sudoUsers.get("fb_locationId").isJsonNull()?"":sudoUsers.get("fb_locationId").getAsString());
                }
                if(sudoUsers.has("fb_locationName")){
                    userToSudo.setFb_locationName(sudoUsers.get("fb_locationName").isJsonNull()?"":sudoUsers.get("fb_locationName").getAsString());
                }
                if(sudoUsers.has("fb_email")){
                    userToSudo.setFb_email(sudoUsers.get("fb_email").isJsonNull()?"":sudoUsers.get("fb_email").getAsString());
                }
                if(sudoUsers.has("fb_timezone")){
                    userToSudo.setFb_timezone(sudoUsers.get("fb_timezone").isJsonNull()?0:sudoUsers.get("fb_timezone").getAsInt());
                }
                if(sudoUsers.has("fb_userName")){
                    userToSudo.setFb_userName(sudoUsers.get("fb_userName").isJsonNull()?"":sudoUsers.get("fb_userName").getAsString());
                }
                if(sudoUsers.has("facebookId")){
                    userToSudo.setFacebookId(sudoUsers.get("facebookId").isJsonNull()?"":sudoUsers.get("facebookId").getAsString());
                }
                if(sudoUsers.has("googleId")){
                    userToSudo.setGoogleId(sudoUsers.get("googleId").isJsonNull()?"":sudoUsers.get("googleId").getAsString());
                }
            }
            else{
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the local "GeneralNotification" broadcast. It reads the stored counts into the
     * badges of tabs 2 and 3, with "" read as 0, and reloads the notification list if that
     * fragment exists.
     */
    class ShowNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationCountStr= userProfile.getGeneralStrObj("notificationCount");
            int notificationCount=0;
            if(!notificationCountStr.equals(""))
            {
                notificationCount=Integer.parseInt(notificationCountStr);
            }
            showNotification(2,notificationCount);
            String newMailCountStr=userProfile.getGeneralStrObj("newMailCount");
            int newMailCount=0;
            if(!newMailCountStr.equals(""))
            {
                newMailCount=Integer.parseInt(newMailCountStr);
            }
            showNotification(3,newMailCount);

            if (notificationFragment!=null) {
                notificationFragment.loadNotifications();
            }
        }
    }

    /**
     * Runs on the local "ReloadUserData" broadcast and triggers updateUserData at once instead of
     * waiting for the next 60-second tick; the usual guards still apply.
     */
    class ReloadUserDataIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUserData();
        }
    }
    /**
     * FragmentStatePagerAdapter for the login explanation pages; pages that go off screen can be
     * destroyed and later recreated through getItem.
     */
    private  class LoginViewPagerAdapter extends FragmentStatePagerAdapter{
        public LoginViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return LoginExplainFragment.create(position);
        }
        @Override
        public int getCount() {
            return NUM_LOGINVIEW_PAGES;
        }
    }

    /**
     * Builds the four tab fragments and adds them in the order 0 feeds, 1 trips, 2 notifications,
     * 3 more. The tab listener and the showNotification indexes depend on this order.
     */
    private void setupViewPager(){
        mViewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);
        mAHBottomNavigation = (AHBottomNavigation)findViewById(R.id.bottom_navigation);
        pagerAdapter=new BottomBarAdapter(getSupportFragmentManager());
            // The trips fragment gets any pending QR invite, which may be null, when it is
            // created.
            mMyTripsTabFragment=MyTripsTabFragment.create(qrInvite);
        if (url!=null) {
            // A pending trip link is used and set to null, so the tab listener does not use it
            // again.
            feedsViewFragment = FeedsViewFragment.newInstance(url);
            url=null;
        }
        else {
            feedsViewFragment = FeedsViewFragment.newInstance();
        }
            notificationFragment =NotificationFragment.create();
            // sActivity was set in onCreate before this runs, so the cast yields this instance.
            moreFragment = MoreFragment.create((HomeActivity) sActivity);
        pagerAdapter.addFragments(feedsViewFragment);
        pagerAdapter.addFragments(mMyTripsTabFragment);
        pagerAdapter.addFragments(notificationFragment);
        pagerAdapter.addFragments(moreFragment);
        mViewPager.setAdapter(pagerAdapter);
    }

    /**
     * will show signupFBButton and google login button again,
     * so user can create new user or log in to a previous account
     */
    public void signOut(){
        //hide the tab views but keep them in the layout
        mViewPager.setVisibility(View.INVISIBLE);
        mAHBottomNavigation.setVisibility(View.INVISIBLE);
        // Clearing the flags makes mUpdateUserData idle and sends the next launch down the login
        // path. All profile and model data is deleted, but the tab fragments stay loaded in the
        // hidden pager.
        userProfile.setRegistered(false);
        userProfile.setLogined(false);
        userProfile.deleteUserProfile();
        mModelLab.deleteAllData();
        loginViewPager=(ViewPager) findViewById(R.id.loginViewPager);
        mPagerAdapter=new LoginViewPagerAdapter(getSupportFragmentManager());
        loginViewPager.setAdapter((LoginViewPagerAdapter)mPagerAdapter);

        mRegisterButton=(Button) findViewById(R.id.signupFBButton);
        // The same login and register wiring as onCreate's login branch, so a successful result
        // restarts the activity through onActivityResult.
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtility.logFlurry(sActivity,"LoginView_ShowRegister",null,null);
                Intent startRegistrationIntent = LoginViewActivity.newIntent(getApplicationContext(), LoginViewFragment.ACTION_REGISTER);
                startActivityForResult(startRegistrationIntent,REQUEST_REGISTERANDLOGIN);
            }
        });

        mLoginButton=(Button) findViewById(R.id.signupGoogleButton);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtility.logFlurry(sActivity,"LoginView_ShowLogin",null,null);
                Intent startLoginIntent= LoginViewActivity.newIntent(getApplicationContext(), LoginViewFragment.ACTION_LOGIN);
                startActivityForResult(startLoginIntent,REQUEST_REGISTERANDLOGIN);
            }
        });
        ConstraintLayout constraintLayout=(ConstraintLayout) findViewById(R.id.constraintLayout);
        // Shows the login layout that initUI hid.
        constraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches access and refresh tokens once per account. It returns when there is no user number
     * or a token is already stored; only null counts as missing.
     */
    void checkToGetAccessToken()
    {
        if (userProfile.getUserNo()==0)
        {
            return;
        }

        String accessToken=userProfile.getAccessToken();
        if(userProfile.getAccessToken()!=null)
            return;

        GeneralRequest request=new GeneralRequest(userProfile.getUserNo(),userProfile.getDigest());
        Gson gson=new GsonBuilder().setLenient().create();
        OkHttpClient okHttpClient=new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit= new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        retrofit.create(NetworkService.class).getAccessToken(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetAccessTokenResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(GetAccessTokenResponse response) {
                        // Each token is stored only when the response has success set and that
                        // token is non-null; otherwise the next onCreate tries again.
                        if (response.success!=null) {
                            if (response.accessToken !=null)
                                userProfile.setAccessToken(response.accessToken);
                            if (response.refreshToken !=null)
                                userProfile.setRefreshToken(response.refreshToken);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof HttpException)
                        {
                            String result="";
                            ResponseBody body = ((HttpException)e).response().errorBody();
                            try {
                                result = body.string();
                            } catch (IOException ex) {
                            }
                            LogUtils.debug(TAG, result);
                            LogUtils.debug(TAG, body.toString());
                            loadingNotificationUpdate=false;
                        }
                        loadingNotificationUpdate=false;
                    }

                    @Override
                    public void onComplete() {
                        loadingNotificationUpdate=false;
                    }
                });
    }

    /**
     * Watches every network through a default NetworkRequest. It sends a broadcast with
     * noConnectivity false when a network becomes available and true when one is lost. The
     * broadcast goes through the app Context, not LocalBroadcastManager.
     */
    private void registerConnectivityNetworkMonitorForAPI21AndUp() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(final Network network) {
                        sendBroadcast(getConnectivityIntent(false));
                    }
                    @Override
                    public void onLost(final Network network) {
                        sendBroadcast(getConnectivityIntent(true));
                    }
                });
    }

    /**
     * Builds the connectivity intent; receivers read its boolean "noConnectivity" extra, which is
     * true when a network was lost.
     */
    private Intent getConnectivityIntent(final boolean noConnectivity) {
        final Intent intent = new Intent();
        intent.setAction("mypackage" + ".CONNECTIVITY_CHANGE");
        intent.putExtra("noConnectivity", noConnectivity);
        return intent;
    }

    @Override
    protected void onDestroy(){
        // Clears the pager adapter and drops the fragment references before unregistering the
        // receivers, which could otherwise call into fragments that are gone.
        if(pagerAdapter!=null)
            pagerAdapter.clear();
        mMyTripsTabFragment=null;
        feedsViewFragment=null;
        notificationFragment=null;
        moreFragment=null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadUserDataIntentReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // sActivity is set to null last, so onResume of a later instance sets it again if onCreate
        // has not.
        sActivity=null;
        super.onDestroy();
    }
}
