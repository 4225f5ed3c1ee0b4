/*
 * Keeps one process-wide registry of open screens in an eagerly created instance. BaseActivity
 * fills its stack in onCreate and empties it in onDestroy, and AppExit finishes everything still
 * listed.
 */
package com.galrerio.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the stack of open BaseActivity screens.
 */
public class BaseActivityManager {
    private static final BaseActivityManager instance = new BaseActivityManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private BaseActivityManager() {
    }

    public static BaseActivityManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes by equality; an activity not on the stack is ignored.
        activityStack.remove(activity);
    }

    /**
     * Finishes every open screen.
     */
    public void AppExit(Context context) {
        // Loops over a copy so removals from activityStack while screens finish cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Skips screens that are already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared here rather than waiting for each onDestroy to remove its own entry.
        activityStack.clear();
    }
}
