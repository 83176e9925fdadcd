package app.actions.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a SectionItem row (the ads_items slot).
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    public AdViewHolder(View itemView) {
        super(itemView);
    }
}
