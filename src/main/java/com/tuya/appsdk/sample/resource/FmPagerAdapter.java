/*
 * Supplies a fixed list of fragments to a pager as its pages, with one page per list entry in list
 * order.
 */
package com.tuya.appsdk.sample.resource;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FmPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public FmPagerAdapter(List<Fragment> list, FragmentManager fm) {
        super(fm);
        this.fragmentList = list;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so the pager has no position to ask getItem for.
        return fragmentList != null && !fragmentList.isEmpty()? fragmentList.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

}
