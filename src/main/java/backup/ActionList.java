package backup;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure side of the automatic backup upload: the failure is logged, the next alarm tries again.
 */
public final class ActionList implements OnFailureListener {

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e("AutoBackup", "Upload failed", e);
    }
}
