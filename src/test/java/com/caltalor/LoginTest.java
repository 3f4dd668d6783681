/*
 * Tests LoginActivity's password and SMS sign-in against the test server. open and submit are
 * helpers that CompanyRoleTest also uses. Results are read from the preferences, toasts, dialogs
 * and the next started activity. A field check refuses a submit before any request is sent, while
 * a server refusal comes back as a toast or a dialog.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.caltalor.bean.MarketUserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Password and SMS sign-in on LoginActivity, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static void submit(LoginActivity login, String username, String password, String mac) {
        WeighingPad.type(login, R.id.et_username, username);
        WeighingPad.type(login, R.id.et_pas, password);
        WeighingPad.type(login, R.id.et_mac, mac);
        // The click only starts the sign-in; callers wait for a toast, a dialog or a started
        // activity before checking the result.
        login.findViewById(R.id.btn_submit).performClick();
    }

    static LoginActivity open() {
        // The port is read before the activity is built, so Constant's URLs pick up the server's
        // address. Permissions are granted first so the screen starts without asking for them.
        TestApp.SERVER.getPort();
        WeighingPad.grantPermissions();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordSignInWithOneCompanyOpensRoleChoice() {
        LoginActivity login = open();
        // typed with a trailing space: the name is sent and saved trimmed, as the token renewal sends it
        submit(login, "zhangsan ", "123456", "a1b2c3d4e5f6");
        WeighingPad.waitForStart(login);
        SelectRoleActivity role = TestApp.next(login, SelectRoleActivity.class);
        MarketUserInfoBean company = (MarketUserInfoBean) role.getIntent().getSerializableExtra("selectCompany");
        assertEquals(101, company.getCompanyId());
        // Twelve hex characters typed are stored as colon-separated pairs, for example
        // a1b2c3d4e5f6 becomes a1:b2:c3:d4:e5:f6.
        assertEquals("a1:b2:c3:d4:e5:f6", WeighingPad.pref("macaddress"));
        assertTrue(WeighingPad.pref("token"), WeighingPad.pref("token").startsWith("bearer "));
        assertEquals("zhangsan", WeighingPad.pref("usn"));
    }

    @Test
    public void passwordSignInChecksFieldsAndRefusals() {
        LoginActivity login = open();
        // Each submit fills one more field, so each toast belongs to the next check in order: user
        // name, password, MAC, then MAC length.
        submit(login, "", "", "");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "zhangsan", "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "zhangsan", "123456", "");
        assertEquals("mac不能为空", ShadowToast.getTextOfLatestToast());
        // a1b2c3 has 6 characters, not 12.
        submit(login, "zhangsan", "123456", "a1b2c3");
        assertEquals("请输入12位的MAC地址", ShadowToast.getTextOfLatestToast());

        submit(login, "zhangsan", "wrong", "a1b2c3d4e5f6");
        WeighingPad.waitForToast("登录失败");
        // A failed sign-in stores no token.
        assertEquals(null, WeighingPad.pref("token"));

        // wangwu is only a farmer (role 2) in his market
        submit(login, "wangwu", "111111", "a1b2c3d4e5f6");
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("当前用户没有权限", WeighingPad.message(ShadowDialog.getLatestDialog()));
        // A refused role starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsSignInSendsCodeCountsDownAndSignsIn() {
        LoginActivity login = open();
        login.findViewById(R.id.tab_code).performClick();
        Button send = login.findViewById(R.id.btn_sendsms);
        // Ten digits are refused before any request is sent.
        WeighingPad.type(login, R.id.et_phone, "1380000000");
        send.performClick();
        assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());

        WeighingPad.type(login, R.id.et_phone, "13800000001");
        send.performClick();
        WeighingPad.waitForToast("发送成功!");
        // The countdown starts at 60 s, and the button stays unclickable while it runs.
        assertEquals("60秒", send.getText().toString());
        assertFalse(send.isClickable());

        String code = TestApp.SERVER.lastSmsCode("13800000001");
        // A code different from the one the server sent is chosen, so the refusal is certain.
        WeighingPad.type(login, R.id.et_sms, code.equals("000000") ? "000001" : "000000");
        WeighingPad.type(login, R.id.et_mac, "a1b2c3d4e5f6");
        login.findViewById(R.id.btn_submit).performClick();
        WeighingPad.waitForToast("验证码错误或已失效");

        WeighingPad.type(login, R.id.et_sms, code);
        login.findViewById(R.id.btn_submit).performClick();
        WeighingPad.waitForStart(login);
        SelectRoleActivity role = TestApp.next(login, SelectRoleActivity.class);
        assertEquals(101, ((MarketUserInfoBean) role.getIntent().getSerializableExtra("selectCompany")).getCompanyId());
        assertEquals("a1:b2:c3:d4:e5:f6", WeighingPad.pref("macaddress"));
        assertTrue(WeighingPad.pref("token").startsWith("bearer "));

        // Idling 61 s lets the 60 s countdown end, which restores the button text and makes it
        // clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isClickable());
    }
}
