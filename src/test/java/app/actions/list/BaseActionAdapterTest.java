/*
 * Drives BaseActionAdapter through a small subclass whose bind hooks log each item they get into
 * bound, on a RecyclerView laid out inside a Robolectric activity. showDay builds a day of two
 * time blocks with tasks, a SectionItem and an AdItem. The tests then either lay out and read
 * bound, or call the adapter's collapse, expand, notify and move methods and check item counts,
 * flat positions and getItemAt. Each data change is made on the group or child lists first and
 * then reported with the matching notify call. DayPositions' time lookup is checked against the
 * same groups.
 */
package app.actions.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.holders.ActionViewHolder;
import app.actions.holders.AdContentViewHolder;
import app.actions.holders.AdViewHolder;
import app.actions.holders.HeaderHolder;
import app.actions.rows.ActionRow;
import app.actions.rows.SectionItem;
import app.ads.AdItem;
import app.calendar.ItemActionCallbacks;
import app.model2.Tour;
import app.model2.TreeNode;
import io.torlatia.effectiveone.R;
import positions.DayPositions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A day list of time blocks with their tasks, shown through BaseActionAdapter on a real
 * RecyclerView with the app's row layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActionAdapterTest {

    /**
     * Items handed to the bind hooks, in binding order. Each layOut clears it, so after a layout
     * it holds only that pass's bindings.
     */
    private final List<Object> bound = new ArrayList<>();
    /**
     * Group expand and collapse callbacks from adapterListener, one string per call.
     */
    private final List<String> events = new ArrayList<>();
    private RecyclerView list;
    private DayList adapter;
    private TreeNode morning;
    private TreeNode evening;

    /** The hooks only record what they are given; the rows come from the app's layouts. */
    private final class DayList extends BaseActionAdapter<AdViewHolder, HeaderHolder, ActionViewHolder> {
        /**
         * showAds is the only argument the tests vary. With it set, the free list in the first
         * test gets a SectionItem row after each block and its tasks.
         */
        DayList(List items, boolean showAds) {
            super(items, null, showAds, 1, true);
        }

        private View inflate(ViewGroup parent, int layout) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        @Override
        public AdViewHolder onCreateAdsViewHolder(ViewGroup parent) {
            // Ad-slot rows get AdViewHolder; the first test shows that these are the SectionItem
            // rows.
            return new AdViewHolder(inflate(parent, R.layout.ads_items));
        }

        @Override
        public HeaderHolder onCreateActionViewHolder(ViewGroup parent, ItemActionCallbacks listener) {
            // Task rows get this holder: the child at row 1, a task, is a HeaderHolder.
            return new HeaderHolder(inflate(parent, R.layout.tasks_recycle_view_items));
        }

        @Override
        public ActionViewHolder onCreateTimeblockViewHolder(ViewGroup parent, ItemActionCallbacks listener) {
            // Time block rows, the group headers, get an ActionViewHolder over the dashboard row
            // layout.
            return new ActionViewHolder(inflate(parent, R.layout.dashboard_recycler_view_items)) {
            };
        }

        @Override
        public void bindAdsViewHolder(AdViewHolder holder, int position, Object item) {
            bound.add(item);
        }

        @Override
        public void bindActionViewHolder(HeaderHolder holder, int position, Object item) {
            bound.add(item);
        }

        @Override
        public void bindTimeblockViewHolder(ActionViewHolder holder, int position, ListItem item) {
            // Logs the block itself while its holder is expanded and "collapsed <summary>"
            // otherwise, so the tests can read each group's state at bind time from bound.
            bound.add(holder.expanded ? item : "collapsed " + ((TreeNode) item).summary);
        }

        @Override
        public void onBindCustomViewHolder(RecyclerView.ViewHolder holder, AdItem item) {
            // AdItem rows come here. The assertion fails the test from inside binding if such a
            // row got any holder other than AdContentViewHolder.
            assertTrue(holder instanceof AdContentViewHolder);
            bound.add(item);
        }
    }

    private static TreeNode block(String name, String start, String end, Tour... tasks) {
        TreeNode node = new TreeNode();
        node.summary = name;
        // The start and end times go in imageUrl and linkUrl, and these fields are what the time
        // lookup in theDayOpensAtTheBlockHoldingTheTime is given.
        node.imageUrl = start;
        node.linkUrl = end;
        node.children = new ArrayList<>(Arrays.asList(tasks));
        return node;
    }

    private static Tour task(long id) {
        Tour tour = new Tour();
        tour.id = id;
        return tour;
    }

    private void layOut() {
        bound.clear();
        // Measures and lays out at 1080 by 20000 pixels, which is tall enough that every row of
        // these short lists is bound in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    @Before
    public void showDay() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the activity is created with it and the app's row
        // layouts inflate under it.
        controller.get().setTheme(R.style.Theme_EffectiveOne_Base_AppTheme);
        AppCompatActivity activity = controller.setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, removed rows leave at once, so child counts after a layout
        // count only the rows now in the adapter.
        list.setItemAnimator(null);
        activity.setContentView(list);
        morning = block("Morning", "06:00", "12:00", task(1), task(2));
        evening = block("Evening", "18:00", "22:00", task(3));
        // Flattened and expanded, the rows are morning 0, its tasks 1 and 2, the SectionItem 3,
        // evening 4, its task 5 and the AdItem 6. That makes seven rows, over four top-level
        // groups numbered 0 to 3.
        adapter = new DayList(new ArrayList<>(Arrays.asList(morning, new SectionItem(), evening, new AdItem())), false);
        adapter.adapterListener = new BaseActionAdapter.AdapterListener() {
            @Override
            public void onGroupExpanded() {
                events.add("expanded");
            }

            @Override
            public void onGroupCollapsed() {
                events.add("collapsed");
            }
        };
        list.setAdapter(adapter);
        layOut();
    }

    @Test
    public void blocksShowTheirTasksAndEachRowKindGetsItsHolder() {
        List<ListItem> children = morning.children;
        assertEquals(Arrays.asList(morning, children.get(0), children.get(1)), bound.subList(0, 3));
        assertTrue(bound.get(3) instanceof SectionItem);
        assertEquals(Arrays.asList(evening, evening.children.get(0)), bound.subList(4, 6));
        assertTrue(bound.get(6) instanceof AdItem);
        assertEquals(7, list.getChildCount());
        assertTrue(list.getChildViewHolder(list.getChildAt(1)) instanceof HeaderHolder);
        assertTrue(list.getChildViewHolder(list.getChildAt(3)) instanceof AdViewHolder);

        // Collapsed, only the four top-level rows remain. bound.get(1) and bound.get(3) compare
        // with themselves, so the assertion below checks the two block labels and a size of four.
        adapter.collapseAll();
        layOut();
        assertEquals(Arrays.asList("collapsed Morning", bound.get(1), "collapsed Evening", bound.get(3)), bound);
        adapter.expandAll();
        layOut();
        assertEquals(7, bound.size());
        // collapseAll and expandAll each fire one callback, even though there are two blocks.
        assertEquals(Arrays.asList("collapsed", "expanded"), events);

        // A list that shows ads (an unpaid user's) has an ad slot after every block (and its tasks) here.
        DayList free = new DayList(Arrays.asList(morning, evening), true);
        // The rows are morning 0, tasks 1 and 2, slot 3, evening 4, task 5 and slot 6, so the
        // two-item list grows to seven rows.
        assertEquals(7, free.getItemCount());
        assertTrue(free.getItemAt(3) instanceof SectionItem);
        assertTrue(free.getItemAt(6) instanceof SectionItem);
    }

    @Test
    public void childAndGroupChangesKeepTheRowsInStep() {
        ListItem removed = morning.children.remove(0);
        // The arguments are the group index and then the child index, given after the child list
        // has already changed.
        adapter.notifyChildRemoved(0, 0);
        // Morning now has one task, so the rows are morning, task 2, section, evening, task 3 and
        // ad: six rows. Evening, group index 2, starts at flat row 3.
        assertEquals(6, adapter.getItemCount());
        assertSame(morning.children.get(0), adapter.getItemAt(1));
        assertEquals(3, adapter.getGroupFlatPosition(2));

        morning.children.add(1, removed);
        // Reinserting at child 1 puts the removed task at row 2, after task 2, and pushes evening
        // to row 4. getItemAt returns group rows wrapped in an ActionRow and child rows as the
        // task itself.
        adapter.addChild(0, 1);
        assertSame(removed, adapter.getItemAt(2));
        assertSame(evening, ((ActionRow) adapter.getItemAt(adapter.getGroupFlatPosition(2))).item);

        evening.children.clear();
        // Evening's one task is reported removed and its two new tasks inserted. That leaves eight
        // rows, with the new tasks at rows 5 and 6.
        adapter.notifyChildRangeRemoved(2, 1);
        evening.children.addAll(Arrays.asList(task(4), task(5)));
        adapter.notifyChildRangeInserted(2, 2);
        layOut();
        assertEquals(8, list.getChildCount());
        // The last two bindings of this layout are the new tasks, in order.
        assertEquals(evening.children, bound.subList(bound.size() - 2, bound.size()));
        assertSame(evening.children.get(1), adapter.getItemAt(6));

        // Removing the first group leaves section 0, evening 1 with tasks at rows 2 and 3, and the
        // ad at row 4: five rows.
        adapter.groups.remove(0);
        adapter.notifyItemDeleted(0);
        assertSame(evening, adapter.getExpandableGroup(evening).item);
        assertEquals(1, adapter.getGroupFlatPosition(1));
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void theDayOpensAtTheBlockHoldingTheTime() {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 19);
        // At 19:00 the evening block, 18:00 to 22:00, holds the time, and it sits at flat row 4.
        // At 23:00 no block holds the time, which gives -1.
        assertEquals(4, DayPositions.findDefaultPosition(adapter, at, adapter.groups));
        at.set(Calendar.HOUR_OF_DAY, 23);
        assertEquals(-1, DayPositions.findDefaultPosition(adapter, at, adapter.groups));
        // A block that ends before it starts runs past midnight.
        List<ListItem> night = Arrays.<ListItem>asList(evening, block("Night", "22:00", "05:00"));
        // Night, 22:00 to 05:00, holds 23:00. With no adapter the answer 1 is Night's index in the
        // given list.
        assertEquals(1, DayPositions.findDefaultPosition(null, at, night));
    }

    @Test
    public void onlyItemRowsMoveAndTheListFollows() {
        adapter.collapseAll();
        // The collapsed rows are morning 0, section 1, evening 2 and ad 3, and a move onto the
        // section row is refused.
        assertFalse(adapter.moveItem(0, 1));
        // Moving morning to row 2 takes it out of group 0 and inserts it at 2, so the groups
        // become section, evening, morning, ad.
        assertTrue(adapter.moveItem(0, 2));
        assertSame(evening, adapter.groups.get(1));
        assertSame(morning, adapter.groups.get(2));
        assertSame(morning, ((ActionRow) adapter.getItemAt(2)).item);
    }
}
