package rows;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a header row; headers are neither dragged nor swiped.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {

    public HeaderHolder(View itemView) {
        super(itemView);
    }
}
