/*
 * Debounces the fragment's search field. Each change cancels any pending timer, and once the edit
 * is done a new timer runs the filter 800 ms later unless more typing cancels it first. An emptied
 * field is filtered with an empty string at once, and the clear icon shows only while the field
 * holds text.
 */
package io.torlatia.effectiveone.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Timer;

public final class SearchTextWatcher implements TextWatcher {

  public final AddActionFragment outer;
  public final AppCompatImageView clearIcon;
  public final EditText searchField;

  public SearchTextWatcher(AddActionFragment outer,
      AppCompatImageView clearIcon, EditText searchField) {
    this.outer = outer;
    this.clearIcon = clearIcon;
    this.searchField = searchField;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before,
      int count) {
    if (clearIcon != null && searchField.getText() != null
        && searchField.getText().toString().length() > 0) {
      clearIcon.setVisibility(View.VISIBLE);
    } else {
      clearIcon.setVisibility(View.GONE);
    }

    if (outer.autoSaveTimer != null) {
      // Dropping the pending search here means only the last edit in a quick burst triggers
      // filtering.
      outer.autoSaveTimer.cancel();
    }
  }

  @Override
  public void afterTextChanged(Editable text) {
    if (text.length() > 0 && outer.getActivity() != null
        && !outer.getActivity().isDestroyed()) {
      outer.autoSaveTimer = new Timer();
      // A new Timer per edit; 800 ms is the pause the user must leave before the search runs.
      outer.autoSaveTimer.schedule(new SearchTimerTask(this, text),
          800L);
    } else {
      AddActionFragment.filterSubItems(outer, "");
    }
  }
}
