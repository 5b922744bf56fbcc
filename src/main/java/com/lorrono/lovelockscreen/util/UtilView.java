/*
 * View helpers. One finds the toolbar's title view among its children. Two others decode a
 * drawable or a file at reduced size: they first read only the image bounds, then decode again
 * with a sample size chosen from them.
 */
package com.lorrono.lovelockscreen.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class UtilView {

    /**
     * The TextView inside the toolbar that shows its title.
     */
    public static TextView getToolbarTextView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                // Returns the first TextView child, or null when the toolbar holds none.
                return (TextView) child;
            }
        }
        return null;
    }

    public static Bitmap getBitmapFromResByName(String name, Context context, int width, int height) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeResource(res, id, options);
        return BitmapFactory.decodeResource(res, id, sampled(options, width, height));
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return BitmapFactory.decodeFile(path, sampled(options, width, height));
    }

    /**
     * Doubles the sample size while the image so sampled still covers the requested size.
     */
    private static BitmapFactory.Options sampled(BitmapFactory.Options options, int width, int height) {
        options.inSampleSize = 1;
        // E.g. a 1080x1920 image asked for at 270x480: halving to 540x960 still covers the
        // request, so 2; 270x480 still covers it, so 4; 135x240 does not, so 4 is kept.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        // Reset so the second decode returns a bitmap and not only the bounds.
        options.inJustDecodeBounds = false;
        return options;
    }
}
