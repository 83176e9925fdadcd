/*
 * Click listener that passes every click, with the clicked view, to the listener given at
 * construction.
 */
package app.actions.list;

import android.view.View;

public final class ForwardingClickListener2 implements View.OnClickListener {

    public final View.OnClickListener listener;

    public ForwardingClickListener2(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        this.listener.onClick(v);
    }
}
