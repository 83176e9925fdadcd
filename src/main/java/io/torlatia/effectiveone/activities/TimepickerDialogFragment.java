/*
 * Shows a time picker dialog seeded from its fragment arguments and reports the chosen time to a
 * Handler as a Message. The message's Bundle carries the hour, the minute, a formatted time string
 * and the target view id. A pick can be rejected with a toast when it is not after, or not before,
 * the base time held in the hour and minute fields. Dismissal posts a second message with an empty
 * Bundle, and each resume stretches the dialog window to full width.
 */
package io.torlatia.effectiveone.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import io.torlatia.effectiveone.R;

import java.util.Calendar;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;

public class TimepickerDialogFragment extends DialogFragment {
    public Handler resultHandler;
    public boolean is24Hours;
    public String targetViewId;
    public int hour;
    public int minute;
    public boolean requireFutureTime;
    public boolean requirePastTime;
    public String errorMessage;

    public TimepickerDialogFragment() {
    }

    /**
     * The no-arg constructor leaves the handler null and both flags false, so such an instance
     * validates nothing and posts nothing. If both flags are true, the future check wins because
     * the past check is an else-if.
     */
    public TimepickerDialogFragment(Handler handler, boolean requireFutureTime, boolean requirePastTime) {
        this.resultHandler = handler;
        this.requireFutureTime = requireFutureTime;
        this.requirePastTime = requirePastTime;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Initial time and target view come from the fragment arguments
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the caller must set arguments holding
        // these keys before the dialog is created.
        hour = bundle.getInt("currentHour");
        minute = bundle.getInt("currentMinute");
        is24Hours = bundle.getBoolean("is24Hours");
        targetViewId = bundle.getString("targetViewId");
        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog.OnTimeSetListener timeSetListener = (view, hourOfDay, minute) -> {
            Calendar setTime = Calendar.getInstance();
            Calendar currentTime = Calendar.getInstance();
            setTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            setTime.set(Calendar.MINUTE, minute);
            // The base is today's date at the fields' hour and minute, not the current clock time.
            // With a base of 10:30 and requireFutureTime, a pick of 10:30 is rejected as equal and
            // 10:31 is accepted.
            currentTime.set(Calendar.HOUR_OF_DAY, hour);
            currentTime.set(Calendar.MINUTE, this.minute);

            if (requireFutureTime && setTime.getTimeInMillis() <= currentTime.getTimeInMillis()) {
                AppUtils.showShortToast(getActivity(), errorMessage);
                return;
            } else if (requirePastTime && setTime.getTimeInMillis() >= currentTime.getTimeInMillis()) {
                AppUtils.showShortToast(getActivity(), errorMessage);
                return;
            }

            // An accepted pick becomes the base for later picks on this instance.
            hour = hourOfDay;
            this.minute = minute;
            Bundle result = new Bundle();
            result.putInt("currentHour", hour);
            result.putInt("currentMinute", this.minute);
            if (!is24Hours) {
                String merdinText = "AM";
                // Hours 12 to 23 get PM and hours 0 to 11 get AM, so 14:05 is labelled PM.
                if (hourOfDay >= 12) {
                    merdinText = "PM";
                }
                result.putString("setTime", DateTimeUtils.padHour12(hourOfDay) + ":" + DateTimeUtils.padTwoDigits(minute) + " " + merdinText);
            } else {
                // The hour is padded by hand here: hour 9 becomes 09, and hour 14 stays 14.
                String padHourText = String.valueOf(hour);
                if (hour < 10) {
                    padHourText = "0" + hour;
                }
                result.putString("setTime", padHourText + ":" + DateTimeUtils.padTwoDigits(this.minute));
            }
            result.putString("targetViewId", TimepickerDialogFragment.this.targetViewId);
            Message msg = new Message();
            msg.setData(result);
            if (resultHandler != null) {
                resultHandler.sendMessage(msg);
            }
        };
        return new TimePickerDialog(getActivity(), R.style.Theme_EffectiveOne_TimepickerDialog, timeSetListener, hour, minute, is24Hours);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Receivers must tell this empty message apart from a result by its missing keys.
        Bundle result = new Bundle();
        Message msg = new Message();
        msg.setData(result);
        if (resultHandler != null) {
            resultHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
