package com.tuya.smart.ipc.camera.autotesting.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.smart.ipc.camera.autotest.R;

/**
 * The module's screens: each layout has a Toolbar with the id autotest_toolbar, set up by
 * initToolbar after setContentView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolBar;

    protected void initToolbar() {
        mToolBar = findViewById(R.id.autotest_toolbar);
    }

    public abstract String getPageName();

    protected void setToolBarTitle(String title) {
        mToolBar.setTitle(title);
    }

    /**
     * Shows the navigation icon; a null listener goes back.
     */
    protected void setDisplayHomeAsUpEnabled(int iconRes, View.OnClickListener listener) {
        mToolBar.setNavigationIcon(iconRes);
        mToolBar.setNavigationContentDescription(R.string.camera_auto_back);
        mToolBar.setNavigationOnClickListener(listener != null ? listener : v -> onBackPressed());
    }

    protected void setMenu(int menuRes, Toolbar.OnMenuItemClickListener listener) {
        mToolBar.getMenu().clear();
        mToolBar.inflateMenu(menuRes);
        mToolBar.setOnMenuItemClickListener(listener);
    }
}
