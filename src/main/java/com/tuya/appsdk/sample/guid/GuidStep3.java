package com.tuya.appsdk.sample.guid;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.resource.R;

/**
 * Last guide page, with the same result rules as steps 1 and 2: navigation and the back key give
 * "back"; skip and the finish button give "remove", which the earlier pages relay upward.
 */
public class GuidStep3 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_guid_use_step3);
        Toolbar toolBar = findViewById(R.id.topAppBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(v -> close("back"));
        findViewById(R.id.btn_step3).setOnClickListener(v -> close("remove"));
    }

    private void close(String key) {
        Intent intent = new Intent();
        intent.putExtra("key_r", key);
        setResult(3, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        close("back");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_guid_skip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_skip) {
            close("remove");
        }
        return super.onOptionsItemSelected(item);
    }
}
