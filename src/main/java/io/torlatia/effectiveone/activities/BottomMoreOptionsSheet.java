/*
 * A bottom-sheet menu in which rows given as ProgressStats, or MenuOption entries converted by
 * toMenuRows, become items in a NavigationView. The items appear under an optional icon, an HTML
 * header and an HTML subheader. Picking an item passes it to the ItemSelectedListener, if one is
 * set, and closes the sheet. The TimeblockView methods have empty bodies, so any results delivered
 * through that interface are ignored.
 */
package io.torlatia.effectiveone.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textview.MaterialTextView;

import app.model.BackupArchive;
import entities.MenuOption;
import app.model.ProgressStats;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.text.HtmlCompat;

public class BottomMoreOptionsSheet extends BottomSheetDialogFragment implements TimeblockView  {

    /**
     * May be null; a selection then only dismisses the sheet.
     */
    public ItemSelectedListener itemSelectedListener;
    public MaterialTextView subHeaderView;
    public MaterialTextView headerView;
    /**
     * These values are fixed at construction. A value of 0 or null makes onCreateView hide the
     * icon and the subheader and show the default header string.
     */
    public final String headerText;
    public final String subHeaderText;
    public final int iconResId;
    /**
     * Null is allowed and leaves the menu empty below the header.
     */
    public final List<ProgressStats> menuItems;
    public AppCompatImageView iconView;
    public String nightModeKey = "NIGHT_MODE";

    /**
     * This constructor leaves icon, header and subheader unset, so the sheet shows the default
     * header with no icon and no subheader. The raw list must hold only ProgressStats, or
     * MenuOption entries, which toMenuRows converts; anything else fails on the cast.
     */
    public BottomMoreOptionsSheet(ItemSelectedListener itemSelectedListener, List menuItems) {
        this.iconResId = 0;
        this.headerText = null;
        this.subHeaderText = null;
        this.menuItems = toMenuRows(menuItems);
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * The menu rows for the given entries: ProgressStats rows as they are, and MenuOption entries
     * (the schedule and goal views build those) with their group, item, order, icon, title and
     * checked state moved to the ProgressStats fields the menu reads.
     */
    public static List<ProgressStats> toMenuRows(List entries) {
        if (entries == null) {
            return null;
        }
        List<ProgressStats> rows = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof MenuOption) {
                MenuOption option = (MenuOption) entry;
                ProgressStats row = new ProgressStats();
                // Field mapping that onCreateView relies on: completed is the group id, total the
                // item id, overdue the order, rank the icon resource, label the title and visible
                // the checked flag. The enabled field is not set from a MenuOption.
                row.completed = option.groupId;
                row.total = option.itemId;
                row.overdue = option.order;
                row.rank = option.iconRes;
                row.label = option.title;
                row.visible = option.checked;
                rows.add(row);
            } else {
                // A null entry passes this cast and stays null in the returned list.
                rows.add((ProgressStats) entry);
            }
        }
        return rows;
    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> arg0) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        // Transparent overlay theme, set before super.onCreate so the dialog is built with it.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_EffectiveOne_BottomSheetDialogTransparent);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.bottom_menu, container);

        PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(nightModeKey, false);

        NavigationView navView = view.findViewById(R.id.bottom_menu_options_view);

        // A null tint list keeps each icon's own colours instead of applying the NavigationView
        // tint.
        navView.setItemIconTintList(null);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if(itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(menuItem);
                }
                // The listener runs before dismiss, and returning true marks the item as the
                // selected one.
                dismiss();
                return true;
            }
        });

        iconView = view.findViewById(R.id.bottom_menu_icon);
        headerView = view.findViewById(R.id.bottom_menu_header);
        subHeaderView = view.findViewById(R.id.bottom_menu_sub_header);

        if(iconResId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Header and subheader strings are parsed as HTML in legacy mode.
        if(headerText != null) {
            headerView.setText(HtmlCompat.fromHtml(headerText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            headerView.setText(R.string.bottom_menu_header_text);
        }

        if(subHeaderText != null) {
            subHeaderView.setVisibility(View.VISIBLE);
            subHeaderView.setText(HtmlCompat.fromHtml(subHeaderText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            subHeaderView.setVisibility(View.GONE);
            subHeaderView.setText("");
        }

        if(menuItems != null) {
            Menu menu = navView.getMenu();
            for(ProgressStats progressStats : menuItems) {
                MenuItem menuItem = null;
                if(progressStats.completed != 0) {
                    // For example, a row with completed 2, total 41, overdue 1 and label Edit
                    // becomes item 41 in group 2 at order 1.
                    menuItem = menu.add(progressStats.completed, progressStats.total, progressStats.overdue, progressStats.label);
                } else {
                    menuItem = menu.add(Menu.NONE, progressStats.total, progressStats.overdue, progressStats.label);
                }
                menuItem.setIcon(progressStats.rank);

                // Makes the row's group checkable and exclusive, so only one item per group shows
                // as checked; setCheckedItem below works within that rule.
                menu.setGroupCheckable(progressStats.completed, true, true);

                // The item is looked up again by its id, and its title is rewrapped in a span with
                // the red-text appearance.
                if(progressStats.enabled) {
                    menuItem = menu.findItem(progressStats.total);
                    SpannableString s = new SpannableString(menuItem.getTitle());
                    s.setSpan(new TextAppearanceSpan(EffectiveOne.getAppContext(),R.style.Theme_EffectiveOne_RobotoTextViewMediumStyle_redtext), 0, s.length(), 0);
                    menuItem.setTitle(s);
                }

                // If several visible rows share one exclusive group, the last one processed ends
                // up checked.
                if(progressStats.visible) {
                    navView.setCheckedItem(progressStats.total);
                }
            }
        }
        navView.invalidate();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Receives the picked MenuItem; its id is the row's total field and its group id is the row's
     * completed field.
     */
    public interface ItemSelectedListener {
        void onItemSelected(MenuItem menuItem);
    }

    @Override
    public final void showAddNewTimeblockResult(long id, String status, String totalTime, String errorType, String uuid, String date, int color, boolean isCompleted, boolean isSynced, String scheduleType, String rest, int status1) {

    }

    @Override
    public final void showDeleteTimeblockResults(String eventType, int events) {

    }

    @Override
    public final void showUpdateTimeblockResults(String eventType, int events, long id) {

    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeblockItems) {

    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> timeblockItems) {

    }

    @Override
    public final void showAppConfigServiceResults(String id, String title, String status, String msg, int blocks, boolean isCompleted) {

    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String id, String uuid, String date, String status, String totalTime, int blocks, boolean isCompleted, boolean isSynced, boolean isExpired, boolean isAll, boolean isHidden, String fromDate, int needsSync, long badgeCount, String toDate, String timezone, String value, BackupArchive backup) {

    }

    @Override
    public final void showRoomDataBaseDetails(String status, String total) {

    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long id, String uuid, String status, String totalItems) {

    }

    @Override
    public final void mergeAndUploadDatabase(SyncPayload totalItems, String uuid) {

    }
}
