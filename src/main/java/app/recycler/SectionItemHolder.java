package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an AdItem row of a BaseActionAdapter list.
 */
public class SectionItemHolder extends RecyclerView.ViewHolder {

    public SectionItemHolder(View itemView) {
        super(itemView);
    }
}
