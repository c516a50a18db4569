/*
 * Shows one trip as four fragments in a view pager, driven by an AHBottomNavigation bar whose tab
 * positions match the pager positions. The trip number comes from the launching Intent and is
 * passed to every fragment. Selecting a tab switches the page and reloads that fragment's data. A
 * local broadcast either reports a deleted trip, shown as a dialog that finishes the screen, or
 * moves every fragment to a new trip number. onActivityResult forwards results to the trip-mates
 * fragment's callback manager.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;

public class TripActivity extends AppCompatActivity{

    private AHBottomNavigation mAHBottomNavigation;
    private AHBottomNavigationViewPager mViewPager;
    private AHBottomNavigationAdapter navigationAdapter;
    private int[] tabColors;
    private BottomBarAdapter pagerAdapter;
    /**
     * Extra key written by newIntent and read back in setupViewPager.
     */
    private static String TRIPNO = "tripNo";
    private int tripNo;
    private String TAG = "[TA] HomeActivity";
    public ItineraryFragment mItineraryFragment;
    public TripMatesFragment mTripMatesFragment;
    public TripGroupChatFragment mTripGroupChatFragment;
    public TripAffiliatesFragment tripAffiliatesFragment;
    private Fragment currentFragment;
    /**
     * Static copy of the running activity, set in onCreate and cleared in onDestroy. The broadcast
     * receiver uses it as the context for ModelLab and for the deletion dialog.
     */
    private static Activity activity;
    private NewTripIntentReceiver mNewTripIntentReceiver;
    /**
     * True once the menu with the affiliate tab is installed. showAffiliateTab checks it so that
     * the menu is not built a second time.
     */
    private boolean showAffiliateTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);

        // Must run before the hasAffiliate check, because it is what reads tripNo from the Intent;
        // before that call tripNo is still 0.
        setupViewPager();

        if (ModelLab.get(this).hasAffiliate(tripNo)) {
            initUIWithAffiliateTab();
        } else {
            initUI();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;

        mNewTripIntentReceiver = new NewTripIntentReceiver();
        // Registered after the fragments and the static activity exist, because the receiver uses
        // both. onDestroy unregisters it with the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNewTripIntentReceiver,
                new IntentFilter("UpdateTripNoNotification"));
    }

    public static Intent newIntent(Context packageContext, int tripNo){
        Intent intent = new Intent(packageContext, TripActivity.class);
        intent.putExtra(TRIPNO, tripNo);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fragments are added in a fixed order: itinerary, mates, chat, affiliates. This makes them
     * pages 0 to 3, and the tab listeners switch on those positions. The affiliates page is added
     * even when the bar is built without the affiliate tab.
     */
    private void setupViewPager(){
        mViewPager = findViewById(R.id.view_pager);
        mAHBottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // newIntent stores an int, which comes back boxed, and the cast unboxes it. The activity
        // therefore expects to be started with this extra, as newIntent provides.
        tripNo = (int)getIntent().getSerializableExtra(TRIPNO);

        pagerAdapter = new BottomBarAdapter(getSupportFragmentManager());

        mItineraryFragment = ItineraryFragment.create(tripNo);
        pagerAdapter.addFragments(mItineraryFragment);

        mTripMatesFragment = TripMatesFragment.create(tripNo, this);
        pagerAdapter.addFragments(mTripMatesFragment);

        mTripGroupChatFragment = TripGroupChatFragment.create(tripNo);
        pagerAdapter.addFragments(mTripGroupChatFragment);

        tripAffiliatesFragment = TripAffiliatesFragment.create(tripNo);
        pagerAdapter.addFragments(tripAffiliatesFragment);

        mViewPager.setAdapter(pagerAdapter);
    }

    public int getTripNo() {
        return tripNo;
    }

    /**
     * Builds the bar from trip_navigation_menu. Its listener reloads only positions 0 to 2, so the
     * affiliates page is not loaded from this bar.
     */
    private void initUI()
    {
        tabColors = this.getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.trip_navigation_menu);
        navigationAdapter.setupWithBottomNavigation(mAHBottomNavigation, tabColors);

        mAHBottomNavigation.setTranslucentNavigationEnabled(false);
        mAHBottomNavigation.setBehaviorTranslationEnabled(false);
        mAHBottomNavigation.setColored(false);
        mAHBottomNavigation.setAccentColor(getResources().getColor(R.color.colorFrogGreen));
        mAHBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);

        // Set listeners
        mAHBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                if (currentFragment == null) {
                    currentFragment = pagerAdapter.getCurrentFragment();
                }

                // The false argument jumps straight to the page without a smooth scroll.
                mViewPager.setCurrentItem(position, false);

                // A fragment is reloaded only when it exists and its boxed tripNo is set. Other
                // positions switch the page without a reload.
                if (position == 0 && mItineraryFragment != null && mItineraryFragment.tripNo != null) {
                    mItineraryFragment.reloadTripInfo();
                } else if (position == 1 && mTripMatesFragment != null && mTripMatesFragment.tripNo != null) {
                    mTripMatesFragment.reloadTripMates();
                } else if (position == 2 && mTripGroupChatFragment != null && mTripGroupChatFragment.tripNo != null) {
                    // The chat's comments are emptied before they are read again from the
                    // database.
                    mTripGroupChatFragment.clearComments();
                    mTripGroupChatFragment.getCommentsFromDB();
                }

                if (currentFragment == null) {
                    return true;
                }

                currentFragment = pagerAdapter.getCurrentFragment();

                return true;
            }
        });
    }

    /**
     * Same setup as initUI, but built from the affiliate menu, with position 3 loading the trip
     * affiliates.
     */
    private void initUIWithAffiliateTab() {
        showAffiliateTab = true;
        tabColors = this.getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.trip_navigation_affiliate_menu);
        navigationAdapter.setupWithBottomNavigation(mAHBottomNavigation, tabColors);

        mAHBottomNavigation.setTranslucentNavigationEnabled(false);
        mAHBottomNavigation.setBehaviorTranslationEnabled(false);
        mAHBottomNavigation.setColored(false);
        mAHBottomNavigation.setAccentColor(getResources().getColor(R.color.colorFrogGreen));
        mAHBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);

        // Set listeners
        mAHBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if (currentFragment == null) {
                    currentFragment = pagerAdapter.getCurrentFragment();
                }

                mViewPager.setCurrentItem(position, false);

                if (position == 0 && mItineraryFragment != null && mItineraryFragment.tripNo != null) {
                    mItineraryFragment.reloadTripInfo();
                } else if (position == 1 && mTripMatesFragment != null && mTripMatesFragment.tripNo != null) {
                    mTripMatesFragment.reloadTripMates();
                } else if (position == 2 && mTripGroupChatFragment != null && mTripGroupChatFragment.tripNo != null) {
                    mTripGroupChatFragment.clearComments();
                    mTripGroupChatFragment.getCommentsFromDB();
                } else if (position == 3 && tripAffiliatesFragment != null && tripAffiliatesFragment.tripNo != null) {
                    tripAffiliatesFragment.loadTripAffiliates();
                }

                if (currentFragment == null) {
                    return true;
                }

                currentFragment = pagerAdapter.getCurrentFragment();

                return true;
            }
        });
    }

    /**
     * Used when the affiliate tab has to appear after the screen is already built. It rebuilds the
     * bar adapter and replaces the listener with the four-tab version, and does nothing if that
     * version is already installed.
     */
    public void showAffiliateTab() {
        if (showAffiliateTab) {
            return;
        }

        showAffiliateTab = true;
        tabColors = this.getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.trip_navigation_affiliate_menu);
        navigationAdapter.setupWithBottomNavigation(mAHBottomNavigation, tabColors);

        mAHBottomNavigation.setTranslucentNavigationEnabled(false);
        mAHBottomNavigation.setBehaviorTranslationEnabled(false);
        mAHBottomNavigation.setColored(false);
        mAHBottomNavigation.setAccentColor(getResources().getColor(R.color.colorFrogGreen));
        mAHBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);

        // Set listeners
        mAHBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if (currentFragment == null) {
                    currentFragment = pagerAdapter.getCurrentFragment();
                }

                mViewPager.setCurrentItem(position, false);

                if (position == 0 && mItineraryFragment != null && mItineraryFragment.tripNo != null) {
                    mItineraryFragment.reloadTripInfo();
                } else if (position == 1 && mTripMatesFragment != null && mTripMatesFragment.tripNo != null) {
                    mTripMatesFragment.reloadTripMates();
                } else if (position == 2 && mTripGroupChatFragment != null && mTripGroupChatFragment.tripNo != null) {
                    mTripGroupChatFragment.clearComments();
                    mTripGroupChatFragment.getCommentsFromDB();
                } else if (position == 3 && tripAffiliatesFragment != null && tripAffiliatesFragment.tripNo != null) {
                    tripAffiliatesFragment.loadTripAffiliates();
                }

                if (currentFragment == null) {
                    return true;
                }

                currentFragment = pagerAdapter.getCurrentFragment();

                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Results reach the activity first. They are passed to the trip-mates fragment's callback
        // manager only when that fragment and its manager exist.
        if (mTripMatesFragment != null && mTripMatesFragment.mCallbackManager != null) {
            mTripMatesFragment.mCallbackManager.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }

    @Override
    protected void onDestroy() {
        mItineraryFragment = null;
        mTripMatesFragment = null;
        mTripGroupChatFragment = null;
        activity = null;

        // Pairs with the registration in onCreate, so no broadcasts are delivered to this instance
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewTripIntentReceiver);

        super.onDestroy();
    }

    /**
     * An inner class, so it reads and updates the activity's tripNo and its fragment fields
     * directly.
     */
    class NewTripIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0. The pair oldNo = -1 and newNo = -1 is treated as a
            // deletion notice, and any other pair as a renumbering.
            Integer newNo = intent.getIntExtra("newNo", 0);
            Integer oldNo = intent.getIntExtra("oldNo", 0);

            // After a deletion notice, the dialog is shown only when ModelLab reports the current
            // trip as not the user's own. When it is the user's own, nothing happens.
            if (oldNo == -1 && newNo == -1) {
                // A trip that is not the user's own was deleted
                if (!ModelLab.get(activity).isMyTrip(tripNo))
                {
                    String message = getResources().getString(R.string.ITINERARY_TripDeleted);
                    // The title is null, so the dialog shows the message only.
                    String title = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message).setTitle(title);

                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK closes the trip screen, since the trip it shows no
                            // longer exists.
                            finish();
                            GeneralUtility.logFlurry(activity, "TripActivity_TripDeleted", tripNo, null);
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // The Integer is unboxed and compared by value with the int tripNo. For example,
                // with tripNo 5 and a broadcast of oldNo 5 and newNo 12, all four fragments are
                // set to 12 and the first three reload. Broadcasts for other trips are ignored.
                if (oldNo == tripNo) {
                    mItineraryFragment.tripNo = newNo;
                    mItineraryFragment.reloadTripInfo();

                    mTripMatesFragment.tripNo = newNo;
                    mTripMatesFragment.reloadTripMates();

                    mTripGroupChatFragment.tripNo = newNo;
                    mTripGroupChatFragment.getCommentsFromDB();

                    // The affiliates fragment gets the new number but is not reloaded here; the
                    // next selection of its tab loads it.
                    tripAffiliatesFragment.tripNo = newNo;

                    // Updated last, so later broadcasts are matched against the new number; in the
                    // example above, a broadcast with oldNo 12.
                    tripNo = newNo;
                }
            }
        }
    }

}
