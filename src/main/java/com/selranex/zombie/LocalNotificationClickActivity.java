package com.selranex.zombie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on a local notification: stores the notification's content under
 * slg_push_click_data, opens the activity the notification names and closes at once.
 */
public class LocalNotificationClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        getSharedPreferences(LocalNotificationManager.PUSH_PREFS, MODE_PRIVATE).edit()
                .putString(LocalNotificationManager.KEY_CLICK, LocalNotificationManager.content(intent).toString())
                .apply();
        startActivity(new Intent().setClassName(this, intent.getStringExtra(LocalNotificationManager.EXTRA_ACTIVITY)));
        finish();
    }
}
