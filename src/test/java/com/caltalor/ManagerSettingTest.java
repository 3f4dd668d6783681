/*
 * Drives the manager settings screen from a running pad: switches that keep their state across
 * reopening, the mode switch, logout, and the device list reached from the bind row. Each test
 * opens settings through the pad, which pauses MainActivity, so once settings finishes the test
 * resumes the controller itself before going on. The pad a test builds is kept in home so tearDown
 * can stop its loops and ports whether the test passes or fails.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.caltalor.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The manager's settings screen: its switches, the pad's mode, logging out, and the
 * device list it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerSettingTest {
    /**
     * Stays null when a test builds no pad, as the device list test does, so tearDown has nothing
     * to close.
     */
    private WeighingPad home;

    @After
    public void tearDown() {
        if (home != null) {
            home.close();
        }
    }

    @Test
    public void switchesKeepTheirStateAndAutoReportOffAsksFirst() throws Exception {
        home = WeighingPad.manager();
        ManagerSettingActivity settings = home.openSettings();
        Switch open = settings.findViewById(R.id.s_open), point = settings.findViewById(R.id.s_point);
        // Defaults after a fresh sign-in are s_open on and s_point off; the two clicks below
        // invert both.
        assertTrue(open.isChecked());
        assertFalse(point.isChecked());
        open.performClick();
        point.performClick();
        // The title bar's left view acts as back: it finishes settings, and resume undoes the
        // pause that openSettings made.
        settings.findViewById(R.id.tv_title_bar_left).performClick();
        assertTrue(settings.isFinishing());
        home.controller.resume();

        // A new settings instance reads the switches back, so these asserts pass only if the
        // clicks were stored and not just held by the old activity.
        settings = home.openSettings();
        assertFalse(((Switch) settings.findViewById(R.id.s_open)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.s_point)).isChecked());
        settings.findViewById(R.id.tv_title_bar_left).performClick();
        home.controller.resume();

        // with auto report off, a gross weighing asks before it reports
        TestApp.send(home.scale, "ww0012.50kg".getBytes());
        TextView weight = home.main.findViewById(R.id.tv_weight);
        // The card is swiped only once the weight shows, so the dialog is about this 12.50
        // reading.
        TestApp.waitFor(() -> weight.getText().toString().equals("12.50"));
        TestApp.send(home.card, TestApp.cardFrame("A1B2C301"));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        String shown = TestApp.screen(ask.getWindow().getDecorView());
        // The farmer line carries the card code A1B2C301 exactly as cardFrame encoded it.
        assertTrue(shown, shown.contains("请点击确定按钮提交过磅数据") && shown.contains("农户：赵大 A1B2C301"));
        ask.findViewById(R.id.positiveButton).performClick(); // 取消: nothing is reported
        assertFalse(ask.isShowing());
    }

    @Test
    public void customerModeHidesTheManagerPartAndLogoutSignsOut() throws Exception {
        home = WeighingPad.manager();
        ManagerSettingActivity settings = home.openSettings();
        // manager is the part that only a manager-mode pad shows.
        assertTrue(settings.findViewById(R.id.manager).isShown());
        // change stores the pad type as customer and finishes settings.
        settings.findViewById(R.id.change).performClick();
        assertTrue(settings.isFinishing());
        home.controller.resume();

        // the settings screen of a customer-mode pad
        settings = Robolectric.buildActivity(ManagerSettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.manager).getVisibility());
        // Logout finishes both settings and the main screen, and LoginActivity is the start
        // settings made.
        settings.findViewById(R.id.logout).performClick();
        assertTrue(settings.isFinishing() && home.main.isFinishing());
        TestApp.next(settings, LoginActivity.class);
    }

    @Test
    public void deviceListShowsTheOwnersOfTheSavedTareOrders() throws Exception {
        // the tare orders screen of 东区磅房's ERP sign-in saves its reply
        Context app = RuntimeEnvironment.getApplication();
        // The saved user and account give the orders screen an ERP sign-in; its reply can land
        // after the screen is destroyed, so the test waits on the stored xiaogong_order key.
        SharedPreferencesUtil.save(app, "user", "{\"data\":{\"user\":{\"uid\":\"erp-u1\",\"token\":\"tok-erp-u1\"}}}");
        SharedPreferencesUtil.save(app, "account", "{\"accountid\":\"acc1\"}");
        Robolectric.buildActivity(XiaogongChupiOrdersActivity.class).setup().pause().stop().destroy();
        TestApp.waitFor(() -> SharedPreferencesUtil.get(app, "xiaogong_order") != null);

        // signIn overwrites the user key saved above with the manager's company, while
        // xiaogong_order stays stored for the device list.
        TestApp.signIn("zhangsan", "123456", "manager");
        ManagerSettingActivity settings = Robolectric.buildActivity(ManagerSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_bind).performClick();
        DeviceListActivity devices = TestApp.next(settings, DeviceListActivity.class);
        String shown = TestApp.screen(devices.findViewById(R.id.rv_list));
        // screen puts each view's class name before its id, so the owner line and its two zero
        // counts must come one after another.
        assertTrue(shown, shown.contains("tv_sn: 鲜丰货主\nAppCompatTextView tv_pad_sn: 0\nAppCompatTextView tv_unbind: 0")
                && shown.contains("tv_sn: 绿源货主"));
    }
}
