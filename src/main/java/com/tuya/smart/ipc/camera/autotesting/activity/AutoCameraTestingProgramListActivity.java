/*
 * Shows auto-test programs in a ViewPager and, from the toolbar menu, opens the test case list.
 * The "remote" extra chooses what is paged: true uses a list fragment given isNetWork=true, false
 * uses one given no arguments. The menu click passes the same flag on.
 */
package com.tuya.smart.ipc.camera.autotesting.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tuya.smart.ipc.camera.autotest.R;
import com.tuya.smart.ipc.camera.autotesting.adapter.AutoTestingProgramListViewPagerAdapter;
import com.tuya.smart.ipc.camera.autotesting.base.BaseActivity;
import com.tuya.smart.ipc.camera.autotesting.fragment.AutoTestingProgramsListFragment;

import java.util.ArrayList;
import java.util.List;

public class AutoCameraTestingProgramListActivity extends BaseActivity {

    private ViewPager mViewPager;
    private String[] titles = null;
    private List<Fragment> fragments;
    private boolean isNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_camera_testing_list);
        // Defaults to false, so without the extra the fragment without arguments is paged.
        isNetwork = getIntent().getBooleanExtra("remote", false);
        // Two titles, one per source, are built and handed to the pager adapter together with the
        // fragment list.
        titles = new String[]{getString(R.string.camera_auto_platform_proj), getString(R.string.camera_auto_local_proj)};
        initToolbar();
        initView();
        initFragment();
        initViewPager();
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        AutoTestingProgramsListFragment remoteFragment = new AutoTestingProgramsListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isNetWork", true);
        remoteFragment.setArguments(args);

        AutoTestingProgramsListFragment localFragment = new AutoTestingProgramsListFragment();
        // Only one of the two fragments goes into the list, so the pager holds a single page.
        if (isNetwork) {
            fragments.add(remoteFragment);
        } else {
            fragments.add(localFragment);
        }
    }

    private void initViewPager() {
        AutoTestingProgramListViewPagerAdapter pagerAdapter = new AutoTestingProgramListViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(pagerAdapter);
    }

    private void initView() {
        mViewPager = findViewById(R.id.auto_testing_programs_viewpager);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setToolBarTitle(getPageName());
        // The listener reads isNetwork at tap time, and returning false reports the click as not
        // consumed.
        setMenu(R.menu.manba_toolbar_menu, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AutoCameraTestCasesListActivity.go(AutoCameraTestingProgramListActivity.this, isNetwork, "");
                return false;
            }
        });
        // The choice item is looked up after setMenu and retitled with the test-case label.
        mToolBar.getMenu().findItem(R.id.manba_action_choice).setTitle(getString(R.string.camera_auto_case));
        setDisplayHomeAsUpEnabled(R.drawable.autotest_icon_back, null);
    }

    @Override
    public String getPageName() {
        return getString(R.string.camera_auto_proj_list);
    }
}
