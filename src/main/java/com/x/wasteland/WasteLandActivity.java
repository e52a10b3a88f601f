/*
 * Game activity that owns one PublishChannelH365 and passes each of its lifecycle and
 * activity-result callbacks to it, always after the superclass handler has run. onCreate registers
 * the channel with GameContext as both publisher and extension before the channel sets itself up,
 * and onDestroy drops the reference once the channel's onDestroy returns.
 */
package com.x.wasteland;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.ZombieActivity;

public class WasteLandActivity extends ZombieActivity {
    private static final String TAG = WasteLandActivity.class.getName();
    private PublishChannelH365 publishChannel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The channel is created in onCreate, so results are forwarded to it only after that has
        // run.
        publishChannel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publishChannel = new PublishChannelH365();
        // The same instance is registered as publisher and as extension. Its onCreate then builds
        // the SDK and EvsaNor state.
        GameContext.setGamePublisher(publishChannel);
        GameContext.setGamePublisherExt(publishChannel);
        publishChannel.onCreate(this);
        Log.v(TAG, "onCreate end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        publishChannel.onDestroy();
        // Cleared after the channel's own onDestroy, so the activity keeps no reference to it.
        publishChannel = null;
        Log.v(TAG, "onDestroy end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        publishChannel.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        publishChannel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        publishChannel.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        publishChannel.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        publishChannel.onStop();
    }
}
