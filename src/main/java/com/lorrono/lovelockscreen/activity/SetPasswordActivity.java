/*
 * Runs a two-step pattern entry on the LockPatternView. Each finished drawing is turned into its
 * digit string. The first one is kept and the second is compared with it: a match is stored and
 * ends the screen, while a mismatch starts over.
 */
package com.lorrono.lovelockscreen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorrono.lovelockscreen.R;
import com.lorrono.lovelockscreen.internal.Point;
import com.lorrono.lovelockscreen.internal.widget.LockPatternUtils;
import com.lorrono.lovelockscreen.internal.widget.LockPatternView;

import java.util.List;

/**
 * Asks for a pattern twice; the same pattern twice is saved as "Pattern" and ends with RESULT_OK.
 */
public class SetPasswordActivity extends AppCompatActivity {
    private TextView prompt;
    /**
     * Null while waiting for the first drawing; otherwise that drawing's digit string, e.g. "012"
     * for the top row.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        prompt = (TextView) findViewById(R.id.prompt);
        ((LockPatternView) findViewById(R.id.pattern)).setOnPatternListener(new LockPatternView.OnPatternListener() {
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
                String drawn = LockPatternUtils.patternToStringFromPoint(pattern);
                if (firstPattern == null) {
                    firstPattern = drawn;
                    prompt.setText(R.string.pattern_confirm);
                } else if (firstPattern.equals(drawn)) {
                    // commit() writes synchronously, so the pattern is on disk before the result
                    // goes back and this screen closes.
                    getSharedPreferences(MainActivity.KEY_PREF, MODE_PRIVATE).edit()
                            .putString("Pattern", drawn).commit();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Clearing it makes the next drawing a new first entry rather than another try
                    // at confirming.
                    firstPattern = null;
                    prompt.setText(R.string.pattern_mismatch);
                }
            }
        });
    }
}
