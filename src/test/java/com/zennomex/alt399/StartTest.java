/*
 * Tests of the app start: LoadingActivity makes one request on launch, and the upgrade values
 * seeded in the backend decide what follows. A newer version alone gives a dialog that can be
 * cancelled, and cancelling goes on; a minimum version above the app's gives a dialog without a
 * cancel button, where back closes the app. On a first run the guide comes next, and once its last
 * page has been left through the experience button, later launches go straight to login.
 */
package com.zennomex.alt399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.zennomex.alt399.loading.activity.LoadingActivity;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.welcome.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start with its version check, and the first-run guide. */
public class StartTest extends AppTestBase {

    /**
     * Starts the loading screen and waits for the backend's first reply, the version check, so the
     * dialog or the next screen can be read.
     */
    private LoadingActivity launch() {
        LoadingActivity loading = start(LoadingActivity.class, new Intent());
        untilServed(1);
        return loading;
    }

    @Test
    public void optionalUpdateAsksAndCancelGoesOn() {
        // Only newVersion is raised, so the update is offered but not forced.
        backend.seed.upgrade.put("newVersion", "110");
        LoadingActivity loading = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Nothing is started while the dialog is open; the start waits for the user's choice.
        assertNull(shadowOf(loading).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel continues the start, and on a first run that leads to the guide.
        assertTrue(next(loading) instanceof GuideActivity);
    }

    @Test
    public void forcedUpdateBlocksAndBackExits() {
        // With minVersion raised as well, the app's version is below the minimum and the update is
        // forced.
        backend.seed.upgrade.put("minVersion", "110");
        backend.seed.upgrade.put("newVersion", "110");
        LoadingActivity loading = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前版本过低,请升级后使用"));
        // The cancel button is hidden, so the only ways out are to upgrade or to leave.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loading.isFinishing());
        // Back closes the loading screen without starting anything else.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void guideShowsOnceThenLogin() {
        GuideActivity guide = (GuideActivity) next(launch());
        View experience = guide.findViewById(R.id.bt_experience);
        // The experience button stays hidden until the last guide page shows.
        assertFalse(experience.isShown());
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3);
        assertTrue(experience.isShown());
        experience.performClick();
        Activity login = next(guide);
        assertTrue(login instanceof LoginActivity);
        // A second launch in the same test skips the guide and opens login, because the guide was
        // finished once.
        assertTrue(next(launch()) instanceof LoginActivity);
    }
}
