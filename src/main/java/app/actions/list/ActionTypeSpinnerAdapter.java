/*
 * Shows one spinner row per entry of three parallel arrays: an icon, a label, and a type string
 * that is stored as a tag on the label view so the selected row's type can be read back from it.
 * The dropdown list builds its rows with the same code as the closed spinner. The row count comes
 * from the labels array, so icons and types must be at least as long as labels. Rows are reused
 * through a ViewHolder kept in each row view's tag.
 */
package app.actions.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;

public final class ActionTypeSpinnerAdapter extends ArrayAdapter<String> {
    public int[] icons;
    public String[] labels;
    public String[] types;
    public Context context;
    public int layoutId;

    public ActionTypeSpinnerAdapter(final Context context, final String[] labels, final String[] types, final int[] icons, final int layoutId) {
        // The two-argument ArrayAdapter constructor starts with an empty internal list, which is
        // why getCount is overridden below to use labels instead.
        super(context, layoutId);
        this.layoutId = layoutId;
        this.labels = labels;
        this.types = types;
        this.icons = icons;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // This fresh holder is only kept for a newly inflated row; a reused row replaces it with
        // the holder saved in its tag.
        ViewHolder holder = new ViewHolder();
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutId, parent, false);
            // configure view holder
            holder.icon = rowView.findViewById(R.id.actionTypeImage);
            holder.label = rowView.findViewById(R.id.actionType);
            // Saving the holder in the tag lets later calls that receive this row as convertView
            // skip the findViewById lookups.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // This indexes icons with a position that ranges over labels, so a shorter icons array
        // throws ArrayIndexOutOfBoundsException.
        holder.icon.setImageResource(icons[position]);
        holder.icon.setImageTintList(context.getResources().getColorStateList(R.color.icon_color));

        holder.label.setText(labels[position]);
        holder.label.setTextAppearance(context, R.style.Theme_EffectiveOne_SpinnerText);
        // The type string is stored under the R.id.ACTION_TYPE key, so it does not disturb the row
        // view's own tag, which holds the ViewHolder.
        holder.label.setTag(R.id.ACTION_TYPE, types[position]);

        return rowView;
    }

    @Override
    public int getCount() {
        // Counts from labels, not from the adapter's empty internal list.
        return labels.length;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The open dropdown reuses the same row layout and binding as the closed spinner.
        return getView(position, convertView, parent);
    }

    public static final class ViewHolder {
        public AppCompatImageView icon;
        public MaterialTextView label;
    }
}
