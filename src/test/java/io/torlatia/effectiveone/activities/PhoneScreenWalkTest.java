/*
 * Walks the screens a few touches from the dashboard on a 360 x 740 dp phone, with native graphics
 * so views get real sizes and positions. tap() checks by hit-testing that a touch at a view's
 * centre reaches that view, then sends real DOWN and UP events. usable() checks each shown control
 * and text and adds failures to the faults list instead of stopping, so the final assertion lists
 * every problem at once. endTour runs before each check and tap so guided-tour overlays are taken
 * down first, and settle pumps the main looper between steps.
 */
package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.torlatia.effectiveone.R;

/**
 * The screens within a few touches of the start, on a phone of 360 x 740 dp: each way in is
 * followed by a touch at the control's centre, and every control and text shown on the screen it
 * opens must have a size, lie on the screen (or in a list or scroll view that brings it there) and
 * take a touch at its centre itself, not a view over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenWalkTest {

    /**
     * The first loop polls up to 100 rounds until done holds, and the second always adds 20 more
     * for follow-on work. With () -> false, both loops run to the end: 120 × 50 ms of looper time
     * and about 2.4 s of sleep.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Loads run on background executors and deliver on the main looper.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Builds a label for failure messages: the class name, the id's resource entry name (empty
     * without an id) and, for a TextView, its quoted text.
     */
    private static String name(View view) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + "(" + id + ")" + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
    }

    /** The view that a touch at (x, y) of the window reaches: the topmost one that takes touches. */
    private static View touched(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Right and bottom edges are exclusive. For example, a view at x 0 that is 100 px wide
        // takes x 99 but not x 100.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            // The sort is stable and the children are visited from the end, so among equal Z the
            // later child, the one drawn on top, is tried first.
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = children.size() - 1; i >= 0; i--) {
                View found = touched(children.get(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // When no child takes the touch, the group takes it only if it is clickable or
        // long-clickable itself.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean scrolls(View view) {
        // True when any ancestor is a list, pager or scroll container that can move the view into
        // sight.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof RecyclerView || parent instanceof ScrollView || parent instanceof NestedScrollView
                    || parent instanceof AbsListView || parent instanceof ViewPager || parent instanceof HorizontalScrollView) {
                return true;
            }
        }
        return false;
    }

    /** What the walk found wrong, all screens together. */
    private final List<String> faults = new ArrayList<>();

    private void check(boolean ok, String fault) {
        if (!ok) {
            faults.add(fault);
        }
    }

    /** Every shown control and text of the part has a size, lies on its window and takes its own touches. */
    private void usable(View part, String screen) throws Exception {
        // Ends the tour first so that its overlay does not count as covering a control.
        View root = part.getRootView();
        endTour(root);
        List<View> views = new ArrayList<>();
        collect(part, views);
        for (View view : views) {
            // Clickable views with an id count as controls and TextViews with text count as texts;
            // every other view is skipped.
            boolean control = view.isClickable() && view.getId() != View.NO_ID;
            boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
            if (!control && !text) {
                continue;
            }
            String what = screen + ": " + name(view);
            check(view.getWidth() > 0 && view.getHeight() > 0, what + " is 0 px");
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect shown = new Rect();
            // Whole means the visible rect is the view's full size and the view lies inside the
            // root's bounds.
            boolean whole = view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()
                    && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight();
            // A row of a list or scroll view may lie partly out of sight: scrolling brings it in.
            check(whole || scrolls(view), what + " is off the screen or cut at " + at[0] + "," + at[1]);
            // Only controls shown whole get the touch check, since the centre of a cut control may
            // not be on the screen.
            if (control && whole) {
                View taker = taker(view);
                // A floating button may lie over a list's row: the list scrolls the row out from under it.
                boolean floatsOverRow = scrolls(view) && taker instanceof FloatingActionButton;
                check(floatsOverRow || within(taker, view), what + " is under " + (taker == null ? "nothing" : name(taker)));
            }
        }
    }

    /** The view that a touch at the centre of the given one reaches. */
    private static View taker(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return touched(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Whether the touched view is the control or lies inside it. */
    private static boolean within(View touched, View control) {
        // Walks up from the touched view; a null touched view gives false.
        for (Object view = touched; view instanceof View; view = ((View) view).getParent()) {
            if (view == control) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-order walk that skips invisible or gone views together with everything under them.
     */
    private static void collect(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** A finger's tap at the centre of the view, through its window; the view must take it. */
    private static void tap(View view) throws Exception {
        assertNotNull(view);
        View root = view.getRootView();
        endTour(root);
        // The user scrolls a list or scroll view till the control is in sight.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle(() -> false);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Unlike usable, which only records faults, a failed tap stops the test at once.
        assertTrue(name(view) + " can't be touched at " + x + "," + y, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && x < root.getWidth() && y < root.getHeight());
        View taker = taker(view);
        assertTrue(name(view) + " is under " + (taker == null ? "nothing" : name(taker)), within(taker, view));
        long time = SystemClock.uptimeMillis();
        // DOWN, then 150 ms of looper time, then UP 150 ms later: well under the long-press
        // timeout, so the view sees a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, y, 0));
        settle(() -> false);
    }

    /** Taps each target that the guided tour shows, as a new user does, till the tour is over. */
    private static void endTour(View root) throws Exception {
        // targetBounds is a private field of TapTargetView, read by reflection to find where the
        // tour expects the tap.
        Field targetBounds = TapTargetView.class.getDeclaredField("targetBounds");
        targetBounds.setAccessible(true);
        // At most 10 tour steps are tapped, and the loop returns early as soon as no tour view is
        // shown.
        for (int i = 0; i < 10; i++) {
            TapTargetView tour = tour(root);
            if (tour == null) {
                return;
            }
            Rect target = (Rect) targetBounds.get(tour);
            long time = SystemClock.uptimeMillis();
            tour.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, target.centerX(), target.centerY(), 0));
            tour.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, target.centerX(), target.centerY(), 0));
            settle(() -> false);
        }
    }

    private static TapTargetView tour(View view) {
        // Depth-first search that returns the first shown TapTargetView, or null if there is none.
        if (view instanceof TapTargetView && view.isShown()) {
            return (TapTargetView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TapTargetView found = tour(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity opened(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from.getClass().getSimpleName(), intent);
        Activity next;
        try {
            // Builds the started activity from the intent's component class name, with the intent
            // passed along so its extras arrive.
            next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        settle(() -> false);
        return next;
    }

    private static View dialog(Dialog before) throws InterruptedException {
        // Waits for a dialog other than the one recorded before the tap, and returns the decor
        // view of the new one.
        settle(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue("no dialog opened", shown != null && shown != before && shown.isShowing());
        return shown.getWindow().getDecorView();
    }

    @Test
    public void screensNearTheStartFitAPhone() throws Exception {
        // Seeds the data and opens the dashboard through TaskEditorTest's helpers.
        TaskEditorTest.awaitSeed();
        DashboardActivity dashboard = TaskEditorTest.openDashboard();
        View root = dashboard.getWindow().getDecorView();
        // The day plan's guided tour appears after loading, so the test waits for it before ending
        // it.
        settle(() -> tour(root) != null);
        endTour(root);
        usable(root, "day plan");

        tap(dashboard.findViewById(R.id.show_app_bar_items_icon));
        usable(root, "day plan, bar open");
        // The bar's add-time-block item opens the day templates in the container; back returns to
        // the day plan.
        tap(dashboard.findViewById(R.id.addNewTimeblockLayout).findViewById(R.id.bottomAppBarItemIcon));
        usable(dashboard.findViewById(R.id.container), "day templates");
        dashboard.onBackPressed();
        settle(() -> false);
        // The sync item opens the backup activity, which is checked in its own window.
        tap(dashboard.findViewById(R.id.syncLayout).findViewById(R.id.bottomAppBarItemIcon));
        usable(opened(dashboard).getWindow().getDecorView(), "backup");

        tap(dashboard.findViewById(R.id.role_goal_btn));
        usable(dashboard.findViewById(R.id.role_goal_drawer_layout), "roles drawer");
        dashboard.onBackPressed();
        settle(() -> false);

        tap(dashboard.findViewById(R.id.accountName));
        // The account panel is found by its fragment tag and then closed through its dialog.
        AccountFragment panel = (AccountFragment) dashboard.getSupportFragmentManager().findFragmentByTag("AccountFragment");
        usable(panel.getView(), "account panel");
        panel.getDialog().onBackPressed();
        settle(() -> false);

        // Keeps the latest dialog so that dialog() can tell the purpose dialog apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(dashboard.findViewById(R.id.purposeIcon));
        View purpose = dialog(before);
        usable(purpose, "purpose");
        tap(purpose.findViewById(R.id.saveAndCloseBtn));

        tap(dashboard.findViewById(R.id.search_icon));
        usable(dashboard.findViewById(R.id.container), "search");
        dashboard.onBackPressed();
        settle(() -> false);

        tap(dashboard.findViewById(R.id.navigation_menu_icon));
        usable(opened(dashboard).getWindow().getDecorView(), "settings");

        tap(dashboard.findViewById(R.id.membershipLayout));
        usable(opened(dashboard).getWindow().getDecorView(), "membership");

        tap(dashboard.findViewById(R.id.fab));
        usable(opened(dashboard).getWindow().getDecorView(), "quick add");

        before = ShadowDialog.getLatestDialog();
        tap(dashboard.findViewById(R.id.more_btn));
        usable(dialog(before), "more options");
        ShadowDialog.getLatestDialog().onBackPressed();
        settle(() -> false);

        tap(dashboard.findViewById(R.id.weekly_timeline_btn));
        usable(dashboard.findViewById(R.id.frame_container), "week plan");

        tap(dashboard.findViewById(R.id.role_goal_btn));
        // Opens the roles drawer again and taps its first role row to reach the role page.
        tap(((RecyclerView) dashboard.findViewById(R.id.rolesRecyclerView)).getChildAt(0));
        // The role page's guided tour comes once its goals have loaded.
        settle(() -> tour(root) != null);
        usable(dashboard.findViewById(R.id.frame_container), "role page");
        // Every fault found on every screen is reported together, one per line.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }
}
