/*
 * Profile page for the signed-in user, showing mobile, email, app version and a country label,
 * with the home and device-management widgets rendered into one container. The fragment is the
 * click listener for both the logout button and the feedback row, but onClick acts only on logout.
 * Logout signs out through the SDK, clears stored home state and restarts at the login screen.
 * onResume refreshes the home widget.
 */
package com.tuya.appsdk.sample.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tuya.appsdk.sample.R;
import com.tuya.appsdk.sample.device.mgt.main.DeviceMgtFuncWidget;
import com.tuya.appsdk.sample.home.main.HomeFuncWidget;
import com.tuya.appsdk.sample.resource.HomeModel;
import com.tuya.appsdk.sample.user.login.LoginMainActivity;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.feedback.FeedbackTypeBean;

public class FragmentMe extends Fragment implements View.OnClickListener{
    private Context mContext;
    private FeedbackTypeBean m_feedbackTypeBean;
    private String fragmentText;

    private Button btn_logout;
    private LinearLayout ll_suggestion_feedback;
    /**
     * Kept as a field so onResume can refresh it; onResume runs after onCreateView, so initView
     * has assigned it by then.
     */
    public HomeFuncWidget homeFuncWidget;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        mContext = view.getContext();
        initView(view);
        return view;
    }

    public FragmentMe() {
    }

    public FragmentMe(String text) {
        fragmentText = text;
    }

    private void initView(View v) {
        btn_logout = v.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
        ll_suggestion_feedback = v.findViewById(R.id.ll_suggestion_feedback);
        ll_suggestion_feedback.setOnClickListener(this);
        LinearLayout ll_content = v.findViewById(R.id.llHome);
        homeFuncWidget = new HomeFuncWidget();
        // The order of addView sets the display order: the home widget comes first, then the
        // device-management widget.
        ll_content.addView(homeFuncWidget.render(mContext));
        ll_content.addView(new DeviceMgtFuncWidget().render(mContext));
        // Assumes a signed-in user; the fields shown below are read from this User at view
        // creation and are not updated later.
        User user = TuyaHomeSdk.getUserInstance().getUser();
        TextView phone = v.findViewById(R.id.tvPhone);
        phone.setText(user.getMobile());
        TextView email = v.findViewById(R.id.tvEmail);
        email.setText(user.getEmail());
        TextView verion = v.findViewById(R.id.verion);
        verion.setText(getAppVersionNameAndVersionCode(mContext));
        TextView phoneCode = v.findViewById(R.id.tvCountryCode);
        // Any phone code other than "86" is labelled United States; for example, "1" and "44" both
        // show "United States".
        phoneCode.setText(user.getPhoneCode().equals("86")? "China" : "United States");
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_logout) {
            TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                @Override
                public void onSuccess() {
                    // Clearing the stored home resets the current home to none, so after the next
                    // login FragmentHomeDevice picks or creates a home again.
                    HomeModel.INSTANCE.clear(mContext);
                    Intent intent = new Intent(mContext, LoginMainActivity.class);
                    // NEW_TASK with CLEAR_TOP starts login as a task root, and finishing the host
                    // right after keeps Back from returning to the signed-out screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        homeFuncWidget.refresh();
    }


    /**
     * Builds "versionName_versionCode"; for example, "1.2.0" with code 5 gives "1.2.0_5". A null
     * or empty name returns "". If the package lookup throws, name stays "" and code 0, so the
     * result is "_0".
     */
    public static String getAppVersionNameAndVersionCode(final Context context) {
        String name = "";
        int code = 0;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            name = packageInfo.versionName;
            code = packageInfo.versionCode;

            if (null == name || name.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return name + "_" + code;
    }

}
