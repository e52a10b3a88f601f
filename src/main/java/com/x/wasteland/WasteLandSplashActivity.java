package com.x.wasteland;

import android.os.Bundle;

import com.selranex.zombie.SplashActivity;
import com.x.sg.h365.R;

/**
 * The launcher: shows the splash image, then opens the `next_activity` of its meta-data.
 */
public class WasteLandSplashActivity extends SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSplashImage(R.drawable.splash_image);
        startSplashAnimation();
    }
}
