package com.zennomex.alt399.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.login.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void goodLoginReachesHome() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.et_user_password)).setText("zw123456");
        login.findViewById(R.id.btn_login).performClick();
        untilServed(1);
        System.out.println("DEVICE " + backend.calls.get(0).params);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
    }
}
