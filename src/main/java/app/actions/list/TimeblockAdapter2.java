/*
 * Displays a list of tree nodes as time-block cards in a RecyclerView, using one layout and one
 * view type. onBindViewHolder fills each recycled TimeblockViewHolder from the node at its
 * position. A node titled ADD_NEW_CONFIG is drawn as a placeholder card, and isEditMode switches
 * icons, labels and which rows accept clicks. The adapter works on the list it was given: setItems
 * and moveItem change that list in place, then notify RecyclerView. Clicks go through the holder
 * to itemClickListener, which must be set before the first click.
 */
package app.actions.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import app.bootstrap.AppUtils;
import app.calendar.PositionListener;
import app.model2.TreeNode;
import androidx.core.text.HtmlCompat;

import io.torlatia.effectiveone.R;

import java.util.Collections;
import java.util.List;

public final class TimeblockAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Fixed for the adapter's life. It decides whether the status icons show, which placeholder
     * icon and empty text are used, whether the goal label appears and which rows accept clicks.
     */
    public final boolean isEditMode;
    public Context context;
    /**
     * This is the caller's own list, so setItems and moveItem change what the caller holds;
     * entries that are not TreeNode are skipped when binding.
     */
    public List<ListItem> items;
    /**
     * The constructor does not set this; a click on an allowed row while it is null throws
     * NullPointerException.
     */
    public PositionListener itemClickListener;
    public final Activity activity;

    public TimeblockAdapter2(Activity activity, Context context, List<ListItem> items, boolean isEditMode) {
        this.context = context;
        this.items = items;
        this.isEditMode = isEditMode;
        this.activity = activity;
    }

    // Returns the item at the given position, or null if the position is out of range
    public Object getItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    // All items share a single view type; a missing item is an error.
    @Override
    public int getItemViewType(int pos) {
        Object item = getItem(pos);
        if (item == null)
            throw new IllegalStateException("Null object added");
        // Every non-null item gives 1, so RecyclerView keeps a single pool of TimeblockViewHolder.
        return 1;
    }

    /**
     * Moves one entry by swapping neighbours step by step, so the entries in between shift one
     * place toward fromPos. Example on [A,B,C,D] moving 1 to 3: swap(1,2) gives [A,C,B,D], then
     * swap(2,3) gives [A,C,D,B]. Only a negative toPos is rejected with false; equal positions run
     * no swap but still notify.
     */
    public boolean moveItem(int fromPos, int toPos) {
        if (toPos < 0) {
            return false;
        }
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Reports a single move rather than a full refresh, so RecyclerView can animate the
        // change.
        notifyItemMoved(fromPos, toPos);
        return true;
    }

    public void setItems(List<ListItem> result) {
        // A null result is ignored and the current rows stay; otherwise the content is replaced
        // inside the same list object and every row is rebound.
        if (result != null) {
            items.clear();
            items.addAll(result);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TimeblockViewHolder) {
            final TimeblockViewHolder viewHolder = (TimeblockViewHolder) holder;
            // Items that are missing or not TreeNode leave the holder as it was last bound.
            if (items == null || position < 0 || position >= items.size() ||
                    items.get(position) == null || !(items.get(position) instanceof TreeNode)) {
                return;
            }
            // Number of results
            int resultsCount = items.size();

            // TreeNode data
            TreeNode timeblock = (TreeNode) items.get(position);
            // Attached anew on each bind, replacing the listener left from the holder's previous
            // position.
            viewHolder.itemView.setOnClickListener(new ClickForwarder(viewHolder));

            if (timeblock.summary != null) {
                viewHolder.nameText.setText(timeblock.summary);
            } else {
                viewHolder.nameText.setText("");
            }
            // INVISIBLE rather than GONE keeps the icon's space, so the card layout is the same
            // whether or not the node is expanded.
            if (timeblock.expanded) {
                viewHolder.hitImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hitImageView.setVisibility(View.INVISIBLE);
            }
            if (timeblock.selected) {
                viewHolder.notificationImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.notificationImageView.setVisibility(View.INVISIBLE);
            }
            // Runs after the two checks above, so in edit mode it always wins and removes both
            // icons from the layout.
            if (this.isEditMode) {
                viewHolder.hitImageView.setVisibility(View.GONE);
                viewHolder.notificationImageView.setVisibility(View.GONE);
            }
            // A node titled ADD_NEW_CONFIG is a placeholder card: flat, with a lighter background
            // and no time, colour line or goal name, plus a button icon chosen by mode.
            if ("ADD_NEW_CONFIG".equals(timeblock.title)) {
                viewHolder.addNewButtonImage.setVisibility(View.VISIBLE);
                if (isEditMode) {
                    viewHolder.addNewButtonImage.
                            setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_expand_fullscreen));
                } else {
                    viewHolder.addNewButtonImage.
                            setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_add));
                }
                viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorBlueLightest));
                viewHolder.cardView.setCardElevation(0f);
                viewHolder.cardView.setElevation(0f);
                viewHolder.timeText.setText("");
                viewHolder.timeText.setBackgroundColor(context.getResources().getColor(R.color.colorBlueLightest));
                viewHolder.colorPickerLine.setVisibility(View.GONE);
                viewHolder.goalNameText.setVisibility(View.GONE);
            } else {
                // Clear after ADD_NEW_CONFIG
                viewHolder.colorPickerLine.setVisibility(View.VISIBLE);
                // Every styling change made for the placeholder is undone here, because a holder
                // recycled from a placeholder row would otherwise keep its flat, light look; the
                // elevations are values captured when the holder was created.
                viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.viewBackground));
                viewHolder.cardView.setCardElevation(viewHolder.defaultCardElevation);
                viewHolder.cardView.setElevation(viewHolder.defaultElevation);
                if (timeblock.imageUrl != null) {
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    // Both node fields and the true flag go to AppUtils, and the returned string
                    // is parsed as HTML into styled text.
                    String formattedTime = AppUtils.formatTimeBlock(context, timeblock.imageUrl, timeblock.linkUrl,  true);
                    viewHolder.timeText.setText(HtmlCompat.fromHtml(formattedTime, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    viewHolder.timeText.setBackgroundColor(context.getResources().getColor(R.color.viewBackground));
                } else {
                    viewHolder.timeText.setText("");
                    viewHolder.timeText.setBackgroundColor(context.getResources().getColor(R.color.viewBackground));
                }
                viewHolder.addNewButtonImage.setVisibility(View.GONE);
                if (this.isEditMode) {
                    viewHolder.goalNameText.setVisibility(View.VISIBLE);
                    viewHolder.goalNameText.setText(timeblock.endText);
                } else {
                    viewHolder.goalNameText.setVisibility(View.GONE);
                }
            }

            // The empty message shows only when the placeholder is the sole row: [placeholder]
            // shows it, while [block, placeholder] does not.
            if (resultsCount == 1 && "ADD_NEW_CONFIG".equals(timeblock.title)) {
                viewHolder.noResultsText.setVisibility(View.VISIBLE);
                if (isEditMode) {
                    viewHolder.noResultsText.setText(viewHolder.itemView.getResources().getString(R.string.no_template_timeblocks_found_text));
                } else {
                    viewHolder.noResultsText.setText(viewHolder.itemView.getResources().getString(R.string.no_timeblocks_found_text));
                }
            } else {
                viewHolder.noResultsText.setVisibility(View.GONE);
            }

            // Only a mode containing '#' is passed to Color.parseColor, which throws
            // IllegalArgumentException for text it cannot parse; null, empty or other values fall
            // back to icon_color.
            if (timeblock.mode != null && !timeblock.mode.isEmpty() && timeblock.mode.contains("#")) {
                viewHolder.colorPickerLine.setBackgroundColor(Color.parseColor(timeblock.mode));
            } else {
                viewHolder.colorPickerLine.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.icon_color));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.timeblock_recycle_view_items, parent, false);
        return new TimeblockViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return new TimeblockFilter();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static final class TimeblockFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            return new FilterResults();
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        }
    }

    public final class TimeblockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final MaterialCardView cardView;
        public final MaterialTextView nameText;
        public final MaterialTextView timeText;
        public final AppCompatImageView hitImageView;
        public final AppCompatImageView notificationImageView;
        public final AppCompatImageView addNewButtonImage;
        public final MaterialTextView noResultsText;
        public final View colorPickerLine;
        public final MaterialTextView goalNameText;
        /**
         * Elevations read from the freshly inflated card, kept so onBindViewHolder can restore
         * them after a placeholder row has set them to zero.
         */
        private final float defaultCardElevation;
        private final float defaultElevation;

        public TimeblockViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            nameText = itemView.findViewById(R.id.timeblock_name);
            timeText = itemView.findViewById(R.id.timeblock_time);
            ShapeableImageView timeblockImageView = itemView.findViewById(R.id.timeblock_imageview);
            hitImageView = itemView.findViewById(R.id.hit_image_view);
            notificationImageView = itemView.findViewById(R.id.notification_image_view);
            addNewButtonImage = itemView.findViewById(R.id.add_new_btn_image_view);
            noResultsText = itemView.findViewById(R.id.noResultsTextView);
            colorPickerLine = itemView.findViewById(R.id.color_picker_line);
            goalNameText = itemView.findViewById(R.id.goal_name);
            defaultCardElevation = cardView.getCardElevation();
            defaultElevation = cardView.getElevation();
        }

        @Override
        public void onClick(View view) {
            // A holder that is being removed or not yet laid out has no adapter position, so the
            // click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // In edit mode only the placeholder row reaches itemClickListener; any other row shows
            // a toast saying it can't be edited.
            if (TimeblockAdapter2.this.isEditMode) {
                TreeNode timeblock = (TreeNode) items.get(getAdapterPosition());
                if (timeblock == null || !"ADD_NEW_CONFIG".equals(timeblock.title)) {
                    AppUtils.showLongToast(
                            TimeblockAdapter2.this.activity,
                            TimeblockAdapter2.this.context.getResources().getString(R.string.cant_edit_timeblock_error)
                    );
                } else {
                    itemClickListener.onPosition(getAdapterPosition());
                }
            } else {
                itemClickListener.onPosition(getAdapterPosition());
            }
        }
    }
}
