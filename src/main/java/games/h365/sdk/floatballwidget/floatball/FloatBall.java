package games.h365.sdk.floatballwidget.floatball;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.FloatBallUtil;

/**
 * The ball: its own window at the manager's floatballX / floatballY, mSize square, with a red
 * point in its top right corner.
 */
public class FloatBall extends FrameLayout {

    private FloatBallManager floatBallManager;
    private FloatBallConfig ballConfig;
    private View mRedPoint;
    private boolean isAdded = false;

    public FloatBall(Context context, FloatBallManager floatBallManager, FloatBallConfig config) {
        super(context);
        this.floatBallManager = floatBallManager;
        this.ballConfig = config;
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.float_ball);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRedPoint = new View(context);
        mRedPoint.setBackgroundResource(R.drawable.float_red_dot);
        mRedPoint.setVisibility(GONE);
        int pointSize = config.mSize / 4;
        addView(mRedPoint, new LayoutParams(pointSize, pointSize, Gravity.TOP | Gravity.RIGHT));
        // Only a window added with listenBackEvent gets keys (the ball then holds the focus): there
        // the back key closes the menu.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    floatBallManager.closeMenu();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adds the ball's window where the manager says it stands. With listenBackEvent the window
     * takes the back key; without it the ball cannot take the focus in touch mode, so the first tap
     * is a click. Does nothing if already added.
     */
    public void attachToWindow(WindowManager windowManager, boolean listenBackEvent) {
        if (!isAdded) {
            WindowManager.LayoutParams params = FloatBallUtil.getLayoutParams(getContext(), listenBackEvent);
            params.width = ballConfig.mSize;
            params.height = ballConfig.mSize;
            params.x = floatBallManager.floatballX;
            params.y = floatBallManager.floatballY;
            setFocusableInTouchMode(listenBackEvent);
            windowManager.addView(this, params);
            if (listenBackEvent) {
                requestFocus();
            }
            isAdded = true;
        }
    }

    public void detachFromWindow(WindowManager windowManager) {
        if (isAdded) {
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            isAdded = false;
        }
    }

    public void showRedPoint(boolean show) {
        mRedPoint.setVisibility(show ? VISIBLE : GONE);
    }
}
