/*
 * Runs the settings screen: a switch that turns the lock on or off, a button to set the unlock
 * pattern, a button to open the name screen, and two tabs for wallpapers and frames. The switch
 * state is saved as "check_box" in the SettingPreference file, and turnOnOffLockScreen starts or
 * stops LockScreenService from that flag. If no pattern exists yet, turning the switch on first
 * opens SetPasswordActivity, and onActivityResult reconciles the switch and status text when it
 * returns. On first launch it asks for device-admin rights and records the outcome as the
 * SHORTCUT_TURNOFF flag; Back may show a rating prompt, and a ringing call closes the screen.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.lovelockscreen.R;
import com.lorrono.lovelockscreen.fragment.FramePickerFragment;
import com.lorrono.lovelockscreen.fragment.WallpaperFragment;
import com.lorrono.lovelockscreen.lock.screen.LockScreenService;
import com.lorrono.lovelockscreen.screenoff.ScreenOffAdminReceiver;
import com.lorrono.lovelockscreen.util.Common;
import com.lorrono.lovelockscreen.util.UtilView;
import com.andexert.library.RippleView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.karim.MaterialTabs;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code for SetPasswordActivity; onActivityResult uses it to tell a pattern result from
     * the device-admin result, which comes back under ACTIVATION_REQUEST (999).
     */
    private static final int ACTION_SET_PATTERN = 11;
    public static final int PICK_IMAGE = 10;

    private static final boolean ENABLE_ADS = true;
    private static final String adsUnitID = "c077068";

    public static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager pager;
    SwitchCompat enableLock;

    /**
     * Name of the preference file that FlyBitch also opens; the keys below, "Pattern" and
     * "check_box" are all stored in it.
     */
    public static final String KEY_PREF = "SettingPreference";
    public static final String KEY_PIN_ON_STATUS = "Pin_on_status";
    /**
     * FlyBitch reads this value: a first character of '0' marks a built-in resource name, anything
     * else a file path, each after a two-character prefix.
     */
    public static final String KEY_CURRENT_WALLPAPER = "CURRENT_WAL";
    public static final String KEY_RANDOM_WALLPAPER = "RANDOM_WAL";
    public static final String KEY_BACKGROUND_CUSTOM = "BACKGROUND";
    static final int ENABLE_PASSLOCK = 0;
    static final int DISABLE_PASSLOCK = 1;
    static final int CHANGE_PASSWORD = 2;
    public static final int NOTIFICATION_ID = 2711;

    TextView passcodeStatus = null;

    SharedPreferences prefs;
    StateListener stateListener;
    Handler mAdminHandler = new Handler();


    int ACTIVATION_REQUEST = 999; // identifies our request id

    /**
     * Supplies the two tabs; TITLES and ICONS are read by the same position, so the two arrays and
     * the switch in getItem must be changed together.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter implements MaterialTabs.CustomTabProvider {

        private final String[] TITLES = {"Wallpaper", "Frame Picker"};
        private final int[] ICONS = {R.drawable.picture, R.drawable.crop};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TITLES[position];
        }

        @Override
        public View getCustomTabView(ViewGroup viewGroup, int position) {
            ImageView image = new ImageView(MainActivity.this);
            image.setImageResource(ICONS[position]);
            return image;
        }

        @Override
        public Fragment getItem(int position) {

            // getCount limits positions to the length of TITLES, so only cases 0 and 1 are
            // reached.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new WallpaperFragment();
                    break;
                case 1:
                    fragment = new FramePickerFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }

    /**
     * Opens the preferences, wires the switch and both buttons, then sets the switch and the
     * status text from the saved pattern. The switch listener is attached before setChecked, so
     * checking the switch here also runs the listener.
     */
    private void initOnCreate() {
        prefs = getSharedPreferences(KEY_PREF, MODE_PRIVATE);
        enableLock = (SwitchCompat) findViewById(R.id.enable);
        enableLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The new state is written with commit, which is synchronous, before
                // turnOnOffLockScreen reads it back, so the service start or stop follows this
                // toggle.
                prefs.edit().putBoolean("check_box", enableLock.isChecked())
                        .commit();
                if (isChecked) {
                    try {
                        String passSv = prefs.getString("Pattern", null);

                        // With no saved pattern the lock cannot be unlocked, so the pattern screen
                        // opens first and the switch stays on until onActivityResult decides.
                        if (TextUtils.isEmpty(passSv)) {

                            Intent intent = new Intent(MainActivity.this,
                                    SetPasswordActivity.class);
                            startActivityForResult(intent, ACTION_SET_PATTERN);

                        } else {

                            turnOnOffLockScreen();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    turnOnOffLockScreen();

            }
        });

        // The lock starts only when a pattern exists and the switch was last left on; for example
        // a saved pattern with "check_box" false leaves the switch off and starts nothing.
        if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
            enableLock.setChecked(true);
            startService(new Intent(this, LockScreenService.class));
        } else {
            enableLock.setChecked(false);
        }

        passcodeStatus = (TextView) findViewById(R.id.passcode_status);
        RippleView btn_set_passcode = (RippleView) findViewById(R.id.btn_set_passcode);
        btn_set_passcode.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(MainActivity.this,
                        SetPasswordActivity.class);
                startActivityForResult(intent, ACTION_SET_PATTERN);
            }
        });

        // The status text only reflects whether a pattern is saved, not whether the lock is on.
        if (TextUtils.isEmpty(prefs.getString("Pattern", ""))) {
            passcodeStatus.setText(R.string.str_02);
        } else {
            passcodeStatus.setText(R.string.str_03);
        }

        RippleView btn_photo_node = (RippleView) findViewById(R.id.btn_photo_node);
        btn_photo_node.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(MainActivity.this, SetMyNameActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    /**
     * Follows the saved "check_box" flag rather than the switch itself; when the flag is off it
     * stops the running service through its static instance, and does nothing if no instance
     * exists.
     */
    public void turnOnOffLockScreen() {
        if (prefs.getBoolean("check_box", false)) {
            startService(new Intent(this, LockScreenService.class));
        } else {
            if (LockScreenService.getInstance() != null)
                LockScreenService.getInstance().stopSelf();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initToolbar();
        initFloatActionMenu();
        initMaterialTabs();
        initOnCreate();
        // Call-state listener; StateListener finishes this screen when a call rings.
        stateListener = new StateListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The device-admin prompt is posted one second after creation, so it opens over the
        // finished settings screen.
        mAdminHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestDeviceAdmin();
            }
        }, 1000);
    }

    /**
     * Asks only while "first_ls_log" is still true, its default; the flag is cleared before the
     * system admin screen opens, so declining is not asked about again. The answer arrives in
     * onActivityResult under ACTIVATION_REQUEST.
     */
    private void requestDeviceAdmin() {
        SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.d("tag", "requestDeviceAdminrequestDeviceAdmin 11111111");
        boolean isFirst = sharedPreferences.getBoolean("first_ls_log", true);
        if (isFirst) {
            editor.putBoolean("first_ls_log", false).apply();
            Log.d("tag", "requestDeviceAdminrequestDeviceAdmin");
            // Launch the activity to have the user enable our admin.
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            ComponentName deviceAdminComponentName = new ComponentName(this, ScreenOffAdminReceiver.class);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "You must enable device administration for certain features of the app to function.");
            startActivityForResult(intent, ACTIVATION_REQUEST);
        }
    }

    /**
     * Sets the default locale and updates the base resources, so only strings looked up after this
     * call use the new language.
     */
    private void forceLang(String langStr) {
        final Locale locale = new Locale(langStr);
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void initMaterialTabs() {
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        MaterialTabs tabs = (MaterialTabs) findViewById(R.id.material_tabs);
        tabs.setViewPager(pager);
        // 4 dp converted to pixels for the current screen density, for example 8 px at a density
        // of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setCurrentItem(0);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleView = UtilView.getToolbarTextView(toolbar);

        Typeface fontBlack = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Medium.ttf");
        titleView.setTypeface(fontBlack);
    }

    private void initFloatActionMenu() {

        View.OnClickListener floatBtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click float btn");
            }
        };
    }

    /**
     * Handles two request codes. After a pattern result of RESULT_OK the switch is set on and the
     * service started only when a pattern now exists and "check_box" is true; otherwise the switch
     * is set off. Any other pattern result with still no saved pattern also sets it off, which, if
     * it was on, runs the switch listener and so saves false and stops any running service. For
     * the admin request the actual admin state, not resultCode, decides the SHORTCUT_TURNOFF flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTION_SET_PATTERN && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
                enableLock.setChecked(true);
                turnOnOffLockScreen();
                passcodeStatus.setText(R.string.str_03);
            } else {
                passcodeStatus.setText(R.string.str_03);
                enableLock.setChecked(false);
            }
        } else if (requestCode == ACTION_SET_PATTERN && TextUtils.isEmpty(prefs.getString("Pattern", ""))) {
            enableLock.setChecked(false);
        } else if (requestCode == ACTIVATION_REQUEST) {//admin request
            Log.i("admin", "resultCode: " + resultCode);
            DevicePolicyManager manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminReceiver = new ComponentName(this, ScreenOffAdminReceiver.class);
            boolean admin = manager.isAdminActive(adminReceiver);
            if (admin) {
                SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("SHORTCUT_TURNOFF", true);
                editor.apply();
                // A shortcut icon is created only when admin rights are active.
                Common.creatShortcutIcon(MainActivity.this);
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("SHORTCUT_TURNOFF", false);
                editor.apply();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
        // Returns false in every case, including after opening the settings screen.
        return false;
    }


    /**
     * Sets up the rating prompt, then leaves the screen only if the library does not show it; when
     * it is shown, the button listener in buildAppRate completes the back action.
     */
    @Override
    public void onBackPressed() {
        buildAppRate();
        if (!AppRate.showRateDialogIfMeetsConditions(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Prompt conditions are zero install days, one launch and a 99-day reminder interval with a
     * later button; the setup and monitor() call run each time Back is pressed.
     */
    private void buildAppRate() {
        AppRate appRate = AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(1)
                .setRemindInterval(99)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        // Any dialog button, including later, completes the back press through the
                        // activity's default handler.
                        MainActivity.super.onBackPressed();
                    }
                });
        appRate.monitor();
    }

    /**
     * Only the ringing state is handled: the settings screen finishes so it is out of the way of
     * the incoming call, while answered and idle states are ignored.
     */
    class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    MainActivity.this.finish();
                    break;
            }
        }
    }
}
