/*
 * Holds a static ViewPager and TabLayout that other code can reach without an instance.
 */
package com.velvania.velvania;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class SearchPlaceTabFragment extends Fragment {
    public static ViewPager viewPager;
    public static TabLayout sTabLayout;
}
