/*
 * Reads the saved user and account, then posts their uid, token and account id to the plan query.
 * It fills two lists from the reply: huozhu entries, each with a plan count and led by an added
 * "全部" entry, and the plans themselves. Choosing a huozhu narrows the plan list to that huozhu's
 * plans and restarts a 30-second countdown, and the screen closes when the countdown runs out.
 * Choosing a plan opens XiaogongPlanPackEditActivity with that plan and the received Identify,
 * then closes this screen. mPlansInfo is written by the network reply and read by both list
 * callbacks.
 */
package com.caltalor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.caltalor.adapter.XiaogongPlansAdapter;
import com.caltalor.adapter.XiaogongPlansHuozhusAdapter;
import com.caltalor.bean.Body;
import com.caltalor.bean.Identify;
import com.caltalor.bean.User;
import com.caltalor.bean.XiaogongPlansInfo;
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

public class XiaogongPlansActivity extends AppCompatActivity {

    private RecyclerView rv_huozhus;
    private XiaogongPlansHuozhusAdapter mHuozhusAdapter;
    private RecyclerView rv_plans;
    private XiaogongPlansAdapter mPlansAdapter;

    private User mUser;
    private User.DataBean.AccountsBean mAccount;

    private Identify mIdentify;

    /**
     * Full parsed reply. It is assigned on the OkHttp worker thread in onResponse and read by the
     * huozhu filter to rebuild mPlans.
     */
    private XiaogongPlansInfo mPlansInfo;

    // 当前显示的计划
    private ArrayList<XiaogongPlansInfo.DataBean.PlanBean> mPlans;

    /**
     * Loading dialog, created anew by each loadPlansInfo call and kept in a field so the request
     * callbacks can dismiss it.
     */
    BigDialog infoDialog;

    private CountDownTimer countDownTimer;
    private TextView tv_daojishi;
    /**
     * Countdown length in milliseconds; 30000 ms ticking once per second gives 30 seconds of no
     * selection before the screen closes.
     */
    private static long COUNT_DOWN_DURING = 30000;
    private TextView tv_staffname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaogong_plans);
        rv_huozhus = findViewById(R.id.rv_huozhus);
        rv_plans = findViewById(R.id.rv_plans);
        // 保存的用户信息
        String userString = SharedPreferencesUtil.get(XiaogongPlansActivity.this, "user");
        String accountString = SharedPreferencesUtil.get(XiaogongPlansActivity.this, "account");
        // Gson returns null for an empty or null string, so mUser or mAccount can be null here;
        // the check below sends those cases to login before either is used.
        mUser = new Gson().fromJson(userString, User.class);
        mAccount = new Gson().fromJson(accountString, User.DataBean.AccountsBean.class);
        // Both strings are parsed before this check. If either is empty, the login screen opens,
        // this screen closes and the adapters, timer and load are never set up.
        if (TextUtils.isEmpty(userString) || TextUtils.isEmpty(accountString)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mHuozhusAdapter = new XiaogongPlansHuozhusAdapter(this, new XiaogongPlansHuozhusAdapter.HuozhuListener() {
            @Override
            public void onItemSelected(int pos, XiaogongPlansInfo.DataBean.ShichanghuozhuBean item) {
                // 查找选择的
                mPlans = new ArrayList<>();
                // 若第一个 就不用找了
                for (XiaogongPlansInfo.DataBean.PlanBean bean : mPlansInfo.getData().getPlans()) {
                    // After the load's sort, position 0 holds the "全部" entry, so it keeps every
                    // plan; any other position keeps only plans whose huozhuid equals the chosen
                    // entry's. Example: plans with huozhuids A, A, B and a tap on A give a
                    // two-plan list.
                    if (pos == 0) {
                        mPlans.add(bean);
                    }else {
                        if (item.getHuozhuid().equals(bean.getHuozhuid())) {
                            mPlans.add(bean);
                        }
                    }
                }
                // The adapter gets a fresh list each time, so the full plan list in mPlansInfo
                // stays whole for the next filter.
                mPlansAdapter.setData(mPlans);
                // Any huozhu selection counts as activity and resets the countdown to the full 30
                // seconds.
                restartTimer();
            }
        });
        mPlansAdapter = new XiaogongPlansAdapter(this, new XiaogongPlansAdapter.PlanListener() {
            @Override
            public void onItemSelected(int pos, XiaogongPlansInfo.DataBean.PlanBean item) {
                // Hands over the plan bean and the Identify this screen received, then closes this
                // screen, so going back from the edit screen does not return here.
                Intent intent = new Intent(XiaogongPlansActivity.this, XiaogongPlanPackEditActivity.class);
                intent.putExtra("item", item);
                intent.putExtra("identify", mIdentify);
                startActivity(intent);
                XiaogongPlansActivity.this.finish();
            }
        });
        rv_huozhus.setAdapter(mHuozhusAdapter);
        rv_huozhus.setLayoutManager(new LinearLayoutManager(this));
        rv_plans.setAdapter(mPlansAdapter);
        rv_plans.setLayoutManager(new LinearLayoutManager(this));
        // 添加线
        rv_huozhus.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv_plans.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Identify comes from the launching Intent, and the staff name read just below comes from
        // it, so the launcher must supply this extra.
        mIdentify = (Identify) getIntent().getSerializableExtra("identify");
        tv_daojishi = findViewById(R.id.tv_daojishi);
        tv_staffname = findViewById(R.id.tv_staffname);
        tv_staffname.setText("操作人：" + mIdentify.getData().getShichangstaff().getName());

        // The timer starts before the request is sent, so the 30 seconds also run while the plans
        // are loading.
        initCountDownTimer();
        loadPlansInfo();
    }

    /**
     * 获取打包计划信息
     */
    private void loadPlansInfo() {
        // A new OkHttpClient is built per call; uid, token and accountid are encoded into the POST
        // body by PostHttpUtil.prepareParams.
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", mUser.getData().getUser().getUid());
        map.put("token", mUser.getData().getUser().getToken());
        map.put("accountid", mAccount.getAccountid());
        RequestBody requestBody = PostHttpUtil.prepareParams(map);
        // Dismissed in onResponse once a reply arrives, or in onFailure without one.
        infoDialog = new BigDialog.Builder(this, true).setMessage("请稍后...").create();
        infoDialog.show();
        Request request = new Request.Builder()
                .url(Constant.XIAOGONG_PLAN_QUERY_FORPACKEDIT)
                .post(requestBody)
                .build();
        // enqueue delivers both callbacks on an OkHttp worker thread, which is why the list
        // updates below go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                infoDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastCenter(XiaogongPlansActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    infoDialog.dismiss();
                    Log.d("kwwl", "获取数据成功了");
                    // The body is read once as a string and parsed twice: first as Body to check
                    // the status code, then in full as XiaogongPlansInfo.
                    String responseString = response.body().string();
                    Body body = null;
                    // A parse failure leaves body null, which falls through to the error branch
                    // below.
                    try {
                        body = new Gson().fromJson(responseString, Body.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a meta code of 200 counts as success.
                    if (body != null && body.getMeta().getCode() == 200) {
                        // Assigned on the worker thread before the runnable that reads it is
                        // posted to the UI thread.
                        mPlansInfo = new Gson().fromJson(responseString, XiaogongPlansInfo.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 加上全部选项
                                XiaogongPlansInfo.DataBean.ShichanghuozhuBean allShichangHuozhuBean = new XiaogongPlansInfo.DataBean.ShichanghuozhuBean();
                                // The "全部" entry gets only a show name and no huozhuid; it is
                                // recognised by that show name both when counting and in the
                                // filter's position check.
                                allShichangHuozhuBean.setShowname("全部");
                                mPlansInfo.getData().getShichanghuozhus().add(0, allShichangHuozhuBean);
                                // 设置对应货主计数
                                for (XiaogongPlansInfo.DataBean.ShichanghuozhuBean shichanghuozhuBean : mPlansInfo.getData().getShichanghuozhus()) {
                                    // Counts start from 0. The "全部" entry counts every plan, and
                                    // every other entry counts plans with a matching huozhuid.
                                    // Example: plans A, A, B give 全部=3, A=2, B=1.
                                    shichanghuozhuBean.setCount(0);
                                    for (XiaogongPlansInfo.DataBean.PlanBean planBean : mPlansInfo.getData().getPlans()) {
                                        // The show-name test comes first, so getHuozhuid() is not
                                        // called on the "全部" entry, whose id was never set.
                                        if ("全部".equals(shichanghuozhuBean.getShowname())) {
                                            shichanghuozhuBean.setCount(shichanghuozhuBean.getCount() + 1);
                                        }else {
                                            if (shichanghuozhuBean.getHuozhuid().equals(planBean.getHuozhuid())) {
                                                shichanghuozhuBean.setCount(shichanghuozhuBean.getCount() + 1);
                                            }
                                        }
                                    }
                                }

                                // 排序
                                Collections.sort(mPlansInfo.getData().getShichanghuozhus(), new Comparator<XiaogongPlansInfo.DataBean.ShichanghuozhuBean>() {
                                    @Override
                                    public int compare(XiaogongPlansInfo.DataBean.ShichanghuozhuBean o1, XiaogongPlansInfo.DataBean.ShichanghuozhuBean o2) {
                                        // Orders entries by descending count. Collections.sort is
                                        // stable, so "全部", inserted at index 0, stays first even
                                        // when one huozhu holds every plan and ties its count; the
                                        // filter's position-0 check relies on this.
                                        if (o1.getCount() > o2.getCount()) {
                                            return -1;
                                        } else if (o1.getCount() < o2.getCount()) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                mHuozhusAdapter.setData((ArrayList<XiaogongPlansInfo.DataBean.ShichanghuozhuBean>) mPlansInfo.getData().getShichanghuozhus());
                                // The plan list shows every plan until a huozhu is chosen.
                                mPlansAdapter.setData((ArrayList<XiaogongPlansInfo.DataBean.PlanBean>) mPlansInfo.getData().getPlans());
                            }
                        });
                    } else {
                        // After PostHttpUtil handles the error, a separate thread waits 3 seconds
                        // before closing the screen; finish() may be called from that thread.
                        PostHttpUtil.dealWithError(XiaogongPlansActivity.this, body);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (Exception e) {
                                }
                                XiaogongPlansActivity.this.finish();
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    // Catches any exception from reading, parsing or checking the reply; e is
                    // effectively final, so the UI runnable can show its message.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastCenter(XiaogongPlansActivity.this, "加载计划错误:" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private void initCountDownTimer() {
        // Ticks every 1000 ms. millisUntilFinished / 1000 uses integer division, so 29950 ms shows
        // as 剩29秒.
        countDownTimer = new CountDownTimer(COUNT_DOWN_DURING, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                XiaogongPlansActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_daojishi.setText("剩" + millisUntilFinished / 1000 + "秒");
                    }
                });
            }

            @Override
            public void onFinish() {
                XiaogongPlansActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Running out closes the screen; onDestroy then cancels the timer.
                        finish();
                    }
                });
            }
        };
        restartTimer();
    }

    private void restartTimer() {
        // Guards calls made before initCountDownTimer has created the timer.
        if (countDownTimer == null) return;
        // Cancelling before start restarts the countdown from the full COUNT_DOWN_DURING instead
        // of running a second one.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks after destruction. The null check covers the path where onCreate
        // sent the user to login before creating the timer.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
