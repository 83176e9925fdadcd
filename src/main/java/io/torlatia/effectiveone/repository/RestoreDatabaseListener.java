/*
 * Second step of the restore download chain, run once restoreDatabase has fetched the database
 * file. It downloads the write-ahead log named by the map's "-wal" entry into the cache as
 * EffectiveOne.db-wal, then passes itself to WalCopyListener or WalCopyFailureListener.
 */
package io.torlatia.effectiveone.repository;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.sync.SyncPayload;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.Map;

public final class RestoreDatabaseListener implements OnSuccessListener {

    @Override
    public final void onSuccess(Object o) {
        // The database file is downloaded; fetch its write-ahead log next
        File walFile = new File(this.context.getCacheDir(), "EffectiveOne.db-wal");
        // The result o is ignored. The cast assumes the map holds String values, as the
        // Map<String, String> from restoreDatabase does.
        this.syncPayload.downloadFile(walFile, (String) this.map.get("-wal")).addOnSuccessListener(
                new WalCopyListener(this, walFile))
                .addOnFailureListener(new WalCopyFailureListener(this));
    }

    /**
     * Only stores its arguments. The public final fields reach the follow-up listeners through
     * this instance.
     */
    public RestoreDatabaseListener(Context context,
                                   SyncPayload syncPayload,
                                   Map map,
                                   File file,
                                   AlertDialog dialog,
                                   Activity activity,
                                   int version) {
        this.context = context;
        this.syncPayload = syncPayload;
        this.map = map;
        this.file = file;
        this.dialog = dialog;
        this.activity = activity;
        this.version = version;
    }

    public final Context context;

    public final SyncPayload syncPayload;

    public final Map map;

    public final File file;

    public final AlertDialog dialog;

    public final Activity activity;

    public final int version;
}
