/*
 * Starts the app's launcher activity as the system resolves it, then lets background work run for
 * about five seconds. It then prints the screen to standard output: which activity is up, whether
 * it is finishing, what it started, and every visible text, each line prefixed "SCREEN:" for
 * filtering. A RuntimeException during setup or idling does not fail the test. It is printed with
 * only the app's own stack frames, and the screen at that moment is printed after it.
 */
package com.app.cjrjk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does (its launcher activity), runs the main looper and prints the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching MAIN and LAUNCHER in the app's own package; an empty
        // result throws IndexOutOfBoundsException here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, main);
        try {
            controller.setup();
            // Fifty rounds of idling with 100 ms sleeps give background threads about five seconds
            // to post results, and each following idle runs what they posted.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        } catch (RuntimeException e) {
            System.out.println("SCREEN: " + type.getSimpleName() + " stopped: " + e);
            for (StackTraceElement line : e.getStackTrace()) {
                if (line.getClassName().startsWith("com.app.cjrjk")) {
                    System.out.println("SCREEN:   at " + line);
                }
            }
        }
        Activity front = controller.get();
        // Only the first intent the activity started is reported.
        Intent next = shadowOf(front).getNextStartedActivity();
        System.out.println("SCREEN: activity " + type.getSimpleName() + (front.isFinishing() ? " (finishing)" : "")
                + (next != null ? ", started " + next.getComponent().getClassName() : ""));
        print(front.getWindow().getDecorView());
        // Every dialog shown during the run is visited, but only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("SCREEN: dialog " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(View view) {
        // A view that isn't VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons and edit fields are printed too; empty text is left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("SCREEN:   " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
