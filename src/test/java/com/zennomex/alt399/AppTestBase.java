package com.zennomex.alt399;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennomex.alt399.common.util.FragmentUtil;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.melmerel.ttframework.shareapi.FinalApi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app under Robolectric against the backend replacement, started once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The IMEI of the test phone, a device the seed staff have used before. */
    protected static final String DEVICE = "866000000000001";
    /**
     * One backend for the whole JVM, reset before each test.
     */
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.shared();
        // Set before any test builds an activity.
        System.setProperty("alt399.baseUrl", backend.baseUrl());
    }

    @Before
    public void resetState() throws ReflectiveOperationException {
        backend.reset();
        // each test has a new Application: the user cache and the image loader are made again for it
        Field userCache = AltUserCache.class.getDeclaredField("mUserCache");
        userCache.setAccessible(true);
        // mUserCache is static, so the target is null.
        userCache.set(null, null);
        // Cleared first so the next call builds a new one on this test's Application.
        FinalApi.shareApi = null;
        FragmentUtil.clear();
        FinalApi.shareApi(AltApplication.getApplication());
        // The device id is readable only with this permission, so grant it before setting the id.
        shadowOf(AltApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(AltApplication.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
    }

    @After
    public void releaseImageLoader() {
        // ImageLoader is a singleton. Destroying it lets the next test's Application set it up
        // again.
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), failing after 10 s. */
    protected static void until(BooleanSupplier condition) {
        // Sleeps 2 ms between idles so other threads can progress. One more idle after the
        // condition holds runs what the last reply queued.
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
        until(() -> backend.replied >= n);
        // After the count is reached, 40 rounds of idle plus 5 ms (about 200 ms) let callbacks
        // posted after the reply reach the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity that the given one started last, as the system would. */
    protected static Activity next(Activity from) {
        // Idle first so starts posted to the looper are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen and returns the screen it opens (the home page once its unread count is in). */
    protected static Activity login(String name, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_user_password)).setText(password);
        // Counted before the click, so the wait covers the login call itself.
        int served = backend.calls.size();
        login.findViewById(R.id.btn_login).performClick();
        untilServed(served + 1);
        Activity next = next(login);
        if (next instanceof HomePageActivity) {
            untilServed(served + 2); // the home page's unread count
        }
        return next;
    }

    /** Calls the home page's function page through its `xbr` bridge, by name as the page's script does. */
    protected static Object callBridge(Activity home, String method, String... args) {
        shadowOf(Looper.getMainLooper()).idle();
        // The function page is the fragment in fl_main_content, and its WebView wv_content carries
        // the bridge.
        View page = home.getFragmentManager().findFragmentById(R.id.fl_main_content).getView();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_content)).getJavascriptInterface("xbr");
        try {
            Class<?>[] types = new Class<?>[args.length];
            // Every bridge argument is a String, so the method is found with that many String
            // parameters.
            Arrays.fill(types, String.class);
            Method call = bridge.getClass().getMethod(method, types);
            // Lets a public method of a non-public bridge class be invoked.
            call.setAccessible(true);
            Object result = call.invoke(bridge, (Object[]) args);
            // Idle again so work the call posted to the main thread runs before returning.
            shadowOf(Looper.getMainLooper()).idle();
            return result;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
