/*
 * Drives the worker's packing flow under Robolectric. The tests cover the plans screen for worker
 * s1 with its huozhu column and filtering, opening a plan's pack editor, and adding and saving a
 * pack, which is then checked by posting the pack query straight to the ERP. Further tests cover
 * an account whose plan has no packs to pick, pack loading with the network down, and every ERP
 * screen sending a worker without a stored sign-in to LoginActivity. Each test signs in before
 * starting a screen, except the last, which starts its screens without signing in. The @After hook
 * closes dialogs between tests.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.bean.Identify;
import com.caltalor.bean.XiaogongChupiInfo;
import com.caltalor.bean.XiaogongPlansInfo;
import com.caltalor.util.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A worker's packing: the packing plans (XiaogongPlansActivity) and a plan's packs; and the
 * stored ERP sign-in that all the ERP screens need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class XiaogongPlansTest {

    @After
    public void closeDialogs() {
        // Closes dialogs a test left showing, so the next test's dialog checks start clean.
        Erp.closeDialogs();
    }

    /**
     * Signs in, starts the plans screen with no weight extra, and waits until the huozhu column
     * has loaded.
     */
    private static XiaogongPlansActivity plans() {
        Erp.signInAcc1();
        XiaogongPlansActivity plans = Erp.start(XiaogongPlansActivity.class, Erp.staff("s1", "小工甲"), null);
        RecyclerView huozhus = plans.findViewById(R.id.rv_huozhus);
        TestApp.waitFor(() -> huozhus.getAdapter().getItemCount() > 0);
        return plans;
    }

    @Test
    public void workerListsPlansByHuozhuAndOpensOne() {
        XiaogongPlansActivity plans = plans();
        RecyclerView huozhus = plans.findViewById(R.id.rv_huozhus);
        RecyclerView list = plans.findViewById(R.id.rv_plans);
        // The header names the worker from the staff Identify passed at start.
        assertTrue(TestApp.screen(plans.getWindow().getDecorView()).contains("tv_staffname: 操作人：小工甲"));
        List<String> rows = Erp.rows(huozhus);
        // Three rows: 全部 with both plans, then one plan each for 鲜丰货主 and 绿源货主. Unfiltered, the
        // list shows both plans.
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("全部\nAppCompatTextView tv_count: 2"));
        assertTrue(rows.toString(), rows.get(1).contains("鲜丰货主\nAppCompatTextView tv_count: 1"));
        assertTrue(rows.toString(), rows.get(2).contains("绿源货主\nAppCompatTextView tv_count: 1"));
        assertEquals(2, Erp.rows(list).size());
        // an avatar that a row showed goes when the row is bound to a plan without one
        ColorDrawable avatar = new ColorDrawable(Color.RED);
        ((ImageView) list.getChildAt(0).findViewById(R.id.iv_huozhuavatar)).setImageDrawable(avatar);
        // Re-selecting 全部 rebinds the plan rows, and none may keep the planted drawable.
        Erp.click(huozhus, "全部", 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotSame(avatar, ((ImageView) list.getChildAt(i).findViewById(R.id.iv_huozhuavatar)).getDrawable());
        }

        // The 绿源货主 filter leaves a single plan, whose row shows its product, date and a pack count
        // of 0.
        Erp.click(huozhus, "绿源货主", 0);
        rows = Erp.rows(list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("tv_huozhuname: 绿源货主") && rows.get(0).contains("tv_product: 收货：萝卜\n")
                && rows.get(0).contains("tv_date: 日期：2024-05-01") && rows.get(0).contains("tv_packscount: 件数：0件"));
        // Opening that plan passes it as the "item" extra (PL2) and finishes the plans screen. PL2
        // has no packs, so the empty note must appear.
        Erp.click(list, "绿源货主", R.id.btn_topackedit);
        XiaogongPlanPackEditActivity edit = TestApp.next(plans, XiaogongPlanPackEditActivity.class);
        View empty = edit.findViewById(R.id.planpacksemtpynote);
        TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("PL2", ((XiaogongPlansInfo.DataBean.PlanBean) edit.getIntent().getSerializableExtra("item")).getPlanid());
        assertTrue(plans.isFinishing());
    }

    @Test
    public void workerAddsAPackToAPlanAndSavesItsCount() throws Exception {
        XiaogongPlansActivity plans = plans();
        // Opens the 白菜/一级 plan and waits for its packs. It starts with one pack, 纸箱, with a count
        // of 10.
        Erp.click(plans.findViewById(R.id.rv_plans), "白菜/一级", R.id.btn_topackedit);
        XiaogongPlanPackEditActivity edit = TestApp.next(plans, XiaogongPlanPackEditActivity.class);
        RecyclerView packs = edit.findViewById(R.id.rv_planpacks);
        TestApp.waitFor(() -> packs.getAdapter().getItemCount() > 0);
        String screen = TestApp.screen(edit.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_huozhu: 货主：鲜丰货主") && screen.contains("tv_product: 收货：白菜/一级")
                && screen.contains("tv_date: 日期：2024-05-01") && screen.contains("tv_packname: 纸箱\nAppCompatEditText et_packscount: 10"));

        edit.findViewById(R.id.btn_addplanpack).performClick();
        // Erp.pick(1) picks entry 1 from the pack choices, which adds a 网袋 row after the existing
        // one.
        Erp.pick(1);
        List<String> rows = Erp.rows(packs);
        assertEquals(rows.toString(), 2, rows.size());
        View added = packs.getChildAt(1);
        assertTrue(rows.get(1), rows.get(1).contains("tv_packname: 网袋"));
        ((EditText) added.findViewById(R.id.et_packscount)).setText("4");
        // with the network down the wait ends with a message; the next save goes through
        Erp.offline(() -> added.findViewById(R.id.btn_save).performClick());
        // The offline save must end with the network toast and a closed wait dialog. The same
        // row's button then saves for real.
        TestApp.waitFor(() -> "保存失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        added.findViewById(R.id.btn_save).performClick();
        TestApp.waitFor(() -> "保存成功".equals(Erp.dialog()));

        // Reads PL1's packs back from the ERP as acc1. The new pk2 must be stored with count 4 by
        // worker s1, and pk1 must keep its 10.
        JsonObject reply = Erp.post(Constant.XIAOGONG_PLAN_PLANPACK_QUERY,
                "{\"uid\":\"erp-u1\",\"token\":\"tok-erp-u1\",\"accountid\":\"acc1\",\"planid\":\"PL1\",\"staffuid\":\"s1\"}");
        String planpacks = reply.getAsJsonObject("data").getAsJsonArray("planpacks").toString();
        assertTrue(planpacks, planpacks.contains("\"packid\":\"pk2\",\"packscount\":4,\"staffuid\":\"s1\""));
        assertTrue(planpacks, planpacks.contains("\"packid\":\"pk1\",\"packscount\":10"));
    }

    @Test
    public void aPlanOfAnAccountWithoutPacksHasNoneToPick() {
        // Signs in to acc2 as worker s2. Its plans are awaited through the plan list rather than
        // the huozhu column.
        Erp.signIn("erp-u2", "acc2", true, "[]");
        XiaogongPlansActivity plans = Erp.start(XiaogongPlansActivity.class, Erp.staff("s2", "小工乙"), null);
        RecyclerView list = plans.findViewById(R.id.rv_plans);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // PL5 has no huozhu: it is listed and opens all the same
        Erp.click(list, "日期：2024-05-03", R.id.btn_topackedit);
        XiaogongPlanPackEditActivity edit = TestApp.next(plans, XiaogongPlanPackEditActivity.class);
        View empty = edit.findViewById(R.id.planpacksemtpynote);
        TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With no packs to offer, the add button only toasts.
        edit.findViewById(R.id.btn_addplanpack).performClick();
        TestApp.waitFor(() -> "无包装可选".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withTheNetworkDownThePacksWaitEndsWithAMessageAndNoneArePicked() throws Exception {
        XiaogongPlansActivity plans = plans();
        Erp.click(plans.findViewById(R.id.rv_plans), "白菜/一级", R.id.btn_topackedit);
        // Only the edit screen's start runs offline, so its pack load fails. Afterwards, the add
        // button finds no packs to pick.
        XiaogongPlanPackEditActivity edit = Erp.offline(() -> TestApp.next(plans, XiaogongPlanPackEditActivity.class));
        TestApp.waitFor(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        edit.findViewById(R.id.btn_addplanpack).performClick();
        TestApp.waitFor(() -> "无包装可选".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAStoredSignInEachScreenOpensLogin() {
        Identify staff = Erp.staff("s1", "小工甲");
        // Each ERP screen is started with the extras it needs, but no sign-in is stored
        // beforehand.
        List<Activity> screens = Arrays.asList(
                Erp.start(NongminActivity.class, Erp.farmer("m1", "赵大"), "50"),
                Erp.start(XiaogongChupiOrdersActivity.class, staff, "50"),
                Erp.start(XiaogongChupiOrderEditActivity.class, staff, "50",
                        new Gson().fromJson("{\"orderid\":\"O1001\",\"status\":\"submit\"}", XiaogongChupiInfo.DataBean.OrdersBean.class)),
                Erp.start(XiaogongPlansActivity.class, staff, null),
                Erp.start(XiaogongPlanPackEditActivity.class, staff, null, new XiaogongPlansInfo.DataBean.PlanBean()));
        for (Activity screen : screens) {
            // The next activity each screen started must be LoginActivity.
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(screen.toString(), LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        // Among these screens, only the tare screen is also checked to be finishing.
        assertTrue("the tare screen, its section shown, closes", screens.get(2).isFinishing());
    }
}
