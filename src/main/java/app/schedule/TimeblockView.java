/*
 * Callbacks a time-block screen implements to receive results. They carry configuration rows, a
 * single time block's fields, add, update and delete outcomes with message ids and counts, and
 * lists of time blocks. Others pass a sync payload to merge and upload, database details, and
 * synced records for applying notification settings.
 */
package app.schedule;

import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.sync.SyncPayload;

import java.util.List;

public interface TimeblockView {

    void showAppConfigServiceResults(String name, String label, String type, String origin,
                                     int count, boolean loaded);

    /**
     * Receives one time block as separate values, including the all-day, flagged and owner fields,
     * instead of as a TimeblockItem.
     */
    void showTimeblockAppConfigServiceResults(String code, String startTime, String endTime,
                                              String type, String label, int count, boolean active,
                                              boolean archived, boolean locked, boolean flagged,
                                              boolean allDay, String ownerId, int ownerIndex,
                                              long ownerServerId, String ownerLabel, String ownerName,
                                              String ownerDetail, BackupArchive renewMeta);

    void showConfigAddUpdateDeleteStatus(long msgId, String name,
                                         String actionType, String label);

    void showDeleteTimeblockResults(String label, int count);
    void showUpdateTimeblockResults(String label, int count, long msgId);
    void showAddNewTimeblockResult(long msgId, String name, String label, String type,
                                   String origin, String startTime,
                                   int count, boolean active, boolean archived, String keyword,
                                   String trace, int command);
    void showAllTimeblocks(List<TimeblockItem> timeBlockItems);
    /**
     * Takes the same item type as showAllTimeblocks, so the list a caller passes decides which
     * blocks are shown as hit details.
     */
    void showHitTimeblockDetails(List<TimeblockItem> timeBlockItems);
    void mergeAndUploadDatabase(SyncPayload syncRespItem, String traceName);
    void showRoomDataBaseDetails(String message, String extra);
    void applyNotificationSettings(List<SyncRecord> syncTimeBlocksItemList);
}
