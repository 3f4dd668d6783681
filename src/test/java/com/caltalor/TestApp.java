/*
 * Shared helpers for all the tests. Loading the class starts the platform server on a free port
 * and points the app's base and version URLs at it through system properties, so it has to happen
 * before Constant is first read. Tests then sign in as the login screens would, feed scale and
 * card bytes through files that the app opens in place of its serial devices, and wait on the main
 * looper while replies come in from network threads. Once an activity starts another, the test
 * brings that one up, and it reads the text of whatever is visible.
 */
package com.caltalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caltalor.bean.BaseModel;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.bean.TokenBean;
import com.caltalor.util.Constant;
import com.caltalor.util.MD5Util;
import com.caltalor.util.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import platform.PlatformServer;

/**
 * What the tests share: the server stand-in, started once on a free port before the app's
 * Constant reads its setting, and ways to wait for the app and to read what a screen shows.
 */
public class TestApp {
    /**
     * One server serves the whole test JVM, so data one test changes is still there for the next.
     */
    public static final PlatformServer SERVER;

    static {
        try {
            // Port 0 lets the system choose a free port, which getPort reads back.
            SERVER = PlatformServer.start(0);
        } catch (java.io.IOException e) {
            // Failing here makes TestApp fail to load, so every test that uses it errors out
            // instead of running with no server.
            throw new ExceptionInInitializerError(e);
        }
        String host = "http://127.0.0.1:" + SERVER.getPort();
        System.setProperty("caltalor.baseUrl", host + "/api");
        System.setProperty("caltalor.versionUrl", host + "/appVersion/nongyuan/versionv1.json");
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time, not looper time: replies come from other threads, which idling
        // the looper does not advance.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever those threads have posted before the condition is
            // checked.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so the condition always gets one last
            // check even past ten seconds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The 20 ms sleep gives network threads time to progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the given one asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // start finds nothing.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        // setup runs create through resume with the intent that was started, so the new activity
        // gets the extras it was given.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts and hints of the visible views, one a line. */
    public static String screen(View view) {
        StringBuilder sb = new StringBuilder();
        dump(view, sb);
        return sb.toString();
    }

    private static void dump(View view, StringBuilder sb) {
        // GONE and INVISIBLE views are skipped along with their whole subtree, so hidden forms and
        // rows never appear in the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons, Switches and EditTexts extend TextView and are printed too; a line reads, for
        // example, AppCompatTextView tv_sn: 鲜丰货主.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // A view without an id gets an empty name, giving a line such as TextView : text.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            // The hint is added in parentheses only when the text is empty, so a blank field still
            // shows what it is for.
            sb.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(tv.getText()).append(tv.getText().length() == 0 && tv.getHint() != null ? "(" + tv.getHint() + ")" : "")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), sb);
            }
        }
    }

    /**
     * Signs in on the server as the login screens do, and stores what they store: the first
     * company where the user is market role 1 or 3, the token, the pad type and the token time.
     */
    public static MarketUserInfoBean signIn(String username, String password, String padType) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // The password is sent as its lowercase MD5, as the login screens send it.
        String body = "{\"username\":\"" + username + "\",\"password\":\"" + MD5Util.MD5Lower(password) + "\"}";
        String reply = client.newCall(new Request.Builder().url(Constant.LOGIN)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
        TokenBean token = JSON.parseObject(reply, new TypeReference<BaseModel<TokenBean>>() {
        }).data;
        // The Authorization value is the token type and access token joined by one space; call
        // sends it back later from the token pref.
        String authorization = token.getToken_type() + " " + token.getAccess_token();
        reply = client.newCall(new Request.Builder().url(Constant.GET_USER_INFO).header("Authorization", authorization).build())
                .execute().body().string();
        ArrayList<MarketUserInfoBean> companies = JSON.parseObject(reply, new TypeReference<BaseModel<ArrayList<MarketUserInfoBean>>>() {
        }).data;
        MarketUserInfoBean user = null;
        // Only the first company with role 1 or 3 is kept, because the user == null guard stops
        // later matches from replacing it; when no company matches, user stays null and null is
        // what gets saved.
        for (MarketUserInfoBean company : companies) {
            for (MarketUserInfoBean.MarketRolesBean role : company.getMarketRoles()) {
                if (user == null && (role.getMarketRoleId() == 1 || role.getMarketRoleId() == 3)) {
                    user = company;
                }
            }
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.save(context, "usn", username);
        // The plain password goes under psw; the renewal test empties it to force the refresh
        // token path.
        SharedPreferencesUtil.save(context, "psw", password);
        SharedPreferencesUtil.save(context, "rftoken", token.getRefresh_token());
        SharedPreferencesUtil.save(context, "macaddress", "aa:bb:cc:dd:ee:ff");
        // tokenTime is the save time in milliseconds, which the renewal test sets back by more
        // than an hour.
        SharedPreferencesUtil.save(context, "token", authorization);
        SharedPreferencesUtil.save(context, "padType", padType);
        SharedPreferencesUtil.saveObject(context, "user", user);
        SharedPreferencesUtil.save(context, "tokenTime", System.currentTimeMillis() + "");
        return user;
    }

    /**
     * Points the serial-port stand-in's setting for the device at a new empty file, which
     * stands in for the port from the next time the app opens it.
     */
    public static File serialPort(String device) throws IOException {
        // Each call makes a new temp file, so bytes from earlier tests never reach this port.
        File file = File.createTempFile("port", ".bin");
        file.deleteOnExit();
        // The key is serialport: followed by the device path, for example serialport:/dev/ttyS2.
        System.setProperty("serialport:" + device, file.getPath());
        return file;
    }

    /** Sends bytes down a port made by serialPort, as the device would. */
    public static void send(File port, byte[] bytes) throws IOException {
        // Append mode keeps the bytes already sent, so the app reads frames in the order they were
        // sent.
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(bytes);
        }
    }

    /** A card reader's frame: the card number's 4 bytes, low byte first, at bytes 3 to 6. */
    public static byte[] cardFrame(String cardCode) {
        // Only bytes 3 to 6 change; the fixed bytes around them are sent as they stand.
        byte[] frame = {0x02, 0x0A, 0x01, 0, 0, 0, 0, 0x03};
        for (int i = 0; i < 4; i++) {
            // Hex pairs are read left to right and written from index 6 downward: A1B2C301 gives
            // 02 0A 01 01 C3 B2 A1 03. Fewer than 8 hex digits throw
            // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
            frame[6 - i] = (byte) Integer.parseInt(cardCode.substring(2 * i, 2 * i + 2), 16);
        }
        return frame;
    }
}
