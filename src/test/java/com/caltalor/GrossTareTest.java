/*
 * Tests the card-swipe weighing on the manager pad: the first swipe records and reports a gross
 * weight, and a second swipe within two hours reports the tare and removes the record. record
 * reads the local database row directly and store writes one, so a test can set up an old record
 * or one the server does not know. WeighingPad.call changes or inspects the server's state between
 * swipes. Every test ends with pad.close.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.bean.CardBean;
import com.caltalor.bean.FarmerCropBean;
import com.caltalor.util.Constant;
import com.caltalor.util.DatabaseUtil;
import com.caltalor.util.SharedPreferencesUtil;
import com.caltalor.view.SelectCropDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A card swipe records the gross weight, a second one within 2 h the tare. */
@RunWith(RobolectricTestRunner.class)
public class GrossTareTest {

    /** The card's local record as [weight, crop name], or null. */
    private static String[] record(String cardCode) {
        DatabaseUtil db = new DatabaseUtil(WeighingPad.app()).open();
        // The cursor is closed by try-with-resources before the finally block closes the database.
        try (Cursor c = db.fetch(cardCode)) {
            return c.getCount() == 0 ? null : new String[]{c.getString(3), c.getString(5)};
        } finally {
            db.close();
        }
    }

    private static SelectCropDialog waitForCropDialog() {
        // Waits until the latest dialog is a SelectCropDialog that is still showing, not just one
        // that was created.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectCropDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SelectCropDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutAutoReportGrossAsksForCropThenConfirmationAndTareAsks() throws Exception {
        // auto report off (ManagerSettingActivity's 自动提交)
        WeighingPad pad = new WeighingPad("manager", WeighingPad.IMEI, () -> SharedPreferencesUtil.saveBoolean(WeighingPad.app(), "auto", false));
        // The serial number in the preferences marks that the pad has finished starting.
        TestApp.waitFor(() -> "SN-A001".equals(WeighingPad.pref("SNumber")));
        pad.weigh("ww0012.50kg", "12.50");
        TestApp.send(pad.card, TestApp.cardFrame("A1B2C302"));
        SelectCropDialog crops = waitForCropDialog();
        RecyclerView list = crops.findViewById(R.id.cropListRv);
        // This farmer has two crops, so the list is ready once two rows are laid out.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        // The current dialog is kept so that waitForDialog waits for a newer dialog and does not
        // match this one.
        Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(1).findViewById(R.id.selectItem).performClick();

        String ask = WeighingPad.waitForDialog(before, "毛重：12.5");
        assertEquals("农户：钱二 A1B2C302\r\n毛重：12.5", ask);
        // With auto off, nothing is stored until the confirmation is accepted.
        assertEquals(null, record("A1B2C302"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button).performClick();
        String done = WeighingPad.waitForDialog(confirm, "过磅成功");
        // The confirmation shows the card number, while the success message shows the farmer's
        // mobile number instead.
        assertTrue(done, done.endsWith("过磅成功\n农户：钱二 13900000002\n毛重：12.5"));
        assertEquals("白萝卜", record("A1B2C302")[1]);

        // the tare asks too, showing the tare
        pad.weigh("ww0003.20kg", "3.20");
        // The tare question shows the tare as 3.2, without the trailing zero.
        assertEquals("农户：钱二 A1B2C302\r\n皮重：3.2", pad.swipe("A1B2C302", "皮重"));
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button).performClick();
        WeighingPad.waitForDialog(confirm, "除皮成功");
        // Once the tare is reported, the local record is removed.
        assertEquals(null, record("A1B2C302"));
        pad.close();
    }

    @Test
    public void tareWithinTwoHoursReportsTheTare() throws Exception {
        WeighingPad pad = WeighingPad.manager();
        pad.weigh("ww0012.50kg", "12.50");
        // WeighingPad.manager is used with its default settings, and the swipe reports without a
        // confirmation step.
        pad.swipe("A1B2C301", "过磅成功");
        assertEquals("12.5", record("A1B2C301")[0]);

        pad.weigh("ww0003.20kg", "3.20");
        String done = pad.swipe("A1B2C301", "除皮成功");
        // The success message shows the tare as 3.20, as it was weighed, unlike the 3.2 of the
        // confirmation in the test above.
        assertTrue(done, done.endsWith("除皮成功\n农户：赵大 13900000001\n皮重：3.20"));
        assertEquals(null, record("A1B2C301"));
        // After the tare, the server's farming info for company 101 and this card is null.
        assertTrue(WeighingPad.call(Constant.GET_FARMING_INFO + "101/A1B2C301", null).contains("\"data\":null"));
        // the replies' threads are not kept waiting by the dialogs
        TestApp.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName()) && f.getMethodName().equals("onResponse"))));
        pad.close();
    }

    @Test
    public void grossAndTareRefusals() throws Exception {
        WeighingPad pad = WeighingPad.manager();
        // a chunk too short for a card number is passed over
        TestApp.send(pad.card, new byte[]{0x02, 0x0A});
        // The sleep gives the card reader time to pass over the short chunk. No weight has been
        // sent yet, so the next swipe fails.
        Thread.sleep(300);
        pad.swipe("A1B2C303", "过磅失败");
        pad.weigh("ww0012.50kg", "12.50");
        // The card 0A0B0C0D is bound to no farmer, so it is refused even with a weight.
        pad.swipe("0A0B0C0D", "该卡未绑定农户");

        // a farmer without crops: nothing to pick
        String update = Constant.GET_MARKETUSER_UPDATE;
        // Empties the crops of farmer id 1. The finally block puts one crop back, so later tests
        // see the farmer as before.
        WeighingPad.call(update, "{\"id\":1,\"farmerCrops\":[]}");
        try {
            TestApp.send(pad.card, TestApp.cardFrame("A1B2C301"));
            Dialog crops = waitForCropDialog();
            // Pressing the positive button without picking a crop fails the weighing and stores
            // nothing.
            crops.findViewById(R.id.positiveButton).performClick();
            WeighingPad.waitForDialog(crops, "没有选择菜品，过磅失败");
        } finally {
            WeighingPad.call(update, "{\"id\":1,\"farmerCrops\":[{\"cropId\":31,\"cropName\":\"番茄\",\"varietyId\":311,"
                    + "\"varietyName\":\"粉番茄\",\"createTime\":\"2024-03-01 08:00:00\"}]}");
        }
        assertEquals(null, record("A1B2C301"));

        // a record older than 2 h: a new gross weighing, not a tare
        store("A1B2C303", System.currentTimeMillis() - 3 * 3600 * 1000, 112, "20.0");
        pad.swipe("A1B2C303", "过磅成功");
        assertEquals("12.5", record("A1B2C303")[0]);

        // A zero tare fails, and so does a tare equal to the gross 12.50; neither changes the
        // stored record.
        pad.weigh("ww0000.00kg", "0.00");
        pad.swipe("A1B2C303", "除皮失败");
        pad.weigh("ww0012.50kg", "12.50");
        pad.swipe("A1B2C303", "除皮失败");
        assertEquals("12.5", record("A1B2C303")[0]);
        pad.close();
    }

    /** A local record as guobangReport stores it, for 孙三's card. */
    static void store(String cardCode, long time, int varietyId, String weight) {
        // The farmer user 2003 and the variety id match the server data, for example 112 is the
        // cropId the other pad tares in tareTakesTheServersAnswers.
        FarmerCropBean crop = new FarmerCropBean();
        crop.setVarietyId(varietyId);
        crop.setVarietyName("晚熟白菜");
        CardBean card = new CardBean();
        card.setFarmerUserId("2003");
        card.setFarmerName("孙三");
        card.setMobile("13900000003");
        DatabaseUtil db = new DatabaseUtil(WeighingPad.app()).open();
        db.insert(cardCode, time, weight, crop, card);
        db.close();
    }

    @Test
    public void tareTakesTheServersAnswers() throws Exception {
        WeighingPad pad = WeighingPad.manager();
        pad.weigh("ww0012.50kg", "12.50");
        pad.swipe("A1B2C303", "过磅成功");
        // another pad tares that record, and weighs the farmer's other crop
        assertTrue(WeighingPad.call(Constant.DEVICE_CHUPI, "{\"carWeight\":500,\"companyId\":101,\"cropId\":\"112\","
                + "\"cropName\":\"晚熟白菜\",\"farmerUserId\":\"2003\",\"snNumber\":\"SN-A002\"}").contains("\"code\":200"));
        assertTrue(WeighingPad.call(Constant.DEVICE_CREATE, "{\"carWeight\":0,\"companyId\":101,\"grossWeight\":5000,\"cropId\":111,"
                + "\"cropName\":\"早熟白菜\",\"farmerUserId\":\"2003\",\"snNumber\":\"SN-A002\"}").contains("\"code\":200"));

        pad.weigh("ww0003.20kg", "3.20");
        // The swipe takes the server's answer that the record was already tared and drops the
        // local record.
        pad.swipe("A1B2C303", "数据已进行一次除皮");
        assertEquals(null, record("A1B2C303"));

        // a local record the server has no entry for: weighed again as a gross weight
        store("A1B2C303", System.currentTimeMillis(), 999, "12.5");
        String done = pad.swipe("A1B2C303", "过磅成功");
        assertTrue(done, done.endsWith("毛重：3.2"));
        assertEquals("3.2", record("A1B2C303")[0]);
        pad.close();
    }
}
