/*
 * All the work happens in onCreate, which ends with finish() on every path, so the activity never
 * stays open.
 */
package com.lorrono.lovelockscreen.screenoff;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

/**
 * Opened by the home-screen shortcut: turns the screen off while the admin is active, showing
 * nothing.
 */
public class ScreenOffActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicePolicyManager manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockNow throws a SecurityException for an app without an active admin, so the check
        // comes first.
        if (manager.isAdminActive(new ComponentName(this, ScreenOffAdminReceiver.class))) {
            manager.lockNow();
        }
        finish();
    }
}
