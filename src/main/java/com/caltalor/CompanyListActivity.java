/*
 * Lists the companies passed in by the screen that starts this one, and opens the market choice
 * for the company the user taps. The list arrives as the serializable "userInfo" extra and is
 * shown through CompanyAdapter in a vertical RecyclerView. The adapter's click callback sends the
 * tapped MarketUserInfoBean on to MarketListActivity as "marketUserInfoBean". A static instance
 * field lets other code reach the running screen; onCreate sets it and onDestroy clears it.
 */
package com.caltalor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MarketListActivity;
import com.caltalor.adapter.CompanyAdapter;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * 选择公司：登录用户有多个公司时列出，选中后进入选择市场
 */
public class CompanyListActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * The most recently created screen, or null once that screen is destroyed.
     */
    public static CompanyListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window feature requests once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_company_list);
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideBottomUIMenu(this);
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText("选择公司");
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);

        // getSerializableExtra gives null when the extra was not put, and the adapter then gets
        // null.
        ArrayList<MarketUserInfoBean> userInfo = (ArrayList<MarketUserInfoBean>) getIntent().getSerializableExtra("userInfo");
        CompanyAdapter companyAdapter = new CompanyAdapter(this, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object o) {
                Intent intent = new Intent(CompanyListActivity.this, MarketListActivity.class);
                // The object the adapter hands back is the tapped row's bean, so the cast holds
                // only while the adapter passes these beans.
                intent.putExtra("marketUserInfoBean", (MarketUserInfoBean) o);
                startActivity(intent);
            }
        });
        RecyclerView rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(companyAdapter);
        companyAdapter.setData(userInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_bar_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if no newer screen has replaced it, so destroying an old screen
        // does not null out a live one.
        if (instance == this) {
            instance = null;
        }
    }
}
