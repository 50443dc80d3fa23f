/*
 * Lets the user rename the device given by the "deviceId" intent extra, prefilling the field with
 * the name cached in the SDK data instance. Finishing through the button or the keyboard's done
 * action checks the trimmed text and only calls the SDK rename when the name has changed. Every
 * way out opens GuidStep1 for a result with request code 3. A "remove" reply from it is passed
 * back to this activity's caller with result code 3, and this screen then finishes.
 */
package com.tuya.appsdk.sample.device.config.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.device.config.R;
import com.tuya.appsdk.sample.guid.GuidStep1;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

public class BleDeviceConfigRename extends AppCompatActivity implements View.OnClickListener {
    EditText et_rename;
    Button btn_Completed;
    private String deviceId;
    ITuyaDevice mDevice;
    DeviceBean deviceBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_config_rename);

        Toolbar toolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // The id must be known to the SDK cache, because deviceBean is dereferenced a few lines
        // below to prefill the name.
        deviceId = getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);

        btn_Completed = findViewById(R.id.btn_Completed);
        btn_Completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename();
            }
        });
        et_rename = findViewById(R.id.et_rename);

        et_rename.setText(deviceBean.getName());

        et_rename.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_rename.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        et_rename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    rename();
                }
                // Returning false lets the editor's default done handling run after the rename
                // starts.
                return false;
            }
        });

    }

    /**
     * A blank or whitespace-only name shows a toast and stops. A trimmed name equal to the current
     * one exits without a network call, so pressing done on the prefilled text just moves on.
     */
    private void rename() {
        if(et_rename.getText().toString().trim().isEmpty()){
            Toast.makeText(BleDeviceConfigRename.this, "name is empty.", Toast.LENGTH_SHORT).show();
            return;
        }


        if(et_rename.getText().toString().trim().equals(deviceBean.getName())){
            exit();
            return;
        }

        mDevice.renameDevice(et_rename.getText().toString().trim(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                // The screen stays open on failure, so the user can edit the name and retry.
                Toast.makeText(BleDeviceConfigRename.this, "Rename failed" + error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                exit();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts the next step instead of finishing, so this screen stays on the back stack until a
     * remove reply arrives.
     */
    private void exit(){
        startActivityForResult(new Intent(this, GuidStep1.class), 3);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply whose "key_r" extra equals "remove" closes this screen. Any other result,
        // including one with no data, leaves it open.
        if(data != null && data.getStringExtra("key_r")!=null && data.getStringExtra("key_r").equals("remove")){
            Intent intent = new Intent();
            intent.putExtra("key_r", "remove");
            setResult(3, intent);
            this.finish();
        }
    }
}
