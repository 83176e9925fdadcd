package rows;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a footer row; footers are neither dragged nor swiped.
 */
public class FooterHolder extends RecyclerView.ViewHolder {

    public FooterHolder(View itemView) {
        super(itemView);
    }
}
