/*
 * Keeps a static, duplicate-free list of open activities so a flow can close them together;
 * finishAllActivity empties the list and finishes each one not already finishing.
 */
package com.zenbetro.filepicker.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件相关界面的栈，发送完成后一起关闭
 */
public class AppManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAllActivity() {
        // Looping over a copy lets the list change, for example through removeActivity, while
        // activities finish.
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
