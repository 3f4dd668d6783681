/*
 * Loads the logged-in account's orders from the server and lets the user narrow them by huozhu or
 * by a text search, then opens one order in XiaogongChupiOrderEditActivity. onCreate reads the
 * stored user and account JSON, builds both adapters and starts a 30-second countdown. Each
 * onResume calls getOrder, whose reply fills mOrders and then, on the UI thread, the huozhu list
 * with per-huozhu counts and the full order list. mOrders is the shared source that both the
 * huozhu filter and search() copy into mDisplays. The countdown closes the screen when it runs
 * out; picking a huozhu restarts it, and picking an order forwards the identify and weight extras
 * and closes this screen.
 */
package com.caltalor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.caltalor.adapter.XiaogongChupiHuozhusAdapter;
import com.caltalor.adapter.XiaogongChupiOrdersAdapter;
import com.caltalor.bean.Body;
import com.caltalor.bean.Identify;
import com.caltalor.bean.User;
import com.caltalor.bean.XiaogongChupiInfo;
import com.caltalor.util.BigDialog;
import com.caltalor.util.Constant;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.SharedPreferencesUtil;
import com.caltalor.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XiaogongChupiOrdersActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_search;
    private Button btn_search;
    private RecyclerView rv_huozhus;
    private RecyclerView rv_orders;
    private XiaogongChupiHuozhusAdapter mHuozhusAdapter;
    private XiaogongChupiOrdersAdapter mOrdersAdapter;
    private User mUser;
    private User.DataBean.AccountsBean mAccount;
    private XiaogongChupiInfo mOrders;
    /**
     * Filtered orders handed to the orders adapter; each huozhu pick or search builds a fresh list
     * rather than editing the old one.
     */
    private ArrayList<XiaogongChupiInfo.DataBean.OrdersBean> mDisplays;
    private int mWeightInt;
    private Identify mIdentify;
    private TextView tv_daojishi;

    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds; ticks come every 1000 ms, so the label counts down from
     * about 30 seconds.
     */
    private static long COUNT_DOWN_DURING = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaogong_chupi_orders);

        et_search = findViewById(R.id.et_search);
        btn_search = findViewById(R.id.btn_search);
        rv_huozhus = findViewById(R.id.rv_huozhus);
        rv_orders = findViewById(R.id.rv_orders);
        tv_daojishi = findViewById(R.id.tv_daojishi);

        btn_search.setOnClickListener(this);

        String userString = SharedPreferencesUtil.get(this, "user");
        String accountString = SharedPreferencesUtil.get(this, "account");

        // Gson returns null for a null or empty string, so with nothing stored mUser and mAccount
        // stay null.
        mUser = new Gson().fromJson(userString, User.class);
        mAccount = new Gson().fromJson(accountString, User.DataBean.AccountsBean.class);

        // With no stored user or account, the screen closes and onCreate returns before the
        // adapters and timer are set up. countDownTimer then stays null, and getOrder stops at its
        // null check.
        if (TextUtils.isEmpty(userString) || TextUtils.isEmpty(accountString)) {

            startActivity(new Intent(this, LoginActivity.class));
            finish();

            return;
        }

        Intent intent = getIntent();
        mIdentify = (Identify) intent.getSerializableExtra("identify");

        // A missing "weight" extra becomes 0.
        mWeightInt = intent.getStringExtra("weight") == null ? 0 : Integer.parseInt(intent.getStringExtra("weight"));
        // Rebuilds the visible orders from the full order list, not from the last search result,
        // so picking a huozhu drops any search filter.
        mHuozhusAdapter = new XiaogongChupiHuozhusAdapter(this, new XiaogongChupiHuozhusAdapter.HuozhuListener() {
            @Override
            public void onItemSelected(int position, XiaogongChupiInfo.DataBean.ShichanghuozhuBean huozhu) {
                mDisplays = new ArrayList<XiaogongChupiInfo.DataBean.OrdersBean>();

                for (XiaogongChupiInfo.DataBean.OrdersBean ordersBean : mOrders.getData().getOrders()) {

                    // Position 0 is always the "全部" entry, because the sort in getOrder keeps it
                    // first.
                    if (position == 0) {
                        mDisplays.add(ordersBean);
                    } else if ("无货主".equals(huozhu.getHuozhu_name())) {
                        if (TextUtils.isEmpty(ordersBean.getHuozhuid())) {
                            mDisplays.add(ordersBean);
                        }
                    } else if (huozhu.getHuozhuid().equals(ordersBean.getHuozhuid())) {
                        mDisplays.add(ordersBean);
                    }
                }

                mOrdersAdapter.setData(mDisplays);

                // Only a huozhu pick restarts the 30-second countdown; searching and scrolling do
                // not.
                restartTimer();
            }
        });

        // Opening an order finishes this screen, so going back from the edit screen does not
        // return here.
        mOrdersAdapter = new XiaogongChupiOrdersAdapter(this, new XiaogongChupiOrdersAdapter.OrderListener() {
            @Override
            public void onItemSelected(int position, XiaogongChupiInfo.DataBean.OrdersBean item) {
                Intent intent = new Intent(XiaogongChupiOrdersActivity.this, XiaogongChupiOrderEditActivity.class);
                intent.putExtra("item", item);
                intent.putExtra("identify", mIdentify);
                // The weight is sent on as a string, the same form in which this screen reads it.
                intent.putExtra("weight", mWeightInt + "");
                startActivity(intent);

                finish();
            }
        });

        rv_huozhus.setAdapter(mHuozhusAdapter);
        rv_huozhus.setLayoutManager(new LinearLayoutManager(this));

        rv_orders.setAdapter(mOrdersAdapter);
        rv_orders.setLayoutManager(new LinearLayoutManager(this));

        rv_huozhus.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv_orders.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Reached only when onCreate did not return early, so the timer exists only after both
        // adapters are set up.
        initCountDownTimer();
    }

    /**
     * Loading dialog of the latest getOrder call; the network callbacks dismiss whichever dialog
     * this field holds when they run.
     */
    BigDialog infoDialog;

    private void getOrder() {

        // no stored login: the login screen has already been started
        if (mUser == null || mAccount == null) return;

        OkHttpClient client = new OkHttpClient();

        // 构建请求实体
        Map<String, Object> map = new HashMap<>();
        // The uid, token and accountid are the only parameters; PostHttpUtil.prepareParams turns
        // them into the POST body.
        map.put("uid", mUser.getData().getUser().getUid());
        map.put("token", mUser.getData().getUser().getToken());
        map.put("accountid", mAccount.getAccountid());

        RequestBody requestBody = PostHttpUtil.prepareParams(map);

        // An earlier resume's dialog, still up while its request is pending, closes before this
        // one takes the field.
        if (infoDialog != null) infoDialog.dismiss();
        infoDialog = new BigDialog
                .Builder(this, true)
                .setMessage("请稍后...")
                .create();

        infoDialog.show();

        Request request = new Request.Builder()
                .url(Constant.XIAOGONG_ORDERS_QUERY_OFCHUPI1)
                .post(requestBody)
                .build();

        //异步使用方法，在onResponse()重写，在执行原来同步的方法
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // OkHttp runs this callback and onResponse on a worker thread, which is why the
                // list updates below go through runOnUiThread.
                infoDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastCenter(XiaogongChupiOrdersActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // The dialog is closed when a response arrives, or in onFailure without one.
                    infoDialog.dismiss();

                    Log.d("kwwl", "获取数据成功了");
                    // The body can be read only once, so this single string feeds both the Body
                    // check and the XiaogongChupiInfo parse.
                    String data = response.body().string();

                    Body body = null;

                    try {

                        // If the parse fails, body stays null and the reply is handled in the
                        // error branch below.
                        body = new Gson().fromJson(data, Body.class);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // Only meta code 200 counts as success; any other code, or a body that could
                    // not be parsed, goes to dealWithError and the screen closes after 3 seconds.
                    if (body != null && body.getMeta().getCode() == 200) {
                        SharedPreferencesUtil.save(XiaogongChupiOrdersActivity.this, "xiaogong_order", data);

                        // Assigned on the worker thread and then read by the UI-thread code that
                        // follows.
                        mOrders = new Gson().fromJson(data, XiaogongChupiInfo.class);

                        XiaogongChupiOrdersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                XiaogongChupiInfo.DataBean.ShichanghuozhuBean all = new XiaogongChupiInfo.DataBean.ShichanghuozhuBean();

                                XiaogongChupiInfo.DataBean.ShichanghuozhuBean other = new XiaogongChupiInfo.DataBean.ShichanghuozhuBean();

                                all.setHuozhu_name("全部");

                                other.setHuozhu_name("无货主");

                                // Inserting "无货主" at 0 and then "全部" at 0 gives the order [全部,
                                // 无货主, …]. Each reply builds a new mOrders, so these entries are
                                // not added twice across resumes.
                                mOrders.getData().getShichanghuozhus().add(0, other);
                                mOrders.getData().getShichanghuozhus().add(0, all);

                                // Counts each entry's orders by the same three rules as the huozhu
                                // listener. For example, with 5 orders (2 for huozhu A, 1 for B, 2
                                // with no huozhuid), the counts are 全部=5, 无货主=2, A=2, B=1.
                                for (XiaogongChupiInfo.DataBean.ShichanghuozhuBean item : mOrders.getData().getShichanghuozhus()) {

                                    // Resets whatever count the parse left before counting again.
                                    item.setCount(0);

                                    for (XiaogongChupiInfo.DataBean.OrdersBean order : mOrders.getData().getOrders()) {

                                        if ("全部".equals(item.getHuozhu_name())) {
                                            item.setCount(item.getCount() + 1);
                                        } else if ("无货主".equals(item.getHuozhu_name())) {
                                            if (TextUtils.isEmpty(order.getHuozhuid())) {

                                                item.setCount(item.getCount() + 1);
                                            }
                                        } else if (item.getHuozhuid().equals(order.getHuozhuid())) {
                                            item.setCount(item.getCount() + 1);
                                        }
                                    }
                                }

                                // Sorts by count, highest first. Collections.sort is stable, so
                                // ties keep their earlier order, and "全部" (count = all orders)
                                // stays at index 0. In the example above the result is [全部5, 无货主2,
                                // A2, B1].
                                Collections.sort(mOrders.getData().getShichanghuozhus(), new Comparator<XiaogongChupiInfo.DataBean.ShichanghuozhuBean>() {
                                    @Override
                                    public int compare(XiaogongChupiInfo.DataBean.ShichanghuozhuBean o1, XiaogongChupiInfo.DataBean.ShichanghuozhuBean o2) {

                                        if (o1.getCount() > o2.getCount()) {

                                            return -1;
                                        } else if (o1.getCount() < o2.getCount()) {
                                            return 1;
                                        } else {

                                            return 0;
                                        }
                                    }
                                });

                                // The casts hold because Gson fills List fields with ArrayList.
                                mHuozhusAdapter.setData((ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean>) mOrders.getData().getShichanghuozhus());

                                mOrdersAdapter.setData((ArrayList<XiaogongChupiInfo.DataBean.OrdersBean>) mOrders.getData().getOrders());
                            }
                        });
                    } else {

                        // body may be null here when the reply could not be parsed.
                        PostHttpUtil.dealWithError(XiaogongChupiOrdersActivity.this, body);

                        // Waits 3 seconds on a separate thread and then closes the screen.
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
                } catch (Exception e) {

                    // Any exception thrown while handling the reply ends up here; the loading
                    // dialog was already dismissed at the top of the try block.
                    e.printStackTrace();

                    XiaogongChupiOrdersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtil.showToastCenter(XiaogongChupiOrdersActivity.this,
                                    "加载订单错误:" + e.getMessage() );
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the search button is handled.
        switch (v.getId()) {

            case R.id.btn_search:

                search();

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches on every resume, including the first one after onCreate; each reply replaces
        // mOrders and resets both lists.
        getOrder();
    }

    private void search() {

        // Because the text is trimmed, whitespace-only input counts as empty.
        String criteria = et_search.getText().toString().trim();

        if (TextUtils.isEmpty(criteria)) {

            Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();

            return;
        }

        // No orders yet (the reply is pending or failed): nothing to search.
        if (mOrders == null) return;

        mDisplays = new ArrayList<XiaogongChupiInfo.DataBean.OrdersBean>();

        // Matches a substring of the user name or the product name; an order without a product
        // matches on the user name alone. It searches all orders, not only those of the selected
        // huozhu.
        for (XiaogongChupiInfo.DataBean.OrdersBean order: mOrders.getData().getOrders()) {

            // && binds tighter than ||, so the product name is read only when a product exists.
            // For example, "苹果" matches an order whose user name or product name contains it.
            if (order.getUser_name().contains(criteria) || order.getProduct() != null && order.getProduct().getName().contains(criteria)) {

                mDisplays.add(order);
            }
        }

        // The search result replaces the list but leaves the huozhu selection and the countdown
        // untouched.
        mOrdersAdapter.setData(mDisplays);
    }

    private void initCountDownTimer() {

        // Each tick updates the label, and onFinish closes the screen when the time runs out.
        countDownTimer = new CountDownTimer(COUNT_DOWN_DURING, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Integer division drops the fraction; 29500 ms left shows "剩29秒".
                        tv_daojishi.setText("剩" + millisUntilFinished / 1000 + "秒");
                    }
                });
            }

            @Override
            public void onFinish() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // When the countdown ends, the screen closes without opening any order.
                        finish();
                    }
                });
            }
        };

        // The countdown starts as soon as the screen is built.
        restartTimer();
    }

    private void restartTimer() {

        // The timer is null until initCountDownTimer assigns it, and stays null when onCreate
        // returned early.
        if (countDownTimer == null) return;

        // cancel drops any pending tick, so start begins a single fresh 30-second count.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onTick from updating the label and onFinish from calling finish after
        // the screen is gone; the timer is null if onCreate returned early.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
