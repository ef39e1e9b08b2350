/*
 * Drives the login screen and the screens it leads to through Robolectric, against a local backend
 * whose logged calls and seed data the tests wait on and assert against. Each test starts from
 * LoginActivity or the shared login helper. It types into fields by view id, clicks, then checks
 * the latest toast, the next started activity and the backend's stored records. The click helper
 * ties each button press to the request it sends, so a step's result is not read before its reply
 * has been counted. Tests that swap a backend handler or the base URL restore it in a finally
 * block, so later tests meet the normal server.
 */
package com.zennomex.alt399.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.login.activity.CheckCodeActivity;
import com.zennomex.alt399.login.activity.ForgotPasswordActivity;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.login.activity.UserSortNoActivity;
import com.zennomex.alt399.userinfo.activity.EnrichInfoActivity;

import org.junit.Test;
import org.melmerel.ttframework.requestmodel.AsyncHttpRequestModel;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/** Log in (empty fields, wrong password, good login, first login, new device) and forgotten password. */
public class LoginTest extends AppTestBase {

    /**
     * setText replaces the field's whole content, so typing into the same field again, as the
     * lockout and reset tests do, leaves only the new value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * For buttons that send exactly one request. It notes how many calls the backend has logged,
     * clicks, then waits for one more. A click the app refuses on the device never raises that
     * count, which is why refused clicks below call performClick directly.
     */
    private static void click(Activity activity, int id) {
        int served = backend.calls.size();
        activity.findViewById(id).performClick();
        untilServed(served + 1);
    }

    @Test
    public void emptyFieldsAndUntickedProtocolAreRefused() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The refusals come in a fixed order: account, then password, then the protocol box. Each
        // check must pass before the next can fail, so the fields are filled one at a time between
        // clicks.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_name, "zhangwei");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_user_password, "zw123456");
        ((CheckBox) login.findViewById(R.id.checkbox_protocol)).setChecked(false);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("同意协议才能使用", ShadowToast.getTextOfLatestToast());
        // All three refusals happened on the device: the backend logged no call at all.
        assertEquals(0, backend.calls.size());
    }

    @Test
    public void wrongPasswordsCountDownToTheLock() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_login_name, "zhangwei");
        type(login, R.id.et_user_password, "wrong");
        // Six wrong tries in a row. The first two toasts count the errors, the next three count
        // down the tries left (3, 2, 1), and the sixth reports the lock.
        String[] toasts = {"密码错误：已连续输错1次", "密码错误：已连续输错2次", "再输错3次账号将会被锁定",
                "再输错2次账号将会被锁定", "再输错1次账号将会被锁定", "账号已经被锁定，请稍后再试"};
        for (String toast : toasts) {
            click(login, R.id.btn_login);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        // Once the account is locked, even the right password gets the lock toast.
        type(login, R.id.et_user_password, "zw123456");
        click(login, R.id.btn_login);
        assertEquals("账号已经被锁定，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginReachesHomeAndSetsThePushAlias() {
        Activity home = login("zhangwei", "zw123456");
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(home instanceof HomePageActivity);
        // The push alias is the account's phone number followed directly by the test's DEVICE id.
        assertEquals("13800000001" + DEVICE, JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().contains("阿伟"));
    }

    @Test
    public void firstLoginBindsPhoneThenProfileThenSortNumber() {
        // An account that has never logged in lands on ForgotPasswordActivity, used here to bind a
        // phone, instead of on home. The cast fails the test if any other screen opens.
        ForgotPasswordActivity bind = (ForgotPasswordActivity) login("wangfang", "init0003");
        type(bind, R.id.et_phone_number, "13900000003");
        click(bind, R.id.btn_get_verify_code);
        // The code is read back from the backend for that number, so the request sent by the
        // get-code click must be served first.
        type(bind, R.id.et_verify_code, backend.lastSmsCode("13900000003"));
        type(bind, R.id.et_new_number, "wf888888");
        type(bind, R.id.et_renew_number, "wf888888");
        click(bind, R.id.btn_find_pwd);
        assertEquals("绑定号码成功！", ShadowToast.getTextOfLatestToast());
        EnrichInfoActivity enrich = (EnrichInfoActivity) next(bind);
        type(enrich, R.id.et_nick_name, "芳芳");
        click(enrich, R.id.btn_submit);
        UserSortNoActivity sort = (UserSortNoActivity) next(enrich);
        TextView sortNumber = (TextView) sort.findViewById(R.id.tv_sort);
        // The sort number is filled in after a request returns, so the test waits for non-empty
        // text before comparing.
        until(() -> sortNumber.getText().length() > 0);
        assertEquals("1", sortNumber.getText().toString());
        sort.findViewById(R.id.btn_welcome).performClick();
        assertTrue(next(sort) instanceof HomePageActivity);
        // The backend's stored record for staff 10003 now holds the bound phone number and the
        // nickname entered on the profile screen.
        assertEquals("13900000003", backend.seed.staff("10003").mobilePhone);
        assertEquals("芳芳", backend.seed.staff("10003").nickName);
        // The password set while binding is the one that works on the next login.
        assertTrue(login("wangfang", "wf888888") instanceof HomePageActivity);
    }

    @Test
    public void newDeviceLogsInWithTheSmsCode() {
        // Replacing the account's first stored device id makes this test device count as new,
        // which routes login to the SMS check.
        backend.seed.staff("10001").devices.set(0, "866000000000999");
        // the server's answer to the new device may carry no result data, with no user cached yet
        Backend.Api server = backend.apis.get("mc.user.login");
        // Wraps the real handler and clears retData from its reply, so the app must cope with a
        // login answer that carries no user data.
        backend.apis.put("mc.user.login", call -> {
            Backend.Reply reply = server.call(call);
            reply.retData = null;
            return reply;
        });
        Activity next;
        try {
            next = login("zhangwei", "zw123456");
        } finally {
            // Restored even if login throws, so the rest of this test and later tests use the real
            // handler.
            backend.apis.put("mc.user.login", server);
        }
        CheckCodeActivity check = (CheckCodeActivity) next;
        type(check, R.id.et_phone, "13800000001");
        click(check, R.id.btn_get_check_code);
        // A code that was never sent is refused with the wrong-code toast.
        type(check, R.id.et_check_code, "000000");
        click(check, R.id.btn_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // a request that fails gives the button back for another try
        AsyncHttpRequestModel.setBaseUrl("http://127.0.0.1:1");
        try {
            check.findViewById(R.id.btn_submit).performClick();
            until(() -> check.findViewById(R.id.btn_submit).isEnabled());
        } finally {
            AsyncHttpRequestModel.setBaseUrl(backend.baseUrl());
        }
        assertEquals("提交", ((TextView) check.findViewById(R.id.btn_submit)).getText().toString());
        // A fresh code is requested, and the last one sent to this number is typed in.
        click(check, R.id.btn_get_check_code);
        type(check, R.id.et_check_code, backend.lastSmsCode("13800000001"));
        click(check, R.id.btn_submit);
        assertEquals("校验成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(next(check) instanceof HomePageActivity);
        // Passing the SMS check adds DEVICE to the account's device list on the backend.
        assertTrue(backend.seed.staff("10001").devices.contains(DEVICE));
    }

    @Test
    public void forgottenPasswordIsResetThenUsed() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_login_name, "lina");
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) next(login);
        type(forgot, R.id.et_phone_number, "13800000002");
        click(forgot, R.id.btn_get_verify_code);
        type(forgot, R.id.et_verify_code, backend.lastSmsCode("13800000002"));
        type(forgot, R.id.et_new_number, "new12345");
        type(forgot, R.id.et_renew_number, "new12346");
        // Mismatched passwords are refused on the device, so this click waits for no reply.
        forgot.findViewById(R.id.btn_find_pwd).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_renew_number, "new12345");
        click(forgot, R.id.btn_find_pwd);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // A successful reset closes the reset screen.
        assertTrue(forgot.isFinishing());
        // Only the new password is tried here, and it reaches home.
        assertTrue(login("lina", "new12345") instanceof HomePageActivity);
    }
}
