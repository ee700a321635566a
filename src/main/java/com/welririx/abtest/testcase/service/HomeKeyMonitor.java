/*
 * Counts home key presses, seen as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose reason is
 * "homekey". On the third press within one second of the first, it calls
 * AppController.toggleScript. suppressHomeKey sets a static flag that ignores presses until a
 * task posted on App's handler clears it one second later. Each initHomeKeyMonitor call creates
 * and registers a new instance.
 */
package com.welririx.abtest.testcase.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welririx.App;

import app.util.AppController;

public class HomeKeyMonitor {

    private BroadcastReceiver homeKeyReceiver;
    static HomeKeyMonitor sInstance;
    /**
     * Presses in the current window; reset to 0 after three presses or once the window expires.
     */
    private int homeKeyPressCount = 0;
    /**
     * Time of the first press in the current window. 0 means no window is open.
     */
    private long lastHomeKeyPressTime = 0;
    private static boolean homeKeySuppressed = false;
    private static Runnable resetSuppressTask;

    public static void initHomeKeyMonitor(){
        sInstance = new HomeKeyMonitor();
        sInstance.registerHomeKeyReceiver();
    }

    /**
     * Each call cancels the previous reset task, so suppression lasts one second from the latest
     * call. Even suppress=false schedules a reset.
     */
    public static void suppressHomeKey(boolean suppress){
        homeKeySuppressed = suppress;
        if(resetSuppressTask!=null) {
            App.getHandler().removeCallbacks(resetSuppressTask);
        }

        resetSuppressTask = new Runnable() {
            @Override
            public void run() {
                homeKeySuppressed = false;
            }
        };

        App.getHandler().postDelayed(resetSuppressTask, 1000);

    }

    // Three home key presses within one second trigger a start
    private void onHomeKeyPressed() {

        if(homeKeySuppressed) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // With presses at 0, 300 and 700 ms, the third press finds 700 ≤ 1000 and a count of 3, so
        // it starts. If the third press came at 1100 ms, this reset would make it the first press
        // of a new window instead.
        if (currentTime - lastHomeKeyPressTime > 1000) {
            homeKeyPressCount = 0;
            lastHomeKeyPressTime = 0l;
        }
        ++homeKeyPressCount;
        if (lastHomeKeyPressTime == 0l) {
            lastHomeKeyPressTime = currentTime;
        } else {
            if (currentTime - lastHomeKeyPressTime <=1000&&homeKeyPressCount>=3) {
                AppController.getInstance().toggleScript();
            }

            // After three presses the window always closes, whether or not a start fired.
            if (homeKeyPressCount >= 3) {
                homeKeyPressCount = 0;
                lastHomeKeyPressTime = 0l;
            }
        }
    }

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String reason = intent.getStringExtra("reason");
                // Other actions and a missing reason are ignored. Of the known reasons, only
                // "homekey" is acted on.
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    return;
                }
                if (reason == null) {
                    return;
                }
                if (reason.equalsIgnoreCase("globalactions")) {
                } else if (reason.equalsIgnoreCase("homekey")) {
                    // 短按 HOME 键
                    onHomeKeyPressed();
                } else if (reason.equalsIgnoreCase("recentapps")) {
                    // 最近任务列表键
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        App.getContext().registerReceiver(homeKeyReceiver, intentFilter);
    }
}
