/*
 * Drives the sign-in path of an account that belongs to two companies, from the password sign-in
 * through the company list and the market list to the role choice. Each step takes the activity
 * the previous step started through TestApp.next, so the steps must run in this order. The
 * customer choice is checked through the preferences it writes and the MainActivity it starts. A
 * second SelectRoleActivity, built with the same selectCompany extra, then checks the manager
 * choice.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.MarketListActivity;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user of several companies picks company, market and role, and lands on the weighing screen. */
@RunWith(RobolectricTestRunner.class)
public class CompanyRoleTest {

    /**
     * The looper is idled first so the list has laid out its rows before one is read; the row
     * index counts laid-out children, not adapter positions.
     */
    private static void pickRow(android.app.Activity a, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.rv_list);
        list.getChildAt(row).performClick();
    }

    @Test
    public void severalCompaniesPickCompanyMarketAndRole() {
        LoginActivity login = LoginTest.open();
        LoginTest.submit(login, "lisi", "654321", "a1b2c3d4e5f6");
        WeighingPad.waitForStart(login);
        CompanyListActivity companies = TestApp.next(login, CompanyListActivity.class);
        String screen = TestApp.screen(companies.getWindow().getDecorView());
        assertTrue(screen, screen.contains("城东农贸市场") && screen.contains("城西蔬菜市场"));

        // Row 1 is the second company; the check further down that the stored user has company id
        // 102 depends on this being the company picked.
        pickRow(companies, 1);
        MarketListActivity market = TestApp.next(companies, MarketListActivity.class);
        screen = TestApp.screen(market.getWindow().getDecorView());
        // The market screen lists the user's role in that market, so this check shows the market
        // rows of the picked company were loaded.
        assertTrue(screen, screen.contains("tv_name: 托管员"));

        pickRow(market, 0);
        SelectRoleActivity role = TestApp.next(market, SelectRoleActivity.class);
        // The time is taken just before the click, so tokenTime being at least this value proves
        // the click wrote a new timestamp and did not keep one left from sign-in.
        long before = System.currentTimeMillis();
        role.findViewById(R.id.iv_customer).performClick();
        assertEquals("customer", WeighingPad.pref("padType"));
        // readObject gives back the stored "user" entry; company id 102 ties it to the company
        // picked at row 1 and not to the first company of the list.
        assertEquals(102, ((MarketUserInfoBean) SharedPreferencesUtil.readObject(role, "user")).getCompanyId());
        assertTrue(Long.parseLong(WeighingPad.pref("tokenTime")) >= before);
        // getNextStartedActivity returns the intent the role screen started, so the customer
        // choice must be what opens MainActivity.
        Intent main = shadowOf(role).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the sign-in screens are closed under the weighing screen
        assertTrue(role.isFinishing() && login.isFinishing() && companies.isFinishing() && market.isFinishing());

        // the manager choice from the same screen
        Intent intent = new Intent(WeighingPad.app(), SelectRoleActivity.class)
                .putExtra("selectCompany", role.getIntent().getSerializableExtra("selectCompany"));
        // A new SelectRoleActivity is built because the first one is already finishing; it gets
        // the selectCompany extra copied from the first one's intent, so both choices act on the
        // same company.
        SelectRoleActivity again = Robolectric.buildActivity(SelectRoleActivity.class, intent).setup().get();
        again.findViewById(R.id.iv_manager).performClick();
        // The manager click overwrites the padType the customer click wrote just before.
        assertEquals("manager", WeighingPad.pref("padType"));
    }
}
