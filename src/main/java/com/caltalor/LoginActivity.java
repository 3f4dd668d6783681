/*
 * Signs a user in either with a phone number and SMS code or with a username and password, and
 * both ways also need a 12-character MAC typed into a field. Either path posts to a login
 * endpoint. On success it saves the refresh token, the MAC with colons and which login type was
 * used, then hands "token_type access_token" to getUserInfo. getUserInfo fetches the user's
 * company entries and keeps those with role id 1 or 3 through checkUserType. It then stores the
 * token and opens either a company list or a role selection screen. Network callbacks arrive off
 * the UI thread, so view work is posted back with runOnUiThread.
 */
package com.caltalor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltalor.bean.BaseModel;
import com.caltalor.bean.LoginBean;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.Constant;
import com.caltalor.util.HttpLog;
import com.caltalor.util.MD5Util;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.SharedPreferencesUtil;
import com.caltalor.util.ToastUtil;
import com.caltalor.view.CustomDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class LoginActivity extends EditBaseActivity implements View.OnClickListener {

    /**
     * The two tab headers; tapping one shows its form and underline and hides the other pair.
     */
    private LinearLayout tabCode, tabPsw;
    /**
     * Forms for password and SMS login; whether llCode is visible decides which submit path the
     * submit button takes.
     */
    private LinearLayout llPsw, llCode;
    private EditText et_phone, et_sms;
    private Button btn_sendsms, btn_submit;
    /**
     * Created only after a successful SMS send, and cancelled in onDestroy if it exists.
     */
    private CountDownTimer countDownTimer;
    /**
     * 60,000 ms, the time the send-code button stays locked after a code is sent.
     */
    public static final long SMS_SECOND_TIME = 1000 * 60;
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is non-null only while this
     * activity is alive.
     */
    public static LoginActivity instance;
    private View pswLine, codeLine;
    /**
     * et_mac takes a bare 12-character MAC; saveMac adds the colons when storing it, and initView
     * strips them when restoring.
     */
    private EditText etUsername, etPas, et_mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        hideBottomUIMenu(this);
        initView();
        requestMissingPermissions();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Published only after the views exist, so a holder of instance sees a fully set-up
        // screen.
        instance = this;
    }

    /**
     * Binds views, then prefills the fields from earlier sessions: username and password only when
     * the stored values are non-empty, phone from the inherited getUserData, and MAC from
     * preferences.
     */
    private void initView() {
        String psw = SharedPreferencesUtil.get(this, "psw");
        String usn = SharedPreferencesUtil.get(this, "usn");
        et_phone = findViewById(R.id.et_phone);
        et_sms = findViewById(R.id.et_sms);
        et_mac = findViewById(R.id.et_mac);
        btn_sendsms = findViewById(R.id.btn_sendsms);
        btn_submit = findViewById(R.id.btn_submit);
        pswLine = findViewById(R.id.psw_line);
        codeLine = findViewById(R.id.code_line);

        tabCode = findViewById(R.id.tab_code);
        tabPsw = findViewById(R.id.tab_psw);
        llPsw = findViewById(R.id.ll_psw);
        etUsername = findViewById(R.id.et_username);
        etPas = findViewById(R.id.et_pas);
        llCode = findViewById(R.id.ll_code);

        if (psw != null && !psw.equals("")) {
            etPas.setText(psw);
        }

        if (usn != null && !usn.equals("")) {
            etUsername.setText(usn);
        }


        tabPsw.setOnClickListener(this);
        tabCode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_sendsms.setOnClickListener(this);
        MarketUserInfoBean userData = getUserData();
        String macaddress = SharedPreferencesUtil.get(this, "macaddress");
        if (userData != null) {
            // Concatenating with "" turns whatever getMobile returns into text for the field.
            et_phone.setText(userData.getMobile() + "");
        }
        if (macaddress != null) {
            // Stored MACs carry colons, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", the
            // 12-character form the submit checks expect.
            et_mac.setText(macaddress.replaceAll(":", ""));
        }
    }


    /**
     * Each missing permission gets its own request, and all of them share request code 1;
     * permissions already granted are skipped.
     */
    private void requestMissingPermissions() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                    1);
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED},
                    1);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendsms:
                sendSms();
                break;

            case R.id.btn_submit:
                if (llCode.getVisibility() == View.VISIBLE) {
                    submitCode();
                } else {
                    submitPsw();
                }
                break;
            case R.id.tab_code:
                // Forms use GONE so the hidden one frees its space, while underlines use INVISIBLE
                // so the tab row keeps its layout.
                llPsw.setVisibility(View.GONE);
                llCode.setVisibility(View.VISIBLE);
                codeLine.setVisibility(View.VISIBLE);
                pswLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.tab_psw:
                llPsw.setVisibility(View.VISIBLE);
                llCode.setVisibility(View.GONE);
                codeLine.setVisibility(View.INVISIBLE);
                pswLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks that the phone is non-empty and exactly 11 characters, then sends a GET to SEND_SMS +
     * phone + "/0". For example, an 11-digit phone p gives a URL ending in "p/0". A countdown
     * starts only when the server answers with code 200.
     */
    private void sendSms() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.length() != 11) {
            Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request
                .Builder()
                .url(Constant.SEND_SMS + phone + "/0")
                .get()
                .build();
        // 新建一个Call对象
        Call call = mOkHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 异常处理逻辑
                e.printStackTrace();
                ToastUtil.showToastCenter(LoginActivity.this, "发送失败!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回结果处理逻辑
                String string = response.body().string();
                // A code other than 200 shows the server's message and returns before any timer
                // starts, so the button stays usable.
                final BaseModel model = new Gson().fromJson(string, BaseModel.class);
                if (model.code != 200) {
                    ToastUtil.showToastCenter(LoginActivity.this, model.message);
                    return;
                }

                // OkHttp runs enqueue callbacks on its own threads, so the timer and button
                // updates are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastCenter(LoginActivity.this, "发送成功!");
                        // Ticks once per second for 60 seconds, keeping the button unclickable and
                        // showing the seconds left. onFinish makes it clickable again, which
                        // limits sending to one code per minute.
                        countDownTimer = new CountDownTimer(SMS_SECOND_TIME, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                btn_sendsms.setClickable(false);
                                btn_sendsms.setText(millisUntilFinished / 1000 + "秒");
                            }

                            @Override
                            public void onFinish() {
                                btn_sendsms.setClickable(true);
                                btn_sendsms.setText("发送验证码");
                            }
                        }.start();
                    }
                });
            }
        });
    }


    /**
     * Inserts a colon after every two characters of the 12-character input, e.g. "AABBCCDDEEFF"
     * becomes "AA:BB:CC:DD:EE:FF". Both callers check for exactly 12 characters before reaching
     * this.
     */
    private void saveMac(String mac) {
        String temp = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":" + mac.substring(8, 10) + ":" + mac.substring(10, 12);
        SharedPreferencesUtil.save(this, "macaddress", temp);
    }


    /**
     * Validates the same phone rules as sendSms, then a non-empty code, then a 12-character MAC.
     * The MAC is not part of the request; it is saved only after the server accepts the login.
     */
    private void submitCode() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.length() != 11) {
            Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String sms = et_sms.getText().toString().trim();
        if (TextUtils.isEmpty(sms)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String mac = et_mac.getText().toString().trim();
        if (TextUtils.isEmpty(mac)) {
            Toast.makeText(this, "mac不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mac.length() != 12) {
            Toast.makeText(this, "请输入12位的MAC地址", Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Map<String, Object> map = new HashMap<>();
        // The request body holds only mobile and verification, built by
        // PostHttpUtil.prepareParams.
        map.put("mobile", phone);
        map.put("verification", sms);
        RequestBody requestBody = PostHttpUtil.prepareParams(map);
        Request request = new Request
                .Builder()
                .url(Constant.LOGIN_MOBILE)
                .post(requestBody)
                .build();
        // 新建一个Call对象
        Call call = mOkHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 异常处理逻辑
                e.printStackTrace();
                // showErrorDialog posts to the UI thread itself, so it can be called straight from
                // this background callback.
                showErrorDialog(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回结果处理逻辑
                String string = response.body().string();
                // An anonymous TypeToken subclass keeps the generic argument, so Gson fills data
                // as a LoginBean rather than a map.
                Type modelType = new TypeToken<BaseModel<LoginBean>>() {
                }.getType();
                final BaseModel<LoginBean> model = new Gson().fromJson(string, modelType);
                if (model.code != 200) {
                    ToastUtil.showToastCenter(LoginActivity.this, model.message);
                    return;
                }

                saveMac(mac);
                // Login type "0" marks SMS login. The saved username and password are blanked so
                // initView does not prefill the password form next time.
                SharedPreferencesUtil.save(LoginActivity.this, "login_type", "0");
                SharedPreferencesUtil.save(LoginActivity.this, "usn", "");
                SharedPreferencesUtil.save(LoginActivity.this, "psw", "");
                SharedPreferencesUtil.save(LoginActivity.this, "rftoken", model.data.getRefresh_token());
                // The header value joins type and token with a space, e.g. token_type "Bearer" and
                // access_token "abc" give "Bearer abc".
                getUserInfo(model.data.getToken_type() + " " + model.data.getAccess_token());
            }
        });
    }


    /**
     * Needs a non-empty trimmed username and password and a 12-character MAC. The password is sent
     * as the lowercase MD5 of the untrimmed field text, so spaces around it change the hash.
     */
    private void submitPsw() {
        String username = etUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = etPas.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String mac = et_mac.getText().toString().trim();
        if (TextUtils.isEmpty(mac)) {
            Toast.makeText(this, "mac不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mac.length() != 12) {
            Toast.makeText(this, "请输入12位的MAC地址", Toast.LENGTH_SHORT).show();
            return;
        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLog());
        // HEADERS level logs request and response lines and headers through HttpLog, but not
        // bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().addInterceptor(interceptor).build();
         Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", MD5Util.MD5Lower(etPas.getText().toString()));
        RequestBody requestBody = PostHttpUtil.prepareParams(map);
        Request request = new Request
                .Builder()
                .url(Constant.LOGIN)
                .post(requestBody)
                .build();
        // 新建一个Call对象
        Call call = mOkHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 异常处理逻辑
                e.printStackTrace();
                showErrorDialog(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回结果处理逻辑
                String string = response.body().string();
                Type modelType = new TypeToken<BaseModel<LoginBean>>() {
                }.getType();
                final BaseModel<LoginBean> model = new Gson().fromJson(string, modelType);
                if (model.code != 200) {
                    // Unlike SMS login, a refused password login shows a fixed toast instead of
                    // the server's message.
                    ToastUtil.showToastCenter(LoginActivity.this, "登录失败");
                    return;
                }

                // Login type "1" marks password login. Username and the raw password text are
                // stored, and initView reads them back to prefill the form next launch.
                saveMac(mac);
                SharedPreferencesUtil.save(LoginActivity.this, "rftoken", model.data.getRefresh_token());
                SharedPreferencesUtil.save(LoginActivity.this, "usn", username);
                SharedPreferencesUtil.save(LoginActivity.this, "psw", etPas.getText().toString());
                SharedPreferencesUtil.save(LoginActivity.this, "login_type", "1");
                getUserInfo(model.data.getToken_type() + " " + model.data.getAccess_token());
            }
        });
    }

    /**
     * Sends a GET to GET_USER_INFO with the given Authorization value and logs full bodies. The
     * reply is parsed with fastjson as a list of company entries. The token is saved only when at
     * least one entry survives checkUserType.
     */
    private void getUserInfo(final String token) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLog());
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().addInterceptor(interceptor).build();
        Log.e("url ", Constant.GET_USER_INFO);
        Request request = new Request.Builder()
                .url(Constant.GET_USER_INFO)
                .get()
                .addHeader("Authorization", token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 异常处理逻辑
                e.printStackTrace();
                showErrorDialog(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回结果处理逻辑
                String string = response.body().string();
                // The anonymous TypeReference keeps the nested generic type, so data comes back as
                // ArrayList<MarketUserInfoBean>.
                final BaseModel<ArrayList<MarketUserInfoBean>> body = JSON.parseObject(string, new TypeReference<BaseModel<ArrayList<MarketUserInfoBean>>>() {
                });
                if (body.code != 200) {
                    // Type 0 shows the login-failure message for a non-200 reply.
                    showErrorDialog(0);
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("ms", body.toString());
                        // More than one allowed entry opens CompanyListActivity with the whole
                        // list. Exactly one opens SelectRoleActivity with that entry. None shows
                        // the type 1 no-permission dialog and keeps the user on this screen.
                        ArrayList<MarketUserInfoBean> userInfo = checkUserType(body.data);
                        if (userInfo.size() > 0) {
                            SharedPreferencesUtil.save(LoginActivity.this, "token", token);
                            if(userInfo.size()>1){
                                Intent intent = new Intent(LoginActivity.this,CompanyListActivity.class);
                                intent.putExtra("userInfo", userInfo);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(LoginActivity.this,SelectRoleActivity.class);
                                intent.putExtra("selectCompany", userInfo.get(0));
                                startActivity(intent);
                            }

                        } else {
                            showErrorDialog(1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a new list and never null; it is empty for null or empty input. An entry is kept
     * once, in its original order, if any of its roles has id 1 or 3. For example, roles [2, 3]
     * are kept, while roles [2], an empty list and null roles are dropped.
     */
    private ArrayList<MarketUserInfoBean> checkUserType(ArrayList<MarketUserInfoBean> info) {
        ArrayList<MarketUserInfoBean> list = new ArrayList<>();
        if (info == null || info.size() == 0) {
            return list;
        }
        for (MarketUserInfoBean b : info) {
            if (b.getMarketRoles() != null && b.getMarketRoles().size() > 0) {
                boolean isHas = false;
                for (MarketUserInfoBean.MarketRolesBean m : b.getMarketRoles()) {
                    if (m.getMarketRoleId() == 1 || m.getMarketRoleId() == 3) {
                        isHas = true;
                    }
                }
                if (isHas) {
                    list.add(b);
                }
            }
        }
        return list;
    }


    /**
     * Type 0 shows the login-failure message, and any other value shows the no-permission message.
     * Because it posts to the UI thread itself, network callbacks can call it directly.
     */
    private void showErrorDialog(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CustomDialog.Builder(LoginActivity.this)
                        .setTitle("提示")
                        .setMessage(type == 0 ? "登录失败" : "当前用户没有权限")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching the send button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (instance != null) {
            instance = null;
        }
    }
}
