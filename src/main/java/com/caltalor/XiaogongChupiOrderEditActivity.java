/*
 * Shows one order's details and lets staff submit one tare weight for it, choosing the section
 * from the order's status: "submit" shows the first pass, "chupi1" the second and "chupi2" the
 * third. onCreate reads an optional preset weight, initView binds views and listeners, and
 * initInstance fills the order texts, loads the saved user and account, and starts a 30 second
 * countdown that closes the screen. Each section's button or keyboard done action calls its save
 * method, which posts to the order update endpoint. On success a sound plays and a dialog shows;
 * after success or an error answer the screen closes three seconds later.
 */
package com.caltalor;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.caltalor.bean.Body;
import com.caltalor.bean.Identify;
import com.caltalor.bean.User;
import com.caltalor.bean.XiaogongChupiInfo;
import com.caltalor.util.BigDialog;
import com.caltalor.util.Constant;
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
 * State lives in fields that onCreate and initInstance set. The three save methods read mUser,
 * mAccount, mIdentify and mOrder from them, so they depend on initInstance having run through to
 * its end.
 */
public class XiaogongChupiOrderEditActivity extends EditBaseActivity {

    /**
     * Order passed under the "item" extra. When it is null, initInstance returns at once, which
     * also skips loading the login data and starting the countdown.
     */
    private XiaogongChupiInfo.DataBean.OrdersBean mOrder;
    /**
     * Parsed by Gson from the string saved under "user"; the save methods take uid and token from
     * mUser.getData().getUser().
     */
    private User mUser;
    /**
     * Parsed from the string saved under "account"; its account id goes into every update request.
     */
    private User.DataBean.AccountsBean mAccount;
    /**
     * Read from the "identify" extra in both onCreate and initInstance; the save methods take the
     * staff uid from its shichangstaff entry.
     */
    private Identify mIdentify;

    private TextView tv_status, tv_nonghu_name, tv_huozhu, tv_product, tv_weight, tv_piweight, tv_daojishi;
    private CircleImageView iv_head;
    private Button btn_yicichupi, btn_ercichupi, btn_sancichupi;
    private LinearLayout ll_yicichupi, ll_ercichupi, ll_sancichupi;
    private EditText et_yiciweight, et_erciweight, et_sanciweight;
    /**
     * In each section the kuang, che and juezi checkboxes feed the save method's kuang, che and
     * cipin flags, which become the "basket", "che" and "cipin" tare types.
     */
    private CheckBox cb_kuangyici, cb_cheyici, cb_jueziyici, cb_kuangerci, cb_cheerci, cb_juezierci, cb_kuangsanci, cb_chesanci, cb_juezisanci;

    /**
     * Preset weight from the "weight" extra, or 0 when the extra is absent. A value above 0 is
     * written into the shown section's field; 0 or less makes that field take focus instead.
     */
    private int mWeightInt;
    /**
     * Holds the wait dialog and then the success dialog. Each save replaces it, and the callbacks
     * dismiss whichever dialog it holds at that moment.
     */
    BigDialog infoDialog;

    // 倒计时类
    private CountDownTimer countDownTimer;
    /**
     * Lifetime of the screen in milliseconds. With a one-second tick the label counts down from
     * about 30, and onFinish then closes the screen.
     */
    private static long COUNT_DOWN_DURING = 1000 * 30; // 30s
    private MediaPlayer mpChupiSuccess;         // 除皮成功的声音


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be read before initView, because initInstance runs at the end of
        // initView and uses mWeightInt to choose between prefilling and focusing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaogong_chupi_orderedit);

        Intent intent = getIntent();
        mIdentify = (Identify) intent.getSerializableExtra("identify");
        // A missing extra yields 0, which counts as no preset weight.
        mWeightInt = intent.getStringExtra("weight") == null ? 0 : Integer.parseInt(intent.getStringExtra("weight"));

        initView();

        // 除皮成功的声音
        mpChupiSuccess = MediaPlayer.create(XiaogongChupiOrderEditActivity.this, R.raw.chupisuccess);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops its onFinish from calling finish after the screen is
        // gone. Any exception from stop or release is swallowed, so the log line still runs.
        super.onDestroy();
        // The timer is still null when initInstance returned before initCountDownTimer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            mpChupiSuccess.stop();
            mpChupiSuccess.release();
            mpChupiSuccess = null;
        } catch (Exception e) {
        }
        Log.d("XiaogongEditActivity", "onDestroy success");
    }

    /**
     * Binds all views and wires each section's button and done action to its save method. It then
     * calls initInstance, which needs those views already bound.
     */
    private void initView() {
        tv_daojishi = findViewById(R.id.tv_daojishi);
        ll_yicichupi = findViewById(R.id.ll_yicichupi);
        ll_ercichupi = findViewById(R.id.ll_ercichupi);
        ll_sancichupi = findViewById(R.id.ll_sancichupi);
        iv_head = findViewById(R.id.iv_huozhuavatar);
        tv_nonghu_name = findViewById(R.id.tv_nonghu_name);
        tv_status = findViewById(R.id.tv_status);
        tv_product = findViewById(R.id.tv_product);
        tv_weight = findViewById(R.id.tv_weight);
        tv_piweight = findViewById(R.id.tv_piweight);
        tv_huozhu = findViewById(R.id.tv_huozhu);

        btn_yicichupi = findViewById(R.id.btn_yicichupi);
        et_yiciweight = findViewById(R.id.et_yiciweight);
        cb_kuangyici = findViewById(R.id.cb_kuangyici);
        cb_cheyici = findViewById(R.id.cb_cheyici);
        cb_jueziyici = findViewById(R.id.cb_jueziyici);

        btn_ercichupi = findViewById(R.id.btn_ercichupi);


        et_erciweight = findViewById(R.id.et_erciweight);
        cb_kuangerci = findViewById(R.id.cb_kuangerci);
        cb_cheerci = findViewById(R.id.cb_cheerci);
        cb_juezierci = findViewById(R.id.cb_juezierci);

        btn_sancichupi = findViewById(R.id.btn_sancichupi);
        et_sanciweight = findViewById(R.id.et_sanciweight);
        cb_kuangsanci = findViewById(R.id.cb_kuangsanci);
        cb_chesanci = findViewById(R.id.cb_chesanci);
        cb_juezisanci = findViewById(R.id.cb_juezisanci);


        btn_yicichupi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before saving so a second tap cannot post twice. saveYici
                // turns it back on for a bad weight or a network failure.
                btn_yicichupi.setEnabled(false);
                String weight = et_yiciweight.getText().toString();
                boolean kuang = cb_kuangyici.isChecked();
                boolean che = cb_cheyici.isChecked();
                boolean cipin = cb_jueziyici.isChecked();

                saveYici(weight, kuang, che, cipin);
            }
        });

        et_yiciweight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean triggered;

                // Only the done action submits. Returning false for other actions leaves them to
                // the field's usual handling; true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String weight = et_yiciweight.getText().toString();
                    boolean kuang = cb_kuangyici.isChecked();
                    boolean che = cb_cheyici.isChecked();
                    boolean cipin = cb_jueziyici.isChecked();

                    saveYici(weight, kuang, che, cipin);
                    triggered = true;

                } else {
                    triggered = false;
                }
                return triggered;
            }
        });


        // Same flow as the first section, for the second weight and saveErci.
        btn_ercichupi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_ercichupi.setEnabled(false);
                String weight = et_erciweight.getText().toString();
                boolean kuang = cb_kuangerci.isChecked();
                boolean che = cb_cheerci.isChecked();
                boolean cipin = cb_juezierci.isChecked();

                saveErci(weight, kuang, che, cipin);
            }
        });

        // Done action of the second weight field, handled in the same way as the first.
        et_erciweight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean triggered;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String weight = et_erciweight.getText().toString();
                    boolean kuang = cb_kuangerci.isChecked();
                    boolean che = cb_cheerci.isChecked();
                    boolean cipin = cb_juezierci.isChecked();

                    saveErci(weight, kuang, che, cipin);
                    triggered = true;

                } else {
                    triggered = false;
                }
                return triggered;
            }
        });

        // Same flow as the first section, for the third weight and saveSanci.
        btn_sancichupi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_sancichupi.setEnabled(false);
                String weight = et_sanciweight.getText().toString();
                boolean kuang = cb_kuangsanci.isChecked();
                boolean che = cb_chesanci.isChecked();
                boolean cipin = cb_juezisanci.isChecked();

                saveSanci(weight, kuang, che, cipin);
            }
        });

        // Done action of the third weight field, handled in the same way as the first.
        et_sanciweight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean triggered;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String weight = et_sanciweight.getText().toString();
                    boolean kuang = cb_kuangsanci.isChecked();
                    boolean che = cb_chesanci.isChecked();
                    boolean cipin = cb_juezisanci.isChecked();

                    saveSanci(weight, kuang, che, cipin);
                    triggered = true;

                } else {
                    triggered = false;
                }
                return triggered;
            }
        });

        initInstance();
    }

    /**
     * Fills the header texts from mOrder and shows the section matching its status. It then loads
     * the login data and starts the countdown; the early return on a missing order skips all of
     * this.
     */
    private void initInstance() {
        final Intent intent = getIntent();
        mOrder = ((XiaogongChupiInfo.DataBean.OrdersBean) intent.getSerializableExtra("item"));
        if (mOrder == null) {
            return;
        }
        tv_status.setText(mOrder.getStatus_name());
        // The text is built as the label, then the product name, then "/" and the level. With
        // product name A and level B it reads label plus "A/B". If the product or its id is
        // missing it keeps only the label, and a missing level gives "/?".
        String productString = "农产品: ";
        if (mOrder.getProduct() != null && mOrder.getProduct().getProductid() != null) {
            productString = "农产品: " + mOrder.getProduct().getName();
        }
        if (mOrder.getProductlevel_name() != null) {
            productString = productString + "/" + mOrder.getProductlevel_name();
        } else {
            productString = productString + "/?";
        }
        tv_product.setText(productString);
        tv_weight.setText("毛    重: " + mOrder.getMaoweight() + "斤");
        tv_piweight.setText("皮    重: " + mOrder.getPiweight() + "斤");
        if (mOrder.getShichanghuozhu() != null && mOrder.getShichanghuozhu().getShowname() != null) {
            tv_huozhu.setText("货    主：" + mOrder.getShichanghuozhu().getShowname());
        } else {
            tv_huozhu.setText("货    主：?");
        }

        // The three checks compare getStatus with distinct strings. A status matching none of them
        // shows no section, so nothing can be entered.
        if (mOrder.getStatus().equals("submit")) {
            ll_yicichupi.setVisibility(View.VISIBLE);

            // With no preset weight the field gets focus and the soft keyboard. Otherwise the
            // number is written in, so a "weight" extra of "35" fills the field with 35.
            if (mWeightInt <= 0) {
                focusEditText(et_yiciweight);
            } else {
                et_yiciweight.setText(mWeightInt <= 0 ? "" : mWeightInt + "");
            }
        }
        if (mOrder.getStatus().equals("chupi1")) {
            ll_ercichupi.setVisibility(View.VISIBLE);

            if (mWeightInt <= 0) {
                focusEditText(et_erciweight);
            } else {
                et_erciweight.setText(mWeightInt <= 0 ? "" : mWeightInt + "");
            }
        }
        if (mOrder.getStatus().equals("chupi2")) {
            ll_sancichupi.setVisibility(View.VISIBLE);

            if (mWeightInt <= 0) {
                focusEditText(et_sanciweight);
            } else {
                et_sanciweight.setText(mWeightInt <= 0 ? "" : mWeightInt + "");
            }
        }

        String userString = SharedPreferencesUtil.get(this, "user");
        String accountString = SharedPreferencesUtil.get(this, "account");
        // With no saved user or account the login screen is opened and this method returns before
        // the countdown starts. This screen closes, so its shown section cannot be submitted.
        if (TextUtils.isEmpty(userString) || TextUtils.isEmpty(accountString)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        } else {
            // A fresh Gson instance parses each saved string.
            mUser = new Gson().fromJson(userString, User.class);
            mAccount = new Gson().fromJson(accountString, User.DataBean.AccountsBean.class);
        }

        // Read again from the same extra, replacing the value onCreate stored.
        mIdentify = (Identify) intent.getSerializableExtra("identify");

        tv_nonghu_name.setText(mOrder.getUser_name());
        // The avatar loads only when the market user and its avatar are both present; otherwise
        // the view keeps what the layout gives it.
        if (mOrder.getShichanguser() != null && mOrder.getShichanguser().getShowavatar() != null) {
            Glide.with(XiaogongChupiOrderEditActivity.this)
                    .load(mOrder.getShichanguser().getShowavatar())
                    .into(iv_head);
        }

        // The countdown starts only here, after the order and the login data are in place.
        initCountDownTimer();

    }


    /**
     * First tare pass. It posts the weight and tare types for this order to the order update
     * endpoint, then closes the screen after either answer. Without an answer (no network) it
     * says so and leaves the button usable.
     */
    private void saveYici(String piweight1, boolean kuang, boolean che, boolean cipin) {
        // The empty check runs first so parseInt never sees an empty string. A value of 0 or below
        // shows a toast, sends no request and leaves the button usable for the corrected weight.
        if (TextUtils.isEmpty(piweight1) || Integer.parseInt(piweight1) <= 0) {
            ToastUtil.showToastCenter(this, "请输入大于0的除皮重量");
            btn_yicichupi.setEnabled(true);
            return;
        }
        // Each save builds its own client and parameter map.
        OkHttpClient okHttpClient = new OkHttpClient();
        Map<String, Object> mapParams = new HashMap<>();
        // uid and token identify the logged-in user, staffuid the staff member, and targetuid and
        // orderid the order's owner and id.
        mapParams.put("uid", mUser.getData().getUser().getUid());
        mapParams.put("token", mUser.getData().getUser().getToken());
        mapParams.put("accountid", mAccount.getAccountid());
        mapParams.put("staffuid", mIdentify.getData().getShichangstaff().getStaffuid());
        mapParams.put("targetuid", mOrder.getUid());
        mapParams.put("orderid", mOrder.getOrderid());
        mapParams.put("piweight1", piweight1);
        // The selected tare types go out in a fixed order: "che", then "basket", then "cipin". The
        // cipin flag comes from the cb_juezi checkbox and maps to "cipin". An empty list is still
        // sent when nothing is checked.
        List types = new ArrayList();
        if (che) {
            types.add("che");
        }
        if (kuang) {
            types.add("basket");
        }
        if (cipin) {
            types.add("cipin");
        }
        mapParams.put("piweight1_types", types);

        // prepareParams turns the map, including the types list, into the request body. The wait
        // dialog is shown before enqueue, so it covers the whole call.
        RequestBody requestBody = PostHttpUtil.prepareParams(mapParams);
        infoDialog = new BigDialog.Builder(this, true).setMessage("请稍后...").create();
        infoDialog.show();
        okHttpClient.newCall(new Request.Builder()
                .url(Constant.XIAOGONG_ORDER_UPDATE)
                .post(requestBody)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure off the UI thread, so the button is re-enabled through
                // runOnUiThread.
                infoDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastCenter(XiaogongChupiOrderEditActivity.this, "除皮失败，请检查网络");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_yicichupi.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The wait dialog is dismissed first, so it closes for both success and error
                // answers.
                infoDialog.dismiss();
                Log.d("kwwl", "获取数据成功了");
                // string() reads the whole body once, and Gson then parses it.
                String responseData = response.body().string();
                // Unparseable JSON leaves body null, which falls through to the error branch.
                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success needs a parsed body whose meta code is 200. Any other code, or a null
                // body, goes to dealWithError.
                if (body != null && body.getMeta().getCode() == 200) {
                    try {
                        // Any exception from the sound is swallowed, so a player that onDestroy
                        // already released does not stop the success flow.
                        mpChupiSuccess.start();
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success dialog replaces the wait dialog in infoDialog. It is
                            // built without the extra flag the wait dialog uses.
                            infoDialog = new BigDialog.Builder(XiaogongChupiOrderEditActivity.this).setMessage("除皮成功").create();
                            infoDialog.show();
                            // The 3000 ms pause runs on its own thread so the UI thread stays
                            // free. After it, the dialog is dismissed and the screen closes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                    }
                                    infoDialog.dismiss();
                                    XiaogongChupiOrderEditActivity.this.finish();
                                }
                            }).start();
                        }
                    });

                } else {
                    // dealWithError receives the body, which is null when parsing failed. The
                    // screen then closes after the same three seconds, and the button stays
                    // disabled meanwhile.
                    PostHttpUtil.dealWithError(XiaogongChupiOrderEditActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                            }
                            XiaogongChupiOrderEditActivity.this.finish();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Second tare pass, with the same checks, request and answer handling as saveYici. It sends
     * piweight2 and piweight2_types and re-enables btn_ercichupi on a bad weight or a failed call.
     */
    private void saveErci(String piweight2, boolean kuang, boolean che, boolean cipin) {
        // A weight of 0 or less, or an empty field, shows the toast and sends nothing.
        if (TextUtils.isEmpty(piweight2) || Integer.parseInt(piweight2) <= 0) {
            ToastUtil.showToastCenter(this, "请输入大于0的除皮重量");
            btn_ercichupi.setEnabled(true);
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("uid", mUser.getData().getUser().getUid());
        mapParams.put("token", mUser.getData().getUser().getToken());
        mapParams.put("accountid", mAccount.getAccountid());
        mapParams.put("staffuid", mIdentify.getData().getShichangstaff().getStaffuid());
        mapParams.put("targetuid", mOrder.getUid());
        mapParams.put("orderid", mOrder.getOrderid());
        mapParams.put("piweight2", piweight2);
        // The types keep the same fixed order as the first pass: che, basket, then cipin.
        List types = new ArrayList();
        if (che) {
            types.add("che");
        }
        if (kuang) {
            types.add("basket");
        }
        if (cipin) {
            types.add("cipin");
        }
        mapParams.put("piweight2_types", types);

        RequestBody requestBody = PostHttpUtil.prepareParams(mapParams);
        infoDialog = new BigDialog.Builder(this, true).setMessage("请稍后...").create();
        infoDialog.show();
        okHttpClient.newCall(new Request.Builder()
                .url(Constant.XIAOGONG_ORDER_UPDATE)
                .post(requestBody)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The wait dialog closes, the network toast shows, and the second button is usable
                // again.
                infoDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastCenter(XiaogongChupiOrderEditActivity.this, "除皮失败，请检查网络");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_ercichupi.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                infoDialog.dismiss();
                Log.d("kwwl", "获取数据成功了");
                String responseData = response.body().string();
                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same rule as the first pass: only a parsed body with meta code 200 counts as
                // success.
                if (body != null && body.getMeta().getCode() == 200) {
                    try {
                        mpChupiSuccess.start();
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success dialog for three seconds, then the screen closes from a
                            // background thread.
                            infoDialog = new BigDialog.Builder(XiaogongChupiOrderEditActivity.this).setMessage("除皮成功").create();
                            infoDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                    }
                                    infoDialog.dismiss();
                                    XiaogongChupiOrderEditActivity.this.finish();
                                }
                            }).start();
                        }
                    });

                } else {
                    // An error answer is reported through dealWithError, and the screen closes
                    // three seconds later.
                    PostHttpUtil.dealWithError(XiaogongChupiOrderEditActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                            }
                            XiaogongChupiOrderEditActivity.this.finish();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Third tare pass, mirroring saveYici. It sends piweight3 and piweight3_types and re-enables
     * btn_sancichupi on a bad weight or a failed call.
     */
    private void saveSanci(String piweight3, boolean kuang, boolean che, boolean cipin) {
        if (TextUtils.isEmpty(piweight3) || Integer.parseInt(piweight3) <= 0) {
            ToastUtil.showToastCenter(this, "请输入大于0的除皮重量");
            btn_sancichupi.setEnabled(true);
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("uid", mUser.getData().getUser().getUid());
        mapParams.put("token", mUser.getData().getUser().getToken());
        mapParams.put("accountid", mAccount.getAccountid());
        mapParams.put("staffuid", mIdentify.getData().getShichangstaff().getStaffuid());
        mapParams.put("targetuid", mOrder.getUid());
        mapParams.put("orderid", mOrder.getOrderid());
        mapParams.put("piweight3", piweight3);
        // An empty list is still sent when no tare type is checked.
        List types = new ArrayList();
        if (che) {
            types.add("che");
        }
        if (kuang) {
            types.add("basket");
        }
        if (cipin) {
            types.add("cipin");
        }
        mapParams.put("piweight3_types", types);

        RequestBody requestBody = PostHttpUtil.prepareParams(mapParams);
        infoDialog = new BigDialog.Builder(this, true).setMessage("请稍后...").create();
        infoDialog.show();
        okHttpClient.newCall(new Request.Builder()
                .url(Constant.XIAOGONG_ORDER_UPDATE)
                .post(requestBody)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The wait dialog closes and the third button is usable again.
                infoDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastCenter(XiaogongChupiOrderEditActivity.this, "除皮失败，请检查网络");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_sancichupi.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                infoDialog.dismiss();
                Log.d("kwwl", "获取数据成功了");
                String responseData = response.body().string();
                Body body = null;
                try {
                    body = new Gson().fromJson(responseData, Body.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success needs a parsed body with meta code 200; otherwise the error branch runs.
                if (body != null && body.getMeta().getCode() == 200) {
                    try {
                        mpChupiSuccess.start();
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success dialog, then a three second wait off the UI thread before
                            // the screen closes.
                            infoDialog = new BigDialog.Builder(XiaogongChupiOrderEditActivity.this).setMessage("除皮成功").create();
                            infoDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                    }
                                    infoDialog.dismiss();
                                    XiaogongChupiOrderEditActivity.this.finish();
                                }
                            }).start();
                        }
                    });

                } else {
                    // A null or error body goes to dealWithError, followed by the same delayed
                    // close.
                    PostHttpUtil.dealWithError(XiaogongChupiOrderEditActivity.this, body);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                            }
                            XiaogongChupiOrderEditActivity.this.finish();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Builds a 30 second timer with a 1000 ms interval. onTick shows the remaining whole seconds
     * and onFinish closes the screen; restartTimer then starts it.
     */
    private void initCountDownTimer() {
        countDownTimer = new CountDownTimer(COUNT_DOWN_DURING, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                XiaogongChupiOrderEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division drops the fraction, so 29400 ms left shows 29.
                        tv_daojishi.setText("剩" + millisUntilFinished / 1000 + "秒");
                    }
                });

            }

            @Override
            public void onFinish() {
                XiaogongChupiOrderEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing in this screen extends the time; restartTimer is called only
                        // from initCountDownTimer.
                        XiaogongChupiOrderEditActivity.this.finish();
                    }
                });
            }
        };
        restartTimer();
    }

    //开始倒计时
    private void restartTimer() {
        // Returns when the timer has not been built yet.
        if (countDownTimer == null) {
            return;
        }
        // Cancelling first clears any pending tick, so start begins a fresh 30 second run.
        countDownTimer.cancel();
        countDownTimer.start();
    }


    /**
     * Makes the field focusable even in touch mode and gives it focus, then asks the input method
     * to show the soft keyboard. The flag 0 passes no extra show options.
     */
    private void focusEditText(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


}
