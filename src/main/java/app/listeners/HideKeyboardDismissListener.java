/*
 * Click handler that hides the soft keyboard tied to the text field's window, then dismisses the
 * dialog through AppUtils.dismissDialogSafely.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

import app.bootstrap.AppUtils;

public final class HideKeyboardDismissListener implements View.OnClickListener {

    public final InputMethodManager inputMethodManager;
    public final TextInputEditText textField;
    public final Dialog dialog;

    public HideKeyboardDismissListener(InputMethodManager inputMethodManager, TextInputEditText editText, Dialog dialog) {
        this.inputMethodManager = inputMethodManager;
        this.textField = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The window token is read from the field, so the field must still be attached when
        // clicked. The keyboard is hidden before the dialog is dismissed.
        inputMethodManager.hideSoftInputFromWindow(textField.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        AppUtils.dismissDialogSafely(dialog);
    }
}
