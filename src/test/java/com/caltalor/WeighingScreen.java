package com.caltalor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.caltalor.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The weighing screen of a pad signed in as manager, with fresh scale and card-reader port files
 * and the seed's registered device (IMEI 864000000000001, SN-A001).
 */
class WeighingScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final File scalePort, cardPort;

    private WeighingScreen() throws Exception {
        TestApp.signIn("zhangsan", "123456", "manager");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000001");
        scalePort = TestApp.serialPort("/dev/ttyS2");
        cardPort = TestApp.serialPort("/dev/ttyS4");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestApp.waitFor(() -> "SN-A001".equals(SharedPreferencesUtil.get(activity, "SNumber")));
    }

    static WeighingScreen start() throws Exception {
        return new WeighingScreen();
    }

    /** Taps the settings button: the settings screen comes to the front and this one pauses. */
    ManagerSettingActivity openSettings() {
        activity.findViewById(R.id.tv_title_bar_right).performClick();
        controller.pause();
        return TestApp.next(activity, ManagerSettingActivity.class);
    }

    /** Closes the screen and its serial ports. */
    void close() {
        controller.pause().stop().destroy();
    }
}
