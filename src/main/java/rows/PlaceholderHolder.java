package rows;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a placeholder row; placeholders are neither dragged nor swiped.
 */
public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
