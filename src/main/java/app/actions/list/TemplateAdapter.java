/*
 * Shows one card per template with its name and schedule text, rendering the schedule as HTML.
 * getPlaceholder screens every row, so binding ignores positions that are not templates. Each
 * holder handles its own taps and passes the position to the listener field.
 */
package app.actions.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import app.model2.Placeholder;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.DayThemingTemplateFragment;

import java.util.ArrayList;

/**
 * The day-theming templates, one card per Placeholder: its name and when it applies. A tap hands
 * the position to the listener, which opens the template.
 */
public final class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final FragmentActivity activity;
    /**
     * May be null; getItemCount then reports 0.
     */
    public ArrayList<ListItem> items;
    /**
     * While this is null, taps on cards do nothing.
     */
    public DayThemingTemplateFragment listener;

    public TemplateAdapter(FragmentActivity activity, ArrayList<ListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public ListItem getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Null for a position outside the list or a row that is not a template.
     */
    public Placeholder getPlaceholder(int position) {
        ListItem item = getItem(position);
        // Any ListItem that is not a Placeholder gives null, the same as an out-of-range position.
        return item instanceof Placeholder ? (Placeholder) item : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.template_recycle_view_items, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Placeholder placeholder = getPlaceholder(position);
        // A row without a template is left unbound.
        if (holder instanceof TemplateViewHolder && placeholder != null) {
            TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
            viewHolder.templateName.setText(placeholder.name);
            // The schedule text may carry markup
            viewHolder.scheduleText.setText(placeholder.title != null
                    ? HtmlCompat.fromHtml(placeholder.title, HtmlCompat.FROM_HTML_MODE_LEGACY) : null);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public final class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final MaterialTextView templateName;
        public final MaterialTextView scheduleText;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateName = itemView.findViewById(R.id.template_name);
            scheduleText = itemView.findViewById(R.id.template_schedule_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is passed on unchecked; RecyclerView reports NO_POSITION (-1) while
                // the row has no current adapter position.
                listener.onPosition(getAdapterPosition());
            }
        }
    }
}
