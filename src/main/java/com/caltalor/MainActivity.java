/*
 * Runs a weighing-station screen. It reads live weights from a serial scale on /dev/ttyS2 or, when
 * that scale is silent, from a Bluetooth scale. It reads card numbers from a serial card reader on
 * /dev/ttyS4 and turns each tap into a gross-weight (guobang) or tare (chupi) report to the
 * server. The text of tv_weight is the one shared weight value: the serial listener and the
 * Bluetooth loop write it, and onGotRFIDCode, the report methods and the stability uploader read
 * it. A local database row per card, written after a successful gross report, decides the next
 * tap: within two hours it leads to getServerOrder and a tare report, otherwise to getCustomerInfo
 * and a new gross report. Background threads loop until onDestroy clears thStart, and Handler h
 * times the serial-scale reset and the tips-dialog close on the main thread.
 */
package com.caltalor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kongqw.serialportlibrary.Device;
import com.kongqw.serialportlibrary.SerialPortFinder;
import com.kongqw.serialportlibrary.SerialPortManager;
import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;
import com.caltalor.bean.BaseModel;
import com.caltalor.bean.CardBean;
import com.caltalor.bean.FarmerCropBean;
import com.caltalor.bean.LoginBean;
import com.caltalor.bean.MarketBean;
import com.caltalor.bean.OrderBean;
import com.caltalor.bean.ThirdDeviceBean;
import com.caltalor.bean.TokenBean;
import com.caltalor.util.Constant;
import com.caltalor.util.DatabaseUtil;
import com.caltalor.util.HttpLog;
import com.caltalor.util.MD5Util;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.SharedPreferencesUtil;
import com.caltalor.util.ToastUtil;
import com.caltalor.util.VersionUtil;
import com.caltalor.view.CustomDialog;
import com.caltalor.view.SelectCropDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class MainActivity extends EditBaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null once this screen is destroyed.
     */
    public static MainActivity instance;

    TextView company_tv;
    private String roleName;
    private TextView tv_category, tv_com;
    private TextView tv_manager, tv_tel, tv_weight, tv_title;
    private TextView tv_setting;
    /**
     * At most one of these dialogs is visible at a time, because every dialog method calls
     * dismissAll before showing its own.
     */
    CustomDialog errCustomDialog, tipsCustomDialog, grossCustomDialog, peelingCustomDialog;
    SelectCropDialog selectCropDialog;

    /**
     * The Bluetooth read loop in startLooping runs only while this is false. It starts true, and
     * the first onResume clears it well within the 30 s that startLooping waits first.
     * deinitInstance sets it back to true to stop the loop.
     */
    private static boolean isNeedRefresh = true;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when opening the Bluetooth
     * scale socket.
     */
    private static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Filled by initBluetoothAdapter on the main thread before startLoopTask's background work
     * first uses it.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket btSocket = null;
    public InputStream btInputStream = null;
    private SerialPortManager mSerialPortManager;
    private SerialPortManager mNFCSerialPortManager;

    private double unit = 1;
    private int balanceType = -1;// -1 未识别，0 为含"ww...kg"格式的电子称，1 为"="分隔格式的电子称
    /**
     * A weight equal to this, zero, counts as no load: onGotRFIDCode rejects it as a failed gross
     * weighing, and getServerOrder rejects it as a failed tare.
     */
    private int checkValue = 0;
    /**
     * Card number of the most recent tap. It is read later by getServerOrder's URL, by
     * guobangReport's database writes and by askCreateGrossWeight's message, so those see
     * whichever card was tapped last.
     */
    private String mRfid;
    /**
     * Static and true between onPause and onResume. While it is true, the card reader listener
     * broadcasts card numbers instead of handling them here.
     */
    public static boolean isPause;
    SoundPool sp;
    /**
     * Maps the keys 1 to 5 used by playSound to the sample ids returned by SoundPool.load.
     */
    HashMap sounddata;
    /**
     * Becomes true when any one sample finishes loading; from then on playSound plays whichever
     * key it is given.
     */
    Boolean isLoaded = false;
    /**
     * While false, onGotRFIDCode refuses taps with a toast asking to wait for a stable weight. A
     * type-0 serial frame with both "ww" and "kg" sets it true.
     */
    private boolean canReport = true;
    /**
     * Each use opens the database, works and closes it again, so no connection stays open between
     * taps.
     */
    DatabaseUtil dbUtil = new DatabaseUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu(this);
        instance = this;
        // Blocks the main thread for 2 s before the layout is set.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideBottomUIMenu();
        // Without a stored user, the screen hands over to login and returns before any setup
        // below, all of which needs the user's company id or token.
        if (getUserData() == null) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
            finish();
            return;
        }
        // The views must exist first, because the network callbacks and the serial listener write
        // to them. initBluetoothAdapter finishes here, on the main thread, before startLoopTask's
        // background work reaches bluetoothAdapter after its 30 s wait.
        initView();
        requestMissingPermissions();
        getDeviceSn();
        getMarketDetail();
        initSerialPort();
        initBluetoothAdapter();
        startLoopTask();
        heart();
        checkVersion();
        setStable();
        // Sounds load last. playSound skips any call made before a sample has finished loading.
        initSoundPool();
    }

    private void initSoundPool() {
        // At most 5 streams play at once, on the music stream.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sounddata = new HashMap();

        // Keys follow the calls made elsewhere: 1 after a tare success, 2 after a tare failure, 3
        // after a gross success, 4 after a gross failure, 5 when the crop picker opens.
        sounddata.put(1, sp.load(this, R.raw.chupisuccess, 1));
        sounddata.put(2, sp.load(this, R.raw.chupifail, 1));
        sounddata.put(3, sp.load(this, R.raw.guobangsuccess, 1));
        sounddata.put(4, sp.load(this, R.raw.guobangfail, 1));
        sounddata.put(5, sp.load(this, R.raw.select, 1));
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isLoaded = true;

            }
        });
    }

    /**
     * Returns silently until a sample has loaded. A key outside 1 to 5 gets null from the map, and
     * unboxing that null throws NullPointerException.
     */
    private void playSound(int sound) {
        if (!isLoaded) {
            return;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Plays once at full left and right volume, priority 1, no loop, normal rate.
        sp.play((Integer) sounddata.get(sound), 1, 1, 1, 0, 1);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent, since this activity may be brought back
        // with a new one.
        setIntent(intent);
    }

    /**
     * Each missing permission is requested in its own call, all with request code 1.
     */
    private void requestMissingPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 1);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED}, 1);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Loop flag for the version, stability and heartbeat threads. After onDestroy clears it, each
     * thread leaves its loop after its current sleep, which can be up to an hour for checkVersion.
     */
    private boolean thStart = true;

    /**
     * Every hour, asks VersionUtil for a newer version on the UI thread, passing false as its
     * second argument.
     */
    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (thStart) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VersionUtil.getNewVersion(MainActivity.this, false);
                        }
                    });
                    try {
                        Thread.sleep(3600 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Polls the displayed weight every 200 ms and uploads it via uploadData once it has stayed
     * unchanged for 3 s.
     */
    private void setStable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (thStart) {
                    // The text is read from this background thread, not the UI thread.
                    String wtstr = tv_weight.getText().toString();
                    if (wtstr != null) {
                        // Example: "12.50" is shown and the last upload was 3.1 s ago, so this
                        // poll uploads and restarts the 3 s wait. While the reading stays the
                        // same, uploads repeat about every 3 s.
                        if (lastWeight.equals(wtstr)) {
                            long curTime = System.currentTimeMillis();
                            if (curTime - lastGetDataTime >= 3000) {
                                uploadData();
                                lastGetDataTime = curTime;
                            }
                        } else {
                            // A change only records the new text and leaves lastGetDataTime alone.
                            // So the first unchanged poll after a change can upload at once if 3 s
                            // have already passed since the last upload.
                            lastWeight = wtstr;
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sets a bundled font on two labels, caches the text views used by the rest of the screen and
     * wires the title-bar button.
     */
    private void initView() {
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/nmdz.ttf");
        TextView zi1 = findViewById(R.id.zi1);
        TextView zi2 = findViewById(R.id.zi2);
        zi1.setTypeface(tf);
        zi2.setTypeface(tf);
        tv_title = findViewById(R.id.tv_title_bar_left);
        tv_manager = findViewById(R.id.tv_manager);
        tv_tel = findViewById(R.id.tv_tel);
        tv_category = findViewById(R.id.tv_category);
        tv_com = findViewById(R.id.tv_com);
        tv_weight = findViewById(R.id.tv_weight);
        company_tv = findViewById(R.id.tv_company);
        company_tv.setText("示例科技提供技术支持 " + "v" + BuildConfig.VERSION_NAME);
        findViewById(R.id.tv_title_bar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A customer pad goes back to login and closes this screen; any other pad type
                // opens manager settings on top of it.
                if (getPadType().equals("customer")) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(MainActivity.this, ManagerSettingActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        ImageView imageView = findViewById(R.id.tv_title_bar_right);

        // The title-bar icon follows the pad type, matching what the button does in initView.
        imageView.setImageDrawable(getResources().getDrawable(getPadType().equals("customer") ? R.drawable.ext : R.drawable.setting));
        // Runs on every resume, so each resume creates and acquires a new wake lock.
        keepScreenOn();

        // The first resume clears the flag, which lets the Bluetooth read loop run; see
        // isNeedRefresh.
        if (isNeedRefresh) {
            isNeedRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Marks the serial scale as gone, so startLooping stops deferring to it, and closes both
     * serial ports.
     */
    private void usbDisconnect() {
        isUsbConnect = false;
        if (mSerialPortManager != null) {
            mSerialPortManager.closeSerialPort();
        }
        if (mNFCSerialPortManager != null) {
            mNFCSerialPortManager.closeSerialPort();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        usbDisconnect();
        // Drops a pending tips-dialog auto-dismiss so it cannot run after destruction.
        h.removeMessages(1);
        // Stops the version, stability and heartbeat loops.
        thStart = false;
        sp.release();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Retries up to 3 times, 1 s apart. bluetoothAdapter is null on hardware without Bluetooth.
     */
    private void initBluetoothAdapter() {

        int failCount = 0;
        while (failCount < 3) {
            try {
                // Breaks on the first call that does not throw. Only an exception triggers a
                // retry, and each retry sleeps on the main thread.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                break;
            } catch (Exception e) {
                Log.e("HUA", "蓝牙初始化错误");
                Log.e("HUA", e.getMessage());
                e.printStackTrace();
                failCount++;
                try {
                    Thread.sleep(1000);
                } catch (Exception e2) {

                }
            }
        }

    }

    /**
     * Stops the Bluetooth reader: the read loop ends once isNeedRefresh is true, and cancel(true)
     * also interrupts the worker thread.
     */
    public void deinitInstance() {
        isNeedRefresh = true;
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Static, so it is shared by every instance of this activity, and startLoopTask and
     * deinitInstance always act on the most recent task.
     */
    private static AsyncTask asyncTask;

    /**
     * Cancels any earlier reader task and starts a new one that runs startLooping in the
     * background. A plain execute() uses AsyncTask's serial executor, so the new task starts only
     * after the previous doInBackground returns.
     */
    public void startLoopTask() {
        if (asyncTask != null)
            asyncTask.cancel(true);
        asyncTask = new AsyncTask() {
            @Override
            protected String doInBackground(Object[] objects) {
                startLooping();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

            }
        };
        asyncTask.execute();
    }

    /**
     * Waits 30 s, then either defers to the serial scale or connects to the Bluetooth scale and
     * reads weights until cancelled. Each retry path calls this method again instead of looping.
     */
    public void startLooping() {

        try {
            Thread.sleep(30 * 1000);
        } catch (Exception e) {

        }
        // While serial data keeps arriving, Bluetooth is left alone and the check repeats every 30
        // minutes.
        if (isUsbConnect) {
            try {
                Thread.sleep(30 * 60 * 1000);
            } catch (Exception e) {

            }
            startLooping();
            return;
        }
        // The scale's Bluetooth address comes from shared preferences under "macaddress".
        String macAddressStr = SharedPreferencesUtil.get(MainActivity.this, "macaddress");
        Log.e("macAddressStr", macAddressStr);
        // Closes a socket left from an earlier pass before opening a new one.
        if (btSocket != null && btSocket.isConnected()) {
            try {
                btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            // getRemoteDevice wants an upper-case address, hence toUpperCase.
            BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(macAddressStr.toUpperCase());
            btDevice.setPin("1234".getBytes());

            btSocket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);

            btSocket.connect();

            btInputStream = btSocket.getInputStream();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Discovery is cancelled whether the connect succeeded or threw.
            bluetoothAdapter.cancelDiscovery();
        }
        // With no socket ever created, the method retries after 3 s.
        if (btSocket == null) {
            try {
                Thread.sleep(3 * 1000);

            } catch (Exception e) {

            }
            startLooping();
            return;
        }
        try {
            // Runs until the task is cancelled or isNeedRefresh becomes true.
            while (!asyncTask.isCancelled() && !isNeedRefresh) {

                byte[] buffer = new byte[1024];
                // Blocks until bytes arrive. At end of stream read returns -1, and new String with
                // a negative length throws, which sends control to the catch and a fresh
                // startLooping.
                final int num = btInputStream.read(buffer);
                String response = new String(buffer, 0, num, "utf-8");
                // A frame needs at least three parts around '='. Example: "=05.21=05.21=" splits
                // to "", "05.21", "05.21" (the trailing empty part is dropped); the second-to-last
                // part reversed gives "12.50".
                final String[] wts = response.split("=");

                if (wts.length < 3) {
                    Thread.sleep(500);
                } else {
                    StringBuffer sb = new StringBuffer(wts[wts.length - 2]);
                    final String wt = sb.reverse().toString();
                    Log.e("蓝牙重量", wt);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Bluetooth reading is shown only while the serial scale type is
                            // still unidentified, so an active serial scale always wins.
                            if (balanceType != -1) {
                                return;// 如果串口已经设置成功读串口数据
                            }
                            tv_weight.setText(repairZero(wt));
                        }
                    });
                    Thread.sleep(500);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including the interrupt from cancel(true), restarts the whole
            // connect-and-read cycle.
            startLooping();
        } finally {
            try {
                btSocket.close();
                btInputStream.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Receive buffer for the '='-separated serial scale. It is replaced after every chunk and when
     * message 10 resets the scale state.
     */
    StringBuffer sb = new StringBuffer();

    /**
     * Opens /dev/ttyS2 as the scale and /dev/ttyS4 as the card reader, both at 9600 baud, then
     * attaches their listeners. If no serial devices are found, neither port is opened and no
     * listener is set.
     */
    private void initSerialPort() {

        SerialPortFinder serialPortFinder = new SerialPortFinder();
        ArrayList<Device> devices = serialPortFinder.getDevices();

        mSerialPortManager = new SerialPortManager();
        mNFCSerialPortManager = new SerialPortManager();

        if (devices != null && devices.size() != 0) {

            for (int i = 0; i < devices.size(); i++) {

                if (devices.get(i).getFile().getPath().equals("/dev/ttyS2")) {

                    File deviceFile = devices.get(i).getFile();
                    Log.e("串口", "onSuccess" + deviceFile.getName());
                    mSerialPortManager.openSerialPort(deviceFile, 9600);

                } else if (devices.get(i).getFile().getPath().equals("/dev/ttyS4")) {

                    File deviceFile = devices.get(i).getFile();
                    Log.e("nfc", "onSuccess" + deviceFile.getName());
                    mNFCSerialPortManager.openSerialPort(deviceFile, 9600);

                }
            }
            // Arms the 5 s no-data timer, message 10. If the scale sends nothing by then, the
            // scale state is reset and isUsbConnect stays false.
            h.sendEmptyMessageDelayed(10, 5000);
            mSerialPortManager.setOnOpenSerialPortListener(new OnOpenSerialPortListener() {
                @Override
                public void onSuccess(final File device) {
                    Log.e("onSuccess", "onSuccess");
                }

                @Override
                public void onFail(File device, Status status) {

                }
            });
            mNFCSerialPortManager.setOnSerialPortDataListener(new OnSerialPortDataListener() {
                @Override
                public void onDataReceived(byte[] bytes) {
                    // A chunk shorter than 7 bytes holds no card number and is ignored. Example:
                    // bytes 3..6 = 78 56 34 12 are reversed to 12 34 56 78 before getHex.
                    if (bytes != null && bytes.length >= 7) {
                        // 卡号位于第 3~6 字节，低位在前
                        byte[] nfcBytes = new byte[4];
                        // Copies the four bytes that start at offset 3.
                        System.arraycopy(bytes, 3, nfcBytes, 0, 4);
                        nfcBytes = reverseArray(nfcBytes);
                        String rfid = getHex(nfcBytes);
                        // While another screen is in front, the card number is broadcast as
                        // com.caltalor.nfc instead of being handled here.
                        if (isPause) {
                            Intent intent = new Intent();
                            intent.putExtra("data", "" + rfid);
                            intent.setAction(BindCardActivity.BROADCAST_ACTION_NFC);
                            sendBroadcast(intent);
                            return;
                        }
                        onGotRFIDCode("" + rfid);
                    }
                }

                @Override
                public void onDataSent(byte[] bytes) {

                }
            });


            mSerialPortManager.setOnSerialPortDataListener(new OnSerialPortDataListener() {

                // Each chunk from the scale lands here on the serial library's thread. It cancels
                // the no-data timer, marks the serial scale as present and then parses the chunk
                // according to balanceType.
                @Override
                public void onDataReceived(byte[] bytes) {
                    h.removeMessages(10);
                    isUsbConnect = true;
                    String s = new String(bytes);
                    // The scale type is fixed by the first chunk that shows a marker: 'w' is
                    // checked first, so a chunk with both 'w' and '=' picks type 0. The type stays
                    // until message 10 resets it.
                    if (balanceType == -1) {
                        if (s.contains("w")) {
                            balanceType = 0;
                        } else if (s.contains("=")) {
                            balanceType = 1;
                        }
                    }
                    // Until a marker has been seen, chunks are dropped without re-arming the
                    // timer.
                    if (balanceType == -1) {
                        return;
                    }
                    if (balanceType == 0) {
                        // Example: "ww0012.50kg" passes both checks. extractWeight gives
                        // "0012.50", and setWeight shows "12.50".
                        if (s.indexOf("ww") != -1 && s.indexOf("kg") != -1) {
                            canReport = true;
                            // Chunks with stray symbols are dropped. Punctuation, letters, digits
                            // and whitespace are allowed; see isMessyCode.
                            if (isMessyCode(s)) {
                                return;
                            }
                            setWeight(extractWeight(s));
                        }
                    } else if (balanceType == 1) {
                        // The chunk is reversed after '=' and '-' are removed. Example: "05.21-="
                        // becomes "12.50". Because the buffer is replaced after every chunk, each
                        // chunk is parsed on its own.
                        sb.append(s);
                        if (s.contains("=")) {
                            String ws = sb.reverse().toString().replaceAll("=", "").replaceAll("-", "");
                            if (ws != null && ws.length() > 0) {
                                if (isMessyCode(ws)) {
                                    return;
                                }
                                // Keeps the last 7 characters. Example: "0012.500" becomes
                                // "012.500" before setWeight.
                                if (ws.length() > 7) {
                                    ws = ws.substring(ws.length() - 7);
                                }
                                setWeight(ws);
                            }
                        }
                        sb = new StringBuffer();
                    }

                    // Re-arms the 5 s timer. Chunks that returned early above leave no timer
                    // pending until a later chunk reaches this line.
                    h.sendEmptyMessageDelayed(10, 5000);
                }

                @Override
                public void onDataSent(byte[] bytes) {

                }
            });
        }
    }

    /**
     * Returns a new array in reverse order and leaves the input unchanged; an empty array gives an
     * empty array.
     */
    public static byte[] reverseArray(byte[] bytes) {
        int n = bytes.length;
        byte[] reversed = new byte[n];
        for (int i = 0; i < n; i++) {
            reversed[i] = bytes[bytes.length - i - 1];
        }
        return reversed;
    }

    /**
     * Upper-case hex, two characters a byte: bytes 12 34 56 78 give "12345678".
     */
    public static String getHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Returns true if any character is left after whitespace and Unicode punctuation are removed
     * and letters, digits and characters in U+4E00 to U+9FA5 are skipped. Example: "ww12.50kg"
     * gives false, because '.' is punctuation. "12+50" gives true, because '+' is a math symbol,
     * not punctuation. Any exception here counts as false.
     */
    private static boolean isMessyCode(String strName) {

        try {
            Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
            Matcher m = p.matcher(strName);
            String after = m.replaceAll("");
            String temp = after.replaceAll("\\p{P}", "");
            char[] ch = temp.trim().toCharArray();
            int length = (ch != null) ? ch.length : 0;
            for (int i = 0; i < length; i++) {
                char c = ch[i];
                if (!Character.isLetterOrDigit(c)) {
                    String str = "" + ch[i];
                    if (!str.matches("[\u4e00-\u9fa5]+")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * True while serial scale chunks keep arriving. Message 10 clears it, and startLooping checks
     * it to stay off Bluetooth.
     */
    private boolean isUsbConnect = false;
    /**
     * State for setStable: time of the last upload and the last weight text seen.
     */
    private long lastGetDataTime = System.currentTimeMillis();
    private String lastWeight = "0";

    /**
     * Built during construction on the main thread, so its messages run on the main looper.
     * Message 10 resets the serial scale state; any other message, in practice 1 from tipsDialog,
     * closes the tips dialog.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After 5 s without serial data: the scale counts as disconnected, its buffer is
            // cleared and the next chunk has to identify the type again.
            if (msg.what == 10) {
                isUsbConnect = false;
                sb = new StringBuffer();
                balanceType = -1;
                Log.e("isUsbConnect", isUsbConnect + " 串口断开");
            } else {
                if (tipsCustomDialog != null && tipsCustomDialog.isShowing()) {
                    tipsCustomDialog.dismiss();
                }
            }
        }

        ;
    };

    /**
     * Takes the first number in the frame and keeps at most its last 8 characters. Example:
     * "123456789.5" becomes "456789.5".
     */
    private String extractWeight(String str) {
        String dest = getNumber(str);
        String[] wt = dest.split("-");
        if (wt.length >= 2) {
            dest = wt[1];
        }
        if (dest.length() > 8) {
            dest = dest.substring(dest.length() - 8);
        }
        return dest;
    }

    /**
     * A value with a '.' is rounded half-up to two places and shown with at least two decimals:
     * "012.5" becomes "12.50", and "12.345" becomes "12.35". Without a '.', Integer.parseInt drops
     * leading zeros ("0125" becomes "125") and throws on an empty or non-numeric string.
     */
    private String repairZero(String dest) {
        if (dest.indexOf(".") >= 0) {
            BigDecimal b = new BigDecimal(dest);
            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            DecimalFormat df = new DecimalFormat("0.00#");
            return df.format(f1);
        } else {
            return Integer.parseInt(dest) + "";
        }
    }

    /**
     * Returns the first "digits.digits" run, else the first run of digits, else "". Example:
     * "ww0012.50kg" gives "0012.50", and "w125kg" gives "125".
     */
    private String getNumber(String str) {
        Matcher result;
        String outResult = "";
        Pattern pattern = Pattern.compile("(\\d+\\.\\d+)"); // 匹配的模式
        result = pattern.matcher(str);
        if (result.find()) {
            if (result.group(1) != null) {
                outResult = result.group(1);
            }
        } else {
            Pattern pattern1 = Pattern.compile("(\\d+)");
            Matcher result1;
            result1 = pattern1.matcher(str);
            if (result1.find()) {
                if (result1.group(1) != null) {
                    outResult = result1.group(1);
                }
            }
        }
        return outResult;
    }

    /**
     * Callable from the serial thread. Formatting happens inside the UI runnable, so a malformed
     * value throws on the UI thread, not in the listener.
     */
    private void setWeight(final String txt) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_weight.setText(repairZero(txt));
            }
        });

    }

    /**
     * Handles one card tap. A local row younger than two hours leads to a tare report for that
     * card's earlier gross weighing. Otherwise the current weight is checked for zero and sent on
     * as a new gross weighing.
     */
    private void onGotRFIDCode(String rfid) {
        mRfid = rfid;
        Log.e("nfc ", mRfid);
        if (!canReport) {
            ToastUtil.showToastCenter(MainActivity.this, "请等秤重量稳定");
            return;
        }
        // Columns read below: 0 row id, 1 card number, 2 time of the gross report in ms, 3 gross
        // weight text, then crop id, crop name, farmer id, farmer name and phone.
        dbUtil.open();
        Cursor cursor = dbUtil.fetch(this.mRfid);


        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            String rfidid = cursor.getString(1);
            long time = cursor.getLong(2);
            //毛重
            String grossWeight = cursor.getString(3);
            //菜品id
            String cropid = cursor.getString(4);
            //菜品名称
            String cropname = cursor.getString(5);
            //农户id
            String farmerid = cursor.getString(6);
            //农户姓名
            String farmerName = cursor.getString(7);
            //电话号码
            String phone = cursor.getString(8);
            cursor.close();

            String carWeight = tv_weight.getText().toString();
            // 2 * 3600 * 1000 = 7,200,000 ms. Example: a row written 5,400,000 ms ago leads to the
            // tare path; one written 7,300,000 ms ago leads to a fresh gross weighing.
            if (System.currentTimeMillis() - time <= (2 * 3600 * 1000)) {
                // The current display weight goes into getServerOrder's chupi, and the stored weight
                // (column 3, written by guobangReport) goes into guobang.
                getServerOrder(rfidid, carWeight, grossWeight, cropid, cropname, farmerid, farmerName, phone);
            } else {
                // An old row is treated like no row: the current display weight becomes a new
                // gross weighing.
                double guobang = Double.parseDouble(tv_weight.getText().toString());
                // A zero reading plays sound 4 and shows the gross failure tip instead of
                // contacting the server.
                if (guobang == checkValue) {
                    try {
                        playSound(4);
                        Log.e("mpGuobangFail", "mpGuobangFail 1");
                        tipsDialog("过磅失败");
                    } catch (Exception e) {

                    }
                    dbUtil.close();
                    return;
                }
                getCustomerInfo(mRfid, guobang);
            }
        } else {
            // No row for this card: the same gross-weighing path as an expired row.
            if (cursor != null) {
                cursor.close();
            }
            double guobang = Double.parseDouble(tv_weight.getText().toString());
            if (guobang == checkValue) {
                try {
                    playSound(4);
                    tipsDialog("过磅失败");
                } catch (Exception e) {

                }
                dbUtil.close();
                return;
            }
            getCustomerInfo(mRfid, guobang);
        }
        dbUtil.close();
    }

    /**
     * Asks the server whether the card still has an open order before taring. The URL uses mRfid,
     * the latest tap, while the rfid argument is the local row's card number used for deletion.
     */
    private void getServerOrder(String rfid, String chupi, String guobang, String cropid, String cropname, String farmerid, String farmerName, String phone) {
        HttpLoggingInterceptor.Logger httpLogger = new HttpLog();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(httpLogger).setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(interceptor).build();
        Request request = new Request.Builder().url(Constant.GET_FARMING_INFO + getUserData().getCompanyId() + "/" + mRfid).get().addHeader("Authorization", getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                // Parsed with fastjson; a non-200 code only shows the server message.
                BaseModel<OrderBean> baseModel = JSON.parseObject(str, new TypeReference<BaseModel<OrderBean>>() {
                });
                if (baseModel.code != 200) {
                    ToastUtil.showToastCenter(MainActivity.this, baseModel.message);
                } else {
                    if (baseModel.data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread. Example: gross "80.00" and tare "15.20"
                                // pass; a tare of 0 or of 80 or more plays sound 2 and shows the
                                // tare failure tip.
                                double c = Double.parseDouble(chupi);
                                double g = Double.parseDouble(guobang);
                                if (c == checkValue || c >= g) {
                                    try {
                                        playSound(2);
                                        tipsDialog("除皮失败");
                                    } catch (Exception ex) {
                                    }
                                    return;
                                }
                                // With auto report on, the tare goes straight to the server;
                                // otherwise the user confirms it in askReport.
                                if (isAutoReport()) {
                                    chupiReport(rfid, chupi, guobang, cropid, cropname, farmerid, farmerName, phone);
                                } else {
                                    askReport(rfid, chupi, guobang, cropid, cropname, farmerid, farmerName, mRfid, phone);
                                }


                            }
                        });
                    } else {
                        // No order on the server: the local row is removed and the tap is handled
                        // again. With no row left, onGotRFIDCode now takes the gross path. This
                        // runs on the OkHttp callback thread.
                        dbUtil.open();
                        dbUtil.delete(rfid);
                        dbUtil.close();
                        onGotRFIDCode(mRfid);
                    }
                }
            }
        });

    }

    /**
     * Fills the header labels (company, manager, phone, crop names) from the server's market
     * record for the user's company.
     */
    private void getMarketDetail() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(Constant.GET_MARKET_INFO + "/" + getUserData().getCompanyId()).get().addHeader("Authorization", getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                final BaseModel<MarketBean> baseModel = JSON.parseObject(str, new TypeReference<BaseModel<MarketBean>>() {
                });
                if (baseModel.code != 200) {
                    ToastUtil.showToastCenter(MainActivity.this, baseModel.message);
                } else {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_title.setText(baseModel.data.getCompanyName());
                            tv_manager.setText(baseModel.data.getRealName());
                            tv_tel.setText(baseModel.data.getMobile() + "");
                            tv_category.setText(baseModel.data.getCropNames());
                        }
                    });

                }
            }
        });
    }


    /**
     * Looks up this device by IMEI and stores its serial number under "SNumber". The report
     * methods read it through getSnNumber and refuse to report when it is empty.
     */
    private void getDeviceSn() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(Constant.GET_INFOBYSOURCECODE + "/" + "7/" + getIMEI(getApplicationContext())).get().addHeader("Authorization", getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    BaseModel<ThirdDeviceBean> baseModel = JSON.parseObject(str, new TypeReference<BaseModel<ThirdDeviceBean>>() {
                    });

                    // 401 sends the user to login. Any other error shows both a toast and the
                    // error dialog.
                    if (baseModel.code != 200) {
                        if (baseModel.code == 401) {
                            ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                            Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(intent1);
                            finish();
                        } else {
                            ToastUtil.showToastCenter(MainActivity.this, baseModel.message);
                            errDialog(baseModel.message);
                        }
                    } else {
                        // An unregistered device stores an empty "SNumber", which later blocks
                        // every report with an error dialog.
                        if (baseModel.data == null || baseModel.data.equals("") || baseModel.data.getSnNumber() == null || baseModel.data.getSnNumber().equals("")) {
                            SharedPreferencesUtil.save(MainActivity.this, "SNumber", "");
                            errDialog("当前设备未注册无法获取SN号");
                        } else {
                            SharedPreferencesUtil.save(MainActivity.this, "SNumber", baseModel.data.getSnNumber());
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                    Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent1);
                    finish();
                }

            }
        });
    }


    /**
     * Fetches the farmer card for this card number and starts a gross report for one of the
     * farmer's crops. The report goes straight to the server with auto report on; otherwise
     * askCreateGrossWeight asks for confirmation.
     */
    private void getCustomerInfo(String rfid, double guobang) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(Constant.GET_FARMERCARD + "/" + getUserData().getCompanyId() + "/" + rfid).get().addHeader("Authorization", getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();

                try {
                    Gson gson = new Gson();
                    // Parsed with Gson. A null data field throws further down and is handled by
                    // the catch, which sends the user to login.
                    final BaseModel<CardBean> baseModel = gson.fromJson(str, new TypeToken<BaseModel<CardBean>>() {
                    }.getType());

                    if (baseModel.code != 200) {
                        if (baseModel.code == 401) {
                            ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                            Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(intent1);
                            finish();
                        } else {
                            errDialog(baseModel.message);
                        }
                    } else {
                        if (getSnNumber() == null || getSnNumber().equals("")) {
                            errDialog("当前设备未注册无法上报数据");
                            return;
                        }
                        // Exactly one crop is used directly. Zero crops, a null list or several
                        // crops open the crop picker instead.
                        if (baseModel.data.getFarmerCrops() == null || baseModel.data.getFarmerCrops().size() != 1) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissAll();
                                    SelectCropDialog.Builder builder = new SelectCropDialog.Builder(MainActivity.this);
                                    selectCropDialog = builder.setCropList(baseModel.data.getFarmerCrops()).setPositiveButton(new SelectCropDialog.DialogClick() {
                                        @Override
                                        public void onClick(FarmerCropBean crop, int which) {
                                            // The picker returns null when no crop was chosen.
                                            // That counts as a failed gross weighing, with sound 4
                                            // and a tip.
                                            if (crop == null) {
                                                selectCropDialog.dismiss();
                                                try {
                                                    playSound(4);
                                                    Log.e("mpGuobangFail", "mpGuobangFail 3");
                                                    tipsDialog("没有选择菜品，过磅失败");
                                                } catch (Exception e) {

                                                }
                                                return;
                                            }
                                            if (isAutoReport()) {
                                                guobangReport(crop, baseModel.data, guobang);
                                            } else {
                                                askCreateGrossWeight(rfid, crop, baseModel.data, guobang);
                                            }

                                        }
                                    }).create();
                                    playSound(5);
                                    selectCropDialog.show();
                                }
                            });

                            return;
                        }
                        // With one crop, the report starts from this OkHttp callback thread;
                        // guobangReport only builds and enqueues a request, so that is enough.
                        if (isAutoReport()) {
                            guobangReport(baseModel.data.getFarmerCrops().get(0), baseModel.data, guobang);
                        } else {
                            askCreateGrossWeight(rfid, baseModel.data.getFarmerCrops().get(0), baseModel.data, guobang);
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                    Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent1);
                    finish();
                }

            }
        });

    }

    /**
     * Posts a gross weighing and, on success, writes the local row that makes the same card's next
     * tap within two hours a tare.
     */
    private void guobangReport(final FarmerCropBean farmerCropBean, final CardBean cardBean, final double guobang) {
        if (getSnNumber() == null || getSnNumber().equals("")) {
            errDialog("当前设备未注册无法上报数据");
            return;
        }
        OkHttpClient client = new OkHttpClient();

        Map<String, Object> map = new HashMap<>();
        // Weights are sent multiplied by 500, with the tare fixed at 0. Example: a display weight
        // of 12.5 sends a grossWeight of 6250.0.
        map.put("carWeight", 0);
        map.put("companyId", getUserData().getCompanyId());
        map.put("grossWeight", guobang * 500);
        map.put("cropId", farmerCropBean.getVarietyId());
        map.put("cropName", farmerCropBean.getVarietyName());
        map.put("farmerUserId", cardBean.getFarmerUserId());
        map.put("snNumber", getSnNumber());
        RequestBody body = PostHttpUtil.prepareParams(map);
        Log.e("1111", map.toString());
        Request request = new Request.Builder().url(Constant.DEVICE_CREATE).post(body).addHeader("Authorization", getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    Gson gson = new Gson();
                    final BaseModel<String> msgBaseModel = gson.fromJson(str, new TypeToken<BaseModel<String>>() {
                    }.getType());

                    if (msgBaseModel.code != 200) {
                        if (msgBaseModel.code == 401) {
                            ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                            Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(intent1);
                            finish();
                            return;
                        } else {
                            ToastUtil.showToastCenter(MainActivity.this, msgBaseModel.message);
                            errDialog(msgBaseModel.message);
                            return;
                        }
                    } else {
                        // The old row is deleted before the insert, so each card has at most one
                        // row. The new time starts the two-hour tare window. The row is keyed by
                        // mRfid as it stands when the response arrives.
                        dbUtil.open();
                        dbUtil.delete(mRfid);
                        dbUtil.insert(mRfid, System.currentTimeMillis(), guobang + "", farmerCropBean, cardBean);
                        dbUtil.close();
                    }
                } catch (Exception e) {
                    ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                    Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent1);
                    finish();
                    return;
                }
                // Sound 3 and the tip run only after the database write; every error branch above
                // returns before reaching them.
                try {
                    playSound(3);
                    tipsDialog("                  " + "过磅成功" + "\n" + "农户：" + cardBean.getFarmerName() + " " + cardBean.getMobile() + "\n" + "毛重：" + guobang);
                } catch (Exception e) {

                }
            }
        });


    }

    /**
     * Posts a tare for the card's earlier gross weighing. Every outcome that closes that weighing
     * on the server also deletes its local row.
     */
    private void chupiReport(String dbid, final String carWeight, final String grossWeight, String cropId, String cropName,
                             String farmerUserId, final String farmerName, final String phone) {
        if (getSnNumber() == null || getSnNumber().equals("")) {
            errDialog("当前设备未注册无法上报数据");
            return;
        }
        OkHttpClient client = new OkHttpClient();

        Map<String, Object> map = new HashMap<>();
        // The tare is sent multiplied by 500. Example: "15.20" becomes 7600.0. The grossWeight
        // argument is not part of the body.
        map.put("carWeight", (Double.parseDouble(carWeight) * 500));
        map.put("companyId", getUserData().getCompanyId());
        map.put("cropId", cropId);
        map.put("cropName", cropName);
        map.put("farmerUserId", farmerUserId);
        map.put("snNumber", getSnNumber());
        RequestBody body = PostHttpUtil.prepareParams(map);
        Log.e("1111", map.toString());
        Request request = new Request.Builder().url(Constant.DEVICE_CHUPI).post(body).addHeader("Authorization", getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    Gson gson = new Gson();
                    final BaseModel<String> msgBaseModel = gson.fromJson(str, new TypeToken<BaseModel<String>>() {
                    }.getType());
                    if (msgBaseModel.code != 200) {
                        if (msgBaseModel.code == 401) {
                            ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                            Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(intent1);
                            finish();
                            return;
                        } else {
                            if (msgBaseModel.message != null && !msgBaseModel.message.equals("")) {

                                // "数据已进行一次除皮" (already tared once): the row is removed and the
                                // message is still shown.
                                if (msgBaseModel.message.equals("数据已进行一次除皮")) {
                                    dbUtil.open();
                                    dbUtil.delete(dbid);
                                    dbUtil.close();
                                } else if (msgBaseModel.message.equals("入库单不存在")) {

                                    dbUtil.open();
                                    dbUtil.delete(dbid);
                                    dbUtil.close();
                                    onGotRFIDCode(mRfid);
                                    return;
                                }
                                errDialog(msgBaseModel.message);
                            }
                            return;
                        }

                    } else {
                        // Success also removes the row, so the card's next tap starts a new gross
                        // weighing.
                        dbUtil.open();
                        dbUtil.delete(dbid);
                        dbUtil.close();
                    }
                } catch (Exception e) {
                    ToastUtil.showToastCenter(MainActivity.this, "token过期请重新登录");
                    Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent1);
                    finish();
                    return;
                }

                try {
                    playSound(1);
                    tipsDialog("                  " + "除皮成功" + "\n" + "农户：" + farmerName + " " + phone + "\n" + "皮重：" + carWeight);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Every 60 s, renews the login token once the saved tokenTime is more than an hour old.
     * Without a saved password it uses the refresh token; with one it logs in again with the MD5
     * of the password. tokenTime changes only on success, so a failed renewal is retried on the
     * next pass.
     */
    private void heart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (thStart) {
                    if (getSnNumber() != null) {
                        getSnNumber().equals("");
                    }
                    String tokenTime = SharedPreferencesUtil.get(MainActivity.this, "tokenTime");
                    long tokenAge = System.currentTimeMillis() - Long.parseLong(tokenTime);
                    // 1000 * 60 * 60 = 3,600,000 ms. Example: a token saved 3,700,000 ms ago is
                    // renewed on this pass.
                    if (tokenAge > 1000 * 60 * 60 * 1) {
                        String psw = SharedPreferencesUtil.get(MainActivity.this, "psw");
                        if (psw == null || psw.equals("")) {
                            String refresh = SharedPreferencesUtil.get(MainActivity.this, "rftoken");
                            // The refresh token goes in both the query string and the body. This
                            // request has no Authorization header.
                            String url = Constant.DEVICE_REFRESH + "?refresh_token=" + refresh;
                            OkHttpClient client = new OkHttpClient();
                            Map<String, Object> map = new HashMap<>();
                            map.put("refresh_token", refresh);
                            RequestBody body = PostHttpUtil.prepareParams(map);
                            Request request = new Request.Builder().url(url).post(body).build();
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String str = response.body().string();
                                    Gson gson = new Gson();
                                    BaseModel<TokenBean> baseModel = gson.fromJson(str, new TypeToken<BaseModel<TokenBean>>() {
                                    }.getType());
                                    if (baseModel.code == 200) {
                                        // The token is stored as token type, a space and the
                                        // access token; that is the form getToken supplies for the
                                        // Authorization header.
                                        SharedPreferencesUtil.save(MainActivity.this, "rftoken", baseModel.data.getRefresh_token());
                                        SharedPreferencesUtil.save(MainActivity.this, "tokenTime", System.currentTimeMillis() + "");
                                        SharedPreferencesUtil.save(MainActivity.this, "token", baseModel.data.getToken_type() + " " + baseModel.data.getAccess_token());
                                    }
                                }
                            });
                        } else {
                            String usn = SharedPreferencesUtil.get(MainActivity.this, "usn");
                            HttpLoggingInterceptor.Logger httpLogger = new HttpLog();
                            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(httpLogger).setLevel(HttpLoggingInterceptor.Level.BASIC);
                            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(interceptor).build();
                            Map<String, Object> map = new HashMap<>();
                            map.put("username", usn);
                            // The saved password is sent as its lower-case MD5 hex.
                            map.put("password", MD5Util.MD5Lower(psw));
                            RequestBody body = PostHttpUtil.prepareParams(map);
                            Request request = new Request.Builder().url(Constant.LOGIN).post(body).build();
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String str = response.body().string();
                                    Gson gson = new Gson();
                                    BaseModel<LoginBean> baseModel = gson.fromJson(str, new TypeToken<BaseModel<LoginBean>>() {
                                    }.getType());
                                    if (baseModel.code != 200) {
                                        ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");
                                    } else {
                                        // Saves tokenTime, rftoken and token, as the refresh
                                        // branch does.
                                        SharedPreferencesUtil.save(MainActivity.this, "tokenTime", System.currentTimeMillis() + "");
                                        SharedPreferencesUtil.save(MainActivity.this, "rftoken", baseModel.data.getRefresh_token());
                                        SharedPreferencesUtil.save(MainActivity.this, "token", baseModel.data.getToken_type() + " " + baseModel.data.getAccess_token());
                                    }
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sequence number for uploadData. It is sent, then incremented, and it wraps after 30000, so
     * the values sent run from 0 to 30000 and then start again.
     */
    private int count;

    /**
     * Called from the setStable thread whenever the weight has stayed unchanged for 3 s. It posts
     * that weight, with the device serial number and a sequence number, to the scale callback
     * endpoint.
     */
    private void uploadData() {
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> map = new HashMap<>();
        map.put("typ", "rprt");
        map.put("cmd", "data");
        map.put("ver", "1");
        Map<String, Object> map1 = new HashMap<>();
        map1.put("ie", getSnNumber());
        map1.put("dtp", "248");
        map1.put("id", "yygprssensor");
        map1.put("tm", System.currentTimeMillis() + "");
        map1.put("sn", count);
        count++;
        if (count > 30000) {
            count = 0;
        }
        JsonObject jsb = new JsonObject();
        // Reads the display text on the setStable thread. An empty or non-numeric text makes
        // parseDouble throw there.
        double weight = Double.parseDouble(tv_weight.getText().toString());
        jsb.addProperty("wight", weight);
        // Example: a weight of 12.5 sends "wight" as 12.5 and "wight_g" as (int)(12.5 * 500) =
        // 6250.
        jsb.addProperty("wight_g", (int) (weight * 500));
        map1.put("data", jsb);

        map.put("ext", map1);
        Log.e("params", map.toString());
        RequestBody body = PostHttpUtil.prepareParams(map);

        Request request = new Request.Builder().url(Constant.DEVICE_DZCCALLBACK).post(body).addHeader("Authorization", getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(MainActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Gson gson = new Gson();
                BaseModel<Object> baseModel = gson.fromJson(str, new TypeToken<BaseModel<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Shows a confirmation for a tare. The negative button, labelled 确定 (OK), sends chupiReport;
     * the positive one, 取消 (cancel), only closes the dialog.
     */
    private void askReport(final String dbid, final String carWeight, final String grossWeight, final String cropId, final String cropName,
                           final String farmerUserId, final String farmerName, final String rfid, final String phone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                dismissAll();
                // The tare is shown as a double, so "15.20" appears as 15.2.
                double gw = Double.parseDouble(carWeight);
                peelingCustomDialog = builder.setTitle("提示").setTips("请点击确定按钮提交除皮数据").setMessage("农户：" + farmerName + " " + rfid + "\r\n皮重：" + gw).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        chupiReport(dbid, carWeight, grossWeight, cropId, cropName, farmerUserId, farmerName, phone);
                    }
                }).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create();
                peelingCustomDialog.show();
            }
        });
    }

    /**
     * Shows a confirmation for a gross weighing with the same button layout as askReport: 确定 sends
     * guobangReport, 取消 only closes the dialog. The message shows mRfid.
     */
    private void askCreateGrossWeight(final String rfid, final FarmerCropBean farmerCropBean, final CardBean cardBean, final double guobang) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAll();
                CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                grossCustomDialog = builder.setTitle("提示").setTips("请点击确定按钮提交过磅数据").setMessage("农户：" + cardBean.getFarmerName() + " " + mRfid + "\r\n毛重：" + guobang).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        guobangReport(farmerCropBean, cardBean, guobang);
                    }
                }).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create();
                grossCustomDialog.show();
            }
        });

    }

    /**
     * Callable from any thread: the dialog is shown, and closes itself after 8 s, on the main
     * looper, and the caller returns at once.
     */
    private void errDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAll();
                CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                errCustomDialog = builder.setTitle("提示").setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                errCustomDialog.show();
            }
        });
        // This timer is posted from the calling thread right away, not from inside the runnable
        // above, so the 8 s run from the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (errCustomDialog != null && errCustomDialog.isShowing()) {
                    errCustomDialog.dismiss();
                }
            }
        }, 8000);
    }

    /**
     * Callable from any thread: the dialog is shown on the UI thread and the caller returns at
     * once. Message 1 is removed before re-arming, so only the newest dialog's 10 s auto-dismiss
     * stays pending.
     */
    private void tipsDialog(final String message) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAll();
                h.removeMessages(1);
                CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                tipsCustomDialog = builder.setTitle("提示").setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                tipsCustomDialog.show();
                h.sendEmptyMessageDelayed(1, 10 * 1000);
            }
        });
    }

    private void keepScreenOn() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock, acquired with no timeout.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        // Not reference-counted, so one release() frees it however many times it was acquired.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    /**
     * Closes whichever of the five dialogs are showing. Every caller runs it inside a UI-thread
     * runnable.
     */
    private void dismissAll() {
        if (errCustomDialog != null && errCustomDialog.isShowing()) {
            errCustomDialog.dismiss();
        }
        if (tipsCustomDialog != null && tipsCustomDialog.isShowing()) {
            tipsCustomDialog.dismiss();
        }
        if (grossCustomDialog != null && grossCustomDialog.isShowing()) {
            grossCustomDialog.dismiss();
        }
        if (peelingCustomDialog != null && peelingCustomDialog.isShowing()) {
            peelingCustomDialog.dismiss();
        }
        if (selectCropDialog != null && selectCropDialog.isShowing()) {
            selectCropDialog.dismiss();
        }
    }
}
