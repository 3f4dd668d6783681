/*
 * Shows and edits the pack rows of one plan, using a plan and a staff identity passed in the
 * intent and a user and account read from shared preferences. onCreate fills the header labels and
 * wires a list adapter. It then posts a query whose reply supplies both the pack choices and the
 * plan's current pack rows. Picking a pack adds a local row with count zero, while saving a row
 * from the adapter posts that one row and closes the screen three seconds after the reply. A
 * 30-second countdown on screen closes the screen when it runs out, and each row change reported
 * by the adapter starts it again from 30.
 */
package com.caltalor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.caltalor.adapter.XiaogongPlanPacksAdapter;
import com.caltalor.bean.Body;
import com.caltalor.bean.Identify;
import com.caltalor.bean.User;
import com.caltalor.bean.XiaogongPlanPacksInfo;
import com.caltalor.bean.XiaogongPlansInfo;
import com.caltalor.util.BigDialog;
import com.caltalor.util.Constant;
import com.caltalor.util.DialogUtil;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.SharedPreferencesUtil;
import com.caltalor.util.ToastUtil;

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

public class XiaogongPlanPackEditActivity extends EditBaseActivity {

    private MediaPlayer mpSaveSuccess;
    private TextView tv_huozhu;
    private TextView tv_product;
    private TextView tv_date;
    private LinearLayout planpacksemtpynote;
    private RecyclerView rv_planpacks;
    private Button btn_addplanpack;
    private TextView tv_daojishi;
    private TextView tv_staffname;
    private CountDownTimer countDownTimer;
    /**
     * Full countdown in milliseconds, 30 * 1000 = 30000. restartTimer always counts from this
     * value, never from the time that was left.
     */
    private static long COUNT_DOWN_DURING = 30*1000; // 30秒倒计时
    /**
     * Holds whichever dialog is current: the wait dialog of a request or the saved message. Both
     * request callbacks and the delayed closing thread act on the field as it stands when they
     * run.
     */
    BigDialog infoDialog;
    /**
     * Stays null until a load reply with code 200 arrives. It then holds both the pack choices
     * (getPacks) and the plan's rows (getPlanpacks) that the list shows.
     */
    private XiaogongPlanPacksInfo mPlanPacksInfo;
    private XiaogongPlanPacksAdapter mPlanPacksAdapter;
    /**
     * Read from the intent extra "item". onCreate dereferences it and its product without checks,
     * so the caller must supply both.
     */
    private XiaogongPlansInfo.DataBean.PlanBean mPlan;
    private Identify mIdentify;
    private User.DataBean.AccountsBean mAccount;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaogong_planpack_edit);

        // Created before the login check, so onDestroy has a player to release on either branch.
        mpSaveSuccess = MediaPlayer.create(this, R.raw.savesuccess);

        // Both strings are parsed before the emptiness check below, so the parsed objects are only
        // used in the branch where both strings are non-empty.
        String userstr = SharedPreferencesUtil.get(this, "user");
        String accountstr = SharedPreferencesUtil.get(this, "account");
        mUser = new Gson().fromJson(userstr, User.class);
        mAccount = new Gson().fromJson(accountstr, User.DataBean.AccountsBean.class);

        // When either stored string is empty, only the login screen is started and this screen
        // closes. No views, requests or timer are set up in that case.
        if (TextUtils.isEmpty(userstr) || TextUtils.isEmpty(accountstr)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            tv_daojishi = findViewById(R.id.tv_daojishi);
            tv_staffname = findViewById(R.id.tv_staffname);
            tv_huozhu = findViewById(R.id.tv_huozhu);
            tv_product = findViewById(R.id.tv_product);
            tv_date = findViewById(R.id.tv_date);
            btn_addplanpack = findViewById(R.id.btn_addplanpack);
            btn_addplanpack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XiaogongPlanPackEditActivity.this.onPackPicker();
                }
            });


            Intent intent = getIntent();
            // The extra "identify" must hold a staff entry, since the next lines and every request
            // read its name and staff uid.
            mIdentify = (Identify) intent.getSerializableExtra("identify");
            mPlan = (XiaogongPlansInfo.DataBean.PlanBean)intent.getSerializableExtra("item");

            tv_daojishi = findViewById(R.id.tv_daojishi);
            tv_staffname.setText("操作人：" + mIdentify.getData().getShichangstaff().getName());
            // The owner may be null, in which case the label ends after the colon.
            tv_huozhu.setText("货主：" + (mPlan.getShichanghuozhu() != null ? mPlan.getShichanghuozhu().getShowname() : ""));
            // With a level name the label reads "收货：name/level"; without one it reads "收货：name".
            if (mPlan.getProductlevel_name() != null) {
                tv_product.setText("收货：" + mPlan.getProduct().getName() + "/" + mPlan.getProductlevel_name());
            } else {
                tv_product.setText("收货：" + mPlan.getProduct().getName());
            }
            tv_date.setText("日期：" +  mPlan.getDate_ui());

            planpacksemtpynote = findViewById(R.id.planpacksemtpynote);
            mPlanPacksAdapter = new XiaogongPlanPacksAdapter(this, new XiaogongPlanPacksAdapter.PlanPackListener() {
                @Override
                public void onItemChange(int position, XiaogongPlanPacksInfo.DataBean.PlanPackBean item) {
                    // Any edit in a row gives the user a fresh 30 seconds before the screen
                    // closes.
                    XiaogongPlanPackEditActivity.this.restartTimer();
                }
                @Override
                public void onItemSave(int position, XiaogongPlanPacksInfo.DataBean.PlanPackBean planPack) {
                    System.out.println("=====>>>>>> " + "PlanPack save clicked: " + position + ", " + planPack.getPack().getName() + ", " + planPack.getPackscount() );
                    // The adapter hands over the row with its edited count; only this one row is
                    // posted.
                    XiaogongPlanPackEditActivity.this.updatePlanPack(position, planPack);
                }

            });

            // 定义一个线性布局管理器
            rv_planpacks = findViewById(R.id.rv_planpacks);
            // The adapter has no rows until loadPlanPacks gets its reply.
            rv_planpacks.setAdapter(mPlanPacksAdapter);
            rv_planpacks.setLayoutManager(new LinearLayoutManager(this));
            rv_planpacks = findViewById(R.id.rv_planpacks);

            // The query is only enqueued here, so the countdown starts at once and keeps running
            // while the reply is pending.
            loadPlanPacks();
            initCountDownTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from calling finish on a screen that is already destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // After release the field is null, so a later save reply hits the catch around
        // mpSaveSuccess.start instead of playing.
        try {
            mpSaveSuccess.stop();
            mpSaveSuccess.release();
            mpSaveSuccess = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Posts the count of one pack. On success it plays the save sound, shows a saved message for 3
     * seconds and closes the screen. On a server error it reports the error and closes after 3
     * seconds. A network failure closes the wait and is told.
     */
    private void updatePlanPack(int position, XiaogongPlanPacksInfo.DataBean.PlanPackBean planPack) {
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> params = new HashMap<>();
        // Same identity fields as the query, plus the pack id and the count taken from the edited
        // row.
        params.put("uid", mUser.getData().getUser().getUid());
        params.put("token", mUser.getData().getUser().getToken());
        params.put("accountid", mAccount.getAccountid());
        params.put("planid", mPlan.getPlanid());
        params.put("staffuid", mIdentify.getData().getShichangstaff().getStaffuid());
        params.put("packid", planPack.getPackid());
        params.put("packscount", planPack.getPackscount());
        RequestBody requestBody = PostHttpUtil.prepareParams(params);
        // The wait dialog is stored in infoDialog so the callback can dismiss it.
        infoDialog = new BigDialog.Builder(this, true)
                .setMessage("请稍后...")
                .create();
        infoDialog.show();
        Request request = new Request.Builder()
                .url(Constant.XIAOGONG_PLAN_PLANPACK_UPDATE)
                .post(requestBody)
                .build();
        // OkHttp runs these callbacks on its own worker thread, which is why the dialog below is
        // built inside runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                infoDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastCenter(XiaogongPlanPackEditActivity.this, "保存失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                infoDialog.dismiss();
                // The reply body can be read only once, so the text is kept and parsed from
                // responseData.
                String responseData = response.body().string();
                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A null body means the reply was not valid JSON. Only meta code 200 counts as
                // success.
                if (body != null && body.getMeta().getCode() == 200) {
                    try {
                        // Empty catch: the player may already be released and null if the screen
                        // was destroyed before the reply.
                        mpSaveSuccess.start();
                    } catch (Exception e) {}
                    XiaogongPlanPackEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the wait dialog in the field. The sleeping thread later
                            // dismisses whatever dialog the field holds at that moment.
                            XiaogongPlanPackEditActivity.this.infoDialog = new BigDialog.Builder(XiaogongPlanPackEditActivity.this)
                                    .setMessage("保存成功")
                                    .create();
                            XiaogongPlanPackEditActivity.this.infoDialog.show();
                            // The 3000 ms wait runs on its own thread so the UI thread is not
                            // blocked while the message is shown.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {Thread.sleep(3000);} catch (Exception e) {}
                                    XiaogongPlanPackEditActivity.this.infoDialog.dismiss();
                                    XiaogongPlanPackEditActivity.this.finish();
                                }
                            }).start();

                        }
                    });
                } else {
                    // body may be null here if parsing failed.
                    PostHttpUtil.dealWithError(XiaogongPlanPackEditActivity.this, body);
                    // On a failed save the screen still closes after 3 seconds, without reloading
                    // the rows.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {Thread.sleep(3000);} catch (Exception e) {}
                            XiaogongPlanPackEditActivity.this.finish();
                        }
                    }).start();
                }
            }
        });


    }

    /**
     * Queries the plan's packs with the user, account, plan and staff ids. On code 200 it fills
     * the adapter and the row list. On a server error or an unparsable reply it reports the error
     * and closes after 3 seconds. A network failure only closes the wait and shows a message, so
     * the list stays empty and the picker reports no packs.
     */
    private void loadPlanPacks() {
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", mUser.getData().getUser().getUid());
        params.put("token", mUser.getData().getUser().getToken());
        params.put("accountid", mAccount.getAccountid());
        params.put("planid", mPlan.getPlanid());
        params.put("staffuid", mIdentify.getData().getShichangstaff().getStaffuid());
        RequestBody requestBody = PostHttpUtil.prepareParams(params);
        infoDialog = new BigDialog.Builder(this, true)
                .setMessage("请稍后...")
                .create();
        infoDialog.show();
        Request request = new Request.Builder()
                .url(Constant.XIAOGONG_PLAN_PLANPACK_QUERY)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                infoDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastCenter(XiaogongPlanPackEditActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                infoDialog.dismiss();
                String responseData = response.body().string();
                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (body != null && body.getMeta().getCode() == 200) {
                    // Parsed a second time into the full type, now that the meta code has
                    // confirmed the reply's shape.
                    mPlanPacksInfo = new Gson().fromJson(responseData, XiaogongPlanPacksInfo.class);
                    // The adapter gets the choice list here. The rows reach it only through
                    // refreshPlanPacksAdapter.
                    mPlanPacksAdapter.setPacks(mPlanPacksInfo.getData().getPacks());
                    XiaogongPlanPackEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Run on the UI thread because it changes view visibility and the
                            // adapter's data.
                            refreshPlanPacksAdapter();
                        }
                    });
                } else {
                    PostHttpUtil.dealWithError(XiaogongPlanPackEditActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {Thread.sleep(3000);} catch (Exception e) {}
                            XiaogongPlanPackEditActivity.this.finish();
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Offers packs only after a finished load, since mPlanPacksInfo is set only by loadPlanPacks.
     * The picked position indexes getPacks(), so getPackNames() must list the names in the same
     * order.
     */
    public void onPackPicker() {
        if (mPlanPacksInfo != null && mPlanPacksInfo.getData().getPacks() != null && mPlanPacksInfo.getData().getPacks().size() > 0) {
            DialogUtil.showAlertListDialog(this, "点击选择包装",
                    mPlanPacksInfo.getData().getPackNames().toArray(new String[mPlanPacksInfo.getData().getPackNames().size()]),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            XiaogongPlanPacksInfo.DataBean.PackBean pack = mPlanPacksInfo.getData().getPacks().get(position);
                            XiaogongPlanPacksInfo.DataBean.PlanPackBean planpack = new XiaogongPlanPacksInfo.DataBean.PlanPackBean();
                            planpack.setPack(pack);
                            planpack.setPackid(pack.getPackid());
                            // The new row starts at zero and exists only locally until it is saved
                            // from its row in the adapter.
                            planpack.setPackscount(0);
                            planpack.setPlanid(mPlan.getPlanid());
                            planpack.setAccountid(mPlan.getAccountid());
                            planpack.setStaffuid(mIdentify.getData().getShichangstaff().getStaffuid());
                            // Nothing checks for a pack already in the list, so picking the same
                            // pack twice adds two rows.
                            mPlanPacksInfo.getData().getPlanpacks().add(planpack);
                            refreshPlanPacksAdapter();
                        }
                    });
        } else {
            ToastUtil.showToastCenter(this, "无包装可选");
        }
    }

    /**
     * Requires mPlanPacksInfo to be set. Both callers only run after a load reply with code 200.
     * With 0 rows only the empty note is shown and the adapter keeps whatever data it had. With 1
     * or more rows the note is hidden and the whole list is handed over.
     */
    private void refreshPlanPacksAdapter() {
        if (mPlanPacksInfo.getData().getPlanpacks().size() <= 0) {
            planpacksemtpynote.setVisibility(View.VISIBLE);
        } else {
            planpacksemtpynote.setVisibility(View.GONE);
            // The cast needs getPlanpacks to be an ArrayList at run time; any other List type
            // would throw ClassCastException here.
            mPlanPacksAdapter.setData((ArrayList<XiaogongPlanPacksInfo.DataBean.PlanPackBean>) mPlanPacksInfo.getData().getPlanpacks());
        }
    }

    private void initCountDownTimer() {
        // Ticks every 1000 ms over 30000 ms, so the label counts down from about 30 to 1 before
        // onFinish closes the screen.
        countDownTimer = new CountDownTimer(COUNT_DOWN_DURING, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                XiaogongPlanPackEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whole seconds by integer division: 29400 ms left gives 29400 / 1000 =
                        // 29, shown as "剩29秒".
                        tv_daojishi.setText("剩" + millisUntilFinished/1000+"秒");
                    }
                });
            }

            @Override
            public void onFinish() {
                XiaogongPlanPackEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XiaogongPlanPackEditActivity.this.finish();
                    }
                });
            }

        };
        restartTimer();
    }

    /**
     * Does nothing when the timer has not been built yet, that is before initCountDownTimer runs.
     */
    private void restartTimer() {
        if (countDownTimer == null) {
            return;
        }
        // Cancel comes before start so the count begins again at 30000. A change with 12 seconds
        // left puts the label back near 30.
        countDownTimer.cancel();
        countDownTimer.start();
    }
}
