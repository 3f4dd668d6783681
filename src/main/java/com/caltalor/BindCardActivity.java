/*
 * Binds a market customer, passed in the intent as a RecordsBean under "data", to a card number
 * and sends the updated customer record to the server. The card number reaches the screen only
 * through a broadcast with action BROADCAST_ACTION_NFC, whose "data" extra is written into
 * tv_cardNo. The receiver is registered in onCreate and unregistered in onDestroy. Tapping save
 * calls submit, which posts the customer's id, role ids, crops, name, auto-print flag and card
 * number with the stored token. On a 200 response the screen returns result code 1 and closes,
 * while a crop picked in SelectCropActivity only updates the category label.
 */
package com.caltalor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.caltalor.bean.BaseModel;
import com.caltalor.bean.CropInfoBean;
import com.caltalor.bean.MarketCustomerBean;
import com.caltalor.util.Constant;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 绑定一卡通
 */
public class BindCardActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Senders must use exactly this action, and because the receiver is registered as not
     * exported, only broadcasts from this app reach it.
     */
    public static final String BROADCAST_ACTION_NFC = "com.caltalor.nfc";
    private BroadcastReceiver mBroadcast;
    private TextView tvCategory, tv_cardNo;
    CropInfoBean result;
    private MarketCustomerBean.RecordsBean rb;
    private TextView tv_customer, tv_tel;
    /**
     * Stops a second request while one is in flight; both network callbacks clear it again.
     */
    boolean isSubmit;
    protected NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private boolean isNeedRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_card);
        hideBottomUIMenu();
        // rb must be non-null, because initView reads its name and mobile at once.
        rb = (MarketCustomerBean.RecordsBean) getIntent().getSerializableExtra("data");
        initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideBottomUIMenu();
        initBroadcast();
    }

    private void initBroadcast() {
        mBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Whatever the broadcast carries under "data" replaces the shown card number; a
                // later broadcast overwrites an earlier one.
                String uid = intent.getStringExtra("data");
                tv_cardNo.setText(uid);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_NFC);//通过这个action接收广播
        ContextCompat.registerReceiver(this, mBroadcast, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initView() {
        TextView tv_title_bar_center = findViewById(R.id.tv_title_bar_center);
        tv_title_bar_center.setText("绑定一卡通");
        tv_customer = findViewById(R.id.tv_customer);
        tv_tel = findViewById(R.id.tv_tel);
        tv_cardNo = findViewById(R.id.tv_cardNo);

        tv_customer.setText(rb.getRealName());
        tv_tel.setText(rb.getMobile());

        tvCategory = findViewById(R.id.tv_category);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
        tvCategory.setOnClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls see it rather than the one that
        // started the screen.
        setIntent(intent);
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initBroadcast, which onCreate always runs, so the
        // receiver is registered by the time it is removed here.
        unregisterReceiver(mBroadcast);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                submit();
                break;
            case R.id.tv_category:
                Intent intent = new Intent(this, SelectCropActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_title_bar_left:
                finish();
                break;
        }
    }

    private void submit() {
        if (isSubmit) {
            return;
        }
        // An empty card number shows a toast and returns before isSubmit is set, so the user can
        // try again once a card has been read.
        if (tv_cardNo.getText().toString() == null || tv_cardNo.getText().toString().equals("")) {
            Toast.makeText(this, "无法获取一卡用卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        isSubmit = true;
        OkHttpClient okHttpClient = new OkHttpClient();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", rb.getId());
        // marketRoleIds stays null when the customer has no role list, and that null is what gets
        // sent; roles with ids 3 and 7 give [3, 7].
        int[] marketRoleIds = null;
        if (rb.getMarketRoles() != null) {
            marketRoleIds = new int[rb.getMarketRoles().size()];
            for (int i = 0; i < rb.getMarketRoles().size(); i++) {
                marketRoleIds[i] = rb.getMarketRoles().get(i).getMarketRoleId();
            }
        }
        // Each crop becomes a JSON object with five fields, and a null crop list sends an empty
        // array.
        JsonArray jsonArray = new JsonArray();
        if (rb.getFarmerCrops() != null) {
            for (MarketCustomerBean.RecordsBean.FarmerCropsBean farmerCropsBean : rb.getFarmerCrops()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("cropId", farmerCropsBean.getCropId());
                jsonObject.addProperty("cropName", farmerCropsBean.getCropName());
                jsonObject.addProperty("varietyId", farmerCropsBean.getVarietyId());
                jsonObject.addProperty("varietyName", farmerCropsBean.getVarietyName());
                jsonObject.addProperty("createTime", farmerCropsBean.getCreateTime());
                jsonArray.add(jsonObject);
            }
        }
        map.put("marketRoleIds", marketRoleIds);
        map.put("cardCode", tv_cardNo.getText().toString());
        map.put("realName", rb.getRealName());
        map.put("farmerCrops", jsonArray);
        // 设置自助打印出财务凭证
        map.put("hasAutoPrintReceipt",rb.isHasAutoPrintReceipt());
        Log.e("params", map.toString());
        // PostHttpUtil.prepareParams builds the request body from the map, and the token from
        // getToken goes in the Authorization header.
        RequestBody requestBody = PostHttpUtil.prepareParams(map);

        Request request = new Request.Builder().url(Constant.GET_MARKETUSER_UPDATE).post(requestBody).addHeader("Authorization", getToken()).build();

        Call call = okHttpClient.newCall(request);
        // enqueue runs both callbacks on an OkHttp background thread; only the success branch
        // switches to the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                isSubmit = false;
                ToastUtil.showToastCenter(BindCardActivity.this, "绑定失败!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The flag is cleared before the body is parsed, so a response that fails to parse
                // still allows another attempt.
                isSubmit = false;
                String string = response.body().string();
                Log.e("params", string);
                BaseModel model = new Gson().fromJson(string, BaseModel.class);


                // Any code other than 200 shows the server's message and keeps the screen open for
                // another try.
                if (model.code != 200) {
                    ToastUtil.showToastCenter(BindCardActivity.this, model.message);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastCenter(BindCardActivity.this, "绑定成功!");
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Result code 1 with an empty bundle tells the caller that the binding
                            // succeeded.
                            setResult(1, intent.putExtras(bundle));
                            finish();
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to the crop picker opened from tv_category; it replies with
        // result code 1 and a CropInfoBean under "result".
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    result = (CropInfoBean) data.getSerializableExtra("result");
                    if (result != null) {
                        tvCategory.setText(result.getCropName());
                    }
                }
                break;
        }
    }
}
