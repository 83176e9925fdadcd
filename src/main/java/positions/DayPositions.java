package positions;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.BaseActionAdapter;
import app.actions.list.ListItem;
import app.bootstrap.DateTimeUtils;
import app.model2.TreeNode;

import java.util.Calendar;
import java.util.List;

/**
 * Where a day's list opens: at the time block the given time (now, when null) falls in.
 */
public final class DayPositions {

    private DayPositions() {
    }

    /**
     * Adapter position of the first time block whose hours hold the time, or -1 when none does.
     * A block runs from its start hour up to its end hour; one that ends before it starts runs
     * past midnight.
     */
    public static int findDefaultPosition(RecyclerView.Adapter adapter, Calendar time, List<ListItem> items) {
        final int hour = (time != null ? time : DateTimeUtils.getNow()).get(Calendar.HOUR_OF_DAY);
        for (int i = 0; items != null && i < items.size(); i++) {
            final Object entry = ((List) items).get(i);
            if (!(entry instanceof TreeNode)) {
                continue;
            }
            final TreeNode block = (TreeNode) entry;
            final int start = DateTimeUtils.parseHour(block.imageUrl);
            final int end = DateTimeUtils.parseHour(block.linkUrl);
            if (start == -1 || end == -1) {
                continue;
            }
            final boolean inBlock = start <= end ? hour >= start && hour < end : hour >= start || hour < end;
            if (inBlock) {
                return adapter instanceof BaseActionAdapter ? ((BaseActionAdapter) adapter).getGroupFlatPosition(i) : i;
            }
        }
        return -1;
    }
}
