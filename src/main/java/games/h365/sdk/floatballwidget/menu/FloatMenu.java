/*
 * Shows the float ball's menu in its own window: a frame as wide as the screen that holds one
 * MenuLayout, placed beside the ball and slid open or shut. attachToWindow works out the window
 * position and side from the ball coordinates held by FloatBallManager. It then sets the
 * MenuLayout's gravity and arc, queues the opening slide and adds the window. closeMenu and touch
 * releases run the same toggle to slide the menu shut, and the back key is handed to the manager's
 * closeMenu. Once MenuLayout.onDone sees the menu collapsed, it calls remove. isAdded keeps attach
 * and detach paired, and the item setters forward to MenuLayout.
 */
package games.h365.sdk.floatballwidget.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.FloatBallUtil;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;

/**
 * 菜单控制类
 */
public class FloatMenu extends FrameLayout {


    /**
     * 位置类型
     */
    public static final int LEFT_CENTER = 1;
    /**
     * computeMenuLayout only returns LEFT_CENTER or RIGHT_CENTER; CENTER is handled by
     * refreshPathMenu and MenuLayout.computeCenterXY but is not produced there.
     */
    public static final int CENTER = 2;
    public static final int RIGHT_CENTER = CENTER + 1;

    /**
     * 功能回调类型
     */
    /**
     * 同步H币余额
     */
    public static final int MENU_SYNC_H_COINS_BALANCE = 0;
    /**
     * 前往充值
     */
    public static final int MENU_TOP_UP = 1;
    /**
     * H币明细
     */
    public static final int MENU_TRANSACTION_RECORD = 2;
    /**
     * 账号中心
     */
    public static final int MENU_FORGOT_PASSWORD = 3;
    /**
     * 常见问题
     */
    public static final int MENU_FAQ = 4;
    /**
     * 客户服务
     */
    public static final int MENU_CS = 5;
    /**
     * 最新公告
     */
    public static final int MENU_NOTICE = 6;
    /**
     * 通知中心
     */
    public static final int MENU_NOTIFICATION = 7;

    /**
     * Slide length passed to MenuLayout.switchState, and also the delay in milliseconds before
     * attachToWindow re-adds the float ball.
     */
    private int mDuration = 250;
    private int mBallSize;
    /**
     * Side code from computeMenuLayout; toggle passes it to every switchState call, so it must be
     * set before the first toggle.
     */
    private int mPosition;

    /**
     * 菜单的宽度
     */
    private int mSize;

    private ImageView mIconView;

    private MenuLayout mMenuLayout;

    private WindowManager.LayoutParams mLayoutParams;
    private FloatBallConfig ballConfig;
    private FloatBallManager floatBallManager;

    /**
     * Guards attachToWindow and detachFromWindow so the view is added to and removed from the
     * WindowManager at most once per pairing.
     */
    private boolean isAdded = false;
    private boolean mListenBackEvent = true;

    /**
     * mSize is the full screen width, so the menu window spans the screen and the MATCH_PARENT
     * MenuLayout inside it gets that width.
     */
    public FloatMenu(Context context, FloatBallManager floatBallManager, FloatBallConfig config){
        super(context);
        this.floatBallManager = floatBallManager;
        this.ballConfig = config;
        this.mSize = floatBallManager.mScreenWidth;
        init(context);
    }

    private void addControlLayout(Context context) {
    }

    /**
     * The layout starts INVISIBLE; toggle makes it VISIBLE before each switch, and
     * detachFromWindow sets it GONE.
     */
    private void addMenuLayout(Context context) {
        mMenuLayout = new MenuLayout(context, floatBallManager, ballConfig);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mMenuLayout, params);
        mMenuLayout.setVisibility(View.INVISIBLE);
    }

    private void init(Context context) {
        initLayoutParams(context);
        mBallSize = floatBallManager.getBallSize();
        // The window is three config sizes tall, e.g. 600 px for a size of 200. MenuLayout
        // measures itself at full screen height and is centred vertically by refreshPathMenu's
        // gravity, so its centerY lands at the window's middle.
        mLayoutParams.height = ballConfig.mSize * 3;
        mLayoutParams.width = mSize;
        addMenuLayout(context);
        addControlLayout(context);
        if (mListenBackEvent) {
            /**
             * setFocusableInTouchMode(true)和setOnKeyListener同时生效，
             * 拦截物理返回键，改为关闭悬浮球菜单,避免返回键点一次直接退出应用
             */
            setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Only the BACK key-down is consumed; returning false lets every other key
                    // event through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        floatBallManager.closeMenu();
                        return true;
                    }
                    return false;
                }

            });
            setFocusableInTouchMode(true);
        }
    }

    private void initLayoutParams(Context context) {
        mLayoutParams = FloatBallUtil.getLayoutParams(context,this.mListenBackEvent);
    }

    /**
     * A positive duration always switches, opening or closing. Duration 0 switches only when
     * expanded, so detachFromWindow's toggle(0) shuts an open menu and leaves a closed one alone.
     */
    private void toggle(final int duration) {
        if (mMenuLayout.isExpanded() || duration > 0) {
            mMenuLayout.setVisibility(View.VISIBLE);
            // Before the window's first layout the width is 0, as in attachToWindow where toggle
            // runs before addView. The switch therefore waits for the first global layout, and the
            // listener removes itself so it runs just once.
            if (getWidth() == 0) {
                getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {

                                    @Override
                                    public void onGlobalLayout() {
                                        mMenuLayout.switchState(mPosition, duration);
                                        removeViewTreeObserver(this);
                                    }
                                });
            } else {
                mMenuLayout.switchState(mPosition, duration);
            }
        }
    }

    /**
     * Returns true when the window was added, false when it already was.
     */
    public boolean attachToWindow(WindowManager windowManager) {
        if (!isAdded) {
            mLayoutParams.x = floatBallManager.floatballX;
            mLayoutParams.y = floatBallManager.floatballY - (mSize / 2);
            // computeMenuLayout overwrites x and y and picks the side, which refreshPathMenu turns
            // into gravity and an arc before the opening switch is queued.
            mPosition = computeMenuLayout(mLayoutParams);
            refreshPathMenu(mPosition);
            toggle(mDuration);
            windowManager.addView(this, mLayoutParams);

            // A Handler built without a Looper binds to the calling thread's Looper, so this must
            // run on a thread that has one. After mDuration ms the float ball window is removed
            // and added again, which places it after the menu window in the WindowManager's add
            // order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatBallManager.getFloatBall().detachFromWindow(windowManager);
                    floatBallManager.getFloatBall().attachToWindow(windowManager,true);
                }
            },mDuration);

            isAdded = true;
            return true;
        }
        return false;
    }

    public void closeMenu(){
        if (mMenuLayout.isExpanded()) {
            toggle(mDuration);
        }
    }

    /**
     * Writes the window origin into layoutParams and returns the side. With a 1080 px screen and
     * ball size 120, floatballX 100 is at most 360, giving x = 120/3*2 = 80 and LEFT_CENTER.
     * floatballX 900 is at least 720, giving x = 1080 - 1080 - 80 = -80. Values in between keep x
     * = floatballX, and both of those cases return RIGHT_CENTER.
     */
    public int computeMenuLayout(WindowManager.LayoutParams layoutParams) {

        /** 根据悬浮球的位置进行特殊处理 */
        int targetX = 0;
        int pos = RIGHT_CENTER;

        int halfBallSize = mBallSize/2;
        int halfMenuSize = ballConfig.mSize/2;
        int leftThreshold = floatBallManager.mScreenWidth/3;
        int rightThreshold = floatBallManager.mScreenWidth * 2 /3;
        if (floatBallManager.floatballX <= leftThreshold) {
            /** 左 */
            targetX = mBallSize / 3 * 2;
            pos = LEFT_CENTER;
        }else if (floatBallManager.floatballX >= rightThreshold) {
            /** 右 */
            targetX = floatBallManager.mScreenWidth - mSize - mBallSize / 3 * 2;
        }else {
            //靠近中部
            targetX = floatBallManager.floatballX;
        }

        // On a 1920 px tall screen with ball size 120 and config size 200, floatballY 1500 gives a
        // ball centre of 1560, in the lower half, so y = 1560 - 500 = 1060. floatballY 300 gives a
        // centre of 360 and y = 360 - 100 = 260.
        int ballCenterY = floatBallManager.floatballY + halfBallSize;
        int targetY;
        if (ballCenterY >= floatBallManager.mScreenHeight / 2) {
            /** 下方 */
            targetY = ballCenterY - 5 * halfMenuSize;
        } else {
            /** 上方 */
            targetY = ballCenterY - halfMenuSize;
        }

        layoutParams.x = targetX;
        layoutParams.y = targetY;

        return pos;
    }

    /**
     * An open menu is toggled with duration 0, the layout is hidden and the window removed: with
     * removeViewImmediate when the context is an Activity, removeView otherwise.
     */
    public void detachFromWindow(WindowManager windowManager) {
        if (isAdded) {
            toggle(0);
            mMenuLayout.setVisibility(View.GONE);
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            isAdded = false;
        }
    }

    /**
     * Release, cancel or outside touches close an open menu; returning false leaves every event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            if (mMenuLayout.isExpanded()) {
                toggle(mDuration);
            }
        }
        return false;
    }

    /**
     * mMenuLayout was added with plain ViewGroup.LayoutParams, but FrameLayout.addView converts
     * them to its own type, so the cast holds. The arc's start angle is what MenuLayout.isLeft
     * reads: 270 marks the left side and 90 the right.
     */
    public void refreshPathMenu(int pos) {
        FrameLayout.LayoutParams params = (LayoutParams) mMenuLayout.getLayoutParams();
        switch (pos) {
            case LEFT_CENTER:
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                mMenuLayout.setArc(270, 450, pos);
                break;
            case RIGHT_CENTER:
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                mMenuLayout.setArc(90, 270, pos);
                break;
            case CENTER:
                params.gravity = Gravity.CENTER;
                mMenuLayout.setArc(0.0F, 360.0F, pos);
                break;
            default:
                break;
        }
        mMenuLayout.setLayoutParams(params);
    }

    /**
     * 清除已经注册的回调、监听，恢复初始状态
     */
    public void remove() {
        // Called from MenuLayout.onDone once a closing switch finishes; the expanded flag is
        // forced false here as well.
        floatBallManager.reset();
        mMenuLayout.setExpand(false);
    }

    /**
     * Used by the one-shot layout listener in toggle.
     */
    public void removeViewTreeObserver(ViewTreeObserver.OnGlobalLayoutListener victim) {
        getViewTreeObserver().removeOnGlobalLayoutListener(victim);
    }

    /**
     * These setters forward to MenuLayout, which updates both mirrored item rows.
     */
    public void setAccountItemVisibility(boolean visible) {
        mMenuLayout.setAccountItemVisibility(visible);
    }

    public void setCSItemVisibility(boolean visible) {
        mMenuLayout.setCSItemVisibility(visible);
    }

    public void setFAQItemVisibility(boolean visible) {
        mMenuLayout.setFAQItemVisibility(visible);
    }

    public void setHCoinsItemVisibility(boolean visible) {
        mMenuLayout.setHCoinsItemVisibility(visible);
    }

    public void updateHCoinsBalanceText(String text) {
        mMenuLayout.setHCoinsBalanceText(text);
    }

    public void setNoticeItemRedDot(boolean flag) {
        mMenuLayout.setNoticeItemRedDot(flag);
    }

    public void setNoticeItemVisibility(boolean visible) {
        mMenuLayout.setNoticeItemVisibility(visible);
    }

    public void setNotificationItemRedDot(int num) {
        mMenuLayout.setNotificationItemRedDot(num);
    }

    public void setNotificationItemVisibility(boolean visible) {
        mMenuLayout.setNotificationItemVisibility(visible);
    }
}
