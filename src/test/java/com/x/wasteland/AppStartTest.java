/*
 * Tests app start-up. The splash activity finishes within 3 s of main-looper time and starts
 * WasteLandActivity, which registers itself in GameContext with an H365 publisher, marks the
 * native library ready and sets the "in_h365" channel. The second test removes all manifest
 * meta-data: the splash then ends without starting anything, and platform login still opens a
 * login page, with the sandbox merchant id.
 */
package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.evsanor.sdk.EvsaNor;
import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.GameContext;

import games.h365.sdk.H365SDK;
import games.h365.sdk.H365SDKParameterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsSplashThenOpensTheGame() {
        ActivityController<WasteLandSplashActivity> splash = Robolectric.buildActivity(WasteLandSplashActivity.class).setup();
        System.out.println("started: " + splash.get().getClass().getName());
        // Three seconds of looper time run the splash's delayed tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WasteLandActivity.class.getName(), next.getComponent().getClassName());

        // The game is built from the intent the splash started, just as a real launch would do.
        WasteLandActivity game = Robolectric.buildActivity(WasteLandActivity.class, next).setup().get();
        System.out.println("reached: " + game.getClass().getName() + ", channel " + GameContext.getGamePublisher().getPublishChannel());
        assertSame(game, GameContext.getGameActivity());
        assertTrue(GameContext.getGamePublisher() instanceof PublishChannelH365);
        assertTrue(GameContext.isNativeLibraryReady());
        assertEquals("in_h365", EvsaNor.channel);
    }

    @Test
    public void withoutMetaDataTheSplashEndsAndTheGameRunsInSandbox() throws Exception {
        // Meta-data is cleared on the application and on every activity in the package info, so no
        // setting is left to read.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.applicationInfo.metaData = null;
        for (ActivityInfo activity : info.activities) {
            activity.metaData = null;
        }
        ActivityController<WasteLandSplashActivity> splash = Robolectric.buildActivity(WasteLandSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.get().isFinishing());
        // Without meta-data, the splash starts nothing at all.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // H365Flow.reset runs before the game is built, so the platform server and the native
        // shadow start fresh.
        H365Flow.reset();
        WasteLandActivity game = Robolectric.buildActivity(WasteLandActivity.class).setup().get();
        CppCallJava.doPlatformLogin();
        // The login page the game opened carries the sandbox merchant id.
        assertEquals("wasteland-sandbox", Uri.parse(H365Flow.awaitLoginPage()).getQueryParameter("merchantId"));
        H365SDK production = new H365SDK(game, new H365SDKParameterData("m", "s", "production", "zh-CN", false));
        // An SDK given "production" directly still resolves its API domain within waitFor's 10 s
        // limit.
        assertTrue(H365Flow.waitFor(() -> production.getApiDomain() != null));
    }
}
