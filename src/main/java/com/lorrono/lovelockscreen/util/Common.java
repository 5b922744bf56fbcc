/*
 * Builds the launcher's INSTALL_SHORTCUT broadcast, whose extras carry the intent to launch, a
 * label from resources and an icon resource.
 */
package com.lorrono.lovelockscreen.util;

import android.content.Context;
import android.content.Intent;

import com.lorrono.lovelockscreen.R;
import com.lorrono.lovelockscreen.screenoff.ScreenOffActivity;

public class Common {

    /**
     * Asks the launcher for a home-screen shortcut that turns the screen off.
     */
    public static void creatShortcutIcon(Context context) {
        Intent screenOff = new Intent(context, ScreenOffActivity.class);
        screenOff.setAction(Intent.ACTION_MAIN);
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, screenOff);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.screen_off));
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        // Asks the launcher not to add a second copy when the shortcut already exists.
        install.putExtra("duplicate", false);
        // Fire-and-forget: nothing reports whether any launcher added the shortcut.
        context.sendBroadcast(install);
    }
}
