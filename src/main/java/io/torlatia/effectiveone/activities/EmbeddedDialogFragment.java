/*
 * Hosts a BaseModelBottomSheet inside a dialog, as a child fragment under the tag
 * "scheduleRepeatBs" in dialog_fragment_holder. When the sheet applies, a second sheet tagged
 * "timeIntervalPickerDialogFragment" is added on top and the first is hidden; cancelling shows the
 * first child again if it is a ScheduleRepeatsModelBottomSheet, and otherwise closes the dialog.
 * The sheet and the anchor view must be supplied through the three-argument constructor before
 * onCreate, which reads the sheet's arguments. onResume positions the window and shrinks it to sit
 * above an open keyboard.
 */
package io.torlatia.effectiveone.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.R;

public class EmbeddedDialogFragment extends DialogFragment implements BaseModelBottomSheet.SheetCallback, BaseModelBottomSheet.DismissCallback {

    public View anchorView;
    public boolean fromQuickAdd;

    public BaseModelBottomSheet bottomSheet;

    public EmbeddedDialogFragment() {

    }

    /**
     * The anchor view serves both to measure the visible screen frame and as the sheet's own
     * anchor, and the quick-add flag chooses the dialog style and dim level.
     */
    public EmbeddedDialogFragment(View view, BaseModelBottomSheet bottomSheet, boolean isFromQuickAdd) {
        this.bottomSheet = bottomSheet;
        this.anchorView = view;
        this.fromQuickAdd = isFromQuickAdd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.embedded_dialog_layout, null, false);
    }

    @Override
    public void onSheetCancel() {
        // Takes the first child fragment, so at least one child must already be attached.
        Fragment underLayFragment = getChildFragmentManager().getFragments().get(0);
        if(underLayFragment != null && underLayFragment instanceof ScheduleRepeatsModelBottomSheet) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransactionCompat = fragmentManager.beginTransaction();
            fragmentTransactionCompat.setCustomAnimations(R.anim.slide_right_from_middle,
                    android.R.anim.fade_out,
                    R.anim.slide_left_from_middle, android.R.anim.fade_out);
            // Shows the hidden underlay again instead of removing the top sheet, and records this
            // on the back stack.
            fragmentTransactionCompat.show(underLayFragment);
            fragmentTransactionCompat.addToBackStack(null);
            fragmentTransactionCompat.commitAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSheetApply(BaseModelBottomSheet _bs) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransactionCompat = fragmentManager.beginTransaction();
        fragmentTransactionCompat.setCustomAnimations(R.anim.slide_left_from_middle,
                android.R.anim.fade_out,
                R.anim.slide_right_from_middle, android.R.anim.fade_out);
        Fragment pickerFragment = getChildFragmentManager().findFragmentByTag("timeIntervalPickerDialogFragment");
        // Any earlier picker under the same tag is removed first, so only one picker is present in
        // the holder.
        if(pickerFragment != null) {
            fragmentTransactionCompat.remove(pickerFragment);
        }
        fragmentTransactionCompat.add(R.id.dialog_fragment_holder, _bs, "timeIntervalPickerDialogFragment");
        Fragment underLayFragment = getChildFragmentManager().findFragmentByTag("scheduleRepeatBs");
        // Hides the underlying sheet rather than removing it, so onSheetCancel can show it again
        // later.
        fragmentTransactionCompat.hide(underLayFragment);
        fragmentTransactionCompat.addToBackStack(null);
        fragmentTransactionCompat.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onDismissRequest() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        // Requires bottomSheet to be set and to already have an arguments bundle; a dialog built
        // with the no-argument constructor has no sheet here.
        bottomSheet.getArguments().putBoolean("IS_FROM_QUICK_ADD", fromQuickAdd);

        if(fromQuickAdd) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_EffectiveOne_DialogNoDimScheduleFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_EffectiveOne_DialogScheduleFragment);
        }
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps bottomSheet and anchorView across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(anchorView != null) {

            Window window = getDialog().getWindow();
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(R.drawable.rounded_bottomsheet_dialog_schedule_bs);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            WindowManager.LayoutParams params = window.getAttributes();
            // FLAG_ALT_FOCUSABLE_IM is set so input-method focus is handled differently from the
            // default for this window.
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            boolean keyboardOpen = false;
            int keyboardHeight = 0;
            // Keyboard visibility check
            Rect r = new Rect();
            anchorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = anchorView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            keyboardHeight = screenHeight - r.bottom;
            // Treats the keyboard as open when the area below the visible frame is more than 15%
            // of the root height. For example, height 2000 and r.bottom 1200 give 800, which is
            // more than 300.
            keyboardOpen = keyboardHeight > screenHeight * 0.15;

            if(keyboardOpen) {
                // Continuing that example with 50dp equal to 150px gives 2000 - 800 - 150 =
                // 1050px, and the window is pinned to the top.
                params.height = screenHeight - keyboardHeight - AppUtils.dpToPx(getContext(), 50);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }

            if(fromQuickAdd) {
                params.dimAmount = 0.005f;
            } else {
                params.dimAmount = 0.7f;
            }

            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            // For a retained dialog, the dismiss message is cleared before the view is destroyed
            // so that tearing down the view does not dismiss the dialog.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        bottomSheet = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransactionCompat = fragmentManager.beginTransaction();
        // The commit is scheduled rather than run at once, so the callbacks and anchor set just
        // below are in place before the sheet is attached.
        fragmentTransactionCompat.replace(R.id.dialog_fragment_holder, bottomSheet, "scheduleRepeatBs");
        fragmentTransactionCompat.addToBackStack("scheduleRepeatBs");
        fragmentTransactionCompat.commitAllowingStateLoss();
        bottomSheet.sheetCallback = this;
        bottomSheet.dismissCallback = this;
        bottomSheet.anchorView = anchorView;
    }
}
