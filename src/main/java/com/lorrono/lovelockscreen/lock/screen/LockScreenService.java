/*
 * While the service exists, it listens for the screen turning off and starts the FlyBitch service
 * each time. The static instance is set in onCreate and cleared in onDestroy, so getInstance
 * returns null outside that span.
 */
package com.lorrono.lovelockscreen.lock.screen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lorrono.lovelockscreen.activity.FlyBitch;

/**
 * Shows the lock overlay (FlyBitch) each time the screen goes off, while it runs.
 */
public class LockScreenService extends Service {
    private static LockScreenService instance;

    // ACTION_SCREEN_OFF reaches only receivers registered at run time.
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startService(new Intent(context, FlyBitch.class));
        }
    };

    public static LockScreenService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; skipping it would leave the receiver registered
        // after the service is gone.
        unregisterReceiver(screenOffReceiver);
        instance = null;
        super.onDestroy();
    }
}
