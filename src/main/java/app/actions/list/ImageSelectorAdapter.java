/*
 * Shows a RecyclerView of image thumbnails for a picker dialog. Each thumbnail is loaded through
 * Glide from the resource that its item's path names, with an overlay icon for selected or
 * unavailable items. Premium status is read once, in the constructor, from default shared
 * preferences. Tapping an available item writes the choice into the hosting
 * ImageSelectorDialogFragment and changes the selected flags in that fragment's adapter so only
 * the tapped row stays selected. Tapping an unavailable item shows an upgrade prompt instead.
 */
package app.actions.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ImageSelectorDialogFragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

import java.util.List;

public final class ImageSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and to look up drawables and strings.
     */
    public Context context;
    public List<ImageItem> images;
    public SelectionListener selectionListener;
    public boolean isPremium;
    /**
     * Passed to the upgrade message shown for items that need premium.
     */
    public final Activity activity;

    public ImageSelectorAdapter(Context context, List<ImageSelectorAdapter.ImageItem> images, Activity parent) {
        this.context = context;
        this.images = images;
        activity = parent;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        String type = prefs.getString("PLUS_SUBSCRIBED", "VALUE_ILLA");

        // isPremium becomes true only when the stored PLUS_SUBSCRIBED string equals this exact
        // value; a missing key falls back to the default and leaves it false.
        if ("HOUDU".equals(type))  {
            isPremium = true;
        }
    }

    /**
     * Range-checked access: positions outside 0..size-1 give null instead of throwing.
     */
    public Object getImage(int position) {
        if (position >=0 && position  < images.size()) {
            return images.get(position);
        } else {
            return null;
        }
    }

    /**
     * Every valid position uses the single view type 1; an out-of-range position makes getImage
     * return null, and this throws.
     */
    public @Override int getItemViewType(int position) {
        Object item = getImage(position);

        if (item == null) {
            throw new IllegalStateException("Null object added");
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageSelectorAdapter.ImageViewHolder) {
            // Each flag is read with the same range check as getImage, so a stale position binds
            // as no path, unselected and not locked.
            String path = position >=0 && position  < images.size() ? images.get(position).path : null;
            boolean selected = position >=0 && position  < images.size() ? images.get(position).selected : false;
            boolean locked = position >=0 && position  < images.size() ? images.get(position).locked : false;
            final boolean lockedCopy = locked;
            final String clickedPath = path;
            Integer resId;

            // resId stays null when the path names no DayPart, and null is then passed to the loader.
            if(DayPart.isKnown(path)) {
                String name = DayPart.valueOf(path).name();
                resId = DayPart.valueOf(name).image();
            } else {
                resId = null;
            }

            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            RequestManager imageLoader = Glide.with(holder.itemView.getContext());

            DrawableTypeRequest<Integer> request = imageLoader.load(resId);
            // RESULT keeps the decoded, transformed image in the disk cache, and HIGH priority
            // asks Glide to load these thumbnails ahead of lower-priority requests.
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            request.priority(Priority.HIGH);
            request.into(viewHolder.thumbnail);

            final int clickedPosition = position;

            // A locked flag of true marks an item as usable without premium. Example: selected
            // true, locked false and isPremium false skip this branch and match the next one, so
            // the item shows the lock icon rather than the thumb-up.
            if (selected && (isPremium || lockedCopy)) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.selectedIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_white,null));
            } else if (!lockedCopy && !isPremium){
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.selectedIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_lock_white,null));
            } else {
                // Reached for unselected items that are usable, either because isPremium is true
                // or because locked is true.
                viewHolder.selectedIcon.setVisibility(View.GONE);
            }

            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as isPremium || lockedCopy. selectionListener must be an
                    // ImageSelectorDialogFragment, or the cast throws.
                    if (isPremium || (!isPremium && lockedCopy)) {
                        // the listener is the hosting dialog; its selection is updated directly
                        ImageSelectorDialogFragment fragment = (ImageSelectorDialogFragment) selectionListener;
                        fragment.selectedImageName = clickedPath;
                        if (fragment.imageAdapter != null) {
                            // Sets selected on the tapped position and clears it everywhere else;
                            // notifyItemChanged runs only for rows whose flag changed, so only the
                            // old and new selection icons are rebound.
                            for (int i = 0; i < fragment.imageAdapter.images.size(); i++) {
                                if (i == clickedPosition) {
                                    ((ImageItem) fragment.imageAdapter.getImage(i)).selected = true;
                                    fragment.imageAdapter.notifyItemChanged(i);
                                } else if (((ImageItem) fragment.imageAdapter.getImage(i)).selected) {
                                    ((ImageItem) fragment.imageAdapter.getImage(i)).selected = false;
                                    fragment.imageAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                        // Scrolls the fragment's list so the tapped item is in view.
                        fragment.imageRecyclerView.smoothScrollToPosition(clickedPosition);
                    } else {
                        if (!lockedCopy) {
                            AppUtils.showUpgradeMessage(context.getString(R.string.more_timeblock_image_colors_text), activity, false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because only one row layout exists.
        View view = LayoutInflater.from(context).inflate(R.layout.image_picker_recycler_view_item, parent, false);
        return new ImageSelectorAdapter.ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    /**
     * Holds the views for each item in the RecyclerView.
     */
    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView thumbnail;
        public AppCompatImageView selectedIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);

            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.timeblockImageView);
            selectedIcon = (AppCompatImageView) itemView.findViewById(R.id.timeblockImageViewSelectedIcon);
        }
    }

    /**
     * A plain mutable record; the adapter and the dialog both read and write selected on the same
     * instances.
     */
    public static final class ImageItem {
        public String path;
        public boolean selected;
        public boolean locked;
    }

    /**
     * Declares no methods; the click handler casts the listener that has been set to
     * ImageSelectorDialogFragment to reach its fields.
     */
    public interface SelectionListener {
    }
}
