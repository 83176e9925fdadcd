package app.actions.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a child row of a BaseActionAdapter list (the rows under an expanded item).
 */
public class HeaderHolder extends RecyclerView.ViewHolder {

    public HeaderHolder(View itemView) {
        super(itemView);
    }
}
