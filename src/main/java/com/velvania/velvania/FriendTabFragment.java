/*
 * Shows four friend pages in a swipeable pager with a tab strip above it. Each page is a
 * FriendFragment created with its own number and pointed back at this host through
 * setParentFragment. onCreateView inflates the layout, connects the pager to the inner adapter and
 * builds the four pages. The adapter's getItem hands those instances out, and instantiateItem
 * writes back whichever fragment the child manager actually shows. The pager, the tab strip and
 * the latest host live in static fields shared by every instance; they are set in onCreate and
 * onCreateView and cleared in onDestroyView and onDestroy.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class FriendTabFragment extends Fragment {
    private String TAG = "FriendTabFragment";
    private FriendFragment friendFragment;
    private FriendFragment contactFragment;
    public FriendFragment facebookFragment;
    private FriendFragment searchFriendFragment;

    /**
     * Page count returned by getCount; the adapter's switches map only positions 0 to 3, so
     * raising this without adding cases would make getItem and getPageTitle return null.
     */
    private static int items = 4;
    /**
     * Static, so these outlive any one instance; the destroy callbacks below null them once the
     * views they hold go away.
     */
    private static ViewPager viewPager;
    private static TabLayout sTabLayout;
    private static Fragment sFragment;

    /**
     * Builds a host with no arguments; the page fragments are created later, in onCreateView.
     */
    public static FriendTabFragment create() {
        FriendTabFragment fragment = new FriendTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the most recently created host in the shared static field; onDestroy clears it
        // again.
        sFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends_tab, container, false);
        sTabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(0);
        // The child fragment manager makes the page fragments belong to this fragment's lifecycle
        // rather than the activity's.
        FriendViewAdapter adapter = new FriendViewAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Hide the keyboard when switching tabs
                View view = getActivity().getCurrentFocus();
                // getCurrentFocus returns null when no view in the activity holds focus; then
                // there is no window token to pass, so the keyboard step is skipped.
                if (null != view) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Posted to the tab strip's message queue, so setupWithViewPager runs after onCreateView
        // has returned; it then builds one tab per adapter page, titled by getPageTitle.
        sTabLayout.post(new Runnable() {
            @Override
            public void run() {
                sTabLayout.setupWithViewPager(viewPager);
            }
        });

        // getItem hands out these four instances, so they must be assigned before the pager first
        // asks for a page. The numbers passed to create are not pager positions: position 0 shows
        // the page created with 2, position 1 the one created with 1, and positions 2 and 3 those
        // created with 3 and 4.
        friendFragment = FriendFragment.create(1);
        friendFragment.setParentFragment(this);

        searchFriendFragment = FriendFragment.create(2);
        searchFriendFragment.setParentFragment(this);

        facebookFragment = FriendFragment.create(3);
        facebookFragment.setParentFragment(this);

        contactFragment = FriendFragment.create(4);
        contactFragment.setParentFragment(this);

        return rootView;
    }

    /**
     * Moves to position 0, which getItem maps to searchFriendFragment (created with 2). It does
     * nothing when the static pager is null, for example before onCreateView or after onDestroy.
     */
    public void selectSearchTab(){
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so the static fields stop referencing this fragment's views once they are gone.
        if (sTabLayout != null && sTabLayout.getRootView() == getView()) {
            sTabLayout = null;
        }
        if (viewPager != null && viewPager.getRootView() == getView()) {
            viewPager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleared unconditionally here, unlike onDestroyView, which first checks that the views
        // belong to this instance.
        sTabLayout = null;
        viewPager = null;
        sFragment = null;
        super.onDestroy();
    }

    class FriendViewAdapter extends FragmentPagerAdapter {
        public FriendViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // May return a fragment restored by the child manager rather than one from getItem.
            FriendFragment fragment = (FriendFragment) super.instantiateItem(container, position);
            // Restored fragments never went through onCreateView's setParentFragment calls, so the
            // parent is set again here. The switch then stores the fragment in the field for its
            // position, so later calls on those fields reach the page the pager displays.
            fragment.setParentFragment(FriendTabFragment.this);
            switch (position) {
                case 0:
                    searchFriendFragment = fragment;
                    break;
                case 1:
                    friendFragment = fragment;
                    break;
                case 2:
                    facebookFragment = fragment;
                    break;
                case 3:
                    contactFragment = fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the child manager has no fragment for the
            // position yet; any position outside 0 to 3 gives null.
            switch (position) {
                case 0:
                    return searchFriendFragment;
                case 1:
                    return friendFragment;
                case 2:
                    return facebookFragment;
                case 3:
                    return contactFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles in the same position order as getItem, so tab 0 is the search page
            // created with 2.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.Friend_Search);
                case 1:
                    return getResources().getString(R.string.MORE_FRIENDS);
                case 2:
                    return getResources().getString(R.string.TripMate_InviteFacebookFriend);
                case 3:
                    return getResources().getString(R.string.Mate_AddContact);
            }
            return null;
        }
    }
}
