/*
 * Shows two switches, each mirroring one boolean in the MainActivity.KEY_PREF preferences. bind
 * sets each switch from its stored value, or from its default when unset, and writes every later
 * toggle straight back.
 */
package com.lorrono.lovelockscreen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.lorrono.lovelockscreen.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SharedPreferences prefs = getSharedPreferences(MainActivity.KEY_PREF, MODE_PRIVATE);
        bind(prefs, R.id.random_wallpaper, MainActivity.KEY_RANDOM_WALLPAPER, true);
        bind(prefs, R.id.auto_capture, "AUTO_CAPTURE_IMG", false);
    }

    /**
     * The default only decides what the switch shows before its key is first written; after the
     * first toggle the stored value always decides.
     */
    private void bind(final SharedPreferences prefs, int id, final String key, boolean defaultValue) {
        SwitchCompat setting = (SwitchCompat) findViewById(id);
        setting.setChecked(prefs.getBoolean(key, defaultValue));
        setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
