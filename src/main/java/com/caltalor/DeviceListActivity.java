/*
 * Shows the market owners (shichanghuozhus) of the xiaogong order saved on the tablet. It reuses
 * the company list layout and title bar and builds a DeviceAdapter whose item taps do nothing. It
 * then reads the "xiaogong_order" JSON through SharedPreferencesUtil, parses it with Gson into
 * XiaogongChupiInfo and hands data.shichanghuozhus to the adapter. With no saved order the list
 * stays empty.
 */
package com.caltalor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.adapter.DeviceAdapter;
import com.caltalor.bean.XiaogongChupiInfo;
import com.caltalor.util.RecyclerViewClickInterface;
import com.caltalor.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 设备列表：显示小工出皮订单里保存的货主列表
 */
public class DeviceListActivity extends EditBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as CompanyListActivity, so this screen shares the ids tv_title_bar_center,
        // tv_title_bar_left and rv_list.
        setContentView(R.layout.activity_company_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideBottomUIMenu(this);
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText("设备列表");
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);

        DeviceAdapter deviceAdapter = new DeviceAdapter(this, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object o) {
            }
        });
        RecyclerView rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(deviceAdapter);

        // Starts empty, so the adapter still gets a list when nothing was saved.
        ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> list = new ArrayList<>();
        String order = SharedPreferencesUtil.get(this, "xiaogong_order");
        if (order != null) {
            // Elements of data.shichanghuozhus carry huozhuid and huozhu_name, not showname.
            list = (ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean>) new Gson().fromJson(order, XiaogongChupiInfo.class).getData().getShichanghuozhus();
        }
        deviceAdapter.setData(list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_bar_left) {
            finish();
        }
    }
}
