package app.actions.holders;

import android.view.View;

import app.recycler.SectionItemHolder;

import java.util.Arrays;
import java.util.List;

/**
 * Holder of an ad row (an AdItem in a BaseActionAdapter list). The adapters hand over the ad's
 * parts in their own order; the holder keeps them for the ad card.
 */
public class AdContentViewHolder extends SectionItemHolder {

    public List<Object> content;

    public AdContentViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Object... parts) {
        content = Arrays.asList(parts);
    }
}
