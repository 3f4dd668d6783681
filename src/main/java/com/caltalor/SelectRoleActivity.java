/*
 * Lets the user pick manager or customer mode for the company passed in by the previous screen,
 * then saves that choice with the user record and opens MainActivity. Either button stores the
 * role under "padType" before goMain saves the user and a timestamp, closes the login, company and
 * market screens, and starts the main screen.
 */
package com.caltalor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.MarketListActivity;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.SharedPreferencesUtil;

public class SelectRoleActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Read from the "selectCompany" extra; it is null when the extra is missing, and goMain then
     * saves null under "user".
     */
    private MarketUserInfoBean marketUserInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_role);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideBottomUIMenu(this);
        initView();
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText("选择角色");

        marketUserInfoBean = (MarketUserInfoBean) getIntent().getSerializableExtra("selectCompany");

    }

    private void initView() {
        findViewById(R.id.iv_manager).setOnClickListener(this);
        findViewById(R.id.iv_customer).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_left:
                finish();
                break;

            case R.id.iv_manager:
                // The role is saved before goMain runs, so it is already stored when MainActivity
                // starts.
                SharedPreferencesUtil.save(this, "padType", "manager");
                goMain();
                break;
            case R.id.iv_customer:
                SharedPreferencesUtil.save(this, "padType", "customer");
                goMain();
                break;
        }
    }

    private void goMain() {
        SharedPreferencesUtil.saveObject(this, "user", marketUserInfoBean);
        // The current time in milliseconds is saved as a string under "tokenTime".
        SharedPreferencesUtil.save(this, "tokenTime", System.currentTimeMillis() + "");
        // Finish the login, company and market screens so Back from MainActivity cannot return to
        // them. Any instance may be absent.
        if (LoginActivity.instance != null) {
            LoginActivity.instance.finish();
        }
        if (CompanyListActivity.instance != null) {
            CompanyListActivity.instance.finish();
        }
        if (MarketListActivity.instance != null) {
            MarketListActivity.instance.finish();
        }
        // MainActivity starts before this screen finishes, so the task never runs out of
        // activities.
        startActivity(new Intent(SelectRoleActivity.this, MainActivity.class));
        finish();
    }
}
