package app.merge;

/**
 * Runs on its own thread after a merge: checkpoints the restored database's write-ahead log into
 * its file, then marks the merger's remote database as flushed and wakes the merge thread waiting
 * on its lock.
 */
public final class RemoteFlushTask implements Runnable {
    public final DatabaseMerger merger;

    public RemoteFlushTask(DatabaseMerger merger) {
        this.merger = merger;
    }

    @Override
    public void run() {
        try {
            if (merger.remoteDatabase != null) {
                merger.remoteDatabase.getOpenHelper().getWritableDatabase().query("pragma wal_checkpoint(full)").close();
            }
        } finally {
            merger.remoteFlushed.set(true);
            synchronized (merger.lock) {
                merger.lock.notifyAll();
            }
        }
    }
}
