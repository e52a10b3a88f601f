/*
 * Draws the menu's row of items and slides it in from the screen edge beside the float ball. Two
 * inflated copies of the same items exist, one per side. computeChildFrame shows the copy for the
 * current side and hides the other, and every setter updates both so that switching sides keeps
 * their state. FloatMenu calls setArc to choose the side and switchState to open or close.
 * switchState starts a ScrollRunner built with this view as its ICarrier. onMove re-lays the row
 * at each offset, and onDone ends the move and, after a close, has FloatMenu reset. Item clicks
 * report a FloatMenu code to FloatBallManager, and red-dot flags are stored in preferences.
 */
package games.h365.sdk.floatballwidget.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.runner.ICarrier;
import games.h365.sdk.floatballwidget.runner.ScrollRunner;
import games.h365.sdk.floatballwidget.utils.SPUtils;

public class MenuLayout extends ViewGroup
        implements ICarrier {

    /**
     * Preference keys for the two red-dot flags; isRedPointEnable ORs them into the float ball's
     * own red point.
     */
    public static final String SP_IS_SHOW_NOTICE_RED = "isShowNoticeRed";
    public static final String SP_IS_SHOW_NOTIFICATION_RED = "isShowNotificationRed";

    private boolean mExpanded = false;
    /**
     * True from switchState until onDone; while it is set, onLayout and requestLayout do nothing,
     * so only onMove positions the row.
     */
    private boolean isMoving = false;
    private int position = FloatMenu.LEFT_CENTER;
    private int screenWidth;
    /**
     * Width of floatLeftView, measured in switchState; it is the slide distance.
     */
    private int mRadius;
    private int screenHeight;
    private int centerX = 0, centerY = 0;

    /**
     * Only the start angle affects placement, through isLeft; mToDegrees is only compared in
     * setArc.
     */
    private float mFromDegrees;
    private float mToDegrees;


    private ScrollRunner mRunner;
    /**
     * floatLeftView is the copy shown when isLeft is false (ball on the right), and floatRightView
     * the one shown when isLeft is true.
     */
    private View floatLeftView;
    private View floatRightView;
    private FloatBallManager mFloatBallManager;
    private FloatBallConfig floatBallConfig;

    public MenuLayout(Context context, FloatBallManager floatBallManager, FloatBallConfig config) {
        this(context, floatBallManager, config, null);
    }


    public MenuLayout(Context context, FloatBallManager floatBallManager, FloatBallConfig config, AttributeSet attrs) {
        super(context, attrs);
        this.mFloatBallManager = floatBallManager;
        this.floatBallConfig = config;
        this.screenWidth = floatBallManager.mScreenWidth;
        this.screenHeight = floatBallManager.mScreenHeight;
        mRunner = new ScrollRunner(this);
        // Needed for ViewGroup to consult getChildDrawingOrder when drawing.
        setChildrenDrawingOrderEnabled(true);

        // Inflated with attachToRoot false and then added with wrap-content params, so each copy
        // measures to its content.
        floatLeftView = LayoutInflater.from(context).inflate(R.layout.view_float_left, this, false);
        addView(floatLeftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        floatRightView = LayoutInflater.from(context).inflate(R.layout.view_float_right, this, false);
        addView(floatRightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setItemClickAction();

    }

    /**
     * centerX is ignored; the row is centred on centerY and its horizontal edge follows left. Left
     * side, with a 300 px row: left 300 gives 0..300 (fully shown) and left 0 gives -300..0 (just
     * off screen). Right side, on a 1080 px screen: left 0 gives 780..1080 and left 300 gives
     * 1080..1380.
     */
    private Rect computeChildFrame(final int centerX, final int centerY, int left) {
        Rect r = new Rect();
        if (isLeft()) {
            floatRightView.setVisibility(VISIBLE);
            floatLeftView.setVisibility(GONE);
            int childWidth = floatRightView.getMeasuredWidth();
            int halfChildHeight = floatRightView.getMeasuredHeight() / 2;
            r.left = left - childWidth;
            r.right = left;
            r.top = centerY - halfChildHeight;
            r.bottom = centerY + halfChildHeight;
        } else {
            floatRightView.setVisibility(GONE);
            floatLeftView.setVisibility(VISIBLE);
            int childWidth = floatLeftView.getMeasuredWidth();
            int halfChildHeight = floatLeftView.getMeasuredHeight() / 2;
            r.left = screenWidth - childWidth + left;
            r.right = screenWidth + left;
            r.top = centerY - halfChildHeight;
            r.bottom = centerY + halfChildHeight;
        }
        return r;
    }

    /**
     * The quadrant of the start angle decides the side. 270/90 = 3 and 0/90 = 0 count as left,
     * while 90/90 = 1 is right. So LEFT_CENTER and CENTER arcs, and the initial 0, lay out on the
     * left; RIGHT_CENTER lays out on the right.
     */
    private boolean isLeft() {
        int quadrant = (int) (mFromDegrees / 90);
        return quadrant == 0 || quadrant == 3;
    }

    /**
     * Each button in both copies reports the same FloatMenu code, with account_item mapped to
     * MENU_FORGOT_PASSWORD. The saved notice red-dot flag is restored here, which also refreshes
     * the ball's red point through setNoticeItemRedDot.
     */
    private void setItemClickAction() {
        floatLeftView.findViewById(R.id.h_coins_balance_left).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_SYNC_H_COINS_BALANCE));
        floatRightView.findViewById(R.id.h_coins_balance_right).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_SYNC_H_COINS_BALANCE));
        floatLeftView.findViewById(R.id.h_coins_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_TOP_UP));
        floatRightView.findViewById(R.id.h_coins_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_TOP_UP));
        floatLeftView.findViewById(R.id.transaction_record_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_TRANSACTION_RECORD));
        floatRightView.findViewById(R.id.transaction_record_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_TRANSACTION_RECORD));
        floatLeftView.findViewById(R.id.account_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_FORGOT_PASSWORD));
        floatRightView.findViewById(R.id.account_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_FORGOT_PASSWORD));
        floatLeftView.findViewById(R.id.faq_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_FAQ));
        floatRightView.findViewById(R.id.faq_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_FAQ));
        floatLeftView.findViewById(R.id.cs_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_CS));
        floatRightView.findViewById(R.id.cs_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_CS));

        boolean isNoticeRedPointEnable = (boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTICE_RED, false);
        setNoticeItemRedDot(isNoticeRedPointEnable);
        floatLeftView.findViewById(R.id.notice_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_NOTICE));
        floatRightView.findViewById(R.id.notice_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_NOTICE));

        floatLeftView.findViewById(R.id.notification_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_NOTIFICATION));
        floatRightView.findViewById(R.id.notification_item).setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_NOTIFICATION));
    }

    /**
     * Both children get the same rectangle, sized from whichever copy computeChildFrame makes
     * visible; the other copy is GONE, so only one is drawn.
     */
    private void layoutItem(int left) {
        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            int index = getChildDrawingOrder(itemCount, i);
            Rect r = computeChildFrame(centerX, centerY, left);
            getChildAt(index).layout(r.left, r.top, r.right, r.bottom);
        }
    }

    /**
     * Only centerY is read later. It is half the screen height, the centre of this view.
     */
    public void computeCenterXY(int pos) {
        switch (pos) {
            case FloatMenu.LEFT_CENTER:
                centerX = 0;
                centerY = screenHeight / 2;
                break;
            case FloatMenu.CENTER:
                centerX = screenWidth / 2;
                centerY = screenHeight / 2;
                break;
            case FloatMenu.RIGHT_CENTER:
                centerX = screenWidth;
                centerY = screenHeight / 2;
                break;
            default:
                break;
        }
    }


    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Reverses the drawing order when the row is on the right; on the left, children draw in
        // the order they were added.
        return !isLeft() ? childCount - i - 1 : i;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * True when either stored flag is set; a flag that was never stored reads as false.
     */
    public boolean isRedPointEnable() {
        boolean isNoticeRedPointEnable = (boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTICE_RED, false);
        boolean isNotificationRedPointEnable = (boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTIFICATION_RED, false);
        return isNoticeRedPointEnable || isNotificationRedPointEnable;
    }

    @Override
    public void onDone() {
        isMoving = false;
        if (!mExpanded) {
            // The cast relies on this view sitting inside a FloatMenu, as FloatMenu.addMenuLayout
            // places it. After a close, remove resets the manager and sets mExpanded false again.
            final FloatMenu parent = (FloatMenu) getParent();
            parent.remove();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isMoving) {
            //这里的left在悬浮球在左时为0，在悬浮球在右时为屏幕宽, 即childFrame.right = child.right + left.
            computeCenterXY(position);
            // When expanded, left becomes the floatLeftView width on the left side and 0 on the
            // right, showing the row fully. When collapsed it is 0 on the left and the screen
            // width on the right, which puts the row off screen.
            int left = 0;
            if (isLeft()) {
                left = 0;
            } else {
                left = mFloatBallManager.mScreenWidth;
            }
            left = isExpanded() ? (isLeft() ? floatLeftView.getMeasuredWidth() : 0) : left;
            layoutItem(left);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Children are measured UNSPECIFIED so each row takes its natural size; the view
            // itself claims the full screen size whatever specs it is given.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        }
        setMeasuredDimension(screenWidth, screenHeight);
    }


    @Override
    public void onMove(int dx, int dy, int transX, int transY) {
        // Only the horizontal offset is used; it becomes the left argument of layoutItem.
        layoutItem(transX);
    }


    @Override
    public void requestLayout() {
        // Layout requests are dropped while moving, including those raised when computeChildFrame
        // switches child visibility during a slide.
        if (!isMoving) {
            super.requestLayout();
        }
    }

    public void setAccountItemVisibility(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.account_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.account_item).setVisibility(visibility);
    }


    /**
     * position is always stored, but the centre is recomputed and a layout requested only when an
     * angle changes.
     */
    public void setArc(float fromDegrees, float toDegrees, int pos) {
        this.position = pos;
        if (mFromDegrees != fromDegrees || mToDegrees != toDegrees) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            computeCenterXY(pos);
            requestLayout();
        }
    }

    public void setCSItemVisibility(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.cs_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.cs_item).setVisibility(visibility);
    }

    /**
     * Sets the flag without animating; switchState toggles it instead.
     */
    public void setExpand(boolean expand) {
        mExpanded = expand;
    }

    public void setFAQItemVisibility(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.faq_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.faq_item).setVisibility(visibility);
    }

    public void setHCoinsBalanceText(String text) {
        ((TextView) floatLeftView.findViewById(R.id.h_coins_balance_text)).setText(text);
        ((TextView) floatRightView.findViewById(R.id.h_coins_balance_text)).setText(text);
    }

    public void setHCoinsItemVisibility(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.h_coins_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.h_coins_item).setVisibility(visibility);
    }

    /**
     * Shows or hides the notice dot in both copies and saves the flag. It then recomputes the
     * ball's red point from both saved flags, so the save must come before isRedPointEnable.
     */
    public void setNoticeItemRedDot(boolean flag) {
        final int visibility = flag ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.notice_red_dot).setVisibility(visibility);
        floatRightView.findViewById(R.id.notice_red_dot).setVisibility(visibility);
        SPUtils.put(getContext(), SP_IS_SHOW_NOTICE_RED, flag);
        mFloatBallManager.showRedPoint(isRedPointEnable());
    }

    public void setNoticeItemVisibility(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.notice_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.notice_item).setVisibility(visibility);
    }

    /**
     * A count above 0 shows the dot and saves true. The label caps at 99+: 42 shows 42, 99 and
     * above show 99+, and 0 still sets the text 0 while the dot is hidden.
     */
    public void setNotificationItemRedDot(int num) {
        final int visibility = num > 0 ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.notification_red_dot).setVisibility(visibility);
        floatRightView.findViewById(R.id.notification_red_dot).setVisibility(visibility);

        SPUtils.put(getContext(), SP_IS_SHOW_NOTIFICATION_RED, num > 0);
        mFloatBallManager.showRedPoint(isRedPointEnable());

        ((TextView) floatLeftView.findViewById(R.id.notification_unread_text)).setText(num < 99 ? String.valueOf(num) : "99+");
        ((TextView) floatRightView.findViewById(R.id.notification_unread_text)).setText(num < 99 ? String.valueOf(num) : "99+");
    }

    public void setNotificationItemVisibility(boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.notification_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.notification_item).setVisibility(visibility);
    }

    /**
     * Flips mExpanded, marks the move, measures floatLeftView for mRadius and starts the runner
     * with a start value and an end value. With mRadius 300, opening on the left passes 0 and 300
     * and closing passes 300 and -300. On the right, opening passes 300 and -300 and closing
     * passes 0 and 300. In computeChildFrame, offset 300 shows the left row fully and offset 0 the
     * right row.
     */
    public void switchState(int pos, int duration) {
        this.position = pos;
        mExpanded = !mExpanded;
        isMoving = true;
        int startX = 0;
        int endX = 0;
        floatLeftView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mRadius = floatLeftView.getMeasuredWidth();
        if (isLeft()) {
            if (!mExpanded) {
                startX = mRadius;
            }
            endX = mExpanded ? mRadius : -mRadius;
        } else {
            if (mExpanded) {
                startX = mRadius;
            }
            endX = mExpanded ? -mRadius : mRadius;
        }
        mRunner.start(startX, 0, endX, 0, duration);
    }
}
