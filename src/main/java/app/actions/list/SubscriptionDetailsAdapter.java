/*
 * Shows a list of Attachment entries as cards, with a static image or a Lottie animation chosen by
 * the onboarding flag, and filters them by exact value. items is the shown list, and allItems is a
 * copy of all entries taken at construction. The filter searches allItems and writes the matches
 * back into items. While a filter runs, a progress dialog is shown through the activity's UI
 * thread, and publishing the results dismisses it.
 */
package app.actions.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;

import app.bootstrap.AppUtils;
import app.model2.Attachment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/*
 * Recycler view adapter that displays subscription details.
 */
public final class SubscriptionDetailsAdapter extends RecyclerView.Adapter implements
        Filterable {

    /**
     * The caller's own list, since it is not copied. publishResults clears and refills it in
     * place.
     */
    public List<Attachment> items;
    /**
     * Snapshot of the entries at construction, the source for every filter run.
     */
    public ArrayList allItems = new ArrayList();
    public Context context;
    /**
     * Chooses both the item layout and which image view the holder fills.
     */
    public final boolean userOnboarding;
    /**
     * Held weakly, so the adapter does not keep the activity reachable. Filtering skips the dialog
     * once the activity is gone.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Set by ShowProgressRunnable and dismissed in publishResults.
     */
    public androidx.appcompat.app.AlertDialog progressDialog;

    public SubscriptionDetailsAdapter(Context context, Activity activity,
                                      List<Attachment> details,
                                      boolean userOnboarding) {
        this.context = context;
        this.items = details;
        this.allItems.addAll(details);
        new ArrayList();

        // Throws NullPointerException for a null context, after the field has been stored.
        Objects.requireNonNull(context);

        this.userOnboarding = userOnboarding;

        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SubscriptionViewHolder subscriptionViewHolder =
                (SubscriptionViewHolder) holder;


        // An out-of-range position binds a new empty Attachment instead of throwing.
        Attachment contact = position >= 0 && position < items.size() ?
                items.get(position) : new Attachment();
        if (subscriptionViewHolder.imageView!= null) {
            // rows is used as a resource id, for this background and, in onboarding, for the
            // animation.
            subscriptionViewHolder.imageView.setBackgroundResource(contact.rows);
            // The shake animation restarts on every bind, including rebinds of reused holders.
            Animation animation = AnimationUtils.loadAnimation(subscriptionViewHolder.itemView.getContext(), R.anim.fab_shake);
            subscriptionViewHolder.imageView.startAnimation(animation);
            // A cols of 0 sets no tint.
            if (contact.cols != 0) {
                subscriptionViewHolder.imageView.setBackgroundTintList(ColorStateList.valueOf(contact.cols));
            }
        }

        if (subscriptionViewHolder.animationView != null) {
            subscriptionViewHolder.animationView.setAnimation(contact.rows);
        }

        subscriptionViewHolder.header.setText(contact.name);
        // value is also the field the filter compares against.
        subscriptionViewHolder.header.setTag(R.id.ID,contact.value);
        subscriptionViewHolder.description.setText(contact.label);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        View view = null;

        // The onboarding flag picks the layout here and, in the holder, which view type is looked
        // up under the same id.
        if (userOnboarding) {
            view = LayoutInflater.from(context).inflate(R
                            .layout.useronboarding_details_items, parent,
                    false);
        } else {
            view = LayoutInflater.from(context).inflate(R
                            .layout.subscription_details_items, parent,
                    false);
        }

        return new SubscriptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new SubscriptionFilter(this);
    }

    public final class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView header;
        public MaterialTextView description;
        public AppCompatImageView imageView;
        public LottieAnimationView animationView;

        public SubscriptionViewHolder(@NonNull View itemView) {
            super(itemView);

            MaterialCardView cardView = itemView.findViewById(R.id.subscriptionDetailsCardview);

            // Only one of animationView and imageView is found, and the other stays null, which is
            // why onBindViewHolder checks both.
            if (userOnboarding) {
                this.animationView = itemView.findViewById(
                        R.id.subscriptionDetailsImage);
            } else {
                this.imageView = itemView.findViewById(
                        R.id.subscriptionDetailsImage);
            }

            this.header = itemView.findViewById(R.id.subscriptionDetailHeader);
            this.description = itemView.findViewById(R.id.subscriptionDetailDesc);
        }
    }

    public final class SubscriptionFilter extends Filter {

        public final SubscriptionDetailsAdapter adapter;

        public SubscriptionFilter(SubscriptionDetailsAdapter adapter) {
            super();
            this.adapter = adapter;

        }

        /**
         * Runs on Filter's worker thread, so the dialog is created through runOnUiThread.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new ShowProgressRunnable(this));
            }

            FilterResults filterResults = new FilterResults();
            ArrayList tempList=null;
            // A non-empty constraint keeps entries whose value equals it through
            // constraint.equals, so case must match. A null or empty constraint returns all of
            // allItems.
            if(constraint != null && constraint.length()>0){
                tempList=new ArrayList();

                for(Object item : adapter.allItems){
                    if(item != null && constraint.equals(((Attachment)item).value) ){
                        tempList.add(item);
                    }
                }
                filterResults.values=tempList;
            }else {
                filterResults.values=adapter.allItems;

            }
            return filterResults;


        }

        /**
         * Runs on the UI thread. It replaces items in place, reporting removal of the old count
         * before insertion of the new count.
         */
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {

            final int oldSize = adapter.items.size();
            adapter.items.clear();

            adapter.items.addAll((ArrayList)results.values);

            adapter.notifyItemRangeRemoved(0, oldSize);
            adapter.notifyItemRangeInserted(0, ((ArrayList)results.values).size());

            // Null when no activity was available to create one.
            if (adapter.progressDialog != null) {
                AppUtils.dismissDialog(adapter.progressDialog);
            }
        }

        /**
         * Builds and shows the progress dialog on the UI thread, storing it on the adapter so
         * publishResults can dismiss it.
         */
        public final class ShowProgressRunnable implements Runnable {

            public final SubscriptionFilter filter;

            public ShowProgressRunnable(SubscriptionFilter filter) {
                this.filter = filter;
            }

            @Override
            public void run() {
                filter.adapter.progressDialog = AppUtils.createProgressDialog(filter.adapter.context, -1, false, true);
                filter.adapter.progressDialog.show();
            }
        }
    }
}
