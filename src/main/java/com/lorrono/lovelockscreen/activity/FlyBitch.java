/*
 * Draws a full-screen pattern lock as a system-alert overlay window from a service, and unlocks by
 * stopping that service. onCreate inflates the layout, starts the clock receiver, sets the pattern
 * listener, the wallpaper and the call-state listener, then adds the overlay and may open the main
 * screen with an interstitial. A correct pattern increments a persisted unlock counter and calls
 * stopSelf, whose onDestroy unregisters both listeners and removes the overlay; a ringing or
 * answered call takes the same exit. The overlay root, clock views and receiver are instance state
 * that onCreate fills and onDestroy releases.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.lovelockscreen.R;
import com.lorrono.lovelockscreen.camera.TakePhoto;
import com.lorrono.lovelockscreen.internal.Point;
import com.lorrono.lovelockscreen.internal.widget.LockPatternUtils;
import com.lorrono.lovelockscreen.internal.widget.LockPatternView;
import com.lorrono.lovelockscreen.util.AdMobInterstitialHelper;
import com.lorrono.lovelockscreen.util.FileUtils;
import com.lorrono.lovelockscreen.util.PlatformUtils;
import com.lorrono.lovelockscreen.util.UtilView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Service that shows the pattern lock screen as an overlay window.
 */
public class FlyBitch extends Service {

    private WindowManager windowManager;
    /**
     * Root of the inflated overlay layout; startBroadcastReceiver, setBackground and onDestroy all
     * look views up through it, so it must be inflated before any of them runs.
     */
    private ViewGroup chatHead;
    View adParent;
    LockPatternView patternView;
    SharedPreferences prefs;
    StateListener stateListener;
    /**
     * Created with the service on the main thread, so the delayed reset posted after a wrong
     * pattern runs on the UI thread that owns patternView.
     */
    Handler mHandler = new Handler();
    private static final String adsUnitID = "c077068";
    private boolean ENABLE_ADS = true;

    /**
     * Opened on the same preference file as prefs, so both see the same values; the wrong-pattern
     * branch reads the auto-capture setting through it.
     */
    SharedPreferences sharedPreferences = null;
    /**
     * Counter read at creation with a default of 1 and raised on each correct unlock;
     * showAdmobInter tests it against multiples of 7.
     */
    int numberOpenLock = 1;

    public FlyBitch() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(MainActivity.KEY_PREF, MODE_PRIVATE);
        sharedPreferences = getSharedPreferences(MainActivity.KEY_PREF,
                Context.MODE_PRIVATE);

        numberOpenLock = prefs.getInt("numberOpenLock", 1);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // the layout we want to show on top of window....
        chatHead = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_lock, null);

        patternView = (LockPatternView) chatHead.findViewById(R.id.pattern);

        patternView.setPracticeMode(true);
        patternView.setTactileFeedbackEnabled(true);

        // Runs after chatHead is inflated because it looks up and fills the date and time views
        // inside it.
        startBroadcastReceiver();

        patternView
                .setOnPatternListener(new LockPatternView.OnPatternListener() {
                    @Override
                    public void onPatternStart() {
                    }

                    @Override
                    public void onPatternCleared() {
                    }

                    @Override
                    public void onPatternCellAdded(List<Point> pattern) {
                    }

                    @Override
                    public void onPatternDetected(List<Point> pattern) {

                        // The drawn cells are turned into a string and compared with the one
                        // stored under "Pattern", which is read as an empty string when no pattern
                        // has been saved.
                        String drawnPattern = LockPatternUtils.patternToStringFromPoint(pattern);

                        String savedPattern = prefs.getString("Pattern", "");

                        if (drawnPattern != null && drawnPattern.equals(savedPattern)) {

                            // if pattern is correct, remove service.
                            numberOpenLock++;
                            // Persisting before stopSelf keeps the count for the next overlay; for
                            // example a stored 6 becomes 7, so the next service creation takes
                            // showAdmobInter's ad path.
                            prefs.edit()
                                    .putInt("numberOpenLock", numberOpenLock)
                                    .apply();
                            // Stopping the service runs onDestroy, which removes the overlay and
                            // so unlocks the screen.
                            stopSelf();

                        } else {

                            //auto take photo of user
                            if (sharedPreferences != null
                                    && sharedPreferences.getBoolean(
                                    "AUTO_CAPTURE_IMG", false)) {
                                // A photo is taken after a failed attempt only when the
                                // AUTO_CAPTURE_IMG setting is on; it defaults to off.
                                TakePhoto.takePhoto(
                                        "LockScreenPhoto_WatchDog",
                                        FlyBitch.this);
                            }

                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // A 300 ms vibration marks the failed attempt.
                            v.vibrate(300);

                            // if pattern is wrong,
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // One second after a failed attempt the shown result is reset
                                    // and the view redrawn, but only if the view still reports a
                                    // practice result on display.
                                    if (patternView.IsDisplayPracticeResult()) {
                                        patternView.resetPractice();
                                        patternView.invalidate();
                                    }
                                }

                            }, 1000);

                        }

                    }

                });

        setBackground();

        // listen phone state
        stateListener = new StateListener();
        patternView.setPracticeMode(true);
        TelephonyManager mgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for call-state changes; StateListener tears the overlay down on a ringing or
        // answered call, and onDestroy unregisters it with LISTEN_NONE.
        mgr.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Full-screen system-alert window over other apps; FLAG_NOT_FOCUSABLE keeps key focus away
        // from the overlay while touches inside it still reach the pattern view, and TRANSLUCENT
        // allows a transparent surface.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Specify the chat head position
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 100;
        // Add the view to the window
        windowManager.addView(chatHead, params);

        // show ads
        showAdmobInter();

    }


    /**
     * Chooses the overlay's wallpaper, decoded to the screen size, and shows it in the
     * layout_parent image view. With random wallpapers on (the default) a coin flip picks either a
     * built-in resource or a random file from the app's bg folder; otherwise the stored
     * current-wallpaper value decides.
     */
    private void setBackground() {
        android.graphics.Point size = PlatformUtils.getDimension(this);
        boolean randomWal = getSharedPreferences(MainActivity.KEY_PREF,
                Context.MODE_PRIVATE).getBoolean(
                MainActivity.KEY_RANDOM_WALLPAPER, true);
        Bitmap bitmap;
        if (randomWal) {
            Log.d("ScreenLock", "randomWal");
            Random rand = new Random();
            boolean shouldTakebuiltIn = rand.nextBoolean();
            File parent = new File(getFilesDir() + "/bg/");

            // An empty user folder forces the built-in choice whatever the coin flip gave.
            if (FileUtils.isEmpty(parent))
                shouldTakebuiltIn = true;

            if (shouldTakebuiltIn) {
                // nextInt(9) yields 0 to 8, so index runs from 1 to 9; for example 0 gives the
                // resource name "wall1".
                int index = rand.nextInt(9) + 1;
                bitmap = UtilView.getBitmapFromResByName("wall" + index, this,
                        size.x, size.y);
            } else {
                // Reached only when FileUtils.isEmpty reported the folder as not empty; nextInt
                // needs a positive length.
                File[] listFile = parent.listFiles();
                int index = rand.nextInt(listFile.length);
                bitmap = UtilView.decodeSampledBitmapFromFile(listFile[index]
                        .getPath(), size.x, size.y);
            }
        } else {
            Log.d("LockSreen", "normalWal");
            String currentWal = getSharedPreferences(MainActivity.KEY_PREF,
                    Context.MODE_PRIVATE).getString(
                    MainActivity.KEY_CURRENT_WALLPAPER, null);

            // With no saved choice the built-in wall2 resource is used.
            if (currentWal == null) {
                Log.d("LockSreen", "currentWal not set");
                bitmap = UtilView.getBitmapFromResByName("wall2", this,
                        size.x, size.y);
            } else if (currentWal.charAt(0) == '0') {
                Log.d("LockSreen", "from built-in");
                String resName = currentWal.substring(2);
                bitmap = UtilView.getBitmapFromResByName(resName, this, size.x,
                        size.y);
            } else {
                Log.d("LockSreen", "fromUser");
                String filePath = currentWal.substring(2);
                bitmap = UtilView.decodeSampledBitmapFromFile(filePath, size.x,
                        size.y);
            }
        }

        ((ImageView) chatHead.findViewById(R.id.layout_parent))
                .setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopBroadcastReceiver();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(stateListener, PhoneStateListener.LISTEN_NONE);
        // The isShown check skips removal when StateListener already took the overlay off the
        // window before stopping the service.
        if (chatHead != null) {
            patternView.onDestroy();
            if (chatHead.isShown())
                windowManager.removeView(chatHead);
        }

        System.gc();
    }

    /**
     * A ringing or answered call closes the lock so it does not cover the call screen: the overlay
     * is removed at once, then the service is stopped; other states are ignored.
     */
    class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (windowManager != null && chatHead != null) {
                        if (chatHead.isShown()) {
                            windowManager.removeView(chatHead);
                        }
                    }
                    stopSelf();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (windowManager != null && chatHead != null) {
                        if (chatHead.isShown()) {
                            windowManager.removeView(chatHead);
                        }
                    }
                    stopSelf();
                    break;
            }
        }
    }

    // /////////// display Time ////////
    private TextView timeTxt = null;
    private TextView dateTxt = null;
    // ///// BroadcastReceiver////////
    BroadcastReceiver _broadcastReceiver;
    /**
     * 24-hour hours and minutes, such as 21:40; the date pattern shows the abbreviated weekday,
     * two-digit day and abbreviated month in the default locale.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat _sdfWatchDate = new SimpleDateFormat(
            "EEE, dd MMM");

    private final Random rand = new Random();

    /**
     * Fills the date and time once, gives both one random colour per service start, and registers
     * for the system minute tick so that only the time text is refreshed afterwards; the date is
     * not redrawn while the overlay stays up.
     */
    public void startBroadcastReceiver() {
        int red = rand.nextInt(256);// 0 -> 255
        int green = rand.nextInt(256);// 0 -> 255
        int blue = rand.nextInt(256);// 0 -> 255

        dateTxt = (TextView) chatHead.findViewById(R.id.txt_date);
        timeTxt = (TextView) chatHead.findViewById(R.id.txt_time);
        dateTxt.setText(_sdfWatchDate.format(new Date()));
        timeTxt.setText(_sdfWatchTime.format(new Date()));

        int color = Color.rgb(red, green, blue);
        dateTxt.setTextColor(color);
        timeTxt.setTextColor(color);

        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    try {
                        timeTxt.setText(_sdfWatchTime.format(new Date()));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        };

        registerReceiver(_broadcastReceiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));
    }

    /**
     * Setting the field to null after unregistering makes a second call do nothing, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    public void stopBroadcastReceiver() {
        if (_broadcastReceiver != null) {
            unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
        }
    }

    private AdMobInterstitialHelper adMobInterstitialHelper = null;

    /**
     * Acts only when the counter read in onCreate is a multiple of 7 (7, 14, ...), so from the
     * default start of 1 this first happens after six correct unlocks; it brings the main activity
     * forward and starts loading an interstitial, and any exception is only logged.
     */
    private void showAdmobInter() {
        try {
            if (numberOpenLock % 7 == 0) {
                Intent it = new Intent(this, MainActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);

                adMobInterstitialHelper = new AdMobInterstitialHelper(this, true);
                adMobInterstitialHelper.load();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
