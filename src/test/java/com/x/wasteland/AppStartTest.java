package com.x.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evsanor.sdk.EvsaNor;
import com.selranex.zombie.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsSplashThenOpensTheGame() {
        ActivityController<WasteLandSplashActivity> splash = Robolectric.buildActivity(WasteLandSplashActivity.class).setup();
        System.out.println("started: " + splash.get().getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WasteLandActivity.class.getName(), next.getComponent().getClassName());

        WasteLandActivity game = Robolectric.buildActivity(WasteLandActivity.class, next).setup().get();
        System.out.println("reached: " + game.getClass().getName() + ", channel " + GameContext.getGamePublisher().getPublishChannel());
        assertSame(game, GameContext.getGameActivity());
        assertTrue(GameContext.getGamePublisher() instanceof PublishChannelH365);
        assertTrue(GameContext.isNativeLibraryReady());
        assertEquals("in_h365", EvsaNor.channel);
    }
}
