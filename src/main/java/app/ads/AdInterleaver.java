package app.ads;

import app.actions.list.ListItem;
import app.actions.rows.ActionRow;
import app.actions.rows.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of a flat list: one ActionRow per item, with an ad slot (a SectionItem) after
 * every few rows when ads are shown.
 */
public final class AdInterleaver {

    private AdInterleaver() {
    }

    public static ArrayList interleave(List<ListItem> items, int every, boolean withAds) {
        final ArrayList<Object> rows = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            rows.add(new ActionRow(items.get(i), false));
            if (withAds && every > 0 && (i + 1) % every == 0) {
                rows.add(new SectionItem());
            }
        }
        return rows;
    }
}
