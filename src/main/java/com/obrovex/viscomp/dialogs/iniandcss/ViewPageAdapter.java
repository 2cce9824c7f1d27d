/*
 * Pager adapter backed by two parallel lists, titles and fragments, filled through addFragment in
 * tab order. Positions index both lists, and getItem hands back the stored fragment instance
 * rather than a new one.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {

    List<Fragment> mFragmentCollection;
    List<String> mTitleCollection;
    public static int activeItem;

    public ViewPageAdapter(FragmentManager fm) {
        super(fm);

        mFragmentCollection = new ArrayList<>();
        mTitleCollection = new ArrayList<>();
    }

    /**
     * Adds the title and fragment together so the two lists stay the same length.
     */
    public void addFragment(String title, Fragment fragment) {
        mTitleCollection.add(title);
        mFragmentCollection.add(fragment);
    }

    @Override
    public int getCount() {
        return mFragmentCollection.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentCollection.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleCollection.get(position);
    }
}
