/*
 * Edits the name stored under KEY_MY_NAME in the MainActivity.KEY_PREF preferences. The field
 * opens with the saved value. Save stores the trimmed text and closes the screen, or shows a toast
 * and stays open when the input is empty.
 */
package com.lorrono.lovelockscreen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrono.lovelockscreen.R;

public class SetMyNameActivity extends AppCompatActivity {
    public static final String KEY_MY_NAME = "MY_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_my_name);
        final SharedPreferences prefs = getSharedPreferences(MainActivity.KEY_PREF, MODE_PRIVATE);
        final EditText name = (EditText) findViewById(R.id.edt_name);
        name.setText(prefs.getString(KEY_MY_NAME, ""));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and is refused.
                String value = name.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(SetMyNameActivity.this, R.string.name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // apply() writes to disk in the background, but the in-memory value changes at
                // once, so reopening this screen shows the new name.
                prefs.edit().putString(KEY_MY_NAME, value).apply();
                finish();
            }
        });
    }
}
