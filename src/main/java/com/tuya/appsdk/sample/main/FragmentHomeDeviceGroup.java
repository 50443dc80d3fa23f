/*
 * Inflates the device-group layout and shows it as it is. init receives the inflated view but
 * performs no setup, and the text given to the second constructor is only stored.
 */
package com.tuya.appsdk.sample.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tuya.appsdk.sample.R;

public class FragmentHomeDeviceGroup extends Fragment {

    private TextView fragmentTextView;
    private String fragmentText;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_device_group, container, false);
        mContext = view.getContext();
        init(view);
        return view;
    }

    /**
     * The framework recreates fragments through the no-argument constructor, and a recreated
     * instance has no text, since the text only comes through the other constructor.
     */
    public FragmentHomeDeviceGroup() {
    }

    public FragmentHomeDeviceGroup(String fragmentText) {
        this.fragmentText = fragmentText;
    }

    private void init(View v) {

    }


}
