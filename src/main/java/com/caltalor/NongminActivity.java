/*
 * Shows a market member passed in through the "identify" extra together with a scale weight, and
 * lets the operator either post a new weighing order or apply the weight to one of the member's
 * pending orders through the chupi request. onCreate reads the cached login data, fills the views
 * and then starts three async steps: getOrderId, whose success calls loadDaichupiOrders;
 * postDibangRecord, which stores the record id that both submits send; and a 20-second countdown
 * that closes the page unless a tap restarts it. mOrderId gates both submits. Every submit or load
 * result closes the page, after 3 seconds on the paths that reach finish.
 */
package com.caltalor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.caltalor.adapter.NongminOrderAdapter;
import com.caltalor.bean.AccountDetailInfo;
import com.caltalor.bean.Body;
import com.caltalor.bean.DibangRecord;
import com.caltalor.bean.Identify;
import com.caltalor.bean.NongminDaichupiOrdersInfo;
import com.caltalor.bean.UnionId;
import com.caltalor.bean.User;
import com.caltalor.util.BigDialog;
import com.caltalor.util.Constant;
import com.caltalor.util.DialogUtil;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.SharedPreferencesUtil;
import com.caltalor.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 显示当前市场用户信息及待出皮订单，
 * 可过磅下单或对已有订单出皮，完成后关闭页面
 */
public class NongminActivity extends AppCompatActivity {

    /**
     * Parsed from the cached "user" preference; its uid and token go into every request this class
     * sends.
     */
    private User mUser;
    /**
     * Parsed from the cached "account" preference; its accountid is sent by every request here
     * except getOrderId.
     */
    private User.DataBean.AccountsBean mAccount;
    /**
     * Parsed from the cached "accountdetailinfo" preference and null when nothing is cached. It
     * supplies the product list and the auto-submit setting.
     */
    private AccountDetailInfo mAccountDetailInfo;
    /**
     * Holds the "please wait" dialog that doChupi and postOrder show. postOrder's success path
     * replaces it with the result dialog, while doChupi's success path uses a local dialog
     * instead.
     */
    BigDialog infoDialog;

    private CircleImageView iv_avatar;
    private TextView tv_nonghu_name;
    private TextView tv_weight;
    /**
     * Set from the unionid returned by getOrderId and null until that response arrives. doChupi
     * and postOrder do nothing while it is null.
     */
    private String mOrderId;
    private RecyclerView rv_list;
    private NongminOrderAdapter mOrderAdapter;

    /**
     * Read from the intent and may be null. When it is null the name label is empty and
     * getTargetUid gives null.
     */
    private Identify mIdentify;

    private TextView tv_product;
    private TextView tv_basketcount;
    private Button btn_guobang;

    /**
     * Seeded from the member's latest order, then replaced by the product picker. While it is null
     * no productid is posted and the product label stays red.
     */
    private AccountDetailInfo.DataBean.ProductsBean mCurrentProduct;
    /**
     * Parsed from the "weight" string extra and 0 when the extra is absent. It is sent as weight
     * to the dibang record, as maoweight for a new order and as piweight1 for chupi.
     */
    private int mWeightInt = 0;
    /**
     * Holds 1 to 20 once the picker has been used. Before that it comes from the latest order, and
     * values of 0 or below are raised to 1 in onCreate.
     */
    private int mCurrentBasketCount = 1;
    /**
     * Written on the network thread when postDibangRecord succeeds. Until then the submits send a
     * null recordid.
     */
    private DibangRecord mDibangRecord;
    private TextView tv_daojishi;
    private CountDownTimer countDownTimer;
    /**
     * The idle time in milliseconds, 20 seconds, before the page closes itself.
     */
    private static long COUNT_DOWN_DURING = 20000;
    /**
     * Made visible only when the pending list is shown and is empty, that is, when no auto-submit
     * happened.
     */
    private View tv_guobang;

    /**
     * Both players are created once in onCreate and released in onDestroy.
     */
    private MediaPlayer mpGuobangSuccess;
    private MediaPlayer mpChupiSuccess;

    private boolean isPadAutoSubmit = false;//本市场是否开启了平板自动提交
    /**
     * Made visible when loadDaichupiOrders takes the auto-submit path.
     */
    private LinearLayout audosubmitnote;

    /**
     * Steps run in a fixed order: login check, parsing the cached data, binding the views,
     * prefilling from the latest order, and only then the network chain and the timer. Each
     * network callback therefore finds views and fields already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nongmin);

        // MediaPlayer.create returns null when a player can't be made. Every later start call sits
        // in a try block, so a missing player only means no sound.
        mpGuobangSuccess = MediaPlayer.create(this, R.raw.guobangsuccess);
        mpChupiSuccess = MediaPlayer.create(this, R.raw.chupisuccess);

        String user = SharedPreferencesUtil.get(this, "user");
        String account = SharedPreferencesUtil.get(this, "account");
        // Without a stored user and account, the login page opens, this page closes and the rest
        // of setup is skipped.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(account)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Gson fills these beans from the JSON saved at login. The early return above guarantees
        // that both strings are non-empty.
        this.mUser = new Gson().fromJson(user, User.class);
        this.mAccount = new Gson().fromJson(account, User.DataBean.AccountsBean.class);
        this.mAccountDetailInfo = new Gson().fromJson(SharedPreferencesUtil.get(this, "accountdetailinfo"), AccountDetailInfo.class);

        // This market setting comes from the cached account detail; without one it is off. It
        // decides whether loadDaichupiOrders submits without a tap.
        isPadAutoSubmit = mAccountDetailInfo != null && mAccountDetailInfo.getData().getSetting().isIspadautosubmit();

        Intent intent = getIntent();

        // The "identify" extra may be missing. Every later use below checks for null first.
        this.mIdentify = (Identify) intent.getSerializableExtra("identify");

        System.out.println("====>>>> NongminActivity get identify: "+mIdentify);
        tv_guobang = findViewById(R.id.tv_guobang);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_nonghu_name = findViewById(R.id.tv_nonghu_name);
        tv_weight = findViewById(R.id.tv_weight);
        rv_list = findViewById(R.id.rv_list);
        tv_product = findViewById(R.id.tv_product);
        tv_basketcount = findViewById(R.id.tv_basketcount);
        btn_guobang = findViewById(R.id.btn_guobang);
        tv_daojishi = findViewById(R.id.tv_daojishi);
        audosubmitnote =findViewById(R.id.audosubmitnote);
        // The extra must hold an integer string. For example, "1530" gives 1530, and the label
        // below shows the same number.
        mWeightInt = intent.getStringExtra("weight") == null ? 0 : Integer.parseInt(intent.getStringExtra("weight"));

        tv_nonghu_name.setText(mIdentify == null ? "" : mIdentify.getData().getShichanguser().getUser_name());
        tv_weight.setText(mWeightInt +"");

        // Glide loads the avatar only when the member has one; otherwise the view keeps its layout
        // default.
        if (mIdentify != null && mIdentify.getData().getShichanguser().getShowavatar()!=null) {
            Glide.with(this).load(mIdentify.getData().getShichanguser().getShowavatar()).into(iv_avatar);
        }

        // Every picker tap, submit tap and list tap calls restartTimer, so the 20-second countdown
        // measures idle time rather than time since the page opened.
        tv_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductPicker(tv_product);

                restartTimer();
            }
        });
        tv_basketcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBasketPicker(tv_basketcount);

                restartTimer();
            }
        });

        // The button is disabled before posting so a second tap can't send a duplicate order.
        // postOrder turns it back on only when no order id has arrived yet.
        btn_guobang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartTimer();

                btn_guobang.setEnabled(false);
                postOrder();
            }
        });

        // Tapping a pending order sends chupi straight away with the current weight, with no
        // confirmation step.
        this.mOrderAdapter = new NongminOrderAdapter(this, new NongminOrderAdapter.NongminListener() {
            @Override
            public void onItemSelected(int position, NongminDaichupiOrdersInfo.DataBean.OrdersBean ordersBean) {
                restartTimer();

                doChupi(ordersBean);
            }
        });

        rv_list.setAdapter(this.mOrderAdapter);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        // Prefills the product and basket count from the member's latest order, so a repeat
        // customer can be submitted without using the pickers.
        if (mIdentify != null && mIdentify.getData().getShichanguser() != null && mIdentify.getData().getShichanguser().getLatest_order() != null) {
            this.mCurrentBasketCount = mIdentify.getData().getShichanguser().getLatest_order().getBasketcount();
            if (mIdentify.getData().getShichanguser().getLatest_order().getProduct() != null) {
                // Four fields of the latest order's product are copied into a new ProductsBean, so
                // the productid that postOrder sends matches that order's product.
                this.mCurrentProduct = new AccountDetailInfo.DataBean.ProductsBean();
                this.mCurrentProduct.setCategoryid(mIdentify.getData().getShichanguser().getLatest_order().getProduct().getCategoryid());
                this.mCurrentProduct.setName(mIdentify.getData().getShichanguser().getLatest_order().getProduct().getName());
                this.mCurrentProduct.setGroupid(mIdentify.getData().getShichanguser().getLatest_order().getProduct().getGroupid());
                this.mCurrentProduct.setProductid(mIdentify.getData().getShichanguser().getLatest_order().getProduct().getProductid());
                System.out.println("====>>>> NongminActivity get latest_order: " + this.mCurrentProduct.toString());
                tv_product.setText("农产品：" + (mCurrentProduct.getName() == null ? "请选择" : mCurrentProduct.getName()));
            }
        }

        // Clamps the prefill: a latest order with 0 baskets, or no latest order at all, gives 1.
        mCurrentBasketCount = mCurrentBasketCount > 0 ? mCurrentBasketCount : 1;
        tv_basketcount.setText("筐    数："+mCurrentBasketCount + " 个");

        // Red marks that no product is chosen yet. Picking one in onProductPicker turns the label
        // black.
        if (mCurrentProduct == null) {
            tv_product.setTextColor(this.getColor(R.color.red));
        }

        // getOrderId and postDibangRecord run in parallel, and their responses can arrive in
        // either order. If the pending-orders step auto-submits before the record response
        // arrives, recordid is posted as null.
        getOrderId();
        postDibangRecord();
        initCountDownTimer();
    }

    /**
     * Cancels the timer so no tick or onFinish runs after the activity is gone, then frees the two
     * sound players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The empty catch absorbs a failure from a player that create returned as null.
        try {
            mpGuobangSuccess.stop();
            mpGuobangSuccess.release();
            mpGuobangSuccess = null;

            mpChupiSuccess.stop();
            mpChupiSuccess.release();
            mpChupiSuccess = null;
        }catch (Exception e){
        }

        Log.d("NongminActivity", "onDestroy success");
    }

    // The market member the page was opened for, null without an identify.
    private String getTargetUid() {
        return mIdentify == null ? null : mIdentify.getData().getShichanguser().getUid();
    }

    /**
     * Applies mWeightInt as piweight1 to the chosen pending order. On meta code 200 it plays the
     * chupi sound and shows a success dialog for 3 seconds; any other result goes to
     * dealWithError. Either way the page then closes.
     */
    private void doChupi(NongminDaichupiOrdersInfo.DataBean.OrdersBean orderBean) {

        // Without an order id the tap is ignored silently; no dialog appears.
        if(this.mOrderId ==null){
            return;
        }

        // A new OkHttpClient is built for each request, and the call runs asynchronously through
        // enqueue.
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> postHashMap = new HashMap<>();
        postHashMap.put("uid", mUser.getData().getUser().getUid());
        postHashMap.put("token", mUser.getData().getUser().getToken());
        postHashMap.put("accountid", mAccount.getAccountid());
        postHashMap.put("targetuid", getTargetUid());
        postHashMap.put("orderid", orderBean.getOrderid());
        postHashMap.put("piweight1", mWeightInt);
        // recordid is null while postDibangRecord has not succeeded.
        postHashMap.put("recordid", mDibangRecord != null ? mDibangRecord.getData().getRecord().getRecordid() : null);

        RequestBody requestBody = PostHttpUtil.prepareParams(postHashMap);
        infoDialog = new BigDialog.Builder(this, true).setMessage("请稍后...").create();
        infoDialog.show();
        Request request = new Request.Builder()
                .url(Constant.POST_CHUPI1_ORDER)
                .post(requestBody)//Request.Builder post请求传入参数
                .build();
        // OkHttp calls back on a background thread, which is why UI work below goes through
        // runOnUiThread. On a network failure only the stack trace is printed, and the countdown
        // is what finally closes the page.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("kwwl", "获取数据成功了");
                infoDialog.dismiss();

                // The body can be read only once, so the string is kept and parsed here and again
                // by the caller where needed.
                String responseData = response.body().string();

                // If the JSON can't be parsed, body stays null and the code falls into the error
                // branch.
                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success requires both a parsed body and meta code 200. Any other code, or no
                // body, counts as an error.
                if (body != null && body.getMeta().getCode() == 200) {
                    try {
                        mpChupiSuccess.start();
                    }catch (Exception e){
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This local dialog shadows the field, so the field still refers to
                            // the wait dialog dismissed above.
                            BigDialog infoDialog = new BigDialog.Builder(NongminActivity.this).setMessage("除皮成功").create();
                            infoDialog.show();
                            // The 3-second pause runs on a separate thread so the UI thread stays
                            // free while the success message is on screen.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {

                                    }
                                    infoDialog.dismiss();
                                    finish();
                                }
                            }).start();
                        }
                    });
                } else {

                    // dealWithError may receive a null body here, when the response was not valid
                    // JSON.
                    PostHttpUtil.dealWithError(NongminActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {

                            }
                            finish();
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Posts a new weighing order for the member: mWeightInt as maoweight, the basket count, the
     * optional productid, and the shared order id and record id. Results are handled as in
     * doChupi, but with the weighing sound and message.
     */
    private void postOrder() {

        // Same gate as doChupi: nothing is posted without an order id from getOrderId, and the
        // weigh button takes a tap again.
        if(this.mOrderId ==null){
            btn_guobang.setEnabled(true);
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Map<String, Object> postHashMap = new HashMap<>();
        postHashMap.put("uid", mUser.getData().getUser().getUid());
        postHashMap.put("token", mUser.getData().getUser().getToken());
        postHashMap.put("accountid", mAccount.getAccountid());
        postHashMap.put("targetuid", getTargetUid());
        postHashMap.put("orderid", mOrderId);
        // When no product has been chosen, productid is left out of the request entirely rather
        // than sent as null.
        if (mCurrentProduct != null) {
            postHashMap.put("productid", mCurrentProduct.getProductid());
        }
        postHashMap.put("maoweight", mWeightInt);
        postHashMap.put("basketcount", mCurrentBasketCount);
        postHashMap.put("recordid", mDibangRecord != null ? mDibangRecord.getData().getRecord().getRecordid() : null);

        RequestBody requestBody = PostHttpUtil.prepareParams(postHashMap);
        infoDialog = new BigDialog.Builder(this, true).setMessage("请稍后...").create();
        infoDialog.show();
        Request request = new Request.Builder()
                .url(Constant.POST_GUOBANG_ORDER)
                .post(requestBody)//Request.Builder post请求传入参数
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                infoDialog.dismiss();

                String responseData = response.body().string();
                Log.d("kwwl", "postOrder 获取数据成功了: " + responseData);

                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only meta code 200 counts as a successful weighing; anything else falls through
                // to the error branch.
                if (body != null && body.getMeta().getCode() == 200) {

                    try {
                        mpGuobangSuccess.start();
                    }catch (Exception e){
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the wait dialog in the field with the result dialog, which
                            // the timed thread below dismisses.
                            infoDialog = new BigDialog.Builder(NongminActivity.this).setMessage("过磅成功").create();
                            infoDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {

                                    }
                                    infoDialog.dismiss();
                                    finish();
                                }
                            }).start();
                        }
                    });
                } else {

                    // Both the error branch and the success branch end the page after 3 seconds.
                    PostHttpUtil.dealWithError(NongminActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {

                            }
                            finish();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Lists product names from the cached account detail. The tapped position is used as an index
     * into getProducts, so the name list and the product list must be in the same order.
     */
    public void onProductPicker(TextView tv) {

        // Without cached account detail there are no products to list, so a toast is shown and no
        // dialog opens.
        if (mAccountDetailInfo == null) {
            ToastUtil.showToastCenter(this, "无农产品可选");
            return;
        }

        List<AccountDetailInfo.DataBean.ProductsBean> products = mAccountDetailInfo.getData().getProducts();
        DialogUtil.showAlertListDialog(this, "点击选择农产品",
                mAccountDetailInfo.getData().getProductNames().toArray(new String[products.size()]),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mCurrentProduct = products.get(position);
                        tv.setText("农产品：" + mCurrentProduct.getName());
                        tv.setTextColor(getColor(R.color.black));//选择后恢复为黑色
                    }
                });
    }

    /**
     * Offers 1 to 20 baskets. The list position is zero-based, so tapping the third entry,
     * position 2, sets the count to 3.
     */
    public void onBasketPicker(TextView tv) {
        DialogUtil.showAlertListDialog(this, "点击选择筐数",
                new String[]{
                        "1 个筐", "2 个筐", "3 个筐", "4 个筐", "5 个筐",
                        "6 个筐", "7 个筐", "8 个筐", "9 个筐", "10 个筐",
                        "11 个筐", "12 个筐", "13 个筐", "14 个筐", "15 个筐",
                        "16 个筐", "17 个筐", "18 个筐", "19 个筐", "20 个筐"},
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mCurrentBasketCount = position + 1;
                        tv.setText("筐    数：" + mCurrentBasketCount + " 个");
                        tv.setTextColor(getColor(R.color.black));//选择后恢复为黑色
                    }
                });
    }

    /**
     * 加载待出皮的农民订单
     */
    private void loadDaichupiOrders() {
        // Fetches the member's pending orders. It is called only from getOrderId's success path,
        // so mOrderId is already set when either submit below runs.
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> postHashMap = new HashMap<>();
        postHashMap.put("uid", mUser.getData().getUser().getUid());
        postHashMap.put("token", mUser.getData().getUser().getToken());

        postHashMap.put("accountid", mAccount.getAccountid());

        postHashMap.put("targetuid", getTargetUid());
        RequestBody requestBody = PostHttpUtil.prepareParams(postHashMap);
        Request request = new Request.Builder()
                .url(Constant.GET_ORDERS)
                .post(requestBody)//Request.Builder post请求传入参数
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("kwwl", "获取数据成功了");
                String responseData = response.body().string();

                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (body != null && body.getMeta().getCode() == 200) {
                    NongminDaichupiOrdersInfo info = new Gson().fromJson(responseData, NongminDaichupiOrdersInfo.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With auto-submit on and at most one pending order, the page submits
                            // by itself: zero orders leads to postOrder, one order leads to
                            // doChupi on that order. Otherwise the list is shown for a tap. For
                            // example, with auto-submit on and 2 orders the list appears; with
                            // auto-submit off and 0 orders the tv_guobang view appears.
                            if(isPadAutoSubmit && info.getData().getOrders().size()<=1) {
                                audosubmitnote.setVisibility(View.VISIBLE);

                                if (info.getData().getOrders().size() <= 0) {
                                    postOrder();
                                }else{
                                    NongminDaichupiOrdersInfo.DataBean.OrdersBean ordersBean = info.getData().getOrders().get(0);
                                    doChupi(ordersBean);
                                }
                            }else {
                                // The cast holds because Gson builds List fields as ArrayList by
                                // default.
                                mOrderAdapter.setData((ArrayList<NongminDaichupiOrdersInfo.DataBean.OrdersBean>) info.getData().getOrders());

                                if (info.getData().getOrders().size() <= 0) {
                                    tv_guobang.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } else {
                    // If the pending orders can't be loaded, the error is reported and the page
                    // closes after 3 seconds.
                    PostHttpUtil.dealWithError(NongminActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {

                            }
                            finish();
                        }
                    }).start();
                }

            }
        });
    }

    /**
     * Logs the scale reading for this member. A failure or a code other than 200 leaves
     * mDibangRecord null, and no error is shown to the user.
     */
    private void postDibangRecord() {
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> postHashMap = new HashMap<>();
        postHashMap.put("uid", mUser.getData().getUser().getUid());
        postHashMap.put("token", mUser.getData().getUser().getToken());

        postHashMap.put("accountid", mAccount.getAccountid());

        postHashMap.put("targetuid", getTargetUid());
        postHashMap.put("weight", mWeightInt);
        RequestBody requestBody = PostHttpUtil.prepareParams(postHashMap);
        Request request = new Request.Builder()
                .url(Constant.DIBANG_RECORD_ADD)
                .post(requestBody)//Request.Builder post请求传入参数
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("kwwl", "获取数据成功了");
                String responseData = response.body().string();

                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (body != null && body.getMeta().getCode() == 200) {
                    // The record is written from the OkHttp thread, and the submit methods read
                    // its record id later.
                    NongminActivity.this.mDibangRecord = new Gson().fromJson(responseData, DibangRecord.class);
                }

            }
        });
    }

    /**
     * 获取订单ID
     */
    private void getOrderId() {
        // Requests a fresh order id using only uid and token. Success continues the chain into
        // loadDaichupiOrders; failure closes the page after 3 seconds.
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> postHashMap = new HashMap<>();
        postHashMap.put("uid", mUser.getData().getUser().getUid());
        postHashMap.put("token", mUser.getData().getUser().getToken());
        RequestBody requestBody = PostHttpUtil.prepareParams(postHashMap);
        Request request = new Request.Builder()
                .url(Constant.GET_ORDERID)
                .post(requestBody)//Request.Builder post请求传入参数
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("kwwl", "获取数据成功了");
                String responseData = response.body().string();

                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (body != null && body.getMeta().getCode() == 200) {
                    // mOrderId is stored before loadDaichupiOrders is called, because an
                    // auto-submit from there depends on it.
                    NongminActivity.this.mOrderId = new Gson().fromJson(responseData, UnionId.class).getData().getUnionid();
                    loadDaichupiOrders();
                } else {
                    PostHttpUtil.dealWithError(NongminActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {

                            }
                            finish();
                        }
                    }).start();
                }

            }
        });
    }

    /**
     * Builds a 20-second timer that ticks once a second. It is started through restartTimer so the
     * first start and later restarts behave the same way.
     */
    private void initCountDownTimer() {
        countDownTimer = new CountDownTimer(COUNT_DOWN_DURING, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division drops the fraction: 14600 ms remaining shows as 14
                        // seconds.
                        tv_daojishi.setText("剩" + millisUntilFinished / 1000 + "秒");
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching zero without a tap closes the page, whatever request is still
                        // pending.
                        finish();
                    }
                });
            }
        };


        restartTimer();
    }


    /**
     * 重启倒计时
     */
    private void restartTimer() {

        // Guards against calls made before initCountDownTimer has built the timer.
        if (countDownTimer == null) {
            return;
        }
        // Cancelling before starting makes each restart begin a full 20 seconds again, rather than
        // continuing the old count.
        countDownTimer.cancel();
        countDownTimer.start();
    }
}
