package app.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a role header row.
 */
public class RoleViewHolderBase extends RecyclerView.ViewHolder {

    public RoleViewHolderBase(View itemView) {
        super(itemView);
    }
}
