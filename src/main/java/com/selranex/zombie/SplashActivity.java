/*
 * A base activity that shows a series of full-screen images on a black background, each fading in,
 * holding, then fading out, and afterwards starts the activity named by its own `next_activity`
 * manifest meta-data and finishes. A subclass adds image resource IDs with addSplashImage after
 * onCreate has created the list, then calls startSplashAnimation. The appear and disappear
 * animations chain through each other's end listeners and share currentSplashImage as the index
 * into the list. With 3 images, each takes 500 + 1000 + 500 = 2000 ms, so the splash lasts about
 * 6000 ms.
 */
package com.selranex.zombie;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getCanonicalName();

    /**
     * Used for both the fade-in and the fade-out of every image.
     */
    private static final int ANIMATION_DURATION = 500;  //ms
    private static final int SHOWING_BEFORE_DISAPPEAR = 1000;  // ms, delay before the image fades out

    /**
     * Index of the image now shown. It is set to 0 in onCreate and advanced only by the disappear
     * listener.
     */
    private int currentSplashImage;
    private List<Integer> splashImageList;
    private FrameLayout layout;
    private ImageView imageView;

    // Created anim
    private Animation createAppearAnimation() {
        // Fades alpha from 0 to 1. When it ends, it starts a fresh fade-out on the same view, so
        // each image alternates between the two animations.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(createDisappearAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        return animation;
    }

    private Animation createDisappearAnimation() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(ANIMATION_DURATION);
        // The start offset delays the fade-out, so the fully visible image stays on screen for
        // SHOWING_BEFORE_DISAPPEAR ms.
        animation.setStartOffset(SHOWING_BEFORE_DISAPPEAR);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Last-image check. With 3 images, after index 2 fades out, 2 + 1 >= 3, so the
                // splash ends. Otherwise the index is pre-incremented and the next image fades in.
                if (currentSplashImage + 1 >= splashImageList.size()) {
                    layout.removeView(imageView);
                    toNextActivity();

                    // Finish runs whether or not toNextActivity started anything, because its
                    // failures are only logged.
                    finish();
                    return;
                }

                imageView.setImageResource(splashImageList.get(++currentSplashImage));
                imageView.startAnimation(createAppearAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        return animation;
    }

    private void toNextActivity() {
        try {
            // 读取元数据配置
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String nextActivityClassPath = ai.metaData != null ? ai.metaData.getString("next_activity") : null;

            if (nextActivityClassPath != null) {
                // Load the next activity class by its name at runtime.
                try {
                    // The value must be a fully qualified class name loadable by the app's class
                    // loader. If the class is missing, the error is only logged and no activity
                    // starts.
                    Class<?> nextActivity = getClassLoader().loadClass(nextActivityClassPath);
                    Log.d(TAG, "`next_activity` of " + nextActivityClassPath + " is loaded, start it.");

                    startActivity(new Intent(this, nextActivity));
                    Log.d(TAG, "`next_activity` started, finish self activity");
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "Cannot find `next_activity` class {" + nextActivityClassPath + "} when SplashActivity finished", e);
                }
            } else {
                Log.e(TAG, "There is no `next_activity` metadata set in SplashActivity");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Goes wrong while read activity metadata", e);
        }
    }

    /**
     * Valid only after onCreate has created the list and before startSplashAnimation. Duplicate
     * IDs are kept and shown again.
     */
    protected final void addSplashImage(int imageId) {
        splashImageList.add(imageId);
    }

    /**
     * UI
     */
    protected void initLayout() {
        // startSplashAnimation and the animation listeners depend on layout and imageView being
        // set here, so an override must set both.
        layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);

        // Image setup
        imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(imageView);

        setContentView(layout);	//set it as the content of our activity
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each new instance starts with an empty list and the first image.
        splashImageList = new ArrayList<>();
        currentSplashImage = 0;

        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        splashImageList = null;
        imageView = null;
        layout = null;
    }

    protected final void startSplashAnimation() {
        // With no images, the animation is skipped and the next activity starts at once.
        if (splashImageList.size() == 0) {
            Log.w(TAG, "No splash images were provided, switch to next activity directly.");
            toNextActivity();
            finish();

            return;
        }

        // Shows the image at currentSplashImage, which is 0 unless it has already been advanced.
        imageView.setImageResource(splashImageList.get(currentSplashImage));
        Animation animation = createAppearAnimation();
        imageView.startAnimation(animation);
    }
}
