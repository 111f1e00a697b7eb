/*
 * Wraps common FragmentTransaction steps and adds a jump back to the meeting screen. Each fragment
 * helper passes both arguments to CommonUtil.checkNotNull, builds one transaction and commits it
 * with commitAllowingStateLoss. That commit works even after the activity has saved its state, but
 * the change can be lost if that state is restored later. Only the two add methods put their
 * transaction on the back stack.
 */
package com.cydelix.tangmeeting.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.meeting.MeetingActivity;

import java.util.List;

/**
 * Desc: FragmentActivity & Fragment utils
 */
public class ActivityUtils {

    /**
     * @param fragmentManager 用于与Fragments进行交互的必要操作
     * @param fragment        需要添加的Fragment
     * @param frameId         container id
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
        CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add() places the fragment over whatever container frameId already holds instead of
        // replacing it. addToBackStack(null) lets Back undo the add.
        transaction.add(frameId, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 带动画的方式添加fragment
     *
     * @param fragmentManager
     * @param fragment
     * @param frameId
     * @param animIn
     * @param animOut
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId, int animIn, int animOut) {
        CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
        CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // setCustomAnimations applies only to operations added after it, so it must come before
        // add(). animIn runs when the fragment enters and animOut when it exits.
        transaction.setCustomAnimations(animIn, animOut);
        transaction.add(frameId, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏fragment
     *
     * @param fragmentManager
     * @param fragment
     */
    public static void hideFragment(@NonNull FragmentManager fragmentManager,
                                    @NonNull Fragment fragment) {
        CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
        CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
        // Hide, show and remove are not put on the back stack, so Back does not reverse them.
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }


    /**
     * 显示fragment
     *
     * @param fragmentManager
     * @param fragment
     */
    public static void showFragment(@NonNull FragmentManager fragmentManager,
                                    @NonNull Fragment fragment) {
        CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
        CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    /**
     * 从Activity上面移除一个fragment
     *
     * @param fragmentManager
     * @param fragment
     */
    public static void removeFragmentFromActivity(@NonNull FragmentManager fragmentManager,
                                                  @NonNull Fragment fragment) {
        CommonUtil.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
        CommonUtil.checkNotNull(fragment, "fragment cannot be null!");
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * 将应用的任务移到前台并打开会议页面
     *
     * @param context
     */
    public static void gotoMeetingPage(Context context) {
        if (context != null) {
            android.app.ActivityManager mAm = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks returns at most 100 tasks, and on recent Android versions it reports
            // only the caller's own tasks. The loop brings forward the first task whose top
            // activity belongs to this package.
            List<android.app.ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
            for (android.app.ActivityManager.RunningTaskInfo rti : taskList) {
                if (rti.topActivity.getPackageName().equals(context.getPackageName())) {
                    // moveTaskToFront requires the REORDER_TASKS permission.
                    mAm.moveTaskToFront(rti.id, 0);
                    break;
                }
            }

            LogUtil.i("ActivityUtils", "goto meeting page");
            Intent intent = new Intent(context, MeetingActivity.class);
            // If a MeetingActivity already exists in the task, CLEAR_TOP finishes the activities
            // above it and SINGLE_TOP hands the intent to its onNewIntent instead of recreating
            // it. Otherwise a new instance starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            LogUtil.i("ActivityUtils", "goto meeting failed, cause context is null");
        }
    }
}
