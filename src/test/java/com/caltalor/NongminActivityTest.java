/*
 * Exercises NongminActivity, the farmer's weighing screen, against the server through the Erp
 * helpers: a gross weighing (过磅) that creates an order, a tare (除皮) of that order, auto-submit,
 * the idle countdown and server errors. Each test signs an account in, starts the screen with a
 * farmer's Identify and a weight string, and then waits for a result dialog or for the order list
 * to fill. The screen runs at 1280 by 800 landscape, and closeDialogs runs after every test,
 * whether it passes or fails.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.adapter.NongminOrderAdapter;
import com.caltalor.bean.Identify;
import com.caltalor.bean.Identify.DataBean.ShichanguserBean.LatestOrderBean;
import com.caltalor.bean.NongminDaichupiOrdersInfo.DataBean.OrdersBean;
import com.caltalor.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A farmer at the scale: NongminActivity started with the farmer's identify and the weight. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NongminActivityTest {

    @After
    public void closeDialogs() {
        Erp.closeDialogs();
    }

    @Test
    public void farmerWithoutOrdersWeighsInThenTaresThatOrder() throws Exception {
        Erp.signInAcc1();
        // 钱二 (m2) has no order waiting for tare: the 过磅 form shows, set as his latest order
        Identify m2 = Erp.farmer("m2", "钱二");
        // Setting latest_order prefills the form, which the first screen check confirms: product
        // 白菜 and 2 baskets.
        m2.getData().getShichanguser().setLatest_order(new Gson().fromJson(
                "{\"basketcount\":2,\"product\":{\"productid\":\"p1\",\"name\":\"白菜\"}}", LatestOrderBean.class));
        NongminActivity weigh = Erp.start(NongminActivity.class, m2, "150");
        View form = weigh.findViewById(R.id.tv_guobang);
        TestApp.waitFor(() -> form.getVisibility() == View.VISIBLE);
        String screen = TestApp.screen(weigh.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_nonghu_name: 钱二") && screen.contains("tv_weight: 150"));
        assertTrue(screen, screen.contains("tv_product: 农产品：白菜") && screen.contains("tv_basketcount: 筐    数：2 个"));
        // Each tap opens a picker: pick(1) chooses 萝卜, stored on the server as p2, and pick(2)
        // makes the count 3, as both the form and the server record then show.
        weigh.findViewById(R.id.tv_product).performClick();
        Erp.pick(1);
        weigh.findViewById(R.id.tv_basketcount).performClick();
        Erp.pick(2);
        screen = TestApp.screen(form);
        assertTrue(screen, screen.contains("tv_product: 农产品：萝卜") && screen.contains("tv_basketcount: 筐    数：3 个"));
        weigh.findViewById(R.id.btn_guobang).performClick();
        TestApp.waitFor(() -> "过磅成功".equals(Erp.dialog()));

        // the order is on the server with the product, basket count, weight and weighing record
        JsonObject order = Erp.orders().stream().filter(o -> o.get("uid").getAsString().equals("m2")
                && o.get("status").getAsString().equals("submit")).findFirst().get();
        // The order was found by farmer uid m2 and status submit; a recordid starting with R shows
        // that a weighing record was attached to it.
        assertEquals("p2", order.get("productid").getAsString());
        assertEquals(3, order.get("basketcount").getAsInt());
        assertEquals(150, order.get("maoweight").getAsInt());
        assertTrue(order.toString(), order.get("recordid").getAsString().startsWith("R"));

        // back with the empty baskets: the order is listed and a pick tares it
        NongminActivity tare = Erp.start(NongminActivity.class, Erp.farmer("m2", "钱二"), "20");
        // A second start with weight 20 finds the open order, so the list is shown in place of the
        // form.
        RecyclerView list = tare.findViewById(R.id.rv_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<String> rows = Erp.rows(list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("农产品  ：萝卜") && rows.get(0).contains("毛    重  ：150斤"));
        // Tapping that row's button tares the order with the screen's weight: status chupi1 and
        // piweight1 20.
        Erp.click(list, "萝卜", R.id.btn_topackedit);
        TestApp.waitFor(() -> "除皮成功".equals(Erp.dialog()));
        JsonObject tared = Erp.order(order.get("orderid").getAsString());
        assertEquals("chupi1", tared.get("status").getAsString());
        assertEquals(20, tared.get("piweight1").getAsInt());
        // the list refreshed with another order in the tapped row: its button takes a tap
        ((NongminOrderAdapter) list.getAdapter()).setData(new ArrayList<>(Collections.singletonList(
                new Gson().fromJson("{\"orderid\":\"O9\"}", OrdersBean.class))));
        // An always-true condition idles the main looper once, so the RecyclerView binds the new
        // row before the check.
        TestApp.waitFor(() -> true);
        // The rebound row at the tapped position must have its button enabled again.
        assertTrue(list.getChildAt(0).findViewById(R.id.btn_topackedit).isEnabled());
    }

    @Test
    public void withAutoSubmitOnTheScreenWeighsInAndTaresByItself() {
        // With this sign-in the screen submits on its own, so neither start below needs a tap.
        Erp.signIn("erp-u2", "acc2", true, "[{\"productid\":\"p3\",\"name\":\"菠菜\",\"categoryid\":\"c1\",\"groupid\":\"g2\"}]");
        // no order waiting: a new order is submitted with the weight
        NongminActivity weigh = Erp.start(NongminActivity.class, Erp.farmer("m3", "郑七"), "100");
        TestApp.waitFor(() -> "过磅成功".equals(Erp.dialog()));
        // Under auto-submit the note is visible and the manual 过磅 form stays hidden.
        assertEquals(View.VISIBLE, weigh.findViewById(R.id.audosubmitnote).getVisibility());
        assertEquals(View.GONE, weigh.findViewById(R.id.tv_guobang).getVisibility());
        // one order waiting: it is tared with the weight
        Erp.start(NongminActivity.class, Erp.farmer("m3", "郑七"), "15");
        // The same farmer now has the order just made waiting, so the screen tares it with 15 in
        // place of weighing in.
        TestApp.waitFor(() -> "除皮成功".equals(Erp.dialog()));
    }

    @Test
    public void closesAfter20sUntouchedAndATouchGivesAFull20s() {
        Erp.signInAcc1();
        // no account detail cached: auto-submit is off
        SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "accountdetailinfo", "");
        NongminActivity nongmin = Erp.start(NongminActivity.class, Erp.farmer("m1", "赵大"), "50");
        RecyclerView list = nongmin.findViewById(R.id.rv_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // 15 of the 20 s pass; the pattern accepts 剩5秒 or 剩4秒 to allow for a tick falling on the
        // boundary.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        String left = ((TextView) nongmin.findViewById(R.id.tv_daojishi)).getText().toString();
        assertTrue(left, left.matches("剩[45]秒"));
        // The tap and pick restart the countdown at 20 s; 15 s later, 30 s after the start, the
        // screen would already have closed without that restart.
        nongmin.findViewById(R.id.tv_basketcount).performClick();
        Erp.pick(1);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(nongmin.isFinishing());
        // Five more seconds complete the 20 s after the touch, and the screen closes.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(nongmin.isFinishing());
    }

    @Test
    public void aServerErrorIsShownAndTheScreenCloses() {
        Erp.signInAcc1();
        // 郑七 is a member of the other account
        NongminActivity nongmin = Erp.start(NongminActivity.class, Erp.farmer("m3", "郑七"), "50");
        // m3 belongs to acc2, so under acc1 the server rejects him, the message shows and the
        // screen finishes.
        TestApp.waitFor(() -> "市场用户不存在".equals(Erp.dialog()));
        TestApp.waitFor(nongmin::isFinishing);
        // opened without an identify, as the name line allows: no member either, also for 过磅
        NongminActivity none = Erp.start(NongminActivity.class, null, "50");
        TestApp.waitFor(none::isFinishing);
        // The button still answers after the screen has finished, and its request meets the same
        // rejection.
        none.findViewById(R.id.btn_guobang).performClick();
        TestApp.waitFor(() -> "市场用户不存在".equals(Erp.dialog()));
    }
}
