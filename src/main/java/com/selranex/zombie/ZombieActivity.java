/*
 * A Cocos2d-x game activity that keeps the screen on, registers itself with GameContext, and holds
 * portrait orientation on create and on resume. It also offers public helpers for showing toasts,
 * hiding virtual buttons and returning its class loader. Activity results are forwarded to the
 * PortraitPicker singleton.
 */
package com.selranex.zombie;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.PortraitPicker;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZombieActivity extends Cocos2dxActivity {
    private static final String TAG = ZombieActivity.class.getCanonicalName();

	// 仅在调试模式下显示toast
    public void debugToast(String tag) {
    	// When debug mode is off, nothing happens, and showToast does not even log.
    	if (Device.isDebugMode()) {    		
    		showToast(tag);
    	}
    }

    // 隐藏 虚拟按键
    public void hideVirtualButtonAndNavigationBar() {
		// Clears the superclass's virtual-button flag before hiding, whereas onCreate only hides.
		super.setEnableVirtualButton(false);
        super.hideVirtualButton();
    }

    public ClassLoader getJniClassLoader() {
		Log.d(TAG, "getJniclassLoader");

		return getClassLoader();
    }

    // 显示toast
    public void showToast(final String showMsg) {
    	Log.d(TAG, "showToast: "+showMsg);

		// Posted to the UI thread so that callers on any thread can show a toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ZombieActivity.this, showMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The flag is added before super.onCreate, so the window has it from the start.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

   		super.onCreate(savedInstanceState);
		// Set only after the superclass onCreate returns. ZombieApplication's memory callbacks
		// check this flag before purging native cached data.
		GameContext.setNativeLibraryReady(true);
        GameContext.setGameActivity(this);

		super.hideVirtualButton();  // hide navigation bar

		forcePortrait();
	}

	@Override
	protected void onResume() {
		super.onResume();

		forcePortrait();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs after the superclass has handled the result.
		PortraitPicker.getInstance().onPortraitActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// region Screen
	// ================
	// Screen
	// ================

	public void forcePortrait() {
		// Requests portrait only when the current orientation is landscape. Otherwise the
		// requested orientation is left unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
