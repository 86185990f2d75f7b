/*
 * Test helpers that do the Android system's part around the app under Robolectric. They launch
 * SplashActivity with the launcher intent and a registered app task, advance the main looper's
 * clock, follow an activity to the one it started, and gather on-screen texts.
 */
package com.starmicronics.mcprintutility;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.Collections;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;

/** Does the host's part of a start: the launcher intent, the app's task, the clock. */
public final class AppLauncher {
    private AppLauncher() {
    }

    /** Starts SplashActivity as the launcher does, in a task of its own. */
    public static ActivityController<SplashActivity> startSplash() {
        return startSplash(1);
    }

    /** Starts SplashActivity as the launcher does, in a task that holds the given number of activities. */
    public static ActivityController<SplashActivity> startSplash(int activities) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Registers a single app task whose base intent is the launch intent and whose activity
        // count is the argument, so code that asks ActivityManager for app tasks sees exactly this
        // task.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = launch;
        task.numActivities = activities;
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(appTask));
        // setup drives the activity through create, start and resume with the launch intent.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Lets the clock run for the given seconds. */
    public static void letClockRun(int seconds) {
        // Runs the main-looper tasks that fall due within that time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends android.app.Activity> ActivityController<T> next(android.app.Activity from, Class<T> expected) {
        // Takes the next intent the activity started from Robolectric's record, so each call
        // consumes one; if the class is wrong, it fails with an AssertionError naming both.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Adds the text of every TextView in the view and its children, in layout order. */
    public static void collectTexts(android.view.View view, java.util.List<String> texts) {
        // TextView is tested first, so an EditText or Button counts as text and is not searched
        // further; children are visited depth first.
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
