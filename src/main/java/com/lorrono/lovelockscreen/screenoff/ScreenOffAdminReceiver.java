package com.lorrono.lovelockscreen.screenoff;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets ScreenOffActivity turn the screen off (policy res/xml/device_admin).
 */
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
