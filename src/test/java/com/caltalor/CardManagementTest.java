/*
 * Drives the card management screens through Robolectric as a manager would, against the server
 * TestApp provides. Static helpers do the gestures: list taps a tab and returns that page's
 * RecyclerView, row finds a shown row by its text, search fills the search box and fires the
 * search key, drag scrolls with a slow finger, openBind opens the bind screen for a user and back
 * delivers an activity result. A pad started by a test is kept in home and closed after the test.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.caltalor.util.Constant;
import com.caltalor.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 一卡通管理: the card lists, binding a card read by the card reader, the crop choice,
 * a card's detail and unbinding. Seed users of company 101 changed here: 吴六 (id 6) gets card
 * 5A5A0006; 周五 (id 5) gets card 5A5A0005 and the crop 萝卜, and loses the card again. The others
 * are only read.
 */
@RunWith(RobolectricTestRunner.class)
public class CardManagementTest {
    /**
     * Set only by tests that need the card reader, which comes from a running pad.
     */
    private WeighingPad home;

    @After
    public void tearDown() {
        // Null when the test opened its screens without a pad.
        if (home != null) {
            home.close();
        }
    }

    /** The card management screen as the manager opens it from the settings screen. */
    private static CardTabsActivity openCardTabs(Activity settings) {
        // TestApp.next gives the CardTabsActivity that this click started from settings.
        settings.findViewById(R.id.ll_manager).performClick();
        return TestApp.next(settings, CardTabsActivity.class);
    }

    private static CardTabsActivity openCardTabs() throws Exception {
        TestApp.signIn("zhangsan", "123456", "manager");
        // Opens settings without a pad, so no card reader runs in tests that use this form.
        return openCardTabs(Robolectric.buildActivity(ManagerSettingActivity.class).setup().get());
    }

    /** Taps a tab (0 all, 1 waiting for a card, 2 with a card) and returns its list. */
    static RecyclerView list(CardTabsActivity tabs, int tab) {
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(tab).view.performClick();
        TestApp.waitFor(() -> true);
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Each tab is a fragment of the pager adapter; getItem returns the one for that index, and
        // its view holds that tab's own rv_list.
        return ((CardTabsActivity.MyAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_list);
    }

    /** The shown row whose text holds the name, or null. */
    static View row(RecyclerView list, String name) {
        // Only rows currently laid out are children, so a user scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.screen(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    static void back(Activity to, Activity finished) {
        // Fails the test if the screen did not call finish.
        assertTrue(finished.isFinishing());
        // The code and intent come from the finished screen's shadow, so whatever that screen
        // passed to setResult reaches onActivityResult of to.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A finger dragging over the list from one height to another, slowly enough not to fling. */
    static void drag(View list, float fromY, float toY) {
        // Ten moves 100 ms apart, then 500 ms of stillness before lifting, so the release speed is
        // about zero and the list stops where the finger stops.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            t += 100;
            // Step i lies at fromY plus i tenths of the distance; a drag from 990 to 10 moves 98
            // pixels per step.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        t += 500;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list comes to rest
    }

    /** Types a keyword into a tab's search box and presses the keyboard's search key. */
    static void search(RecyclerView list, String keyword) {
        // The search box sits in the same parent as the list.
        EditText box = ((View) list.getParent()).findViewById(R.id.search);
        box.requestFocus();
        shadowOf((Activity) box.getContext()).setCurrentFocus(box); // the shadow does not follow focus
        box.setText(keyword);
        // Runs the box's editor action handling as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps 绑卡 on the user's row of the list, once it is there. */
    static BindCardActivity openBind(CardTabsActivity tabs, RecyclerView list, String name) {
        // The list loads from the server, so the row may not be there yet.
        TestApp.waitFor(() -> row(list, name) != null);
        row(list, name).findViewById(R.id.tv_bind).performClick();
        return TestApp.next(tabs, BindCardActivity.class);
    }

    static int rows(RecyclerView list) {
        // The adapter holds one item besides the users, so 6 items mean 5 users.
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void tabsListPagesRefreshAndSearch() throws Exception {
        CardTabsActivity tabs = openCardTabs();
        RecyclerView all = list(tabs, 0);
        // Five users on the first page, so with seven users the second page adds two.
        TestApp.waitFor(() -> rows(all) == 5);
        // company 101 has 7 market users: at the end of the list the second page comes, pulling
        // down at the top starts again from the first
        drag(all, all.getHeight() - 10, 10);
        TestApp.waitFor(() -> rows(all) == 7);
        drag(all, 10, all.getHeight() - 10);
        // Back to five rows, so the second page was dropped rather than kept.
        TestApp.waitFor(() -> rows(all) == 5);

        RecyclerView waiting = list(tabs, 1);
        // Kept to check that clearing the search brings back the whole tab.
        int count = rows(waiting);
        // More than one row makes a search result of one a real narrowing, and no row may carry
        // the bound mark.
        assertTrue(TestApp.screen(waiting), count > 1 && !TestApp.screen(waiting).contains("已绑定"));
        search(waiting, "王五");
        TestApp.waitFor(() -> rows(waiting) == 1 && row(waiting, "王五") != null);
        // A blank keyword gives the unfiltered list again.
        search(waiting, " ");
        TestApp.waitFor(() -> rows(waiting) == count);

        RecyclerView bound = list(tabs, 2);
        // The bound tab shows card numbers and no waiting mark.
        assertTrue(TestApp.screen(bound), TestApp.screen(bound).contains("绑定卡号: A1B2C301") && !TestApp.screen(bound).contains("待绑定"));
        search(bound, "钱二");
        TestApp.waitFor(() -> rows(bound) == 1 && TestApp.screen(bound).contains("绑定卡号: A1B2C302"));
    }

    /** A list reply that comes after the screen was left is taken without a crash. */
    @Test
    public void listReplyAfterLeavingTheScreen() throws Exception {
        TestApp.signIn("zhangsan", "123456", "manager");
        // The controller is kept so the screen can be destroyed while a request is still out.
        ActivityController<CardTabsActivity> screen = Robolectric.buildActivity(CardTabsActivity.class).setup();
        RecyclerView waiting = list(screen.get(), 1);
        TestApp.waitFor(() -> rows(waiting) > 1);
        synchronized (TestApp.SERVER) { // the server answers once the screen is gone
            search(waiting, "王五");
            // Destroyed while the server is held, so the search reply arrives after onDestroy.
            screen.pause().stop().destroy();
        }
        // Passing means the late reply still reached the list's adapter and nothing threw.
        TestApp.waitFor(() -> rows(waiting) == 1);
    }

    @Test
    public void bindCardReadByTheCardReader() throws Exception {
        // A running pad with a manager signed in; its card reader feeds the bind screen.
        home = WeighingPad.manager();
        CardTabsActivity tabs = openCardTabs(home.openSettings());
        RecyclerView waiting = list(tabs, 1);
        BindCardActivity bind = openBind(tabs, waiting, "吴六");

        // Saving before any card is read must only show a toast.
        bind.findViewById(R.id.save).performClick();
        assertEquals("无法获取一卡用卡号", ShadowToast.getTextOfLatestToast());

        // TestApp.cardFrame builds a reader frame from the card number, and it is sent as the
        // reader would send it.
        TestApp.send(home.card, TestApp.cardFrame("5A5A0006"));
        TextView cardNo = bind.findViewById(R.id.tv_cardNo);
        TestApp.waitFor(() -> cardNo.getText().toString().equals("5A5A0006"));
        bind.findViewById(R.id.save).performClick();
        TestApp.waitFor(() -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Delivers the bind result so the tab refreshes: the bound user leaves the waiting list
        // while other users stay.
        back(tabs, bind);
        TestApp.waitFor(() -> row(waiting, "吴六") == null && row(waiting, "李四娃") != null);

        // the card was saved with the user's crop
        RecyclerView bound = list(tabs, 2);
        search(bound, "吴六");
        TestApp.waitFor(() -> rows(bound) == 1 && TestApp.screen(bound).contains("绑定卡号: 5A5A0006"));
        // Each crop in the text is followed by 、.
        assertTrue(TestApp.screen(bound), TestApp.screen(bound).contains("绑卡菜品: 大叶菠菜、"));
    }

    @Test
    public void cardHeldByAnotherUserIsRefused() throws Exception {
        home = WeighingPad.manager();
        CardTabsActivity tabs = openCardTabs(home.openSettings());
        RecyclerView waiting = list(tabs, 1);
        BindCardActivity bind = openBind(tabs, waiting, "李四娃");
        // A card number the bound tab already shows for another user.
        TestApp.send(home.card, TestApp.cardFrame("A1B2C301"));
        TestApp.waitFor(() -> ((TextView) bind.findViewById(R.id.tv_cardNo)).getText().toString().equals("A1B2C301"));
        bind.findViewById(R.id.save).performClick();
        TestApp.waitFor(() -> "该卡已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind keeps the screen open for another card.
        assertFalse(bind.isFinishing());
    }

    @Test
    public void cropChoiceReturnsTheCrop() throws Exception {
        CardTabsActivity tabs = openCardTabs();
        RecyclerView waiting = list(tabs, 1);
        TestApp.waitFor(() -> row(waiting, "李四娃") != null);
        row(waiting, "李四娃").findViewById(R.id.tv_bind).performClick();
        BindCardActivity bind = TestApp.next(tabs, BindCardActivity.class);
        // Tapping the crop field opens the crop picker for a result.
        bind.findViewById(R.id.tv_category).performClick();
        SelectCropActivity select = TestApp.next(bind, SelectCropActivity.class);

        RecyclerView classes = select.findViewById(R.id.list_classifications), crops = select.findViewById(R.id.list_crop);
        // The picker shows 菠菜 before any class is tapped.
        TestApp.waitFor(() -> row(crops, "菠菜") != null);
        String shown = TestApp.screen(classes) + TestApp.screen(crops);
        assertTrue(shown, shown.contains("叶菜类") && shown.contains("根茎类") && shown.contains("茄果类") && shown.contains("白菜"));
        // Tapping a class replaces the crop list with that class's crops, so 菠菜 goes and 萝卜
        // appears.
        row(classes, "根茎类").performClick();
        TestApp.waitFor(() -> row(crops, "萝卜") != null && row(crops, "菠菜") == null);
        // Picking a crop finishes the picker with that crop as its result.
        row(crops, "萝卜").performClick();
        back(bind, select);
        assertEquals("萝卜", ((TextView) bind.findViewById(R.id.tv_category)).getText().toString());
    }

    /** Binds a card with a crop on the server, as another pad's manager would. */
    private static void bindOnServer(int id, String cardCode) throws Exception {
        // The token saved by signIn authorizes the direct call.
        String token = SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "token");
        // farmerCrops holds one crop with its variety; the detail screen later shows the crop
        // name.
        String body = "{\"id\":" + id + ",\"cardCode\":\"" + cardCode + "\",\"farmerCrops\":[{\"cropId\":21,\"cropName\":\"萝卜\","
                + "\"varietyId\":211,\"varietyName\":\"白萝卜\"}]}";
        // execute runs synchronously on the test thread, so the card is bound before the screen
        // loads; close releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(Constant.GET_MARKETUSER_UPDATE).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
    }

    @Test
    public void cardDetailAndUnbinding() throws Exception {
        // Signing in first saves the token that bindOnServer needs.
        TestApp.signIn("zhangsan", "123456", "manager");
        bindOnServer(5, "5A5A0005");
        CardTabsActivity tabs = openCardTabs();
        RecyclerView bound = list(tabs, 2);
        search(bound, "周五");
        TestApp.waitFor(() -> row(bound, "周五") != null);
        // The row's count field opens the card detail.
        row(bound, "周五").findViewById(R.id.tv_bind_count).performClick();
        CardDetailActivity detail = TestApp.next(tabs, CardDetailActivity.class);
        String shown = TestApp.screen(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("绑定卡号: 5A5A0005") && shown.contains("绑卡时间: 2024-03-05 08:00:00")
                && shown.contains("绑卡菜品: 萝卜、"));

        detail.findViewById(R.id.unbind).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.screen(ask.getWindow().getDecorView()).contains("解绑后将不能使用确认解绑？"));
        ask.findViewById(R.id.positiveButton).performClick(); // 取消
        // Cancelling leaves the detail screen open.
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.unbind).performClick();
        // The latest dialog stays the first one until the second tap shows a new one.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick(); // 确定
        TestApp.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        // The detail screen's result makes the bound tab reload without the user.
        back(tabs, detail);
        TestApp.waitFor(() -> rows(bound) == 1 && row(bound, "周五") == null);
    }
}
