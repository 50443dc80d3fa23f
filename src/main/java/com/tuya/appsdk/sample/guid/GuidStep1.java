/*
 * First screen of a step-by-step guide; it chains to GuidStep2 and passes a result back up the
 * chain. Each exit it makes sets result code 3 with a "key_r" extra: "back" from the toolbar's
 * navigation icon, "remove" from the skip menu item. When the next step returns "remove", this
 * step sends the same value and finishes, so a skip in a later step closes this one too. A "back"
 * from the next step leaves this screen open.
 */
package com.tuya.appsdk.sample.guid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tuya.appsdk.sample.resource.R;

public class GuidStep1 extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_guid_use_step1);
        context = this;
        Toolbar toolBar = findViewById(R.id.topAppBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_r", "back");
                // The caller tells navigation back from skip by the key_r value, since both use
                // result code 3.
                setResult(3, intent);
                finish();
            }
        });

        findViewById(R.id.btn_step1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidStep1.this, GuidStep2.class);
                // The request code is not checked on return; any result whose key_r is "remove" is
                // acted on.
                startActivityForResult(intent, 3);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the "remove" value is acted on; any other value, such as "back", keeps this step on
        // screen.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_guid_skip, menu);
        // Returning true shows the menu holding the skip item.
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
        // The superclass handler still runs for every item, skip included.
        return super.onOptionsItemSelected(item);
    }
}
