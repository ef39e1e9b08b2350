/*
 * Drives the real start-up path: the launch intent comes from the package manager, so whichever
 * activity the manifest marks as the launcher is the one tested. The test waits for a server reply
 * before reading what the launcher started, then builds that activity, dumps its visible texts and
 * picture, and checks its class last.
 */
package com.zennomex.alt399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the manifest's launcher activity against the backend replacement, follows it to the first
 * screen a user sees, prints that screen's texts and writes a PNG of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsTheFirstScreen() throws Exception {
        AltApplication app = AltApplication.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Waits until the backend has answered one call and that reply has been handled on the
        // main looper before the started intent is read.
        untilServed(1);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher went on to the first screen", next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        List<String> texts = new ArrayList<String>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // Width and height are at least 1 because createBitmap rejects zero sizes, which a view
        // that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class is what makes this draw produce real pixels.
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The stream is closed even if compressing fails; the target directory must already exist
        // relative to the working directory.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        // The check comes last so the texts and the PNG are written even when the first screen is
        // not the expected one.
        assertEquals("com.zennomex.alt399.welcome.activity.GuideActivity", next.getComponent().getClassName());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, so only what a
        // user could see is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews, buttons among them since they are TextViews, add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
