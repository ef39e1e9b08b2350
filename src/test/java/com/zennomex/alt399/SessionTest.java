/*
 * Robolectric tests of session handling and the request layer, run against an in-process backend.
 * They cover four cases: a newer sign issued by the backend ending the session at the next
 * request, a destroyed screen leaving CommonActivity.activityStack, the toast shown for each way a
 * request can fail, and the app's password encoding matching the backend's.
 * AsyncHttpRequestModel.setBaseUrl is a static setter, and the login handler lives in the shared
 * backend, so any test that changes either one puts it back in finally.
 */
package com.zennomex.alt399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.userinfo.activity.AboutActivity;
import com.zennomex.alt399.util.AppUtil;

import org.junit.Test;
import org.melmerel.ttframework.requestmodel.AsyncHttpRequestModel;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** Logged in elsewhere, and the request layer and password rules every job rests on. */
public class SessionTest extends AppTestBase {

    @Test
    public void loggedInElsewhereClosesEveryScreenAndShowsLogin() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        // Issues staff 10001 a fresh sign, as a login on another device would, so the sign the app
        // got from login() is no longer the backend's current one.
        backend.newSign(backend.seed.staff("10001"));
        // The call count before the list is shown lets untilServed wait for the one order-list
        // request that carries the old sign.
        int served = backend.calls.size();
        home.showOrderListFragment();
        // Lets the list's delayed first-page request fire; it goes out about half a second after
        // the list shows, so 600 ms covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        untilServed(served + 1);
        assertEquals("账号在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // The login screen's start is read from the application's shadow rather than the home
        // activity's.
        Intent next = shadowOf(AltApplication.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The cached sign is cleared, so the next login has to obtain a new one.
        assertNull(AltUserCache.shareInstance().getLoginSign());
    }

    @Test
    public void closedScreenLeavesTheScreensToClose() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(CommonActivity.activityStack.contains(about.get()));
        // Drives the activity through pause, stop and destroy in lifecycle order; only after
        // destroy must it be gone from the shared stack.
        about.pause().stop().destroy();
        assertFalse(CommonActivity.activityStack.contains(about.get()));
    }

    @Test
    public void failedRequestsTellTheUserWhy() {
        // The real login handler is kept so finally can put it back for the other tests.
        Backend.Api login = backend.apis.get("mc.user.login");
        try {
            // A path with nothing behind it must give the server-URL error toast.
            AsyncHttpRequestModel.setBaseUrl(backend.baseUrl() + "/gone");
            assertEquals("服务器URL错误", failedLogin());
            AsyncHttpRequestModel.setBaseUrl(backend.baseUrl());
            // A handler that throws must give the generic server-error toast.
            backend.apis.put("mc.user.login", call -> {
                throw new IllegalStateException("down");
            });
            assertEquals("服务器错误", failedLogin());
            // A reply whose data is not the expected login reply must give the network-failure
            // toast.
            backend.apis.put("mc.user.login", call -> Backend.Reply.ok("not the reply"));
            assertEquals("网络连接失败", failedLogin());
            // Nothing answers at this address, so the connection fails and the timeout toast is
            // expected.
            AsyncHttpRequestModel.setBaseUrl("http://127.0.0.1:1");
            assertEquals("连接服务器超时，请检查您的网络", failedLogin());
        } finally {
            AsyncHttpRequestModel.setBaseUrl(backend.baseUrl());
            backend.apis.put("mc.user.login", login);
        }
    }

    private static String failedLogin() {
        // Clears earlier toasts so the wait below only ends on this attempt's toast.
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.et_user_password)).setText("zw123456");
        login.findViewById(R.id.btn_login).performClick();
        // Ends on the first toast the attempt shows, whichever it is; the caller compares its
        // text.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void failingListRequestWithNoBodyIsShown() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        // Set after login, so only the notice list's request fails to connect.
        AsyncHttpRequestModel.setBaseUrl("http://127.0.0.1:1");
        try {
            ShadowToast.reset();
            home.showNotifySmsFragment();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Waits for the list's load-failure toast, shown even though the failed request
            // returned no body.
            until(() -> "加载失败，请重新加载!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AsyncHttpRequestModel.setBaseUrl(backend.baseUrl());
        }
    }

    @Test
    public void passwordEncodingMeetsTheServer() {
        // The transmission id is DEVICE followed by a fixed digit string; the same id goes to both
        // encoders.
        String transmissionId = DEVICE + "20261213080000000";
        String encoded = AppUtil.getEncodePwd("zw123456", transmissionId);
        // The app's result must equal Backend.encodePassword applied to the MD5 of the plain
        // password with the same id, which is what the backend checks at login.
        assertEquals(Backend.encodePassword(Backend.md5("zw123456"), transmissionId), encoded);
    }
}
