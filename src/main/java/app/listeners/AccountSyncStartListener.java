package app.listeners;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import io.torlatia.effectiveone.activities.AccountSyncActivity;
import app.sync.CreateLockFileTask;
import app.sync.SyncPayload;

import java.util.List;

/**
 * Success listener for the get accounts task.
 * Schedules the lock poll task and creates the database lock file.
 */
public final class AccountSyncStartListener implements OnSuccessListener {

    public final AccountSyncActivity activity;
    public final SyncPayload backupTask;
    public final String backupType;

    public AccountSyncStartListener(AccountSyncActivity activity, SyncPayload backupTask, String backupType) {
        this.activity = activity;
        this.backupTask = backupTask;
        this.backupType = backupType;
    }

    @Override
    public final void onSuccess(Object val) {
        // The accounts list is passed unchanged to the lock file success listener.
        final List accounts = (List) val;

        //Run the lock poll task on the main thread after 15 minutes
        Handler locker = new Handler(Looper.getMainLooper());
        // 15 * 60 * 1000 = 900000 ms, i.e. 15 minutes; scheduled before the lock file task, so it
        // runs whether that task succeeds or fails.
        locker.postDelayed(activity.staleLockCleanup, 15 * 60 * 1000L);

        //Create a database lock file
        Tasks.call(backupTask.executor, new CreateLockFileTask(backupTask))
                .addOnSuccessListener(new AccountListSuccessListener(this, accounts))
                .addOnFailureListener(new LockFileFailureListener(this));
    }
}
