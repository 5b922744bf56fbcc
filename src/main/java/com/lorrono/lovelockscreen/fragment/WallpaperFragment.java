/*
 * Fills a GridLayout with nine ImageViews whose drawables are looked up by name at run time.
 * Tapping one stores it as the current wallpaper, switches random choice off and confirms with a
 * toast.
 */
package com.lorrono.lovelockscreen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrono.lovelockscreen.R;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.util.PlatformUtils;

/**
 * The built-in wallpapers wall1 to wall9; a tap makes one what the lock shows.
 */
public class WallpaperFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        GridLayout grid = (GridLayout) view.findViewById(R.id.grid);
        // Three tiles per row: e.g. a 1080-pixel-wide screen gives tiles 360 wide and 180 high.
        int width = PlatformUtils.getDimension(getActivity()).x / 3;
        for (int i = 1; i <= 9; i++) {
            // Final so each click listener captures its own tile's name.
            final String name = "wall" + i;
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // getIdentifier searches the app's drawable resources by name, so the wallpapers must
            // exist under exactly these names.
            image.setImageResource(getResources().getIdentifier(name, "drawable", getActivity().getPackageName()));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSharedPreferences(MainActivity.KEY_PREF, Context.MODE_PRIVATE).edit()
                            .putString(MainActivity.KEY_CURRENT_WALLPAPER, "0:" + name)
                            .putBoolean(MainActivity.KEY_RANDOM_WALLPAPER, false).apply();
                    Toast.makeText(getActivity(), R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                }
            });
            grid.addView(image, width, width / 2);
        }
        return view;
    }
}
