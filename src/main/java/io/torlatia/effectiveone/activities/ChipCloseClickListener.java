/*
 * Click handler for a chip's close icon that opens the chip-detail popup for the clicked chip's
 * text, using the inflater stored at construction; the clicked view must be a Chip.
 */
package io.torlatia.effectiveone.activities;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.chip.Chip;

import app.bootstrap.AppUtils;

public final class ChipCloseClickListener implements View.OnClickListener {
    public final LayoutInflater inflater;

    public ChipCloseClickListener(LayoutInflater paramLayoutInflater) {
        this.inflater = paramLayoutInflater;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.showChipDetailPopup(this.inflater, v, ((Chip) v).getText().toString());
    }
}
