/*
 * Pages a list of fragments through SmartFragmentStatePagerAdapter, in the order addFragments
 * received them, and remembers which fragment the pager last made primary. getItem and getCount
 * read straight from that list.
 */
package com.velvania.velvania;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class BottomBarAdapter extends SmartFragmentStatePagerAdapter{
    private final List<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;

    public BottomBarAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragments(Fragment fragment ){
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The field changes only when the primary fragment changes. getCurrentFragment returns
        // null until the pager first sets a primary item.
        if(getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public Fragment getCurrentFragment(){
        return currentFragment;
    }

    /**
     * Empties the list, so getCount then returns 0. currentFragment is left unchanged.
     */
    public void clear(){
        fragments.clear();
    }
}
