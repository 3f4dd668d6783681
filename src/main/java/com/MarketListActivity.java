/*
 * Shows the market roles carried by the MarketUserInfoBean from the launching intent as a vertical
 * list, and opens SelectRoleActivity when a row is picked. onCreate reads the bean before calling
 * initView, because initView hands marketRoles to the adapter straight away. A static instance
 * reference is set in onCreate and cleared in onDestroy, so other code can reach this screen only
 * while it is alive.
 */
package com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.EditBaseActivity;
import com.caltalor.R;
import com.caltalor.SelectRoleActivity;
import com.caltalor.adapter.MarketAdapter;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

public class MarketListActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Holds the live screen between onCreate and onDestroy; it is null at every other time.
     */
    public static MarketListActivity instance;
    private RecyclerView x_list;
    private MarketAdapter marketAdapter;
    private ArrayList<MarketUserInfoBean.MarketRolesBean> marketRoles;
    private MarketUserInfoBean companyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_company_list);
        instance=this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView tv_title_bar_center = findViewById(R.id.tv_title_bar_center);
        tv_title_bar_center.setText("选择市场");

        // The launching intent must carry a MarketUserInfoBean under "marketUserInfoBean"; without
        // it companyBean is null and the next line throws.
        companyBean = (MarketUserInfoBean) getIntent().getSerializableExtra("marketUserInfoBean");
        // The cast needs getMarketRoles to return an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        marketRoles = (ArrayList<MarketUserInfoBean.MarketRolesBean>)companyBean.getMarketRoles();
        initView();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_title_bar_left) {
            finish();
        }
    }

    private void initView() {
        x_list = findViewById(R.id.rv_list);
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
        marketAdapter = new MarketAdapter(this, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object o) {
                Intent intent = new Intent(MarketListActivity.this, SelectRoleActivity.class);
                intent.putExtra("selectCompany", companyBean);
                startActivity(intent);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        x_list.setLayoutManager(layoutManager);
        x_list.setAdapter(marketAdapter);
        // The data is set after the adapter is attached, so notifyDataSetChanged is what makes the
        // list draw the roles.
        marketAdapter.setData(marketRoles);
        marketAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance = null;
        }
    }
}
