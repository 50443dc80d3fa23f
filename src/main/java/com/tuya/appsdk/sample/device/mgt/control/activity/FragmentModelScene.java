/*
 * Shows seven scene tiles for one device, highlights the tile that matches the device's current
 * value for data point "103", and sends a new scene name to the device when a tile is tapped.
 * onCreateView calls init, which reads the device id from the host activity's intent, creates
 * mDevice and looks up the schema entry with id "103", keeping it in schemaBean. onClick then uses
 * both fields through changeScene and moves the highlight with setSelectFalse. The options menu
 * opens a settings activity for the same device.
 */
package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.tuya.appsdk.sample.device.mgt.R;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentModelScene extends Fragment implements View.OnClickListener{
    private Context mContext;
    boolean isCurRead=false;
    LinearLayout ll_rainbow;
    LinearLayout ll_fire;
    LinearLayout ll_read;
    LinearLayout ll_firework;
    LinearLayout ll_flow;
    LinearLayout ll_ball;
    LinearLayout ll_swing;

    /**
     * Indexes into scenePropertyList, so their order must match sceneDpProperty; for example,
     * MODEL_SCENE_FIREWORK = 3 picks "Fireworks".
     */
    final int MODEL_SCENE_RAINBOW=0;
    final int MODEL_SCENE_FIRE=1;
    final int MODEL_SCENE_READ=2;
    final int MODEL_SCENE_FIREWORK=3;
    final int MODEL_SCENE_FLOW=4;
    final int MODEL_SCENE_BALL=5;
    final int MODEL_SCENE_SWING=6;



    public FragmentModelScene() {
    }

    public FragmentModelScene(String fragmentText) {
        this.fragmentText = fragmentText;
    }

    private String fragmentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. setHasOptionsMenu makes the host call onCreateOptionsMenu for this
        // fragment.
        View view = inflater.inflate(R.layout.fragment_model_scene, container, false);
        mContext = view.getContext();
        init(view);
        setHasOptionsMenu(true);

        return view;
    }
    /**
     * Both are set in init. schemaBean stays null when the schema has no entry with id "103", and
     * then changeScene sends nothing.
     */
    ITuyaDevice mDevice;
    SchemaBean schemaBean;
    /**
     * dp{103}{7,(dropdown,[Rainbow,Fire,Read,Fireworks,Flow,Ball,Swing])}
     *
     */
    String sceneDpProperty="Rainbow,Fire,Read,Fireworks,Flow,Ball,Swing";
    /**
     * Splitting on commas gives seven names at indices 0 to 6, which changeScene looks up with the
     * MODEL_SCENE_ constants.
     */
    List scenePropertyList = Arrays.asList(sceneDpProperty.split(","));
    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.topAppBar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes the whole host activity, not just this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        ll_rainbow=view.findViewById(R.id.ll_rainbow);
        ll_fire=view.findViewById(R.id.ll_fire);
        ll_read=view.findViewById(R.id.ll_read);
        ll_firework=view.findViewById(R.id.ll_firework);
        ll_flow=view.findViewById(R.id.ll_flow);
        ll_ball=view.findViewById(R.id.ll_ball);
        ll_swing=view.findViewById(R.id.ll_swing);
        ll_rainbow.setOnClickListener(this);
        ll_fire.setOnClickListener(this);
        ll_read.setOnClickListener(this);
        ll_firework.setOnClickListener(this);
        ll_flow.setOnClickListener(this);
        ll_ball.setOnClickListener(this);
        ll_swing.setOnClickListener(this);
        // The same "deviceId" extra picks the device handle, the cached DeviceBean and the schema
        // map.
        String id =getActivity().getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(id);
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(id);
        Map<String, SchemaBean> schemaMap = TuyaHomeSdk.getDataInstance().getSchema(id);
        // The loop stops at the first schema entry whose id is "103". The current dp value is
        // compared by its string form against the seven scene names, and a value matching none of
        // them leaves every tile unselected.
        for(SchemaBean schemaBean:schemaMap.values()){
            if(schemaBean.getId().equals("103")){
                Object value = deviceBean.getDps().get(schemaBean.getId());
                if(value.toString().equals("Rainbow")){
                    ll_rainbow.setSelected(true);
                }else if(value.toString().equals("Fire")){
                    ll_fire.setSelected(true);
                }else if(value.toString().equals("Read")){
                    ll_read.setSelected(true);
                }else if(value.toString().equals("Fireworks")){
                    ll_firework.setSelected(true);
                }else if(value.toString().equals("Flow")){
                    ll_flow.setSelected(true);
                }else if(value.toString().equals("Ball")){
                    ll_ball.setSelected(true);
                }else if(value.toString().equals("Swing")){
                    ll_swing.setSelected(true);
                }
                this.schemaBean = schemaBean;
                break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each branch sends its scene, then clears every tile and selects the tapped one. The
        // highlight changes at once, whatever the publish result, because the callback only logs.
        int id=view.getId();
        if(id==R.id.ll_rainbow){
            changeScene(MODEL_SCENE_RAINBOW);
            setSelectFalse();
            ll_rainbow.setSelected(true);
        }else if(id==R.id.ll_fire){
            changeScene(MODEL_SCENE_FIRE);
            setSelectFalse();
            ll_fire.setSelected(true);
        }else if(id==R.id.ll_read){
            changeScene(MODEL_SCENE_READ);
            setSelectFalse();
            ll_read.setSelected(true);
        }else if(id==R.id.ll_firework){
            changeScene(MODEL_SCENE_FIREWORK);
            setSelectFalse();
            ll_firework.setSelected(true);
        }else if(id==R.id.ll_flow){
            changeScene(MODEL_SCENE_FLOW);
            setSelectFalse();
            ll_flow.setSelected(true);
        }else if(id==R.id.ll_ball){
            changeScene(MODEL_SCENE_BALL);
            setSelectFalse();
            ll_ball.setSelected(true);
        }else if(id==R.id.ll_swing){
            changeScene(MODEL_SCENE_SWING);
            setSelectFalse();
            ll_swing.setSelected(true);
        }


    }
    /**
     * Builds a one-entry map from the schema id to the scene name and sends it as JSON. For
     * example, index 4 gives {"103":"Flow"}. Errors and success are only written to the log.
     */
    private void changeScene(int sceneIndex) {
        if(schemaBean!=null){
            Map<String,Object> map = new HashMap();
            map.put(schemaBean.id,scenePropertyList.get(sceneIndex));
            mDevice.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
                @Override
                public void onError(String code, String error) {

                    Log.e("MeshDpEnumItem",code + " --> " + error);
                }

                @Override
                public void onSuccess() {
                    Log.e("this","scene change success");
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the settings menu items to the toolbar set as the action bar in init.
        inflater.inflate(R.menu.menu_device_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Forwards the same deviceId extra to the settings activity with request code 1. The
        // method returns true for every item, so this fragment reports every menu selection as
        // handled.
        if (item.getItemId() == R.id.menu_settings) {
            Intent settingsIntent = new Intent(mContext, DeviceMgtControlSettingsActivity.class);
            settingsIntent.putExtra("deviceId", getActivity().getIntent().getStringExtra("deviceId"));
            startActivityForResult(settingsIntent,1);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears all seven tiles so that, after onClick selects one, at most one tile is highlighted.
     */
    private void setSelectFalse() {
        ll_rainbow.setSelected(false);
        ll_fire.setSelected(false);
        ll_read.setSelected(false);
        ll_firework.setSelected(false);
        ll_flow.setSelected(false);
        ll_ball.setSelected(false);
        ll_swing.setSelected(false);
    }





}
