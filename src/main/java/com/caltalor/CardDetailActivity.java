/*
 * Shows the bound card of one customer, passed in the cardDetail extra, as a single-row list with
 * its card code, creation time and crop names. Tapping the row asks for confirmation, then posts
 * the customer's id, role ids and name to the update endpoint with cardCode set to an empty
 * string. On code 200 the list is cleared, result code 1 is set and the screen closes, which makes
 * the calling list reload. Any other outcome shows 解绑失败 and keeps the screen open.
 */
package com.caltalor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.caltalor.adapter.CardDetailAdapter;
import com.caltalor.bean.BaseModel;
import com.caltalor.bean.CardDetailBean;
import com.caltalor.bean.MarketCustomerBean;
import com.caltalor.util.Constant;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.RecyclerViewClickInterface;
import com.caltalor.util.ToastUtil;
import com.caltalor.view.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CardDetailActivity extends EditBaseActivity implements View.OnClickListener {

    private CardDetailAdapter cardDetailAdapter;
    private RecyclerView x_list;
    private TextView tv_count;
    private TextView tv_title_bar_center;
    /**
     * Customer record from the intent; both the header and the update request are built from it.
     */
    MarketCustomerBean.RecordsBean rb;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_card_detail_list);
        hideBottomUIMenu(this);

        // initView reads rb right away, so the extra must be present before it runs.
        rb = (MarketCustomerBean.RecordsBean) getIntent().getSerializableExtra("cardDetail");

        initView();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    // 点击事件
    @Override
    public void onClick(View view) {
        // Only the back arrow in the title bar is handled; it closes the screen without setting a
        // result.
        switch (view.getId()) {
            case R.id.tv_title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        tv_count = findViewById(R.id.tv_count);
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
        tv_title_bar_center = findViewById(R.id.tv_title_bar_center);
        tv_title_bar_center.setText(rb.getRealName());
        tv_count.setText("已绑卡");
        x_list = findViewById(R.id.rv_list);
        // Any item tap leads to the unbind prompt. The position is passed on, but the request is
        // built from rb alone.
        cardDetailAdapter = new CardDetailAdapter(this, true, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object data) {
                askUnbind(position);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        x_list.setLayoutManager(llm);
        x_list.setAdapter(cardDetailAdapter);

        CardDetailBean cdb = new CardDetailBean();
        Log.e("111", cdb.toString());
        // With no card code the list stays empty, although the count label still reads 已绑卡.
        if (rb.getCardCode() == null || rb.getCardCode().equals("")) {

        } else {
            cdb.setCardCode(rb.getCardCode());
            cdb.setCreateTime(rb.getCreateTime());
            // Each crop name is followed by 、, so crops A and B give A、B、. An empty crop list
            // gives an empty string, and only a null list gives 无.
            if (rb.getFarmerCrops() != null) {
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < rb.getFarmerCrops().size(); j++) {
                    sb.append(rb.getFarmerCrops().get(j).getCropName());
                    sb.append("、");
                }
                cdb.setCropName(sb.toString());

            } else {
                cdb.setCropName("无");
            }

            ArrayList<CardDetailBean> list = new ArrayList<>();
            list.add(cdb);
            // The adapter gets a one-item list for the single card that a customer record holds.
            cardDetailAdapter.setData(list);
            cardDetailAdapter.notifyDataSetChanged();
        }
    }

    private void askUnbind(int position) {
        // Posted to the UI thread so the dialog can be shown from any caller.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog.Builder builder = new CustomDialog.Builder(CardDetailActivity.this);
                builder.setTitle("提示").setMessage("解绑后将不能使用确认解绑？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                unbindCard(position);

                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    // 解绑
    private void unbindCard(int position) {
        OkHttpClient client = new OkHttpClient();

        // 构造请求数据
        Map<String, Object> params = new HashMap<>();
        params.put("id", rb.getId());
        // Role ids are copied from marketRoles in order, so roles 2 and 5 give [2, 5]; with no
        // role list the value sent is null.
        int[] marketRoleIds = null;
        if (rb.getMarketRoles() != null) {
            marketRoleIds = new int[rb.getMarketRoles().size()];
            for (int i = 0; i < rb.getMarketRoles().size(); i++) {
                marketRoleIds[i] = rb.getMarketRoles().get(i).getMarketRoleId();
            }
        }
        params.put("marketRoleIds", marketRoleIds);
        params.put("realName", rb.getRealName());
        params.put("cardCode", "");

        RequestBody formBody = PostHttpUtil.prepareParams(params);

        // 构造请求
        Request request = new Request.Builder().url(Constant.GET_MARKETUSER_UPDATE)
                .post(formBody)
                .addHeader("Authorization", getToken())
                .build();

        // 发送请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows 解绑失败 and leaves the screen open so the user can try
                // again.
                e.printStackTrace();
                ToastUtil.showToastCenter(CardDetailActivity.this, "解绑失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String res = response.body().string();
                // gson解析
                // Parsed without a generic type because only code is read.
                final BaseModel model = new Gson().fromJson(res, BaseModel.class);
                // A non-200 or empty reply shows 解绑失败; the dialog has already been dismissed.
                if(model != null && model.code ==200) {
                    CardDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastCenter(CardDetailActivity.this, "解绑成功");
                            // The list is emptied and the label set to 未绑卡 before finishing.
                            // Result code 1 is what CardAllFragment checks before reloading from
                            // page 1.
                            cardDetailAdapter.setData(new ArrayList<CardDetailBean>());
                            cardDetailAdapter.notifyDataSetChanged();
                            tv_count.setText("未绑卡");
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            setResult(1, intent.putExtras(bundle));
                            finish();

                        }
                    });

                } else {
                    ToastUtil.showToastCenter(CardDetailActivity.this, "解绑失败");
                }
            }
        });
    }

}
