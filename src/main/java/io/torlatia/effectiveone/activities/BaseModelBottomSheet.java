/*
 * Base dialog for selection sheets: it inflates a shared layout with apply, close and unset
 * buttons, builds chips whose ID and TYPE tags carry the data, and gives subclasses hooks for the
 * top and bottom sections. onAttach casts the host context to whichever callback interfaces it
 * implements, and onDetach clears them. Apply and unset both run applySelections, which groups the
 * chips in selectedChipGroup by type, asks the validator and then the repeats callback, and for
 * the schedule-repeats subclass sends a dismiss request. Close and dismissal both go through
 * releaseCallbacks, which nulls each callback after firing it, so a second call finds nothing to
 * fire.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.calendar.ui.OverscrollTouchListener;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import app.bootstrap.AppUtils;
import app.schedule.ScheduleParam;
import app.listeners.BottomSheetChipClickListener;
import app.listeners.ChipCheckChangeListener;
import app.listeners.ChipEllipsisRunnable;
import app.listeners.ChipRemoveClickListener;

import io.torlatia.effectiveone.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseModelBottomSheet extends DialogFragment {

    public View rootView;
    public NestedScrollView nestedScrollView;
    /**
     * Kept in a field because the offset listener created with it in onCreateView writes maxOffset
     * back onto this same object.
     */
    public OverscrollTouchListener nestedScrollTouchHandler;

    public static final int DEFAULT_FLAGS = 0;
    public MaterialTextView errorMessageView;
    /**
     * Source of truth for applySelections: it reads the chips here in child order, and the unset
     * button empties it before applying.
     */
    public ChipGroup selectedChipGroup;
    public View anchorView;
    /**
     * These callbacks are set in onAttach only when the host context implements the interface, and
     * onDetach resets them to null. releaseCallbacks and applySelections also null the repeats and
     * dismiss callbacks after firing them.
     */
    public SelectionValidator selectionValidator;
    /**
     * When non-null, applySelections validates this map a second time, against parentSheet, after
     * the sheet's own selection has passed.
     */
    public Map<String, List<ScheduleParam>> selectedItems;
    public BaseModelBottomSheet parentSheet;
    public RepeatsCallback repeatsCallback;
    public SheetCallback sheetCallback;
    public DismissCallback dismissCallback;
    public abstract void bindTopSection(View v);
    public abstract void bindBottomSection(View v);

    public interface SheetCallback<T extends BottomSheetDialogFragment> extends Serializable {
        void onSheetApply(BaseModelBottomSheet sheet);
        void onSheetCancel();
    }

    public interface SelectionValidator<T extends Activity> extends Serializable {
        boolean validateSelection(BaseModelBottomSheet sheet, Map data);
    }

    public interface RepeatsCallback<T extends BottomSheetDialogFragment> extends Serializable {
        boolean shouldApplyRepeats(BaseModelBottomSheet sheet, Map<String, List<ScheduleParam>> repeatsObj);
        void onRepeatsCleared();
    }

    public interface DismissCallback<T extends BottomSheetDialogFragment> extends Serializable {
        void onDismissRequest();
    }

    /**
     * Shows the message for 1000 ms, then hides and clears it on the main thread. A call made
     * while the view is already visible is ignored, so a second error within that second is
     * dropped rather than replacing the first. Nothing happens before onCreateView has found the
     * view.
     */
    public final void showErrorMessage(final String message) {
        if(errorMessageView != null && errorMessageView.getVisibility() == View.GONE) {
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(message);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorMessageView.setVisibility(View.GONE);
                    errorMessageView.setText("");
                }
            }, 1000);
        }
    }

    /**
     * With isVisible true the clear icon is shown, tinted with icon_color; with false the icon
     * drawable is removed as well as hidden.
     */
    public final void updateCloseIcon(Chip chip, boolean isVisible) {
        if(isVisible) {
            chip.setCloseIconResource(R.drawable.ic_clear_30dp);
            chip.setCloseIconTint(getResources().getColorStateList(R.color.icon_color));
            chip.setCloseIconVisible(true);
        }
        else {
            chip.setCloseIcon(null);
            chip.setCloseIconVisible(false);
        }
    }

    /**
     * Repurposes the close icon as an unfold button that opens the detail popup for the chip's
     * text. It also detaches any check listener, so the chip stops reporting check changes.
     */
    public final void setupCloseIcon(final LayoutInflater inflater, Chip chip) {
        chip.setCloseIconResource(R.drawable.ic_unfold);
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(new ChipCloseClickListener(inflater));
        chip.setOnCheckedChangeListener(null);
    }

    /**
     * Notifies and drops the repeats callback, and for ScheduleRepeatsModelBottomSheet also the
     * dismiss callback. Because each is nulled after the call, running this twice is harmless: the
     * close button calls it and then dismiss(), and onDismiss calls it again with nothing left to
     * fire.
     */
    public final void releaseCallbacks() {
        if(repeatsCallback != null) {
            repeatsCallback.onRepeatsCleared();
            repeatsCallback = null;
        }
        if( this instanceof ScheduleRepeatsModelBottomSheet && dismissCallback != null) {
            dismissCallback.onDismissRequest();
            dismissCallback = null;
        }
    }

    /**
     * Inflates one chip from layoutId without attaching it, styles it as selected or selectable,
     * and stores id and type in the R.id.ID and R.id.TYPE tags that applySelections reads back.
     * The caller is responsible for adding it to chipGroup. Selected chips get a remove action on
     * the close icon; the others get click and check listeners that report to this sheet.
     */
    public final Chip createChip(final ChipGroup chipGroup, final int layoutId, final String id, final String type, String text, final boolean selected,
                              boolean fullWidth, boolean ellipsis, Drawable drawable, boolean hasIcon, final int iconColorTint, final LayoutInflater inflater, ColorStateList chipColor, ColorStateList textColor) {
        final Chip itemChip = (Chip) inflater.inflate(layoutId, chipGroup, false);

        // The text is parsed as HTML in legacy mode, so any markup in it is rendered rather than
        // shown literally.
        itemChip.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));

        itemChip.setTextAppearanceResource(R.style.chipTextStyle);

        // An id of "-1" marks a placeholder: the chip is hidden here and skipped by
        // applySelections.
        if("-1".equalsIgnoreCase(id)) {
            itemChip.setVisibility(View.GONE);
        }
        else {
            itemChip.setVisibility(View.VISIBLE);
        }

        // Styling reads resources through getActivity(), so this method must run while the
        // fragment is attached.
        Context context = getActivity();
        if(selected) {
            itemChip.setChipStartPadding(AppUtils.dpToPx(context, 10F));
            itemChip.setElevation(AppUtils.dpToPx(context, 0F));
            itemChip.setChipStrokeColor(context.getResources().getColorStateList(R.color.chip_stroke_selector));
            itemChip.setChipStrokeWidth(AppUtils.dpToPx(context, 0.5F));
            itemChip.setChipBackgroundColor(context.getResources().getColorStateList(R.color.colorPrimaryLightest));
            itemChip.setTextColor(context.getResources().getColorStateList(R.color.colorPrimaryLight));
            itemChip.setCloseIconTint(context.getResources().getColorStateList(R.color.item_separator_darker));
        }
        else {
            itemChip.setElevation(AppUtils.dpToPx(context, 0));
            itemChip.setChipStrokeColor(context.getResources().getColorStateList(R.color.chip_stroke_selector));
            itemChip.setChipStrokeWidth(AppUtils.dpToPx(context, 1.5F));
            itemChip.setChipBackgroundColor(context.getResources().getColorStateList(R.color.chip_selector_bg_color));
            itemChip.setTextColor(context.getResources().getColorStateList(R.color.chip_selector_text_color));
        }
        itemChip.setChipMinHeight(AppUtils.dpToPx(context, 35F));

        // When iconColorTint is not -1, it is passed to getDrawable as a drawable resource and
        // tinted with the icon selector. With -1, the given drawable is used, or ic_default_image
        // when that drawable is null.
        if(hasIcon) {
            itemChip.setChipIconVisible(true);
            if(iconColorTint != -1) {
                itemChip.setChipIcon(ContextCompat.getDrawable(context, iconColorTint));
                itemChip.setChipIconTint(context.getResources().getColorStateList(R.color.chip_selector_icon_color));
            }
            else {
                itemChip.setIconStartPadding(20);
                if(drawable != null) {
                    itemChip.setChipIcon(drawable);
                } else {
                    itemChip.setChipIconResource(R.drawable.ic_default_image);
                }
            }
        }

        // fullWidth takes priority over ellipsis. A full-width chip fills its parent at 60 dp high
        // with centred text; only otherwise does ellipsis cap the width at 600 px. End ellipsizing
        // is set in every case.
        if( fullWidth ) {
            itemChip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 60F)));
            itemChip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        else if(ellipsis) {
            itemChip.setMaxWidth(600);
        }
        itemChip.setEllipsize(TextUtils.TruncateAt.END);

        // A selected chip is not clickable; its close icon removes it from chipGroup through
        // ChipRemoveClickListener.
        if(selected) {
            itemChip.setClickable(false);
            itemChip.setOnClickListener(null);
            itemChip.setCloseIconVisible(selected);
            itemChip.setOnCloseIconClickListener(new ChipRemoveClickListener(this, chipGroup, itemChip));
        }
        else {
            itemChip.setOnClickListener(new BottomSheetChipClickListener(this));
            itemChip.setOnCheckedChangeListener(new ChipCheckChangeListener(this));
            itemChip.setTextEndPadding(AppUtils.dpToPx(context, 10F));
        }
        itemChip.setTag(R.id.ID, id);
        itemChip.setTag(R.id.TYPE, type);
        // Posted, so ChipEllipsisRunnable runs later on the view's message queue rather than
        // during this call.
        itemChip.post(new ChipEllipsisRunnable(this, itemChip, inflater));

        return itemChip;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Each interface is checked on its own, so the host may implement any subset. The rest
        // stay null, and the branches that use them are skipped.
        if(context instanceof SelectionValidator) selectionValidator = (SelectionValidator) context;
        if(context instanceof RepeatsCallback) {
            repeatsCallback = (RepeatsCallback) context;
        }
        if(context instanceof SheetCallback) {
            sheetCallback = (SheetCallback) context;
        }
        if(context instanceof DismissCallback) {
            dismissCallback = (DismissCallback) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applyThemeMode();

        // Apply default style with no dimming when it is opened from quick add.
        if(getArguments() != null && getArguments().containsKey("IS_FROM_QUICK_ADD") && getArguments().getBoolean("IS_FROM_QUICK_ADD")) {
            setStyle(STYLE_NORMAL, R.style.Theme_EffectiveOne_DialogNoDimScheduleFragment);
        }
        else {
            setStyle(STYLE_NORMAL, R.style.Theme_EffectiveOne_DialogScheduleFragment);
        }

        // setStyle runs before super.onCreate, so the chosen theme is in place when the dialog is
        // created.
        super.onCreate(savedInstanceState);

        // Retain the instance across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every view looked up below, because the three buttons are
        // dereferenced without null checks.
        rootView = inflater.inflate(R.layout.modal_bottom_sheet, container, false);

        selectedChipGroup = rootView.findViewById(R.id.bottomSheetSelectedItem);
        errorMessageView = rootView.findViewById(R.id.errorMessage);

        // Apply Button
        MaterialButton applyButton = rootView.findViewById(R.id.applyBottomSheetButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply does not dismiss the sheet itself; whether the sheet closes depends on
                // what the callbacks do.
                applySelections(BaseModelBottomSheet.this, rootView);
            }
        });

        // Close Button
        MaterialButton closeButton = rootView.findViewById(R.id.closeBottomSheetButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseCallbacks();
                dismiss();
            }
        });

        // Unset Button
        MaterialButton unsetButton = rootView.findViewById(R.id.unsetBottomSheetButton);
        unsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the chips first means applySelections passes an empty map to the
                // validator and the repeats callback; the selectedItems check can still run.
                selectedChipGroup.removeAllViews();
                applySelections(BaseModelBottomSheet.this, rootView);
            }
        });

        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        nestedScrollTouchHandler = new OverscrollTouchListener(nestedScrollView, new OverscrollTouchListener.OffsetListener() {
                @Override
                public void onOffsetChanged(float offset) {
                if(offset > 0) {
                    nestedScrollTouchHandler.maxOffset = -99;
                }
                }
            });
        nestedScrollView.setOnTouchListener(nestedScrollTouchHandler);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final void addChip(ChipGroup chipGroup, String uuid, String type, String text, boolean selected, boolean fullWidth, Drawable drawable, boolean hasIcon, int iconColorTint) {
        chipGroup.addView(createChip(chipGroup, selected ? R.layout.choice_chip_cutshape : R.layout.choice_chip,
                uuid, type, text, selected, fullWidth, false, drawable, hasIcon,
                iconColorTint, getLayoutInflater(), null, null));
    }

    public final void addFilterChip(ChipGroup chipGroup, String uuid, String type, String text) {
        chipGroup.addView(createChip(chipGroup, R.layout.filter_chip,
                uuid, type, text, false, false, false, null,
                false, -1, getLayoutInflater(),
                null, null));
    }


    /**
     * Runs in four stages: collect the chips, stamp the repeat start date, validate, then notify.
     * A validator returning false stops the method before any callback runs.
     */
    public static void applySelections(final BaseModelBottomSheet fragment, final View view) {
        Map<String, List<ScheduleParam>> selectedResults = new HashMap<String, List<ScheduleParam>>();

        // Every Chip in the group must carry ID and TYPE tags, as createChip sets them. Chips are
        // grouped by their TYPE tag in child order, and non-Chip children and "-1" placeholders
        // are skipped. For example, chips (a, TAG), (-1, TAG), (b, TAG) and (c, TIME_BLOCK) give
        // {TAG: [a, b], TIME_BLOCK: [c]}, and each param holds the id, the type and the chip's
        // displayed text.
        if(fragment.selectedChipGroup != null) {
            int childCount = fragment.selectedChipGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = fragment.selectedChipGroup.getChildAt(i);
                if (childView instanceof Chip) {
                    Chip chip = (Chip) childView;
                    // Skip placeholder chips
                    if(!chip.getTag(R.id.ID).toString().equals("-1")) {
                        String key = chip.getTag(R.id.TYPE).toString();
                        ScheduleParam param = new ScheduleParam();
                        param.id = chip.getTag(R.id.ID).toString();
                        param.type = key;
                        param.text = chip.getText().toString();
                        if (selectedResults.containsKey(key)) {
                            selectedResults.get(key).add(param);
                        } else {
                            List<ScheduleParam> paramArray = new ArrayList<ScheduleParam>();
                            paramArray.add(param);
                            selectedResults.put(key, paramArray);
                        }
                    }
                }
            }
        }

        if(fragment.selectionValidator != null) {
            // Whenever a validator is attached, the given view must contain R.id.repeatsStartDate,
            // since its text is read without a null check. The selected-date prefix string is
            // stripped and the rest is trimmed.
            MaterialTextView repeatsStartDate = view.findViewById(R.id.repeatsStartDate);

            String repeatsStartDateStr = "";
            if( repeatsStartDate.getText() != null && !repeatsStartDate.getText().toString().isEmpty() ) {
                repeatsStartDateStr = repeatsStartDate.getText().toString().replace(
                        fragment.getString(R.string.repeat_start_date_text_selected), "").trim();
            }

            // A date is appended only when text remains and it differs from the unselected prompt
            // string. Each param outside TIME_BLOCK keys then gets its text, the separator string
            // and the date, joined by single spaces. For example, a label Gym with date D becomes
            // Gym, separator, D with spaces between them.
            if(repeatsStartDateStr != null && !repeatsStartDateStr.isEmpty() &&
                    !repeatsStartDateStr.equals(fragment.getString(R.string.repeat_start_date_text))) {
                for(Map.Entry<String, List<ScheduleParam>> entry : selectedResults.entrySet()) {
                    if(!entry.getKey().contains("TIME_BLOCK")) {
                        for(ScheduleParam param : entry.getValue()) {
                            param.text = param.text + " " + fragment.getString(R.string.repeat_start_date_separator) +
                                    " " + repeatsStartDateStr.replace(fragment.getString(R.string.repeat_start_date_text_selected), "");
                        }
                    }
                }
            }

            // Pass the selection on to the validator callback
            fragment.getActivity();
            // The sheet's own selection is checked first; only if it passes is selectedItems
            // checked, and that check is against parentSheet rather than this sheet.
            if (!fragment.selectionValidator.validateSelection(fragment, selectedResults)) {
                return;
            }

            if (fragment.selectedItems != null) {
                fragment.getActivity();
                if (!fragment.selectionValidator.validateSelection(fragment.parentSheet, fragment.selectedItems)) {
                    return;
                }
            }
        }

        // Now inform the listeners
        boolean sheetRepeated = true;
        // Without a repeats callback, sheetRepeated stays true, so the dismiss request below still
        // fires.
        if(fragment.repeatsCallback != null) {
            sheetRepeated = fragment.repeatsCallback.shouldApplyRepeats(fragment, selectedResults);
        }

        // Pressing apply button on ScheduleRepeatsModelBottomSheet means the schedule is ready to be added,
        // so inform the parent about it
        if(fragment instanceof ScheduleRepeatsModelBottomSheet && sheetRepeated &&
                fragment.dismissCallback != null) {
            // The dismiss callback is nulled after firing, so the releaseCallbacks run from
            // onDismiss does not call it a second time.
            fragment.dismissCallback.onDismissRequest();
            fragment.dismissCallback = null;
        }
    }

    @Override
    public final void onDetach() {
        // Clearing all four callbacks stops the sheet from calling into a host it has left;
        // onAttach sets them again from the next host.
        super.onDetach();
        selectionValidator = null;
        repeatsCallback = null;
        sheetCallback = null;
        dismissCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a dialog or an anchorView, none of the window setup below happens, and the sheet
        // keeps its theme's defaults.
        if(getDialog() == null || anchorView == null) return;

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        Window window = getDialog().getWindow();
        // Gravity is set before params is read, so params carries CENTER unless the keyboard
        // branch replaces it.
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawableResource(R.drawable.rounded_bottomsheet_dialog_schedule_bs);

        // With both flags off, the sheet closes only through its buttons or code, not through back
        // or an outside tap.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        WindowManager.LayoutParams params = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Keyboard detection treats the part of the root view below the visible frame as the
        // keyboard when it exceeds 15% of the root height. For a 2000 px root with r.bottom at
        // 1200, keypadHeight is 800, which is more than 300. If 50 dp converts to 150 px, the
        // window height becomes 2000 - 950 = 1050, pinned to the top.
        Rect r = new Rect();
        anchorView.getWindowVisibleDisplayFrame(r);

        int screenHeight = anchorView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;

        boolean isKeyboardShown = keypadHeight > screenHeight * 0.15;
        if (isKeyboardShown) {
            int adjustedKeyBoardHeight = keypadHeight + AppUtils.dpToPx(getContext(), 50F);
            params.height = screenHeight - adjustedKeyBoardHeight;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }

        // Quick-add sheets get almost no dim, to match the no-dim theme picked in onCreate; other
        // sheets dim by 0.7. setAttributes then applies height, gravity and dim together.
        if(getArguments() != null && getArguments().containsKey("IS_FROM_QUICK_ADD") && getArguments().getBoolean("IS_FROM_QUICK_ADD")) {
            params.dimAmount = 0.005f;
        } else {
            params.dimAmount = 0.7f;
        }
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // A retained instance outlives its view, so the dialog's dismiss message is cleared before
        // super.onDestroyView to keep the view teardown from sending it.
        if (dialog != null && getRetainInstance()){
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs releaseCallbacks on every dismissal of the dialog, so the callbacks are released
        // however the sheet closes.
        super.onDismiss(dialog);
        releaseCallbacks();
    }
}
