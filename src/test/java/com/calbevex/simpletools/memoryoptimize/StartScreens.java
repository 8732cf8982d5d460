/*
 * Opens each launcher activity of the package in Robolectric, then follows the chain of in-package
 * activities that each screen starts by itself. For every screen it prints the visible texts and
 * writes a PNG named after the activity's simple class name. Each screen is given three seconds of
 * real time, with the main looper idled after every 100 ms, before it is captured. Only the first
 * start that names a component in this package is followed; the others are discarded before the
 * next screen opens.
 */
package com.calbevex.simpletools.memoryoptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: launches every MAIN/LAUNCHER activity of the manifest in
 * Robolectric, then the screens it opens by itself, prints the texts on each screen and writes
 * target/screens/&lt;Activity&gt;.png. The manifest's runtime permissions are granted.
 * Left out of the test run; started by name (-Dtest=StartScreens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the runtime permissions the manifest asks for, as a user who granted them
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setPackage limits the query to this app's own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launcher, 0);
        File dir = new File("target/screens");
        // The mkdirs result is not checked; a folder that already exists is fine.
        dir.mkdirs();
        for (ResolveInfo info : launchers) {
            Intent next = new Intent().setClassName(app, info.activityInfo.name);
            // then the screens the launcher opens by itself
            while (next != null) {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                // let background loads post their results
                for (int i = 0; i < 30; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The file name is the simple class name, so two screens of one class overwrite
                // the same PNG.
                screenshot(activity, new File(dir, type.getSimpleName() + ".png"));
                // Skips queued starts that have no component or that target another package, such
                // as a browser or market intent.
                do {
                    next = shadowOf(activity).getNextStartedActivity();
                } while (next != null && (next.getComponent() == null
                        || !next.getComponent().getPackageName().equals(app.getPackageName())));
                // Whatever starts are still queued are dropped, so they are never followed.
                shadowOf(activity).clearNextStartedActivities();
            }
        }
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // Sized from the laid-out decor view; createBitmap throws IllegalArgumentException if the
        // width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts print depth-first in child order; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
