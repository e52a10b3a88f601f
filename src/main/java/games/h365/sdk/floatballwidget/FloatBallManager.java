package games.h365.sdk.floatballwidget;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import games.h365.sdk.floatballwidget.floatball.FloatBall;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.menu.FloatMenu;

/**
 * Shows the float ball and opens a new FloatMenu beside it on each tap. Item clicks close the
 * menu and go to the listener with their FloatMenu.MENU_ code.
 */
public class FloatBallManager {

    /**
     * Told which menu item was clicked.
     */
    public interface OnFloatItemClickListener {
        void onItemClick(int item);
    }

    public int mScreenWidth, mScreenHeight;
    /**
     * Where the ball stands: the top left of its window. It starts at the left edge, half way
     * down the screen.
     */
    public int floatballX, floatballY;

    private Context mContext;
    private WindowManager mWindowManager;
    private FloatBallConfig mConfig;
    private OnFloatItemClickListener mListener;
    private FloatBall mFloatBall;
    private FloatMenu mFloatMenu;

    public FloatBallManager(Context context, FloatBallConfig config, OnFloatItemClickListener listener) {
        mContext = context;
        mConfig = config;
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
        floatballY = mScreenHeight / 2;
        mFloatBall = new FloatBall(context, this, config);
        mFloatBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
    }

    public void show() {
        mFloatBall.attachToWindow(mWindowManager, false);
    }

    private void openMenu() {
        if (mFloatMenu == null) {
            mFloatMenu = new FloatMenu(mContext, this, mConfig);
            mFloatMenu.attachToWindow(mWindowManager);
        }
    }

    public int getBallSize() {
        return mConfig.mSize;
    }

    public FloatBall getFloatBall() {
        return mFloatBall;
    }

    public void closeMenu() {
        if (mFloatMenu != null) {
            mFloatMenu.closeMenu();
        }
    }

    /**
     * Called once the menu has collapsed: removes its window and adds the ball again without the
     * back key, so the key goes back to the game.
     */
    public void reset() {
        if (mFloatMenu != null) {
            mFloatMenu.detachFromWindow(mWindowManager);
            mFloatMenu = null;
        }
        mFloatBall.detachFromWindow(mWindowManager);
        mFloatBall.attachToWindow(mWindowManager, false);
    }

    public void onFloatItemClick(View view, int item) {
        closeMenu();
        mListener.onItemClick(item);
    }

    public void showRedPoint(boolean show) {
        mFloatBall.showRedPoint(show);
    }
}
