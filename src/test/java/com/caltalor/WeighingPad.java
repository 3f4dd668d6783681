/*
 * Builds a running weighing pad and wraps the ways tests talk to it. The constructor's order
 * matters: permissions and device id first, then the two port files MainActivity will open, then a
 * stored sign-in, then the caller's hook, and only then the activity; close ends its loops before
 * the lifecycle reaches destroy. Instance methods feed the scale and card files and wait for the
 * screen, while the static ones read and write stored preferences, wait on dialogs, toasts and
 * started activities, and call the server with the stored token.
 */
package com.caltalor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caltalor.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The weighing pad as these tests use it: permissions granted, fresh scale and card-reader
 * ports, a stored sign-in, MainActivity started with its sounds loaded; and small waits.
 */
final class WeighingPad {
    final MainActivity main;
    /**
     * Files that the app reads as /dev/ttyS2 and /dev/ttyS4; bytes reach them through
     * TestApp.send.
     */
    final File scale;
    final File card;
    /**
     * Kept so the lifecycle can be driven by hand: openSettings pauses it, tests resume it, close
     * destroys it.
     */
    final ActivityController<MainActivity> controller;

    /**
     * The device id that manager and most tests use; manager expects the server to answer it with
     * SN-A001.
     */
    static final String IMEI = "864000000000001";

    WeighingPad(String padType, String imei) throws IOException {
        // No hook, so the activity starts right after sign-in.
        this(padType, imei, () -> { });
    }

    /**
     * Signs zhangsan in (company 101) as padType, runs beforeStart, and starts MainActivity; imei
     * null: an unknown device.
     */
    WeighingPad(String padType, String imei, Runnable beforeStart) throws IOException {
        grantPermissions();
        // With null the id is left unset, which the tests treat as an unregistered device.
        if (imei != null) {
            shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        }
        // The files must exist before setup, because MainActivity opens its ports while starting.
        scale = TestApp.serialPort("/dev/ttyS2");
        card = TestApp.serialPort("/dev/ttyS4");
        TestApp.signIn("zhangsan", "123456", padType);
        // The hook runs after signIn, so it can overwrite stored values such as token, tokenTime
        // or psw before the activity reads them.
        beforeStart.run();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Robolectric's SoundPool marks nothing as loaded on its own; each sound is notified as
        // loaded so the screen can play it.
        for (int sound : new int[]{R.raw.chupisuccess, R.raw.chupifail, R.raw.guobangsuccess, R.raw.guobangfail, R.raw.select}) {
            shadowOf(main.sp).notifyResourceLoaded(sound, true);
        }
    }

    /** Signed in as manager on the seed's registered device, once its SN has come. */
    static WeighingPad manager() throws IOException {
        WeighingPad pad = new WeighingPad("manager", IMEI);
        // Waiting for the SN reply keeps later steps that need a registered device from racing it.
        TestApp.waitFor(() -> "SN-A001".equals(pref("SNumber")));
        return pad;
    }

    /** Taps the settings button: the settings screen comes to the front and this one pauses. */
    ManagerSettingActivity openSettings() {
        main.findViewById(R.id.tv_title_bar_right).performClick();
        // Robolectric does not pause the old activity when another one starts, so it is done here;
        // callers resume after settings closes.
        controller.pause();
        return TestApp.next(main, ManagerSettingActivity.class);
    }

    /** Ends the screen's loops and ports (the Bluetooth task included), so later tests run alone. */
    void close() {
        // deinitInstance runs first, while the activity is still alive, and then the lifecycle
        // runs through to destroy.
        main.deinitInstance();
        controller.pause().stop().destroy();
    }

    /** Shows a weight on the scale (the ww…kg frame) and waits until the screen shows it. */
    void weigh(String frame, String shown) throws IOException {
        // The frame goes out as ASCII and the wait needs exactly the shown text, for example
        // ww0012.50kg shows as 12.50.
        TestApp.send(scale, frame.getBytes(StandardCharsets.US_ASCII));
        TestApp.waitFor(() -> shown.equals(text(main, R.id.tv_weight)));
    }

    /** Swipes a card and waits for a dialog whose message holds the text; returns the message. */
    String swipe(String cardCode, String expected) throws IOException {
        // The dialog already on top is recorded so that an older dialog with the same text is not
        // mistaken for the reply.
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.send(card, TestApp.cardFrame(cardCode));
        return waitForDialog(before, expected);
    }

    static String waitForDialog(Dialog before, String expected) {
        TestApp.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A new, showing dialog whose message contains the text; a null before accepts any
            // dialog.
            return d != null && d != before && d.isShowing() && message(d).contains(expected);
        });
        // The message is read again after the wait, from whichever dialog is latest at that
        // moment.
        return message(ShadowDialog.getLatestDialog());
    }

    static String message(Dialog dialog) {
        TextView tv = dialog.findViewById(R.id.dialog_message);
        // A dialog without a dialog_message view gives an empty string, so it never matches a
        // non-empty text.
        return tv == null ? "" : tv.getText().toString();
    }

    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void save(String key, String value) {
        SharedPreferencesUtil.save(app(), key, value);
    }

    static String pref(String key) {
        return SharedPreferencesUtil.get(app(), key);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        // Only the latest toast counts, and its text must match exactly.
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void waitForStart(Activity a) {
        // peek leaves the intent queued for TestApp.next to take.
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    /** Calls the server as another pad would, with the stored token: GET, or POST of the JSON; returns the reply. */
    static String call(String url, String json) throws IOException {
        // The token is whatever the app saved last, so after a renewal the new token is the one
        // sent.
        Request.Builder request = new Request.Builder().url(url).header("Authorization", pref("token"));
        if (json != null) {
            // Any non-null JSON makes the request a POST; null leaves it a GET.
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }
}
