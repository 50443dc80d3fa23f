/*
 * Builds the home screen: a toolbar that becomes the activity's action bar, a tab strip tied to a
 * pager, and one device-list page in that pager. The toolbar menu holds an add entry that opens
 * the BLE device configuration screen.
 */
package com.tuya.appsdk.sample.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.device.config.ble.DeviceConfigBleAndDualActivity;
import com.tuya.appsdk.sample.resource.FmPagerAdapter;

import java.util.ArrayList;

public class FragmentHome extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context mContext;
    private FmPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private String fragmentText;

    public FragmentHome() {
    }

    public FragmentHome(String text) {
        fragmentText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Captured here because onOptionsItemSelected builds its intent from it, so menu handling
        // relies on the view having been created first.
        mContext = view.getContext();
        init(view);

        // Without this call the fragment's onCreateOptionsMenu is never invoked and the add entry
        // does not appear.
        setHasOptionsMenu(true);

        return view;
    }

    private void init(View view) {
        Toolbar appBar = view.findViewById(R.id.topAppBar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(appBar);
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        fragments.add(new FragmentHomeDevice("    Device    "));

        tabLayout.addTab(tabLayout.newTab());
        //关联
        tabLayout.setupWithViewPager(viewPager, false);
        // The adapter gets the activity's fragment manager, not this fragment's child manager, so
        // the pages it adds are owned at activity level.
        pagerAdapter = new FmPagerAdapter(fragments, getActivity().getSupportFragmentManager());
        // The label is applied after the adapter is attached, so the resource string becomes the
        // first tab's final text; getTabAt(0) needs at least one tab to exist at that point.
        viewPager.setAdapter(pagerAdapter);
        //对TabLayout的内容填充
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.main_home_device));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_device_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_add) {
            startActivity(new Intent(mContext, DeviceConfigBleAndDualActivity.class));
        }
        // Returns true for every item, matched or not, so every selection is reported as handled.
        return true;
    }

}
