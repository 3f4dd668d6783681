/*
 * Settings screen with two switches saved as the booleans "auto" (default true) and "point"
 * (default false); each switch changes its text style to match its state. Rows open card
 * management or the device list. Logout closes the main screen and returns to LoginActivity.
 * "change" stores padType "customer" and closes, and when the inherited getPadType returns
 * "customer" the manager section is hidden on creation.
 */
package com.caltalor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.caltalor.util.SharedPreferencesUtil;

public class ManagerSettingActivity extends EditBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manager_setting);
        initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideBottomUIMenu(this);
        if(getPadType().equals("customer")){
            findViewById(R.id.manager).setVisibility(View.GONE);
        }
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title_bar_center);
        title.setText("管理设置");
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
        boolean auto = SharedPreferencesUtil.getBoolean(this, "auto", true);
        final Switch s_open = findViewById(R.id.s_open);
        s_open.setChecked(auto);
        // State and style are applied before the listener is attached, so setChecked here does not
        // re-save the value it just read.
        s_open.setSwitchTextAppearance(this,auto ? R.style.s_true : R.style.s_false);
        s_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    s_open.setSwitchTextAppearance(ManagerSettingActivity.this,R.style.s_true);
                }else{
                    s_open.setSwitchTextAppearance(ManagerSettingActivity.this,R.style.s_false);
                }
                // Every toggle saves immediately, so no separate save step exists when the screen
                // closes.
                SharedPreferencesUtil.saveBoolean(ManagerSettingActivity.this, "auto", isChecked);
            }
        });
        boolean point = SharedPreferencesUtil.getBoolean(this, "point", false);
        final Switch s_point = findViewById(R.id.s_point);
        s_point.setChecked(point);
        s_point.setSwitchTextAppearance(this,point ? R.style.s_true : R.style.s_false);
        s_point.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    s_point.setSwitchTextAppearance(ManagerSettingActivity.this,R.style.s_true);
                }else{
                    s_point.setSwitchTextAppearance(ManagerSettingActivity.this,R.style.s_false);
                }
                SharedPreferencesUtil.saveBoolean(ManagerSettingActivity.this, "point", isChecked);
            }
        });


        findViewById(R.id.ll_manager).setOnClickListener(this);
        findViewById(R.id.ll_bind).setOnClickListener(this);
        findViewById(R.id.change).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_manager:
                startActivity(new Intent(this, CardTabsActivity.class));
                break;
            case R.id.ll_bind:
                startActivity(new Intent(this, DeviceListActivity.class));
                break;
            case R.id.tv_title_bar_left:
                finish();
                break;
            case R.id.logout:
                // Finishes the main screen through its static instance, opens login, then finishes
                // this screen so neither stays in the back stack.
                MainActivity.instance.finish();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.change:
                // Only writes the preference and closes; this screen itself is not changed to
                // customer mode.
                SharedPreferencesUtil.save(this, "padType", "customer");
                finish();
                break;
        }
    }
}
