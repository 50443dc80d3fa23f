/*
 * Hosts two tab fragments in one frame container and switches between them when one of two tab
 * layouts is clicked. onCreate wires both tabs to onClick and clicks the home tab so that a
 * fragment shows at start. Each click hides every fragment created so far, marks only the clicked
 * tab as selected, then adds the matching fragment on first use or shows the existing one, all in
 * one committed transaction.
 */
package com.tuya.appsdk.sample.main;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tuya.appsdk.sample.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    FragmentHome fragmentHome;
    FragmentMe fragmentMe;
    private FragmentManager mFragmentManager;

    LinearLayout homeLinear,meLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ka_main_activity);

        homeLinear =  findViewById(R.id.linearHome);
        meLinear = findViewById(R.id.linearMe);

        homeLinear.setOnClickListener(this);
        meLinear.setOnClickListener(this);
        // The manager must be set before performClick below, because performClick runs onClick at
        // once and onClick uses it.
        mFragmentManager = getSupportFragmentManager();

        //默认选择首页
        homeLinear.performClick();
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        hideAllFragment(mTransaction);
        switch (v.getId()) {
            case  R.id.linearHome:
                setAllFalse();
                homeLinear.setSelected(true);
                // Fragments are created lazily and kept afterwards, so switching back shows the
                // same instance with its state rather than adding a new one.
                if (fragmentHome == null) {
                    fragmentHome = new FragmentHome("Home");
                    mTransaction.add(R.id.fragment_frame, fragmentHome);
                } else {
                    mTransaction.show(fragmentHome);
                }
                break;

            case R.id.linearMe:
                setAllFalse();
                meLinear.setSelected(true);
                if (fragmentMe == null) {
                    fragmentMe = new FragmentMe("Me");
                    mTransaction.add(R.id.fragment_frame, fragmentMe);
                } else {
                    mTransaction.show(fragmentMe);
                }
                break;
            default:
                break;
        }
        // 事务提交
        mTransaction.commit();
    }

    private void hideAllFragment(FragmentTransaction transaction) {
        if (fragmentHome != null) {
            transaction.hide(fragmentHome);
        }

        if (fragmentMe != null) {
            transaction.hide(fragmentMe);
        }
    }

    private void setAllFalse() {
        homeLinear.setSelected(false);
        meLinear.setSelected(false);
    }
}
