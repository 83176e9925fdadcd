/*
 * Dialog click listener whose onClick does nothing with either the dialog or the button index.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

public final class NoOpClickListenerThree implements DialogInterface.OnClickListener {
	@Override public final void onClick(DialogInterface dialog, int which) {
		// NOP
	}
}
