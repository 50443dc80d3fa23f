/*
 * Shows the gradient-mode light layout: onCreateView inflates it, keeps the view's context in
 * mContext and passes the view to init, whose body is empty, as is the onClick handler.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tuya.appsdk.sample.device.mgt.R;

/**
 * @describe： 氛围灯模式Fragment
 */

public class FragmentModelColorGradient extends Fragment implements View.OnClickListener {
    private String fragmentText;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_color_gradient, container, false);
        mContext = view.getContext();
        init(view);
        return view;
    }

    private void init(View view) {


    }


    public FragmentModelColorGradient() {
    }

    /**
     * Stores the given text in fragmentText; the no-argument constructor leaves it null.
     */
    public FragmentModelColorGradient(String text) {
        fragmentText = text;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

    }
}
