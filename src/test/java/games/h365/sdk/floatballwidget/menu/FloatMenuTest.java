/*
 * Checks the floating ball's menu: which side it opens on, that each item reports its constant to
 * the manager's listener and closes the menu, that item red dots are mirrored on the ball, and
 * that the back key closes the menu. setUp builds a plain activity, clears the "float_ball"
 * preferences so no saved ball position carries over, and shows a FloatBallManager with a 144 px
 * ball. The ball's click listener appends to clicked. Open menus are found among the views held by
 * the shadow window manager, and the main looper is idled so that posted and delayed work runs
 * before assertions.
 */
package games.h365.sdk.floatballwidget.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A portrait phone of 412 dp at 3x, in touch mode, with a ball of 144 px; real text measures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w412dp-h892dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatMenuTest {
    private Activity activity;
    private WindowManager wm;
    private FloatBallManager manager;
    /**
     * Item constants in the order the listener received them, compared as a whole list after all
     * clicks.
     */
    private final List<Integer> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("float_ball", Context.MODE_PRIVATE).edit().clear().commit();
        wm = activity.getWindowManager();
        manager = new FloatBallManager(activity, new FloatBallConfig(144), clicked::add);
        manager.show();
    }

    /** One tap on the ball. */
    private FloatMenu openMenu() {
        View ball = manager.getFloatBall();
        assertTrue(ball.isInTouchMode());
        long now = SystemClock.uptimeMillis();
        // The point (70, 70) lies inside the 144 px ball. The down and up events share that point
        // and are 80 ms apart, so the ball sees a tap rather than a drag.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 70, 70, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 70, 70, 0));
        idle();
        // Returns the first FloatMenu added to the window manager, or null if the tap opened none.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (v instanceof FloatMenu) return (FloatMenu) v;
        }
        return null;
    }

    private void idle() {
        // Runs main-looper tasks due within the next second of the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown panel lies within the screen, and no label breaks inside a word. */
    private void assertPanelFits(FloatMenu menu, int balanceId) {
        // The panel is the balance view's parent; adding the window's x to the panel's left and
        // right gives its screen edges.
        ViewGroup panel = (ViewGroup) menu.findViewById(balanceId).getParent();
        int x = ((WindowManager.LayoutParams) menu.getLayoutParams()).x;
        assertTrue(x + panel.getLeft() >= 0);
        assertTrue(x + panel.getRight() <= manager.mScreenWidth);
        for (int i = 0; i < panel.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) panel.getChildAt(i);
            // The label is taken to be each item's last child.
            TextView label = (TextView) item.getChildAt(item.getChildCount() - 1);
            Layout layout = label.getLayout();
            // For every line except the last, the character before the break must be a space.
            // "Transaction Record" wrapped after "Transaction " passes; a break inside
            // "Transac|tion" fails.
            for (int line = 0; line + 1 < layout.getLineCount(); line++) {
                assertEquals(' ', label.getText().charAt(layout.getLineEnd(line) - 1));
            }
        }
    }

    private boolean ballRedPoint() {
        // Child 1 of the ball's view group is the ball's red point.
        return ((ViewGroup) manager.getFloatBall()).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void menuOpensOnTheBallsSideAndItemsReachTheListener() {
        FloatMenu menu = openMenu();
        // Before the ball is moved, the menu uses its right-hand balance view.
        assertTrue(menu.findViewById(R.id.h_coins_balance_right).isShown());
        assertFalse(menu.findViewById(R.id.h_coins_balance_left).isShown());
        // Slid fully out from the window's left edge.
        assertEquals(0, ((View) menu.findViewById(R.id.h_coins_balance_right).getParent()).getLeft());
        assertPanelFits(menu, R.id.h_coins_balance_right);

        // The menu is reopened for every item after the first, because each click closes it.
        // account_item reports MENU_FORGOT_PASSWORD.
        int[] ids = {R.id.h_coins_balance_right, R.id.h_coins_item, R.id.transaction_record_item, R.id.account_item,
                R.id.faq_item, R.id.cs_item, R.id.notice_item, R.id.notification_item};
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) menu = openMenu();
            menu.findViewById(ids[i]).performClick();
            idle();
            assertFalse(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(menu));
        }
        assertEquals(List.of(FloatMenu.MENU_SYNC_H_COINS_BALANCE, FloatMenu.MENU_TOP_UP,
                FloatMenu.MENU_TRANSACTION_RECORD, FloatMenu.MENU_FORGOT_PASSWORD, FloatMenu.MENU_FAQ,
                FloatMenu.MENU_CS, FloatMenu.MENU_NOTICE, FloatMenu.MENU_NOTIFICATION), clicked);

        // Placing the ball at screen width minus its 144 px puts it against the right edge. The
        // menu then switches to its left-hand views, and the panel's right edge equals the screen
        // width.
        manager.floatballX = manager.mScreenWidth - 144;
        menu = openMenu();
        assertTrue(menu.findViewById(R.id.h_coins_balance_left).isShown());
        assertFalse(menu.findViewById(R.id.h_coins_balance_right).isShown());
        assertEquals(manager.mScreenWidth, ((View) menu.findViewById(R.id.h_coins_balance_left).getParent()).getRight());
        assertPanelFits(menu, R.id.h_coins_balance_left);
    }

    @Test
    public void redDotsAndBackKey() {
        FloatMenu menu = openMenu();
        // A count of 120 is shown as "99+" and also lights the ball's red point; a count of 0
        // hides both.
        menu.setNotificationItemRedDot(120);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.notification_red_dot).getVisibility());
        assertEquals("99+", ((TextView) menu.findViewById(R.id.notification_unread_text)).getText().toString());
        assertTrue(ballRedPoint());
        menu.setNotificationItemRedDot(0);
        assertEquals(View.GONE, menu.findViewById(R.id.notification_red_dot).getVisibility());
        assertFalse(ballRedPoint());

        // The notice dot set here must survive closing the menu and still show, along with the
        // ball's point, when the menu reopens.
        menu.setNoticeItemRedDot(true);
        // Focus is requested so that the menu receives the back key; true means the key was
        // consumed.
        menu.requestFocus();
        assertTrue(menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertFalse(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(menu));

        menu = openMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.notice_red_dot).getVisibility());
        assertTrue(ballRedPoint());
        // While the menu is open the ball holds the focus, so the back key reaches it too.
        assertTrue(manager.getFloatBall().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertFalse(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(menu));
    }
}
