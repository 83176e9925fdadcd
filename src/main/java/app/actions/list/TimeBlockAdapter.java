/*
 * Adapter for a list of timeblock configuration nodes and the goal groups they sit under, shown
 * while working on a template. Goal rows are bound through GoalViewHolder and show an icon, name
 * and child count; configuration rows are bound through TimeBlockViewHolder. A configuration whose
 * title is in the selected set gets a delete button, any other gets a checkbox whose changes write
 * into the node's visible flag through CheckedChangeListener. The delete button casts the host to
 * AddTemplateActivity and starts a save task of kind UPDATE_TIMEBLOCK_TEMPLATE_ID_TO_DEFAULT for
 * the row's node. The ad hooks are empty and filtering changes nothing.
 */
package app.actions.list;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.actions.holders.AdContentViewHolder;
import app.ads.AdItem;
import app.actions.holders.AdViewHolder;
import app.actions.holders.HeaderHolder;
import app.bootstrap.AppUtils;
import app.calendar.ItemActionCallbacks;
import app.calendar.SearchItemCallbacks;
import app.model.TimeblockItem;
import app.model2.Group;
import app.model2.TreeNode;
import app.tasks.TimeblockSaveTask;
import androidx.core.text.HtmlCompat;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AddTemplateActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TimeBlockAdapter extends BaseActionAdapter<AdViewHolder, HeaderHolder, ActionViewHolder> implements Filterable {
   public Context context;
   /**
    * When true, selected rows hide their delete button as well, so they show neither delete nor
    * checkbox.
    */
   public boolean hideDelete;
   /**
    * Titles of the configurations passed in as selected; a row whose title is in here gets the
    * delete button instead of the checkbox. Filled once in the constructor.
    */
   public ArrayList selectedConfigKeys = null;
   /**
    * The delete handler casts this to AddTemplateActivity, so the host must be one whenever a
    * delete button can be pressed.
    */
   public SearchItemCallbacks host;

   /**
    * Row for one configuration node; its delete handler is wired once at creation, while its
    * checkbox listener is replaced on each bind.
    */
   public final class TimeBlockViewHolder extends HeaderHolder {
      public final MaterialCardView cardView;
      /**
       * Elevations are read from the layout at creation so a recycled row that was styled as the
       * add-new item, which zeroes them, can get them back.
       */
      private final float defaultCardElevation;
      private final float defaultElevation;
      public final MaterialTextView timeView;
      public final MaterialTextView nameView;
      public final AppCompatImageButton deleteButton;
      public final AppCompatImageView hitImageView;
      public final AppCompatImageView notificationImageView;
      public final AppCompatImageView addNewImageView;

      public final MaterialTextView templateNameView;
      public final MaterialTextView goalNameView;
      public final MaterialCheckBox checkBox;
      public final View colorPickerLine ;

      /**
       * Lets the anonymous click listener reach the adapter's host.
       */
      final TimeBlockAdapter getOuter() {
         return TimeBlockAdapter.this;
      }

      public TimeBlockViewHolder(View v) {
         super(v);
         this.cardView = (MaterialCardView) v.findViewById(R.id.cardView);
         this.defaultCardElevation = this.cardView.getCardElevation();
         this.defaultElevation = this.cardView.getElevation();

         this.nameView = (MaterialTextView) v.findViewById(R.id.timeblock_name);
         this.timeView = (MaterialTextView) v.findViewById(R.id.timeblock_time);
         ShapeableImageView imageView = (ShapeableImageView) v.findViewById(R.id.timeblock_imageview);
         this.hitImageView = (AppCompatImageView) v.findViewById(R.id.hit_image_view);
         this.notificationImageView = (AppCompatImageView) v.findViewById(R.id.notification_image_view);
         this.addNewImageView = (AppCompatImageView) v.findViewById(R.id.add_new_btn_image_view);
         MaterialTextView noResultsView = (MaterialTextView) v.findViewById(R.id.noResultsTextView);
         this.colorPickerLine = (View) v.findViewById(R.id.color_picker_line);

         this.goalNameView = (MaterialTextView) v.findViewById(R.id.goal_name);
         this.templateNameView = (MaterialTextView) v.findViewById(R.id.template_name);

         LinearLayout deleteBtnLayout = (LinearLayout) v.findViewById(R.id.btn);
         // The container is forced visible here; each bind then shows or hides the delete button
         // itself.
         deleteBtnLayout.setVisibility(View.VISIBLE);

         this.deleteButton = (AppCompatImageButton) v.findViewById(R.id.deleteBtn);
         this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               TimeBlockViewHolder viewHolder = TimeBlockViewHolder.this;
               SearchItemCallbacks callbacks = viewHolder.getOuter().host;
               // The position is -1 when the row is no longer bound to an item, which the check
               // below skips.
               int adapterPosition = viewHolder.getAdapterPosition();
               AddTemplateActivity activity = (AddTemplateActivity) callbacks;
               // An open picker dialog is closed and the shimmer placeholder shown before the save
               // starts.
               if (activity.timeblockAdapter != null && adapterPosition >= 0) {
                  AlertDialog dialog = activity.pickerDialog;
                  if (dialog != null) {
                     AppUtils.dismissDialog(dialog);
                     activity.shimmerLayout.setVisibility(View.VISIBLE);
                  }
                  TimeblockAdapter2 adapter = activity.timeblockAdapter;
                  TreeNode config;
                  // The node is taken from the activity's timeblockAdapter items at this row's
                  // position rather than from this adapter's flatItems; an out-of-range position
                  // gives null and nothing is saved.
                  if (adapterPosition >= 0 && adapterPosition < adapter.items.size()) {
                     config = (TreeNode) adapter.items.get(adapterPosition);
                  } else {
                     config = null;
                  }
                  if (config != null) {
                     View templateView = activity.nameInput;
                     // The template id comes from a Long tag on the activity's name input; with no
                     // view, no tag or a tag of another type it falls back to 0.
                     long templateId = templateView != null && templateView.getTag() != null && templateView.getTag() instanceof Long
                             ? ((Long) templateView.getTag()).longValue() : 0L;
                     // The request carries only the node title, the template id and the kind
                     // string that selects the update the task runs.
                     AsyncTask<TimeblockItem, String, List<TimeblockItem>> task = new TimeblockSaveTask(activity, true, activity);
                     TimeblockItem request = new TimeblockItem();
                     request.title = config.title;
                     request.templateId = templateId;
                     request.kind = "UPDATE_TIMEBLOCK_TEMPLATE_ID_TO_DEFAULT";
                     task.execute(new TimeblockItem[]{request});
                  }
               }
            }
         });
         this.checkBox = (MaterialCheckBox) v.findViewById(R.id.checkBoxBtn);

      }

   }

   /**
    * Collects the titles of selectedConfigs into selectedConfigKeys; a null list leaves the set
    * empty, so every configuration row then gets a checkbox.
    */
   public TimeBlockAdapter(Context context, List items, SearchItemCallbacks host, List selectedConfigs, boolean hideDelete) {
      super(items, host, false, 4, false);
      LayoutInflater.from(context);
      this.context = context;
      this.host = host;
      ArrayList keys = new ArrayList<String>();
      if (selectedConfigs != null) {
         Iterator<ListItem> iterator = selectedConfigs.iterator();
         while(iterator.hasNext()) {
            // Each selected entry is cast to TreeNode, so any other ListItem type throws
            // ClassCastException here.
            TreeNode item = (TreeNode)((ListItem)iterator.next());
            keys.add(item.title);
         }
      }
      this.selectedConfigKeys = keys;
      this.hideDelete = hideDelete;
   }

   @Override
   public final void bindActionViewHolder(HeaderHolder viewHolder, int position, Object payload) {
      TimeBlockViewHolder holder;

      if (!(viewHolder instanceof TimeBlockViewHolder) || this.flatItems == null || position < 0 || position >= this.flatItems.size()) {
         return;
      }
      if(this.flatItems.get(position)==null||!(this.flatItems.get(position) instanceof TreeNode)){
         return;
      }else{
         TreeNode child = (TreeNode)this.flatItems.get(position);
         holder = (TimeBlockViewHolder)viewHolder;

         // A null summary becomes an empty name so a recycled row does not keep the text of its
         // previous node.
         if (child.summary != null) {
            holder.nameView.setText(child.summary);
         } else {
            holder.nameView.setText("");
         }
         // Hit and notification icons are hidden for every configuration row.
         holder.hitImageView.setVisibility(View.GONE);
         holder.notificationImageView.setVisibility(View.GONE);

         // The ADD_NEW_CONFIG placeholder node is drawn as a flat light-blue card with an expand
         // icon, blank time, no color line and no goal name.
         if ("ADD_NEW_CONFIG".equals(child.title)){
            holder.addNewImageView.setVisibility(View.VISIBLE);
            holder.addNewImageView.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_expand_fullscreen));
            holder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.colorBlueLightest));
            holder.cardView.setCardElevation(0.0f);
            holder.cardView.setElevation(0.0f);
            holder.timeView.setText("");
            holder.timeView.setBackgroundColor(this.context.getResources().getColor(R.color.colorBlueLightest));

            holder.colorPickerLine.setVisibility(View.GONE);
            holder.goalNameView.setVisibility(View.GONE);

         }
         else{
            // Regular nodes restore the normal background and the elevations saved at creation,
            // undoing any add-new styling left on a recycled row.
            holder.colorPickerLine.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.viewBackground));
            holder.cardView.setCardElevation(holder.defaultCardElevation);
            holder.cardView.setElevation(holder.defaultElevation);
            // imageUrl and linkUrl are turned by AppUtils.formatTimeBlock into HTML for the time
            // view; without imageUrl the time is blanked, keeping the normal background.
            if (child.imageUrl != null) {
               holder.timeView.setVisibility(View.VISIBLE);
               holder.timeView.setText(HtmlCompat.fromHtml(AppUtils.formatTimeBlock(context, child.imageUrl, child.linkUrl, true), HtmlCompat.FROM_HTML_MODE_LEGACY));
               holder.timeView.setBackgroundColor(this.context.getResources().getColor(R.color.viewBackground));
            } else {
               holder.timeView.setText("");
               holder.timeView.setBackgroundColor(this.context.getResources().getColor(R.color.viewBackground));
            }
            holder.addNewImageView.setVisibility(View.GONE);

            holder.goalNameView.setVisibility(View.GONE);

            holder.templateNameView.setVisibility(View.VISIBLE);
            // Renders as a bold localized label, then ": ", then the node's startText.
            holder.templateNameView.setText(HtmlCompat.fromHtml(new StringBuilder().append("<strong>").append("<b>").append(holder.itemView.getResources().getString(R.string.template_text_singlular)).append("</b>").append("</strong>").append(":").append(" ").append(child.startText).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
         }

         // Margins are set in both left/right and start/end forms, 40dp at the start and 20dp at
         // the end, converted to pixels on every bind.
         ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
         layoutParams.leftMargin = AppUtils.dpToPx(this.context, 40.0f);
         layoutParams.setMarginStart(AppUtils.dpToPx(this.context, 40.0f));
         layoutParams.rightMargin = AppUtils.dpToPx(this.context, 20.0f);
         layoutParams.setMarginEnd(AppUtils.dpToPx(this.context, 20.0f));
         holder.cardView.setLayoutParams(layoutParams);



         // mode is parsed as a color only when it contains '#', otherwise the default icon color
         // is used; Color.parseColor throws IllegalArgumentException on a malformed value such as
         // "#12".
         if (child.mode != null && !child.mode.isEmpty() && child.mode.contains("#"))
            holder.colorPickerLine.setBackgroundColor(Color.parseColor(child.mode));
         else
            holder.colorPickerLine.setBackgroundColor(holder.itemView.getResources().getColor(R.color.icon_color));

         // Selected nodes show delete (unless hideDelete) and never a checkbox; unselected nodes
         // show the checkbox set from the node's visible flag.
         if(selectedConfigKeys.contains(child.title) ){
            holder.deleteButton.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
         }else{
            holder.deleteButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // the tag keeps the previously bound listener from reacting to this programmatic change
            holder.checkBox.setTag("ignorecheck");
            holder.checkBox.setChecked(child.visible);
            // The tag is cleared before the new listener goes in, so later user taps are written
            // through.
            holder.checkBox.setTag("");
            // A new listener bound to this node replaces the one from the row's previous binding,
            // so a tap always writes to the node now shown.
            holder.checkBox.setOnCheckedChangeListener( new CheckedChangeListener(holder,child));
         }

      }

   }

   @Override
   public final void bindAdsViewHolder(AdViewHolder holder, int position, Object payload) {}

   @Override
   public final void bindTimeblockViewHolder(ActionViewHolder viewHolder, int position, ListItem listItem) {
      Group group;
      GoalViewHolder holder = (GoalViewHolder) viewHolder;

      if (this.flatItems == null || position < 0 || position >= this.flatItems.size()) {
         return;
      }
      if(this.flatItems.get(position)==null||!(this.flatItems.get(position) instanceof ActionRow)){
         return;
      }

      ActionRow actionRow = (ActionRow) this.flatItems.get(position);

      group = (Group) actionRow.item;

      holder.roleImageView.setImageDrawable(AppUtils.getIconOrDefault(this.context, group.icon, null));
      holder.goalNameView.setText(group.summary);
      // The group id is kept as a Long tag under R.id.ID on the name view.
      holder.goalNameView.setTag(R.id.ID, Long.valueOf(group.id));
      // The count is the number of the group's child items, "0" when that list is null.
      holder.labelCountView.setText(group.items != null ? String.valueOf(group.items.size()) : "0");
   }

   @Override
   public final void onBindCustomViewHolder(RecyclerView.ViewHolder holder, AdItem adItem) {
      AdContentViewHolder viewHolder = (AdContentViewHolder)holder;
   }

   @Override
   public final HeaderHolder onCreateActionViewHolder(ViewGroup parent, ItemActionCallbacks createListener) {
      return new TimeBlockViewHolder(
              (View) LayoutInflater.from(this.context).inflate(R.layout.timeblock_recycle_view_items, parent, false)
      );
   }

   @Override
   public final AdViewHolder onCreateAdsViewHolder(ViewGroup parent) {
      return null;
   }

   @Override
   public final ActionViewHolder onCreateTimeblockViewHolder(ViewGroup parent, ItemActionCallbacks createListener) {
      return new GoalViewHolder((
              View) LayoutInflater.from(this.context).inflate(
              R.layout.goal_timeblock_recycle_view_items,
              parent, false
      )
      );
   }

   @Override
   public final Filter getFilter() {
      return new NoOpFilter();
   }

   @Override
   public final Object getItemAt(int position) {
      return super.getItemAt(position);
   }

   @Override
   public final void onItemsReset() {
   }

   /**
    * Row for a goal group: icon, name and label count, plus an add-label button whose click does
    * nothing.
    */
   public final class GoalViewHolder extends ActionViewHolder {
      public final AppCompatImageView roleImageView;
      public final MaterialTextView goalNameView;

      public final MaterialTextView labelCountView;

      public GoalViewHolder(View view) {
         super(view);
         this.roleImageView = view.findViewById(R.id.roleImage);
         this.goalNameView = view.findViewById(R.id.goal_name);
         this.labelCountView = view.findViewById(R.id.tb_label_count);
         AppCompatImageButton addLabelButton = view.findViewById(R.id.add_tb_label_button);
         addLabelButton.setOnClickListener(new NoOpClickListener());
      }
   }

}
