/*
 * A started Android service that, on each start request, cancels any earlier timer and schedules
 * report at a fixed rate from now on. mTimer links onStartCommand to onDestroy, which cancels it;
 * onBind returns null, so clients cannot bind.
 */
package com.caltalor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class WatchDogService extends Service {
    private Timer mTimer;

    public final String TAG = "LocationService";

    public WatchDogService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start replaces the timer, so the earlier one is stopped first.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                report();
            }
        };
        // Delay 0 runs the first call at once; the period 10 * 60 * 1000 is 600000 ms.
        mTimer.scheduleAtFixedRate(task, 0, 10 * 60 * 1000);//10分钟持续上报

        // START_STICKY has the system restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        super.onDestroy();
    }

    private void report() {
    }
}
