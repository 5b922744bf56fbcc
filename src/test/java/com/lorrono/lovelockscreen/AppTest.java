/*
 * Robolectric tests that drive the app through its screens, the pattern view, the FlyBitch lock
 * overlay and the MainActivity.KEY_PREF preferences. Helpers synthesise touch strokes over a 3x3
 * grid, advance the paused main looper, and find the overlay among the windows added to the window
 * manager. Each test seeds preferences, acts, then checks stored values, started intents and what
 * is on screen. NATIVE graphics mode decodes and draws real pixels, which the wallpaper colour
 * checks read back.
 */
package com.lorrono.lovelockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.lovelockscreen.activity.FlyBitch;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.activity.SetMyNameActivity;
import com.lorrono.lovelockscreen.activity.SetPasswordActivity;
import com.lorrono.lovelockscreen.activity.SettingActivity;
import com.lorrono.lovelockscreen.internal.widget.LockPatternView;
import com.lorrono.lovelockscreen.lock.screen.LockScreenService;
import com.lorrono.lovelockscreen.screenoff.ScreenOffActivity;
import com.lorrono.lovelockscreen.screenoff.ScreenOffAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * The pixel colour the tests expect at (0, 0) of the built-in wallpaper wall5.
     */
    private static final int WALL5 = Color.rgb(0, 137, 123);
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.KEY_PREF, Context.MODE_PRIVATE);
    /**
     * The FlyBitch overlay service of the current test, built lazily by lock(int) and dropped by
     * shownColour.
     */
    private FlyBitch lock;

    /** Draws through the centres of a 3x3 view's cells in small steps. */
    private static void draw(View view, int... cells) {
        // Runs tasks already due on the main looper, so the gesture does not begin with work still
        // pending.
        idle(0);
        float width = view.getWidth() / 3f, height = view.getHeight() / 3f;
        int action = MotionEvent.ACTION_DOWN;
        for (int i = 0; i < cells.length; i++) {
            // For the first cell, from equals the cell itself, so the first eight events all sit
            // on its centre and the first of them is the down event.
            int from = cells[Math.max(i - 1, 0)];
            for (float step = 0.125f; step <= 1; step += 0.125f) {
                float column = from % 3 + (cells[i] % 3 - from % 3) * step + 0.5f;
                // Each segment is crossed in eight steps, so a straight line between two cells
                // passes through the centre of any cell between them: drawing 0, 2, 8 also selects
                // 1 and 5.
                float row = from / 3 + (cells[i] / 3 - from / 3) * step + 0.5f;
                view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                        column * width, row * height, 0));
                action = MotionEvent.ACTION_MOVE;
            }
        }
        // The up event at (0, 0) lies outside every dot's radius, so it adds no cell.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void idle(int millis) {
        // Advances the paused main looper's clock and runs every task due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertStarts(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertStarts(type, intent);
        // setup() creates, starts and resumes the activity and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a RippleView and draws its frames: its listener runs once the ripple has played. */
    private static Intent tap(MainActivity main, int id) {
        View button = main.findViewById(id);
        // Draws on cell 4, the button's centre.
        draw(button, 4);
        Canvas frames = new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            button.draw(frames);
        }
        // Null when the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The newest lock overlay's window, or null when there is none. */
    private View overlay() {
        View overlay = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Keeps the last match, so when several overlays have been added the newest one is
            // returned.
            if (view.findViewById(R.id.layout_parent) != null) overlay = view;
        }
        return overlay;
    }

    private View lock(int id) {
        // Built once per test unless shownColour has dropped it.
        if (lock == null) lock = Robolectric.buildService(FlyBitch.class).create().get();
        return overlay().findViewById(id);
    }

    private int shownColour() {
        // Dropping the service makes a fresh FlyBitch read the preferences as they are now.
        lock = null;
        ImageView background = (ImageView) lock(R.id.layout_parent);
        // Only works while the background drawable is a BitmapDrawable; with one-colour images,
        // pixel (0, 0) stands for the whole picture.
        return ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private Uri image(int colour) throws Exception {
        // A 60x40 solid image saved as PNG to the same cache path each time, so each call replaces
        // the last file.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void mainScreenShowsTabsAndStatus_andBackGoesThroughTheRateDialog() {
        MainActivity main = main();
        assertEquals("Frame Picker", ((ViewGroup) main.findViewById(R.id.material_tabs)).getChildAt(1)
                .getContentDescription());
        // With no pattern stored, the status shows str_02.
        assertEquals(app.getString(R.string.str_02), text(main, R.id.passcode_status));

        main.onBackPressed();
        // Back does not close the screen at once; only the dialog's neutral button does.
        assertFalse(main.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void patternDrawnTwice_isSavedAsTheCellsCrossed_andTheSwitchThenStartsTheLock() {
        MainActivity main = main();
        main.findViewById(R.id.enable).performClick();
        // Peek keeps the request queued, so getNextStartedActivity can still take it on the next
        // line.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity setPassword = start(SetPasswordActivity.class, shadowOf(main).getNextStartedActivity());
        draw(setPassword.findViewById(R.id.pattern), 0, 2, 8);
        draw(setPassword.findViewById(R.id.pattern), 0, 2, 8);

        // Drawing 0, 2, 8 passes through 1 and 5, so the stored string is "01258", not "028".
        assertEquals("01258", prefs.getString("Pattern", null));
        assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
        // Hands the OK result back to MainActivity, after which the status should read str_03 and
        // LockScreenService should have been started.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.str_03), text(main, R.id.passcode_status));
        assertStarts(LockScreenService.class, shadowOf(main).getNextStartedService());
    }

    @Test
    public void cancelledPattern_turnsTheSwitchBackOff_andASecondOneDiffering_savesNothing() {
        MainActivity main = main();
        main.findViewById(R.id.enable).performClick();
        // A cancelled result leaves check_box false, turning the lock switch back off.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("check_box", true));
        Activity setPassword = start(SetPasswordActivity.class, tap(main, R.id.btn_set_passcode));
        draw(setPassword.findViewById(R.id.pattern), 0, 1, 2);
        // "012" then "014": the mismatch keeps the screen open, shows pattern_mismatch and stores
        // nothing.
        draw(setPassword.findViewById(R.id.pattern), 0, 1, 4);

        assertFalse(setPassword.isFinishing());
        assertEquals(app.getString(R.string.pattern_mismatch), text(setPassword, R.id.prompt));
        assertNull(prefs.getString("Pattern", null));
    }

    @Test
    public void lockOnIsRestored_screenOffShowsTheOverlay_andSwitchOffStopsTheLock() {
        // Seeds a stored pattern with the lock switch on, so opening MainActivity starts the
        // service.
        prefs.edit().putString("Pattern", "012").putBoolean("check_box", true).commit();
        MainActivity main = main();
        assertStarts(LockScreenService.class, shadowOf(main).getNextStartedService());
        // Robolectric only records started services, so the service is built by hand to register
        // its receiver.
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        // Clearing the record lets the next check see only what the broadcast started.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast reaches the receiver only when the main looper runs.
        idle(0);
        assertStarts(FlyBitch.class, shadowOf(app).getNextStartedService());

        main.findViewById(R.id.enable).performClick();
        assertFalse(prefs.getBoolean("check_box", true));
        // Turning the switch off stores false and makes the running service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void seventhOpeningBringsUpTheMainScreen_andTheSavedPatternUnlocks() {
        // With the count at 7, the matching unlock should raise it to 8 and open MainActivity.
        prefs.edit().putString("Pattern", "01258").putInt("numberOpenLock", 7).commit();
        draw(lock(R.id.pattern), 0, 2, 8);
        assertStarts(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertEquals(8, prefs.getInt("numberOpenLock", 0));
    }

    @Test
    public void wrongPattern_vibratesTakesAPhotoAndClearsAfterASecond() {
        prefs.edit().putString("Pattern", "01258").putBoolean("AUTO_CAPTURE_IMG", true).commit();
        LockPatternView pattern = (LockPatternView) lock(R.id.pattern);
        // "014" does not match "01258", so the lock stays up.
        draw(pattern, 0, 1, 4);

        assertFalse(shadowOf(lock).isStoppedBySelf());
        // With AUTO_CAPTURE_IMG on, a wrong pattern should bring a 300 ms vibration and one photo
        // in that folder under Pictures.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "LockScreenPhoto_WatchDog").list().length);
        // This flag is true only in practice mode, so the lock's view runs in it and keeps the
        // wrong pattern on screen; the next assertion expects it to be reset within a second.
        assertTrue(pattern.IsDisplayPracticeResult());
        idle(1000);
        assertFalse(pattern.IsDisplayPracticeResult());
    }

    @Test
    public void timeTick_refreshesTheTime() {
        TextView time = (TextView) lock(R.id.txt_time);
        // Blanked first so the assertion proves the tick rewrote the text.
        time.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), time.getText().toString());
    }

    @Test
    public void ringingCall_takesTheOverlayAway_closesTheMainScreen_andTheLockThenStopsListening() {
        MainActivity main = main();
        lock(R.id.pattern);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The assertions right after this rely on the overlay's phone state listener being called
        // synchronously.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(overlay());
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertTrue(main.isFinishing());
        idle(0);
        // Called by hand; afterwards the lock must no longer listen for any phone state events.
        lock.onDestroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
    }

    @Test
    public void background_isABuiltInOne_theSavedWallpaper_orTheSavedFile() throws Exception {
        // With no saved choice, the lock shows one of the nine built-in wallpapers, whose corner
        // colours are listed here.
        assertTrue(Arrays.asList(Color.rgb(229, 57, 53), Color.rgb(251, 140, 0), Color.rgb(253, 216, 53),
                Color.rgb(67, 160, 71), WALL5, Color.rgb(30, 136, 229), Color.rgb(57, 73, 171),
                Color.rgb(142, 36, 170), Color.rgb(216, 27, 96)).contains(shownColour()));
        prefs.edit().putBoolean(MainActivity.KEY_RANDOM_WALLPAPER, false)
                .putString(MainActivity.KEY_CURRENT_WALLPAPER, "0:wall5").commit();
        assertEquals(WALL5, shownColour());
        // "1:" plus a file path shows that file, in the same form FramePickerFragment stores.
        prefs.edit().putString(MainActivity.KEY_CURRENT_WALLPAPER, "1:" + image(Color.BLUE).getPath()).commit();
        assertEquals(Color.BLUE, shownColour());
    }

    @Test
    public void tabs_pickAWallpaperOrAPhoto_thatTheLockThenShows() throws Exception {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.grid)).getChildAt(4).performClick();
        assertEquals(WALL5, shownColour());

        View pick = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.btn_pick);
        pick.performClick();
        // A cancelled pick is ignored, so wall5 stays.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(WALL5, shownColour());
        pick.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image(Color.BLUE)));
        int photo = shownColour();
        // Loose bounds because the crop is saved as JPEG at quality 90, which shifts colours
        // slightly.
        assertTrue(Color.blue(photo) > 240 && Color.red(photo) < 16);
    }

    @Test
    public void settingsMenu_turnsTheIntruderPhotoOn() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_setting);
        // The switch starts off because of its default, and a click turns it on.
        start(SettingActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.auto_capture)
                .performClick();
        assertTrue(prefs.getBoolean("AUTO_CAPTURE_IMG", false));
    }

    @Test
    public void myName_isKept_andAnEmptyOneRefused() {
        Intent intent = tap(main(), R.id.btn_photo_node);
        Activity myName = start(SetMyNameActivity.class, intent);
        // Saving with the field empty is refused: the screen stays open and a toast explains why.
        myName.findViewById(R.id.btn_save).performClick();
        assertFalse(myName.isFinishing());
        assertEquals(app.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());

        ((TextView) myName.findViewById(R.id.edt_name)).setText("Anna");
        myName.findViewById(R.id.btn_save).performClick();
        assertTrue(myName.isFinishing());
        // Reopening with the same intent shows the name that was saved.
        assertEquals("Anna", text(start(SetMyNameActivity.class, intent), R.id.edt_name));
    }

    @Test
    public void adminIsAskedOnce_andWhenActiveTheShortcutTurnsTheScreenOff() {
        MainActivity main = main();
        // The admin request is made within a second of opening, so the looper is advanced that
        // far.
        idle(1000);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        MainActivity again = main();
        idle(1000);
        // Once the admin has been asked for, a second MainActivity does not ask again.
        assertNull(shadowOf(again).getNextStartedActivity());

        DevicePolicyManager manager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is marked active before the result arrives, so the shortcut is created and can
        // turn the screen off.
        shadowOf(manager).setActiveAdmin(new ComponentName(app, ScreenOffAdminReceiver.class));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("SHORTCUT_TURNOFF", false));
        // The first broadcast is the shortcut install, and its EXTRA_SHORTCUT_INTENT opens
        // ScreenOffActivity.
        start(ScreenOffActivity.class, (Intent) shadowOf(app)
                .getBroadcastIntents().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        // With the admin active, lockNow should leave the keyguard locked.
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }
}
