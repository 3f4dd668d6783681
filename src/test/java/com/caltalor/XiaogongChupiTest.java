/*
 * Drives the worker's tare flow under Robolectric on a landscape tablet-sized screen. The orders
 * tests start XiaogongChupiOrdersActivity for staff s1 with the weight "12" and check the huozhu
 * column's counts and filtering, the search box, and that a row's button opens the edit screen
 * with that weight. The edit tests start XiaogongChupiOrderEditActivity straight from an order
 * JSON. They check which tare section the order's status shows, that a refused weight sends
 * nothing, and that a network failure ends the wait with the button usable again. Every test signs
 * in through Erp before starting a screen, and the @After hook closes dialogs between tests.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.bean.XiaogongChupiInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A worker's tare: the orders waiting for tare (XiaogongChupiOrdersActivity) and the tare screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class XiaogongChupiTest {

    @After
    public void closeDialogs() {
        // Closes whatever dialogs a test left showing, so a wait or result dialog from one test is
        // not what the next test's Erp.dialog() checks find.
        Erp.closeDialogs();
    }

    /**
     * Signs in, starts the orders screen for worker s1 with the weight "12", and blocks until the
     * huozhu column has rows. The orders load asynchronously, so reading the lists before this
     * wait could see them empty.
     */
    private static XiaogongChupiOrdersActivity orders() {
        Erp.signInAcc1();
        XiaogongChupiOrdersActivity orders = Erp.start(XiaogongChupiOrdersActivity.class, Erp.staff("s1", "小工甲"), "12");
        RecyclerView huozhus = orders.findViewById(R.id.rv_huozhus);
        TestApp.waitFor(() -> huozhus.getAdapter().getItemCount() > 0);
        return orders;
    }

    /**
     * Pulls the number after "tv_count: " out of a row dump; (?s) lets .* cross the line breaks
     * between the dumped views. For example, "...tv_huozhename: 全部\nAppCompatTextView tv_count:
     * 5\n..." gives 5. A row without tv_count is left whole by replaceAll, and parseInt then
     * throws.
     */
    private static int count(String row) {
        return Integer.parseInt(row.replaceAll("(?s).*tv_count: (\\d+).*", "$1"));
    }

    @Test
    public void workerListsOrdersByHuozhuSearchesAndPicksOne() {
        XiaogongChupiOrdersActivity orders = orders();
        RecyclerView huozhus = orders.findViewById(R.id.rv_huozhus);
        RecyclerView list = orders.findViewById(R.id.rv_orders);
        List<String> rows = Erp.rows(huozhus);
        // 全部 first with every order, then the huozhus by count (seed: 无货主 has O1003 and O1005)
        assertTrue(rows.toString(), rows.get(0).contains("tv_huozhename: 全部"));
        // The 全部 row's count must equal the number of orders loaded into the list.
        assertEquals(list.getAdapter().getItemCount(), count(rows.get(0)));
        // Four rows: 全部 plus three huozhus. The loop then requires each count to be no larger than
        // the count of the row above it.
        assertEquals(rows.toString(), 4, rows.size());
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.toString(), count(rows.get(i - 1)) >= count(rows.get(i)));
        }
        // an avatar that a row showed goes when the row is bound to an order without one
        ColorDrawable avatar = new ColorDrawable(Color.RED);
        ((ImageView) list.getChildAt(0).findViewById(R.id.iv_huozhuavatar)).setImageDrawable(avatar);
        // Re-selecting 全部 rebinds the order rows. None may still hold the red drawable planted
        // above, so binding an order without an avatar must clear the old image rather than keep
        // the recycled one.
        Erp.click(huozhus, "tv_huozhename: 全部", 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotSame(avatar, ((ImageView) list.getChildAt(i).findViewById(R.id.iv_huozhuavatar)).getDrawable());
        }
        // Each huozhu filter must show exactly as many orders as its own row counts, and every
        // shown order must name that huozhu. A 无货主 order shows the label followed straight by a
        // line break, because its huozhu text is empty.
        for (String name : new String[]{"无货主", "鲜丰货主", "绿源货主"}) {
            Erp.click(huozhus, "tv_huozhename: " + name, 0);
            String row = Erp.rows(huozhus).stream().filter(r -> r.contains(name)).findFirst().get();
            List<String> shown = Erp.rows(list);
            assertEquals(shown.toString(), count(row), shown.size());
            for (String order : shown) {
                assertTrue(order, order.contains("tv_huozhu: 货主：" + (name.equals("无货主") ? "\n" : name)));
            }
        }

        // With the search box empty, the search only toasts; the list itself is not checked here.
        orders.findViewById(R.id.btn_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) orders.findViewById(R.id.et_search)).setText("赵大");
        orders.findViewById(R.id.btn_search).performClick();
        List<String> shown = Erp.rows(list);
        // A name search matches the farmer name: at least two orders, every one of them 赵大's.
        assertTrue(shown.toString(), shown.size() >= 2 && shown.stream().allMatch(r -> r.contains("tv_huozhuname: 赵大")));
        assertTrue("O1005 has no product", shown.stream().anyMatch(r -> r.contains("tv_product: 未选?")));
        ((EditText) orders.findViewById(R.id.et_search)).setText("萝卜");
        orders.findViewById(R.id.btn_search).performClick();
        shown = Erp.rows(list);
        assertTrue(shown.toString(), shown.size() >= 2 && shown.stream().allMatch(r -> r.contains("tv_product: 萝卜")));

        // Taps the edit button of the first 萝卜 row. The weight that was given to the orders screen
        // must reach the edit screen as its "weight" extra.
        Erp.click(list, "萝卜", R.id.btn_topackedit);
        XiaogongChupiOrderEditActivity edit = TestApp.next(orders, XiaogongChupiOrderEditActivity.class);
        assertEquals("12", edit.getIntent().getStringExtra("weight"));
    }

    @Test
    public void workerTaresAnOrderWithTheTickedTypes() throws Exception {
        XiaogongChupiOrdersActivity orders = orders();
        RecyclerView huozhus = orders.findViewById(R.id.rv_huozhus);
        // Filtering to 绿源货主 leaves the order whose edit button is tapped next, identified by its
        // huozhu line.
        Erp.click(huozhus, "tv_huozhename: 绿源货主", 0);
        Erp.click(orders.findViewById(R.id.rv_orders), "tv_huozhu: 货主：绿源货主", R.id.btn_topackedit);
        XiaogongChupiOrderEditActivity edit = TestApp.next(orders, XiaogongChupiOrderEditActivity.class);
        // O1002 had its 1st tare: the 2nd tare section, prefilled with the weight
        String screen = TestApp.screen(edit.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_status: 已一次除皮") && screen.contains("tv_nonghu_name: 钱二"));
        // Only the 2nd tare section is in the screen dump, and its field is already filled with
        // the weight; the 1st and 3rd tare buttons are absent.
        assertTrue(screen, screen.contains("et_erciweight: 12") && !screen.contains("btn_yicichupi") && !screen.contains("btn_sancichupi"));
        ((CheckBox) edit.findViewById(R.id.cb_cheerci)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.cb_kuangerci)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.cb_juezierci)).setChecked(true);
        // The three ticked boxes are sent with the tare. The stored order must list them as che,
        // basket, cipin, in that order.
        edit.findViewById(R.id.btn_ercichupi).performClick();
        // The success dialog marks the request done, and only after it is the stored order read
        // back from the ERP.
        TestApp.waitFor(() -> "除皮成功".equals(Erp.dialog()));
        JsonObject o1002 = Erp.order("O1002");
        assertEquals("chupi2", o1002.get("status").getAsString());
        assertEquals(12, o1002.get("piweight2").getAsInt());
        assertEquals("[\"che\",\"basket\",\"cipin\"]", o1002.get("piweight2_types").toString());
        assertEquals("s1", o1002.get("piweight2_staffuid").getAsString());
    }

    @Test
    public void theStatusPicksTheTareSectionAndARefusedWeightSendsNothingUntilCorrected() throws Exception {
        Erp.signInAcc1();
        // a new order: the 1st tare section; no weight given, so the field is empty
        XiaogongChupiOrderEditActivity first = edit("{\"orderid\":\"O1001\",\"uid\":\"m1\",\"status\":\"submit\"}", null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_yicichupi).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ll_ercichupi).getVisibility());
        assertEquals("", ((TextView) first.findViewById(R.id.et_yiciweight)).getText().toString());
        first.findViewById(R.id.btn_yicichupi).performClick();
        TestApp.waitFor(() -> "请输入大于0的除皮重量".equals(ShadowToast.getTextOfLatestToast()));
        // a 2nd-tared order: the 3rd tare section, prefilled; a weight of 0 is refused
        XiaogongChupiOrderEditActivity third = edit("{\"orderid\":\"O1003\",\"uid\":\"m1\",\"status\":\"chupi2\"}", "7");
        assertEquals(View.VISIBLE, third.findViewById(R.id.ll_sancichupi).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.ll_yicichupi).getVisibility());
        EditText weight = third.findViewById(R.id.et_sanciweight);
        assertEquals("7", weight.getText().toString());
        weight.setText("0");
        // Clears the earlier toast, so the wait below can only be met by the new refusal of the
        // weight 0.
        ShadowToast.reset();
        third.findViewById(R.id.btn_sancichupi).performClick();
        TestApp.waitFor(() -> "请输入大于0的除皮重量".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("no request, no wait dialog", Erp.dialog());
        // A refused weight closes neither screen; both stay open for the corrected entry below.
        assertFalse(first.isFinishing() || third.isFinishing());
        // the refused pass's button takes a tap again and sends the corrected weight
        ((EditText) first.findViewById(R.id.et_yiciweight)).setText("8");
        // The earlier refusal left the 1st tare button enabled.
        assertTrue(first.findViewById(R.id.btn_yicichupi).isEnabled());
        // with the network down the wait ends with a message, and the button takes a tap again
        Erp.offline(() -> first.findViewById(R.id.btn_yicichupi).performClick());
        TestApp.waitFor(() -> first.findViewById(R.id.btn_yicichupi).isEnabled());
        assertEquals("除皮失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The same button, tapped again with the network up, sends the weight 8 that is still in
        // the field.
        first.findViewById(R.id.btn_yicichupi).performClick();
        TestApp.waitFor(() -> "除皮成功".equals(Erp.dialog()));
        assertEquals(8, Erp.order("O1001").get("piweight1").getAsInt());
    }

    @Test
    public void withTheNetworkDownTheOrdersWaitEndsWithAMessageAndASearchFindsNothing() throws Exception {
        Erp.signInAcc1();
        // The orders screen starts with requests failing, so the load must end with the error
        // toast and a closed wait dialog.
        XiaogongChupiOrdersActivity orders = Erp.offline(() -> Erp.start(XiaogongChupiOrdersActivity.class, Erp.staff("s1", "小工甲"), "12"));
        TestApp.waitFor(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) orders.findViewById(R.id.et_search)).setText("赵大");
        orders.findViewById(R.id.btn_search).performClick();
        // After the failed load, a search finds no orders at all.
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.rv_orders)).getAdapter().getItemCount());
    }

    /**
     * Starts the edit screen for s1 with the given weight extra, or none when weight is null. The
     * order is parsed from JSON into the same bean type the orders list passes on.
     */
    private static XiaogongChupiOrderEditActivity edit(String order, String weight) {
        return Erp.start(XiaogongChupiOrderEditActivity.class, Erp.staff("s1", "小工甲"), weight,
                new Gson().fromJson(order, XiaogongChupiInfo.DataBean.OrdersBean.class));
    }
}
