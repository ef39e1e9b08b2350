package com.zennomex.alt399;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.melmerel.ttframework.shareapi.FinalApi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app under Robolectric against the backend replacement, started once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The IMEI of the test phone, a device the seed staff have used before. */
    protected static final String DEVICE = "866000000000001";
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.shared();
        System.setProperty("alt399.baseUrl", backend.baseUrl());
    }

    @Before
    public void resetState() {
        backend.reset();
        FinalApi.shareApi = null;
        FinalApi.shareApi(AltApplication.getApplication());
        shadowOf(AltApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(AltApplication.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
    }

    /** Runs the main looper until the condition holds (replies arrive on it), failing after 10 s. */
    protected static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the number of calls the server has served reaches n and their replies are handled. */
    protected static void untilServed(int n) {
        until(() -> backend.calls.size() >= n);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }
}
