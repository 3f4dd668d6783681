/*
 * Runs MainActivity end to end against the server: title bar data and SN for a registered device,
 * scale readings and their reports, refusals on an unregistered device, an expired token, the
 * title bar button in each pad mode, token renewal and the version check. Each test builds its own
 * WeighingPad and closes it at the end. reported reads the server's stored weight reports
 * directly, so a test can see what the app sent. The version test republishes the old version in
 * finally, because the server is shared across the JVM.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caltalor.util.Constant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import platform.PlatformServer;

/** The weighing screen with a stored sign-in, its loops and its title bar. */
@RunWith(RobolectricTestRunner.class)
public class WeighingScreenTest {

    /** Whether the server holds a weight report from this SN, made at or after the time, with these values. */
    private static boolean reported(String sn, long since, double weight, int weightG) {
        try {
            // db is private, so it is read by reflection; its weightReports object maps each SN to
            // an array of reports.
            Field db = PlatformServer.class.getDeclaredField("db");
            db.setAccessible(true);
            // The read holds the server object's lock, so it does not run alongside code that
            // locks the same object.
            synchronized (TestApp.SERVER) {
                JsonArray list = ((JsonObject) db.get(TestApp.SERVER)).getAsJsonObject("weightReports").getAsJsonArray(sn);
                // An SN with no reports yet gives null, which is treated as an empty list.
                for (JsonElement e : list == null ? new JsonArray() : list) {
                    JsonObject r = e.getAsJsonObject();
                    // since leaves out reports from earlier tests; tm is a millisecond string, and
                    // wight and wight_g must match exactly.
                    if (Long.parseLong(r.get("tm").getAsString()) >= since && r.get("wight").getAsDouble() == weight
                            && r.get("wight_g").getAsInt() == weightG) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsMarketDeviceAndScaleWeightAndReportsIt() throws Exception {
        // Taken before the pad exists, so only this test's reports count.
        long start = System.currentTimeMillis();
        WeighingPad pad = new WeighingPad("manager", WeighingPad.IMEI);
        MainActivity main = pad.main;
        TestApp.waitFor(() -> "城东农贸市场".equals(WeighingPad.text(main, R.id.tv_title_bar_left)));
        assertEquals("张三", WeighingPad.text(main, R.id.tv_manager));
        assertEquals("13800000001", WeighingPad.text(main, R.id.tv_tel));
        assertEquals("白菜、萝卜、番茄", WeighingPad.text(main, R.id.tv_category));
        TestApp.waitFor(() -> "SN-A001".equals(WeighingPad.pref("SNumber")));

        pad.weigh("ww0012.50kg\r\n", "12.50");
        // The report for the shown 12.50 must carry 12.5 and 6250, compared as exact numbers.
        TestApp.waitFor(() -> reported("SN-A001", start, 12.5, 6250));

        // 5 s without scale data: the format is found again, here the reversed '='-separated one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The new frame reads as 13.50 once the format has been found again.
        pad.weigh("05.3100=", "13.50");
        pad.close();
    }

    @Test
    public void unknownDeviceGetsNoSnAndReportsNothing() throws Exception {
        WeighingPad pad = new WeighingPad("manager", null);
        // With no device id the SN request is refused: the dialog shows and SNumber is stored
        // empty.
        WeighingPad.waitForDialog(null, "当前设备未注册无法获取SN号");
        assertEquals("", WeighingPad.pref("SNumber"));
        // The weight still shows; only the report made on the card swipe is refused.
        pad.weigh("ww0012.50kg", "12.50");
        pad.swipe("A1B2C301", "当前设备未注册无法上报数据");

        // a tare is refused too: its report starts on the UI thread
        assertTrue(WeighingPad.call(Constant.DEVICE_CREATE, "{\"carWeight\":0,\"companyId\":101,\"grossWeight\":5000,\"cropId\":111,"
                + "\"cropName\":\"早熟白菜\",\"farmerUserId\":\"2003\",\"snNumber\":\"SN-A002\"}").contains("\"code\":200"));
        GrossTareTest.store("A1B2C303", System.currentTimeMillis(), 111, "10.0");
        pad.weigh("ww0003.20kg", "3.20");
        // The tare's report is refused like the gross one, because this pad has no SN.
        pad.swipe("A1B2C303", "当前设备未注册无法上报数据");
        pad.close();
    }

    @Test
    public void anUnknownTokenSendsBackToLogin() throws Exception {
        // The hook replaces the token after sign-in, so the first request carries one the server
        // does not know.
        WeighingPad pad = new WeighingPad("manager", WeighingPad.IMEI, () -> WeighingPad.save("token", "bearer expired"));
        // The activity finishes and shows the toast; next then confirms that LoginActivity is the
        // start it made.
        TestApp.waitFor(() -> pad.main.isFinishing() && ShadowToast.showedToast("token过期请重新登录"));
        TestApp.next(pad.main, LoginActivity.class);
        pad.close();
    }

    @Test
    public void titleBarButtonOpensSettingsForManagerAndLogsCustomerOut() throws Exception {
        WeighingPad pad = new WeighingPad("manager", WeighingPad.IMEI);
        pad.main.findViewById(R.id.tv_title_bar_right).performClick();
        ManagerSettingActivity settings = TestApp.next(pad.main, ManagerSettingActivity.class);
        // Opening settings from a manager pad leaves the main screen running.
        assertFalse(pad.main.isFinishing());

        settings.findViewById(R.id.change).performClick();
        assertEquals("customer", WeighingPad.pref("padType"));
        // change has made padType customer, so the same title button now logs out instead of
        // opening settings.
        pad.main.findViewById(R.id.tv_title_bar_right).performClick();
        TestApp.next(pad.main, LoginActivity.class);
        assertTrue(pad.main.isFinishing());
        pad.close();
    }

    @Test
    public void heartRenewsAnHourOldTokenByRefreshOrBySigningInAgain() throws Exception {
        // A one-element array lets the lambdas record the token as it was before renewal.
        String[] old = new String[1];
        Runnable hourOld = () -> {
            old[0] = WeighingPad.pref("token");
            // 61 × 60 × 1000 = 3,660,000 ms back makes the token just over an hour old when the
            // activity starts.
            WeighingPad.save("tokenTime", System.currentTimeMillis() - 61 * 60 * 1000 + "");
        };
        // no stored password: the refresh token
        WeighingPad pad = new WeighingPad("manager", WeighingPad.IMEI, () -> {
            hourOld.run();
            // An empty psw leaves only the refresh token to renew with.
            WeighingPad.save("psw", "");
        });
        // The stored token changes once renewal has happened, tokenTime within the last minute
        // shows when it was stamped, and the server accepts the new token.
        TestApp.waitFor(() -> !old[0].equals(WeighingPad.pref("token")));
        assertTrue(System.currentTimeMillis() - Long.parseLong(WeighingPad.pref("tokenTime")) < 60000);
        assertTrue(WeighingPad.call(Constant.GET_USER_INFO, null).contains("\"code\":200"));
        pad.close();

        // a stored password: signs in again
        pad = new WeighingPad("manager", WeighingPad.IMEI, hourOld);
        TestApp.waitFor(() -> !old[0].equals(WeighingPad.pref("token")));
        assertTrue(System.currentTimeMillis() - Long.parseLong(WeighingPad.pref("tokenTime")) < 60000);
        assertTrue(WeighingPad.call(Constant.GET_USER_INFO, null).contains("\"code\":200"));
        pad.close();
    }

    private static void publishVersion(int code, String name, String url, String content) throws Exception {
        // The JSON is built by concatenation, so the values passed must not contain quotes.
        WeighingPad.call(Constant.VERSION, "{\"versionCode\":" + code + ",\"versionName\":\"" + name + "\",\"url\":\"" + url
                + "\",\"content\":\"" + content + "\"}");
    }

    @Test
    public void versionCheckOffersANewerVersionOnly() throws Exception {
        WeighingPad pad = new WeighingPad("manager", WeighingPad.IMEI);
        // the replies of the requests sent before the version check
        TestApp.waitFor(() -> "SN-A001".equals(WeighingPad.pref("SNumber"))
                && !WeighingPad.text(pad.main, R.id.tv_title_bar_left).isEmpty());
        // Waits real time for late replies from other threads, then idles to deliver them, before
        // asserting that no dialog came.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the same version says nothing", ShadowDialog.getLatestDialog());
        pad.close();

        // 119 is higher than the 118 republished in finally, so this pad is offered the update.
        publishVersion(119, "1.1.9", "http://127.0.0.1/apk/nongyuan-1.1.9.apk", "修复过磅");
        try {
            WeighingPad newer = new WeighingPad("manager", WeighingPad.IMEI);
            WeighingPad.waitForDialog(null, "修复过磅");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            // The tips line is the version name with a v in front.
            assertEquals("v1.1.9", ((TextView) dialog.findViewById(R.id.dialog_tips)).getText().toString());
            dialog.findViewById(R.id.dialog_button).performClick();
            // The button opens the download URL with ACTION_VIEW and does not download the file
            // itself.
            Intent view = shadowOf(newer.main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1/apk/nongyuan-1.1.9.apk", view.getDataString());
            newer.close();
        } finally {
            // Runs even when an assertion fails, so the shared server offers 118 again to later
            // tests.
            publishVersion(118, "1.1.8", "http://127.0.0.1/apk/nongyuan-1.1.8.apk", "当前版本");
        }
    }
}
