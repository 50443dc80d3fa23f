/*
 * Runs one device's firmware upgrade through an ITuyaOta created in onCreate and destroyed in
 * onDestroy. readOtaInfo fetches the firmware list and fills in the version texts and the button
 * state. The button starts the OTA, and the listener's progress, failure and success callbacks
 * update the bar, the status text and the button. On success, readOtaInfo(true) refreshes the
 * versions and saves the type 9 current version. The button is disabled while an upgrade runs and
 * is enabled again on failure or by the refresh.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;

import java.util.List;

/**
 * Firmware upgrade of one device (extra "deviceId"): shows the current and the offered firmware
 * and runs the upgrade through the SDK's OTA, with progress and result. After an upgrade the MCU
 * version (type 9) is stored where the control pages read it for their version gates.
 */
public class DeviceMgtControlUpgradeActivity extends AppCompatActivity {

    /**
     * Built from the "deviceId" extra; the listener and the button both act through it.
     */
    private ITuyaOta iTuyaOta;
    private TextView tvCurrentVersion, tvNewVersion, tvUpgradeDesc, tvUpgradeStatus;
    private ProgressBar pbUpgrade;
    private Button btnUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_control_upgrade);

        Toolbar toolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCurrentVersion = findViewById(R.id.tvCurrentVersion);
        tvNewVersion = findViewById(R.id.tvNewVersion);
        tvUpgradeDesc = findViewById(R.id.tvUpgradeDesc);
        tvUpgradeStatus = findViewById(R.id.tvUpgradeStatus);
        pbUpgrade = findViewById(R.id.pbUpgrade);
        btnUpgrade = findViewById(R.id.btnUpgrade);

        iTuyaOta = TuyaHomeSdk.newOTAInstance(getIntent().getStringExtra("deviceId"));
        iTuyaOta.setOtaListener(new IOtaListener() {
            @Override
            public void onSuccess(int otaType) {
                // The bar is filled first; the refresh that follows decides whether to hide it.
                pbUpgrade.setProgress(100);
                readOtaInfo(true);
            }

            @Override
            public void onFailure(int otaType, String code, String error) {
                // Hiding the bar and enabling the button again allows a retry.
                pbUpgrade.setVisibility(View.GONE);
                tvUpgradeStatus.setText(getString(R.string.device_mgt_upgrade_failed, error));
                btnUpgrade.setEnabled(true);
            }

            @Override
            public void onProgress(int otaType, int progress) {
                // The bar is shown on every call, so progress of an upgrade not started from this
                // button is still displayed.
                pbUpgrade.setVisibility(View.VISIBLE);
                pbUpgrade.setProgress(progress);
                tvUpgradeStatus.setText(getString(R.string.device_mgt_upgrade_progress, progress));
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before starting, so a second tap cannot start another OTA while this
                // one runs.
                btnUpgrade.setEnabled(false);
                pbUpgrade.setProgress(0);
                pbUpgrade.setVisibility(View.VISIBLE);
                tvUpgradeStatus.setText(getString(R.string.device_mgt_upgrade_progress, 0));
                iTuyaOta.startOta();
            }
        });

        // The first load passes false, so no MCU version is saved yet.
        readOtaInfo(false);
    }

    /**
     * Shows the firmware an upgrade concerns (the first one offered or upgrading, else the MCU
     * one) and enables the button while something is offered and not upgrading.
     */
    private void readOtaInfo(boolean afterUpgrade) {
        iTuyaOta.getOtaInfo(new IGetOtaInfoCallback() {
            @Override
            public void onSuccess(List<UpgradeInfoBean> list) {
                // An empty list, or an activity that is closing, leaves all views as they are.
                if (list == null || list.isEmpty() || isFinishing()) {
                    return;
                }
                // The default when no entry has type 9 and none has a non-zero status: the last
                // entry.
                UpgradeInfoBean shown = list.get(list.size() - 1);
                boolean offered = false;
                for (UpgradeInfoBean bean : list) {
                    // After an upgrade, the type 9 entry's current version is saved whether or not
                    // it is offered. Example: [A type 1 status 1, B type 9 status 0] shows A but
                    // still saves B's version.
                    if (bean.getType() == 9) {
                        if (afterUpgrade) {
                            DeviceMgtControlMainActivity.saveMcuVer(DeviceMgtControlUpgradeActivity.this, bean.getCurrentVersion());
                        }
                        // A type 9 entry replaces the default only until an entry with a non-zero
                        // status has been found.
                        if (!offered) {
                            shown = bean;
                        }
                    }
                    // The first entry with a non-zero status wins and stops later replacements.
                    // Example: [A type 0 status 0, B type 9 status 0, C type 1 status 1] first
                    // picks B, then C.
                    if (!offered && bean.getUpgradeStatus() != 0) {
                        shown = bean;
                        offered = true;
                    }
                }
                tvCurrentVersion.setText(getString(R.string.device_mgt_upgrade_current, shown.getCurrentVersion()));
                if (offered) {
                    tvNewVersion.setText(getString(R.string.device_mgt_upgrade_offered, shown.getVersion()));
                    tvUpgradeDesc.setText(shown.getDesc());
                } else {
                    tvNewVersion.setText(R.string.device_mgt_upgrade_none);
                    tvUpgradeDesc.setText("");
                }
                // An upgrade already running (started elsewhere) is followed through the listener.
                if (shown.getUpgradeStatus() == 2 && pbUpgrade.getVisibility() != View.VISIBLE) {
                    pbUpgrade.setVisibility(View.VISIBLE);
                    tvUpgradeStatus.setText(R.string.device_mgt_upgrade_running);
                }
                // If something is still offered after an upgrade, the done message is not shown
                // and the status text stays as it was.
                if (afterUpgrade && !offered) {
                    pbUpgrade.setVisibility(View.GONE);
                    tvUpgradeStatus.setText(getString(R.string.device_mgt_upgrade_done, shown.getCurrentVersion()));
                }
                // Enabled only when the shown entry is offered with status 1; status 2, or nothing
                // offered, keeps it disabled.
                btnUpgrade.setEnabled(offered && shown.getUpgradeStatus() == 1);
            }

            @Override
            public void onFailure(String code, String error) {
                // A failed fetch only sets the text; the button keeps its current state.
                tvUpgradeStatus.setText(getString(R.string.device_mgt_upgrade_failed, error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the OTA instance created in onCreate.
        iTuyaOta.onDestroy();
    }
}
