/*
 * Builds a repeat rule in a full-width dialog: a chip the caller had checked is copied into a
 * summary chip group, then weekly or monthly day chips and "until" chips are offered for the user
 * to toggle. Each toggle runs through updateSelectedChips or a removal loop, so the summary group,
 * selectedChipGroup, always mirrors the current choices in the order type, days, until. An until
 * date comes back from a calendar picker through DatesSelectedHandler, and an event count through
 * a RepeatsUntilTextWatcher. On confirm, the summary chips are joined into ID, TYPE and display
 * strings and sent to resultHandler as a Bundle. The constructor arguments must be supplied before
 * the view is created, since onViewCreated reads them all.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;

import java.util.List;
import java.util.Timer;

import app.model.SyncRecord;

/**
 * Only the argument constructor gives the dialog what it needs; the view fields are filled in
 * onViewCreated and are used by every listener afterwards.
 */
public class RepeatsUntilPickerDialogFragment extends DialogFragment {

    public Handler resultHandler;
    public List<SyncRecord> selectedItems;
    /**
     * When true, no day chips are built and confirm skips the check that a day chip is checked.
     */
    public boolean skipDayChips = false;
    /**
     * weeklyRepeat takes precedence: when both flags are true, only the seven weekday chips are
     * built.
     */
    public boolean weeklyRepeat = false;
    public boolean monthlyRepeat = false;
    /**
     * Passed unchanged to the calendar picker opened for an until date.
     */
    public int calendarFlags;
    public MaterialTextView cancelButton;
    public MaterialTextView confirmButton;
    public ChipGroup selectedChipGroup;
    public ChipGroup untilChipGroup;
    public ChipGroup dayChipGroup;
    public MaterialTextView errorMessageView;
    public View rootView;
    /**
     * Supplies the chip factories used for the summary, day and until chips.
     */
    public BaseModelBottomSheet sheet;
    /**
     * The caller's chip group and its checked chip ID, copied into the summary once the view
     * exists.
     */
    public ChipGroup sourceChipGroup;
    public int checkedChipId;
    /**
     * Only cancelled in onDestroy.
     */
    public Timer timer = new Timer();
    /**
     * One instance is created per dialog and handed to every calendar picker it opens.
     */
    public DatesSelectedHandler datesSelectedHandler = new DatesSelectedHandler();
    /**
     * Kept so the previous watcher can be detached before a new one is attached, which stops
     * watchers from stacking on the events field.
     */
    private RepeatsUntilTextWatcher untilNumberOfEventsWatcher;

    /**
     * Receives the calendar picker's result and turns it into the summary's single until-date
     * chip.
     */
    class DatesSelectedHandler extends Handler {
        DatesSelectedHandler() {
        }

        /**
         * An absent or empty "datesSelected" string leaves the summary as it is, but the until
         * selection is still cleared.
         */
        @Override
        public final void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String datesSelected = bundle.getString("datesSelected");
            if (selectedChipGroup != null && datesSelected != null && !datesSelected.isEmpty()) {
                // Walks backwards so removing a child does not shift the children still to be
                // visited; any earlier until-date chip is dropped so at most one remains.
                for (int i = selectedChipGroup.getChildCount() - 1; i >= 0; i--) {
                    View v = selectedChipGroup.getChildAt(i);
                    if (v instanceof Chip) {
                        Chip chip = (Chip) v;
                        if (chip.getTag(R.id.ID).equals("REPEATS_UNTIL_DATE")) {
                            selectedChipGroup.removeView(chip);
                        }
                    }
                }
                // Appended at the end, which keeps the until chip after the type and day chips.
                sheet.addChip(selectedChipGroup, "REPEATS_UNTIL_DATE", "REPEAT_UNTIL", datesSelected, true, false, null, false, -1);
            }
            // Unchecking lets the date chip fire the check listener again if it is picked a second
            // time; the listener ignores the NO_ID that clearCheck reports.
            untilChipGroup.clearCheck();
        }
    }

    public RepeatsUntilPickerDialogFragment() {
    }

    /**
     * Stores the caller's callback, the until choices, the day-chip switches and the chip that
     * seeds the summary.
     */
    public RepeatsUntilPickerDialogFragment(Handler resultHandler, List<SyncRecord> selectedItems, boolean skipDayChips, boolean weeklyRepeat, boolean monthlyRepeat, int calendarFlags, BaseModelBottomSheet sheet, ChipGroup sourceChipGroup, int checkedChipId) {
        this.resultHandler = resultHandler;
        this.selectedItems = selectedItems;
        this.skipDayChips = skipDayChips;
        this.weeklyRepeat = weeklyRepeat;
        this.monthlyRepeat = monthlyRepeat;
        this.calendarFlags = calendarFlags;
        this.sheet = sheet;
        this.sourceChipGroup = sourceChipGroup;
        this.checkedChipId = checkedChipId;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker recreated through the no-argument constructor has no handler, items or sheet
        // to build its chips from, so it is closed instead of shown again.
        if (resultHandler == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Inflated with no parent, so the root's XML layout params are dropped; onResume sets the
     * window size instead.
     */
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_repeats_picker_popup, null, false);
    }

    /**
     * Copies a chip into refChipGroup, the summary, at the slot for its kind. With checkedId of
     * View.NO_ID, checkedChip is the source: older copies with the same ID are removed first.
     * Otherwise the chip is looked up by checkedId in chipGroup. Once the copy is placed, an until
     * choice either reveals the event-count field or opens the calendar picker.
     */
    public final void updateSelectedChips(ChipGroup chipGroup, int checkedId, ChipGroup refChipGroup, View rootView, Chip checkedChip) {
        if (refChipGroup != null) {
            Chip chip;
            if (checkedId == View.NO_ID) {
                // Backward walk so removals keep the remaining indices valid; this stops a
                // re-checked day chip from appearing twice.
                for (int i = refChipGroup.getChildCount() - 1; i >= 0; i--) {
                    View v = refChipGroup.getChildAt(i);
                    if (!(v instanceof Chip)) {
                        continue;
                    }
                    final Chip selectedChip = (Chip) v;
                    if (selectedChip.getTag(R.id.ID).equals(checkedChip.getTag(R.id.ID))) {
                        refChipGroup.removeView(selectedChip);
                    }
                }
                chip = checkedChip;
            } else if (chipGroup != null) {
                chip = chipGroup.findViewById(checkedId);
                // In a single-selection group, only one summary chip of each TYPE may remain, so
                // the matching ones are removed before the copy goes in.
                if (chipGroup.isSingleSelection()) {
                    for (int i = refChipGroup.getChildCount() - 1; i >= 0; i--) {
                        View v = refChipGroup.getChildAt(i);
                        if (!(v instanceof Chip)) {
                            continue;
                        }
                        final Chip selectedChip = (Chip) v;
                        if (chip.getTag(R.id.TYPE).toString().equalsIgnoreCase(selectedChip.getTag(R.id.TYPE).toString())) {
                            refChipGroup.removeView(selectedChip);
                        }
                        // Switching between weekly and monthly also drops the other's chip,
                        // matched by ID rather than TYPE.
                        if (("REPEATS_TYPE_WEEKLY".equalsIgnoreCase((chip.getTag(R.id.ID)).toString()) && "REPEATS_TYPE_MONTHLY".equalsIgnoreCase((selectedChip.getTag(R.id.ID)).toString()))
                                || ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase((chip.getTag(R.id.ID)).toString()) && "REPEATS_TYPE_WEEKLY".equalsIgnoreCase((selectedChip.getTag(R.id.ID)).toString()))) {
                            refChipGroup.removeView(selectedChip);
                        }
                    }
                }
            } else {
                chip = null;
            }
            // Missing tags become empty strings so createChip always receives non-null ID and TYPE
            // values.
            final String id = chip.getTag(R.id.ID) != null ? chip.getTag(R.id.ID).toString() : "";
            final String type = chip.getTag(R.id.TYPE) != null ? chip.getTag(R.id.TYPE).toString() : "";
            final Chip chipNew = sheet.createChip(refChipGroup, R.layout.choice_chip, id, type, chip.getText().toString(), true, false, false, null, false, -1, getLayoutInflater(), null, null);
            // The repeat-type chip has no close icon; the other copies keep what createChip gives
            // them.
            if ("REPEAT_TYPE".equalsIgnoreCase(chipNew.getTag(R.id.TYPE).toString())) {
                chipNew.setCloseIconVisible(false);
            }
            // Placement keeps the summary ordered: the type chip goes to index 0 and day chips go
            // before the until chip.
            if ("REPEAT_TYPE".equalsIgnoreCase(chip.getTag(R.id.TYPE).toString())) {
                refChipGroup.addView(chipNew, 0);
            } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(chip.getTag(R.id.TYPE).toString()) || "REPEATS_TYPE_WEEKLY".equalsIgnoreCase(chip.getTag(R.id.TYPE).toString())) {
                // addAt counts the summary chips whose TYPE is not REPEAT_UNTIL. For example, with
                // a type chip, Mon and an until chip, addAt is 2, so Tue lands just before the
                // until chip.
                int addAt = 0;
                for (int i = 0; i < refChipGroup.getChildCount(); i++) {
                    if (refChipGroup.getChildAt(i) instanceof Chip && !"REPEAT_UNTIL".equals(refChipGroup.getChildAt(i).getTag(R.id.TYPE).toString())) {
                        addAt++;
                    }
                }
                refChipGroup.addView(chipNew, addAt);
            } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(chip.getTag(R.id.ID).toString()) || "REPEATS_UNTIL_EVENT".equalsIgnoreCase(chip.getTag(R.id.ID).toString())) {
                // until chips are added once the date or the number of events is entered
            } else {
                refChipGroup.addView(chipNew);
            }
            // Only real check changes touch the until inputs; day-chip clicks pass NO_ID and skip
            // this.
            if (checkedId != View.NO_ID) {
                final TextInputLayout untilNumberOfEventsLabel = rootView.findViewById(R.id.untilNumberOfEventsLabel);
                final TextInputEditText untilNumberOfEventsLabelValue = rootView.findViewById(R.id.untilNumberOfEvents);
                // Any newly checked chip first hides and empties the event-count field, so it
                // stays visible only while the events choice is the latest one.
                if (untilNumberOfEventsLabel != null && untilNumberOfEventsLabel.getVisibility() == View.VISIBLE) {
                    untilNumberOfEventsLabel.setVisibility(View.GONE);
                    untilNumberOfEventsLabelValue.setText("");
                }
                if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(id)) {
                    // The hide just above guarantees GONE here, so the field is reshown with a
                    // fresh watcher bound to the summary group.
                    if (untilNumberOfEventsLabel != null && untilNumberOfEventsLabel.getVisibility() == View.GONE) {
                        untilNumberOfEventsLabel.setVisibility(View.VISIBLE);
                        untilNumberOfEventsLabelValue.removeTextChangedListener(untilNumberOfEventsWatcher);
                        untilNumberOfEventsWatcher = new RepeatsUntilTextWatcher(this, refChipGroup, untilNumberOfEventsLabelValue);
                        untilNumberOfEventsLabelValue.addTextChangedListener(untilNumberOfEventsWatcher);
                    }
                } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(id)) {
                    getString(R.string.REPEATS_UNTIL_EVENT_PREFIX);
                    // All three bounds are the current moment; the picker reports back through
                    // datesSelectedHandler rather than adding a chip here.
                    DateTime bounds = new DateTime();
                    DateTime endDateBounds = new DateTime();
                    DateTime doneDateBounds = new DateTime();
                    CalendarPickerDialogFragment calendarPickerDialogFragment = new CalendarPickerDialogFragment(datesSelectedHandler, false, calendarFlags, bounds, endDateBounds, doneDateBounds);
                    calendarPickerDialogFragment.show(getActivity().getSupportFragmentManager(), "calendar_until_picker");
                }
            }
        }
    }

    /**
     * Binds the views, seeds the summary, builds the chips and wires every listener; the listeners
     * rely on the fields assigned at the top.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        cancelButton = view.findViewById(R.id.cancelBtn);
        confirmButton = view.findViewById(R.id.confirmBtn);
        selectedChipGroup = view.findViewById(R.id.repeatsSelectedChipGroup);
        untilChipGroup = view.findViewById(R.id.repeatsUntilChipGroup);
        dayChipGroup = view.findViewById(R.id.repeatsDayChipGroup);
        errorMessageView = view.findViewById(R.id.errorMessageRepeatsSelection);
        // Seeds the summary with the caller's checked chip before any user input.
        updateSelectedChips(sourceChipGroup, checkedChipId, selectedChipGroup, rootView, null);
        // Weekday chips get the IDs Mon to Sun with localized short names; monthly chips are
        // numbered 1 to 31 and use the number as both ID and text.
        if (!skipDayChips) {
            if (weeklyRepeat) {
                //Days of the week
                sheet.addFilterChip(dayChipGroup, "Mon", "REPEATS_TYPE_WEEKLY", getString(R.string.monday_shortname));
                sheet.addFilterChip(dayChipGroup, "Tue", "REPEATS_TYPE_WEEKLY", getString(R.string.tuesday_shortname));
                sheet.addFilterChip(dayChipGroup, "Wed", "REPEATS_TYPE_WEEKLY", getString(R.string.wednesday_shortname));
                sheet.addFilterChip(dayChipGroup, "Thu", "REPEATS_TYPE_WEEKLY", getString(R.string.thursday_shortname));
                sheet.addFilterChip(dayChipGroup, "Fri", "REPEATS_TYPE_WEEKLY", getString(R.string.friday_shortname));
                sheet.addFilterChip(dayChipGroup, "Sat", "REPEATS_TYPE_WEEKLY", getString(R.string.saturday_shortname));
                sheet.addFilterChip(dayChipGroup, "Sun", "REPEATS_TYPE_WEEKLY", getString(R.string.sunday_shortname));
            } else if (monthlyRepeat) {
                //Repeats monthly
                for (int i = 1; i <= 31; i++) {
                    sheet.addFilterChip(dayChipGroup, String.valueOf(i), "REPEATS_TYPE_MONTHLY", String.valueOf(i));
                }
            }
        }
        // Each record becomes one until chip: its cursor is passed where the chip ID goes, and the
        // until-date record also gets an icon drawable.
        for (SyncRecord syncRecord : selectedItems) {
            if ("REPEATS_UNTIL_DATE".equals(syncRecord.cursor)) {
                sheet.addChip(untilChipGroup, syncRecord.cursor, syncRecord.resourceId, syncRecord.etag, false, false, null, true, R.drawable.full_screen_icon_selector);
            } else {
                sheet.addChip(untilChipGroup, syncRecord.cursor, syncRecord.resourceId, syncRecord.etag, false, false, null, false, -1);
            }
        }
        // Only checks are handled here; unchecks report NO_ID and are dealt with by the click
        // listeners below.
        untilChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, @IdRes int i) {
                if (i != View.NO_ID) {
                    updateSelectedChips(chipGroup, i, selectedChipGroup, rootView, null);
                }
            }
        });

        // Runs after the chips are added above; chips added later get no click listener.
        for (int i = 0; i < untilChipGroup.getChildCount(); i++) {
            if (untilChipGroup.getChildAt(i) instanceof Chip) {
                Chip chip = (Chip) untilChipGroup.getChildAt(i);
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Chip chipSelected = (Chip) view;
                        // A click that leaves the chip unchecked removes its copy from the
                        // summary, matched by ID.
                        if (!chipSelected.isChecked()) {
                            for (int i = selectedChipGroup.getChildCount() - 1; i >= 0; i--) {
                                View v = selectedChipGroup.getChildAt(i);
                                if (!(v instanceof Chip)) {
                                    continue;
                                }
                                final Chip selectedChip = (Chip) v;
                                if (selectedChip.getTag(R.id.ID).equals(chipSelected.getTag(R.id.ID))) {
                                    selectedChipGroup.removeView(selectedChip);
                                }
                            }
                        }
                    }
                });
            }
        }

        // Day chips are multi-select, so each click either copies the chip into the summary or
        // removes the copy.
        if (dayChipGroup != null) {
            for (int i = 0; i < dayChipGroup.getChildCount(); i++) {
                if (dayChipGroup.getChildAt(i) instanceof Chip) {
                    Chip chip = (Chip) dayChipGroup.getChildAt(i);
                    chip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Chip checkedChip = (Chip) view;
                            // Passing NO_ID makes updateSelectedChips use this chip directly and
                            // skip the until-field logic.
                            if (checkedChip.isChecked()) {
                                updateSelectedChips((ChipGroup) view.getParent(), View.NO_ID, selectedChipGroup, rootView, checkedChip);
                            } else {
                                for (int i = selectedChipGroup.getChildCount() - 1; i >= 0; i--) {
                                    View v = selectedChipGroup.getChildAt(i);
                                    if (!(v instanceof Chip)) {
                                        continue;
                                    }
                                    final Chip selectedChip = (Chip) v;
                                    if (selectedChip.getTag(R.id.ID).equals(checkedChip.getTag(R.id.ID))) {
                                        selectedChipGroup.removeView(selectedChip);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        // Closing this way still notifies the caller through onDismiss.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        // Serializes the summary in display order into three strings, checks them, then sends them
        // and closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (selectedChipGroup != null) {
                    String selectedChipIds = "";
                    String selectedChipTypes = "";
                    String selectedChipsValues = "";
                    int childCount = selectedChipGroup.getChildCount();
                    // Day chips add only their text. Type and until chips also add their ID and
                    // TYPE, each followed by the separator string.
                    for (int i = 0; i < childCount; i++) {
                        View v = selectedChipGroup.getChildAt(i);
                        if (v instanceof Chip) {
                            Chip chipChildView = (Chip) v;
                            if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(chipChildView.getTag(R.id.TYPE).toString()) || "REPEATS_TYPE_MONTHLY".equalsIgnoreCase(chipChildView.getTag(R.id.TYPE).toString())) {
                                selectedChipsValues = selectedChipsValues.concat(chipChildView.getText().toString());
                                // The comma depends on position, not on whether more day chips
                                // follow. With children type, Mon, Tue, until, both Mon and Tue
                                // are at indexes below 3, so both get a comma.
                                if (i < childCount - 1) {
                                    selectedChipsValues = selectedChipsValues.concat(",");
                                }
                            } else if ("REPEAT_UNTIL".equalsIgnoreCase(chipChildView.getTag(R.id.TYPE).toString())) {
                                // The until text is appended after a localized separator, giving
                                // text such as "Weekly <on> Mon,Tue, <until> date".
                                selectedChipsValues = selectedChipsValues.concat(" ").concat(getString(R.string.REPEATS_UNTIL_SEPARATOR)).concat(" ").concat(chipChildView.getText().toString());
                                // These contains checks work on substrings, so an ID or TYPE
                                // already present, even inside a longer entry, is not added again.
                                if (!selectedChipIds.contains(chipChildView.getTag(R.id.ID).toString()) && !selectedChipTypes.contains(chipChildView.getTag(R.id.TYPE).toString())) {
                                    selectedChipIds = selectedChipIds.concat(chipChildView.getTag(R.id.ID).toString()).concat("#@708090123");
                                    selectedChipTypes = selectedChipTypes.concat(chipChildView.getTag(R.id.TYPE).toString()).concat("#@708090123");
                                }
                            } else {
                                // Every other chip is written as its text plus the localized "on"
                                // word and a trailing space, except the daily-until chip, which
                                // adds its bare text.
                                if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(chipChildView.getTag(R.id.ID).toString())) {
                                    selectedChipsValues = selectedChipsValues.concat(chipChildView.getText().toString());
                                } else {
                                    selectedChipsValues = selectedChipsValues.concat(chipChildView.getText().toString()).concat(" ").concat(getString(R.string.repeats_on_chip_text)).concat(" ");
                                }
                                if (!selectedChipIds.contains(chipChildView.getTag(R.id.ID).toString()) && !selectedChipTypes.contains(chipChildView.getTag(R.id.TYPE).toString())) {
                                    selectedChipIds = selectedChipIds.concat(chipChildView.getTag(R.id.ID).toString()).concat("#@708090123");
                                    selectedChipTypes = selectedChipTypes.concat(chipChildView.getTag(R.id.TYPE).toString()).concat("#@708090123");
                                }
                            }
                        }
                    }
                    // Removes only the final trailing separator, leaving separators between
                    // entries.
                    if (selectedChipIds != null && selectedChipIds.length() > 0 && selectedChipIds.endsWith("#@708090123")) {
                        selectedChipIds = selectedChipIds.substring(0, selectedChipIds.lastIndexOf("#@708090123"));
                    }
                    if (selectedChipTypes != null && selectedChipTypes.length() > 0 && selectedChipTypes.endsWith("#@708090123")) {
                        selectedChipTypes = selectedChipTypes.substring(0, selectedChipTypes.lastIndexOf("#@708090123"));
                    }
                    Bundle bundle = new Bundle();
                    Message message = new Message();
                    // After the trim, the separator is still present only when two or more entries
                    // were collected, for example a type chip plus an until chip; otherwise an
                    // error is shown and the dialog stays open.
                    if (selectedChipIds != null && !selectedChipIds.isEmpty() && selectedChipIds.contains("#@708090123")) {
                        // When day chips are in use, at least one must be checked before the
                        // result is sent.
                        if (selectedChipIds.contains("#@708090123") && !skipDayChips && dayChipGroup != null) {
                            boolean validSelection = false;
                            for (int i = 0; i < dayChipGroup.getChildCount(); i++) {
                                if (dayChipGroup.getChildAt(i) instanceof Chip) {
                                    Chip selectedChip = (Chip) dayChipGroup.getChildAt(i);
                                    if (selectedChip.isChecked()) {
                                        validSelection = true;
                                        break;
                                    }
                                }
                            }
                            if (!validSelection) {
                                errorMessageView.setVisibility(View.VISIBLE);
                                errorMessageView.setText(getString(R.string.repeats_week_until_not_selected_error_msg));
                                return;
                            } else {
                                errorMessageView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            errorMessageView.setVisibility(View.INVISIBLE);
                        }
                        // An empty display string sends a message with no keys.
                        if (!selectedChipsValues.isEmpty()) {
                            bundle.putString("repeatsUntilSelectedId", selectedChipIds);
                            bundle.putString("repeatsUntilSelectedType", selectedChipTypes);
                            bundle.putString("repeatsUntilSelectedText", selectedChipsValues);
                        }
                        // The result is queued before dismiss, so the caller gets it ahead of the
                        // empty message onDismiss sends.
                        message.setData(bundle);
                        resultHandler.sendMessage(message);
                        dismiss();
                    } else {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(getString(R.string.repeats_until_not_selected_error_msg));
                    }

                }
            }
        });
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A sheet restored through the no-argument constructor has no handler to send to.
        if (resultHandler == null) {
            return;
        }
        // Every dismissal, confirmed or cancelled, sends an empty Bundle, which lets the caller
        // tell that the dialog has closed.
        Bundle bundle = new Bundle();
        Message message = new Message();
        message.setData(bundle);
        resultHandler.sendMessage(message);
    }

    /**
     * Sizing is done here because the dialog's window exists once the dialog is shown; the width
     * fills the screen and the height wraps the content.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Cancelling the timer stops its background thread with the fragment.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The dialog is built with this style.
     */
    @Override
    public final int getTheme() {
        return R.style.Theme_EffectiveOne_Dialog;
    }

}
