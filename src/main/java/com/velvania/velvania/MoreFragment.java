/*
 * Builds the tab of profile and shortcut rows: onCreateView inflates the layout and wires each row
 * to start its activity, and every listener first passes isDoubleClick, which drops taps that come
 * within a second of the last accepted one. onResume calls refreshView, which fills the name and
 * photo from the stored MyProfile, falling back to UserProfile, and shows the seller rows only
 * when getMySeller finds a seller record. The coupon-list and showcase rows ask getMySeller again
 * on each tap and do nothing when it returns null. The hosting HomeActivity is kept in a static
 * field for the support screen.
 */
package com.velvania.velvania;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

/**
 * The fourth home tab: entries to the own profile, friends, mail, collections and support. A seller
 * account (user type 5 or 7 with a stored seller record) also gets its coupons, a new coupon and its
 * showcase trips.
 */
public class MoreFragment extends Fragment {

    /**
     * Set by create and handed to SupportActivity, whose SupportFragment signs out through it.
     */
    private static HomeActivity sParentActivity;
    /**
     * Points to the live instance from onCreate until onDestroy, and is null otherwise, so other
     * code must check for null before using it.
     */
    public static Fragment mFragment;

    private ModelLab mModelLab;
    private UserProfile mUserProfile;
    /**
     * Elapsed-realtime millis of the last accepted tap; 0 lets the first tap through, since uptime
     * is always well past one second by then.
     */
    private long mLastClickTime = 0;

    private LinearLayout myProfileLayout;
    private ImageView userPhoto;
    private TextView userName;
    private LinearLayout sellerLayout;

    /**
     * The activity is stored statically, not in the arguments, so it outlives this instance and is
     * shared by every MoreFragment.
     */
    public static MoreFragment create(HomeActivity homeActivity) {
        MoreFragment fragment = new MoreFragment();
        sParentActivity = homeActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published in onCreate and cleared in onDestroy, matching the fragment's own lifetime
        // rather than its view's.
        mFragment = this;
        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());
        // Fills the static parent only when create did not, as when the fragment is rebuilt by the
        // platform without passing through create; an activity of another type leaves it null.
        if (sParentActivity == null && getActivity() instanceof HomeActivity) {
            sParentActivity = (HomeActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        myProfileLayout = (LinearLayout) view.findViewById(R.id.myProfileLayout);
        userPhoto = (ImageView) view.findViewById(R.id.userPhoto);
        userName = (TextView) view.findViewById(R.id.userName);
        sellerLayout = (LinearLayout) view.findViewById(R.id.sellerLayout);

        myProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row listener starts with this guard, so a second tap within one second
                // neither starts a second activity nor logs a second event.
                if (isDoubleClick()) return;
                startActivity(UserProfileActivity.newIntent(getActivity(), mUserProfile.getUserNo()));
                GeneralUtility.logFlurry(getActivity(), "More_MyProfile", null, null);
            }
        });

        view.findViewById(R.id.friendsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                startActivity(FriendActivity.newIntent(getActivity()));
                GeneralUtility.logFlurry(getActivity(), "More_Friends", null, null);
            }
        });

        view.findViewById(R.id.mailLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                startActivity(MailActivity.newIntent(getActivity()));
                GeneralUtility.logFlurry(getActivity(), "More_Mail", null, null);
            }
        });

        view.findViewById(R.id.collectionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                startActivity(CollectionActivity.newIntent(getActivity()));
                GeneralUtility.logFlurry(getActivity(), "More_Collection", null, null);
            }
        });

        view.findViewById(R.id.supportLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                // Passes the stored HomeActivity on; it may still be null if the fragment was
                // hosted elsewhere and never created through create.
                startActivity(SupportActivity.newIntent(getActivity(), sParentActivity));
                GeneralUtility.logFlurry(getActivity(), "More_Support", null, null);
            }
        });

        view.findViewById(R.id.myCouponsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                // Seller status is read again here instead of trusting the row's visibility, since
                // it could have changed after the last refreshView.
                Seller seller = getMySeller();
                if (seller == null) return;
                // Mode 1 lists the seller's coupons; a tap opens one.
                startActivity(PickCouponActivity.newIntent(getActivity(), 1, mUserProfile.getUserNo(), seller.getSellerNo(), 0));
                GeneralUtility.logFlurry(getActivity(), "More_MyCoupons", null, null);
            }
        });

        view.findViewById(R.id.newCouponLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                // Coupon number 0 opens an empty coupon form, as the profile's add button does.
                startActivity(CouponActivity.newIntent(getActivity(), 0));
                GeneralUtility.logFlurry(getActivity(), "More_NewCoupon", null, null);
            }
        });

        view.findViewById(R.id.showcaseTripsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                Seller seller = getMySeller();
                if (seller == null) return;
                // Mode 2 lets the seller pick from the own trips; the current showcase trips come
                // pre-selected and are saved when the screen is left.
                String moTrips = (seller.getMoTrips() != null && seller.getMoTrips().length() > 0) ? seller.getMoTrips() : "[]";
                // The seller's showcase trip list goes in as a string, with "[]" used when it is
                // null or empty, so the picker always gets a list with nothing selected.
                startActivity(PickTripsActivity.newIntent(getActivity(), 2, mUserProfile.getUserNo(), seller.getSellerNo(), null, moTrips));
                GeneralUtility.logFlurry(getActivity(), "More_ShowcaseTrips", null, null);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Name, photo and seller status can change while other screens are open.
        refreshView();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so callers stop seeing this instance as soon as
        // destruction begins.
        mFragment = null;
        super.onDestroy();
    }

    /**
     * Returns true when the last accepted tap was under 1000 ms ago; only accepted taps move
     * mLastClickTime. Example: taps at 5000, 5600 and 6100 ms are accepted, ignored and accepted,
     * since 6100 minus 5000 is 1100.
     */
    private boolean isDoubleClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * The seller record of the signed-in user, or null when the account is not a seller.
     */
    private Seller getMySeller() {
        MyProfile myProfile = mModelLab.getMyInfo();
        // A missing profile or user type counts as not a seller rather than failing.
        if (myProfile == null || myProfile.getUserType() == null) {
            return null;
        }
        // Only user types 5 and 7 may have a seller record; any other type returns null without
        // looking one up.
        if (myProfile.getUserType() != 5 && myProfile.getUserType() != 7) {
            return null;
        }
        Seller seller = mModelLab.getSellerBySellerUserNo(mUserProfile.getUserNo());
        // A record without a seller number is treated as absent, because the coupon and showcase
        // screens need that number.
        if (seller == null || seller.getSellerNo() == null) {
            return null;
        }
        return seller;
    }

    private void refreshView() {
        // Guards against a call before onCreateView has bound the views (userName still null) or
        // after the fragment was detached.
        if (getActivity() == null || !isAdded() || userName == null) {
            return;
        }
        MyProfile myProfile = mModelLab.getMyInfo();
        // The fuller MyProfile wins for each of name and photo separately; an absent name ends up
        // as an empty label instead of null.
        String name = (myProfile != null && myProfile.getName() != null) ? myProfile.getName() : mUserProfile.getUserName();
        userName.setText(name != null ? name : "");
        String photo = (myProfile != null && myProfile.getPhoto() != null) ? myProfile.getPhoto() : mUserProfile.getUserPhoto();
        GeneralUtility.setUserPhotoToImageView(getActivity(), photo, userPhoto);
        // The seller rows are hidden with GONE, so they take no space for other accounts.
        sellerLayout.setVisibility(getMySeller() != null ? View.VISIBLE : View.GONE);
    }
}
