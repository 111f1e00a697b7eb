/*
 * Tracks the app's open activities on one shared stack, with the newest on top, so code can reach
 * the current screen and finish groups of screens. addActivity pushes an entry and removeActivity
 * deletes one. The clear methods finish entries by position or by type, and exit finishes every
 * entry before ending the process. All state lives in the single instance that getInstance creates
 * on its first call.
 */
package com.cydelix.tangmeeting.util;

import android.app.Activity;

import com.cydelix.core.base.BaseActivity;
import com.cydelix.net.utils.LogUtil;

import java.util.Stack;

/**
 * Desc: Activity管理类，添加/删除Activity到该类的栈中，用于管理当前的Activity
 */

public class ActivityManager {
    private static final String TAG = ActivityManager.class.getSimpleName();
    private static ActivityManager instance;
    /**
     * Stack extends Vector, so index access and iteration run from the bottom (oldest) to the top
     * (newest).
     */
    private Stack<Activity> activityStack;

    private ActivityManager() {
        activityStack = new Stack<>();
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 将activity添加到栈中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 清除当前栈顶activity之外的所有的activity
     */
    public void clearBefore() {
        // Example: the stack [A, B, C] with C on top pops C, finishes B and then A, and ends as
        // [C]. An empty stack is left alone.
        if (!activityStack.isEmpty()) {
            Activity current = activityStack.pop();
            if (!activityStack.isEmpty()) {
                Activity activity;
                // The isEmpty break stops before pop() would throw EmptyStackException. A popped
                // null also ends the loop, and clear() then drops any entries still below without
                // finishing them.
                while ((activity = activityStack.pop()) != null) {
                    activity.finish();
                    if (activityStack.isEmpty()) {
                        break;
                    }
                }
            }
            activityStack.clear();
            activityStack.push(current);
        }
    }

    /**
     * 将activity移除
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        // activity must be non-null because toString() is called for the log. remove() deletes the
        // first equal entry, if there is one.
        LogUtil.i(TAG, "remove activity: " + activity.toString());
        activityStack.remove(activity);
    }

    /**
     * 退出应用
     */
    public void exit() {
        // Finishes entries from top to bottom, the reverse of push order, before System.exit(0)
        // ends the process.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.get(i).finish();
        }
        activityStack.clear();
        System.exit(0);
    }

    /**
     * 获取当前栈顶的activity
     *
     * @return
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        if (!activityStack.isEmpty()) {
            activity = activityStack.peek();
            LogUtil.i(TAG, "current activity: " + activity.toString());
        }
        return activity;
    }

    /**
     * 判断栈中是否有某个特定的activity
     *
     * @param clz
     * @return
     */
    public boolean hasActivity(Class<? extends Activity> clz) {
        for (Activity activity : activityStack) {
            if (clz.isInstance(activity)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 栈中特定的activity数量大于一个
     *
     * @param clz
     * @return
     */
    public boolean hasOneMoreActivity(Class<? extends Activity> clz) {
        int count = 0;
        for (Activity activity : activityStack) {
            if (clz.isInstance(activity)) {
                count++;
                // Returns as soon as a second match is seen. For example, [A, X, A] with clz A
                // returns true at the third entry.
                if (count > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 结束栈中目标activity之上的activity(不包含目标activity)
     * BaseActivity的子类只结束，不在此处出栈
     *
     * @param clz
     */
    public void clearAfter(Class<? extends Activity> clz) {
        if (!activityStack.empty()) {
            Activity activity = activityStack.peek();
            // Finishes entries from the top until an instance of clz is on top. If there is none,
            // the method returns once the stack is empty.
            while (!clz.isInstance(activity)) {
                activity.finish();

                if (!(activity instanceof BaseActivity)) {
                    activityStack.pop();
                }

                if (activityStack.isEmpty()) {
                    return;
                }
                activity = activityStack.peek();
            }
        }
    }

    /**
     * 清理栈中特定的activity
     *
     * @param clz
     */
    public void clear(Class<? extends Activity> clz) {
        int size = activityStack.size();
        // Finishes matching entries from the top down but leaves them in the stack.
        for (int i = size - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (clz.isInstance(activity)) {
                activity.finish();
            }
        }
    }

    /**
     * 结束栈顶activity之下的activity，直到结束第一个clz类型的activity为止，栈顶activity保留
     *
     * @param clz 停止清除的activity类型
     */
    public void clearBefore(Class<? extends Activity> clz) {
        if (activityStack.isEmpty()) {
            return;
        }

        Activity current = activityStack.pop();
        if (!activityStack.isEmpty()) {
            Activity activity;
            while ((activity = activityStack.pop()) != null) {
                activity.finish();
                if (activityStack.isEmpty()) {
                    break;
                }

                // The type check comes after finish(), so the first clz instance below the top is
                // also finished and popped. For example, [X, A(clz), B, C] finishes B and A and
                // leaves [X, C], because no clear() runs here.
                if (clz.isInstance(activity)) {
                    break;
                }
            }
        }
        activityStack.push(current);
    }
}
