/*
 * Lets the user choose an image through ACTION_GET_CONTENT. When the image comes back it is
 * decoded, cropped and written as a JPEG, its path is recorded as the current wallpaper, and it is
 * shown in the frame. Any failure along that path is logged and leaves the stored wallpaper as it
 * was.
 */
package com.lorrono.lovelockscreen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrono.lovelockscreen.R;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.util.PlatformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * A gallery photo, cropped to the screen's frame and kept in files/bg/, as the lock's wallpaper.
 */
public class FramePickerFragment extends Fragment {
    private ImageView frame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame_picker, container, false);
        frame = (ImageView) view.findViewById(R.id.frame);
        view.findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Called on the fragment rather than the activity, so the result is delivered to
                // this fragment's onActivityResult.
                startActivityForResult(intent, MainActivity.PICK_IMAGE);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other requests, a cancelled pick and a result without data.
        if (requestCode != MainActivity.PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            Bitmap photo = BitmapFactory.decodeStream(in);
            in.close();
            // The largest centred part of the photo with the screen's aspect.
            Point size = PlatformUtils.getDimension(getActivity());
            // E.g. a 60x40 photo on a 1080x1920 screen gives width = min(60, 40*1080/1920 = 22) =
            // 22 and height = min(40, 60*1920/1080 = 106) = 40, so a 22x40 piece starting at x =
            // 19, y = 0 is kept; integer division rounds down.
            int width = Math.min(photo.getWidth(), photo.getHeight() * size.x / size.y);
            int height = Math.min(photo.getHeight(), photo.getWidth() * size.y / size.x);
            Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2,
                    (photo.getHeight() - height) / 2, width, height);
            File folder = new File(getActivity().getFilesDir(), "bg");
            folder.mkdirs();
            // A new millisecond-stamped name for each pick, so earlier picks are not overwritten.
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The "1:" prefix marks a file path, where WallpaperFragment stores "0:" and a
            // drawable name, and random wallpaper is switched off so this pick is what shows.
            // These preferences are written only after the file is closed, so an exception earlier
            // changes nothing.
            getActivity().getSharedPreferences(MainActivity.KEY_PREF, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_CURRENT_WALLPAPER, "1:" + file.getPath())
                    .putBoolean(MainActivity.KEY_RANDOM_WALLPAPER, false).apply();
            frame.setImageBitmap(cropped);
        } catch (Exception e) {
            Log.e(MainActivity.TAG, "photo not kept", e);
        }
    }
}
