/*
 * Second guide step, placed between GuidStep1 and GuidStep3. It shows an image chosen by the
 * device language and relays results up the chain with result code 3 and a "key_r" extra. Toolbar
 * navigation and the system back key both return "back", and the skip menu item returns "remove".
 * A "remove" coming back from GuidStep3 is passed on before this screen finishes. Because
 * GuidStep1 also finishes on "remove", one skip here or in GuidStep3 closes both earlier steps.
 */
package com.tuya.appsdk.sample.guid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.resource.R;

public class GuidStep2 extends AppCompatActivity {
    private Context context;
    private ImageView iv_guid_step2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_guid_use_step2);
        context = this;
        Toolbar toolBar = findViewById(R.id.topAppBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_r", "back");
                setResult(3, intent);
                finish();
            }
        });

        // Reads the language code of the configuration's locale. Only "zh" picks the Chinese
        // image, and every other language gets the English one. Example: a device set to Chinese
        // (Taiwan) reports "zh" and shows the Chinese image.
        String mylang =   getResources().getConfiguration().locale.getLanguage();

        iv_guid_step2 = findViewById(R.id.iv_guid_step2);
        if(mylang.equals("zh")){
            iv_guid_step2.setImageDrawable(getResources().getDrawable(R.mipmap.guid_step2_cn));
        }else{
            iv_guid_step2.setImageDrawable(getResources().getDrawable(R.mipmap.guid_step2_en));
        }

        findViewById(R.id.btn_step2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidStep2.this, GuidStep3.class);
                // Waits for the result from GuidStep3, so a skip there can close this step too.
                startActivityForResult(intent, 3);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in the first step, only "remove" finishes this screen, and it is forwarded unchanged.
        if (data.getStringExtra("key_r") != null) {
            if (data.getStringExtra("key_r").equals("remove")) {
                Intent intent = new Intent();
                intent.putExtra("key_r", "remove");
                setResult(3, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("key_r", "back");
        setResult(3, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_guid_skip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.menu_skip){

            Intent intent = new Intent();
            intent.putExtra("key_r", "remove");
            setResult(3, intent);
            finish();
        }
        // The superclass handler still runs after skip, as in the first step.
        return super.onOptionsItemSelected(item);
    }
}
