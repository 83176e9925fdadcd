/*
 * Serializable callback for activity results, given request code and data.
 */
package app.calendar;

import android.content.Intent;

import java.io.Serializable;

public interface ActivityResultListener extends Serializable {
    void onActivityResult2(int requestCode, Intent data);
}
