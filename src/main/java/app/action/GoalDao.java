/*
 * Abstract data access for Record goals. It extends EntityWriter, so delete, insert and update
 * come from a subclass, and it adds queries returning Record or ExtendedRecord along with counts.
 * Three concrete helpers route writes: upsertEntry chooses insertRow or insertAndReturnId;
 * upsertEntryWithId clears the id before an insert and defers to writeAndReturnId; insertBatch
 * turns the ids from a list insert into a status.
 */
package app.action;

import java.util.Calendar;
import java.util.List;

import app.model2.ExtendedRecord;
import app.model2.Record;

public abstract class GoalDao extends EntityWriter<Record> {
  public abstract List<Record> getAll();
  public abstract List<ExtendedRecord> getByParent(long point);
  public abstract List<ExtendedRecord> getActive();
  public abstract List<ExtendedRecord> getPending();
  public abstract List<ExtendedRecord> getCompleted();
  public abstract List<ExtendedRecord> getRecent();
  public abstract List<ExtendedRecord> getSince(long id);
  /** The role's accomplished goals. */
  public abstract List<ExtendedRecord> getCompletedGoals(long roleId);
  public abstract List<ExtendedRecord> getAllRecords();
  public abstract ExtendedRecord getRecordById(long id);
  public abstract List<Record> getByName(String id);
  public abstract List<Record> getByNameSince(String name, long foodId);
  public abstract ExtendedRecord getFirstById(long id);
  public abstract int count();
  public abstract int countAll();
  public abstract List<Record> getAllNamed();

  public abstract int countSince(long id, Calendar from);

  public abstract int countBefore(long id, Calendar from);

  public abstract void deleteByName(String name);
  public abstract void deleteRoleByNameAndAssignment(String name, long pos);
  public abstract int deleteById(long processingId);
  public abstract int countById(long id);

  public abstract int insertRow(long id, String name, String from, long to, Calendar entity, int fromvalue);


  /**
   * With hasId, the record's id, name, code, size, endDate and version go to insertRow, and its
   * int result is returned widened to long; otherwise the whole record is inserted and its new row
   * id is returned.
   */
  public long upsertEntry(boolean hasId, Record plan) {
    if (hasId)
      return insertRow(plan.id,plan.name,plan.code, plan.size, plan.endDate ,plan.version);
    else
      return insertAndReturnId(plan);
  }
  /**
   * With hasId, writeAndReturnId takes the update path, so the result is a changed-row count
   * rather than an id.
   */
  public long upsertEntryWithId(boolean hasId, Record plan) {
    if (!hasId) {
      plan.id = 0;  // reset the id before inserting
    }
    return writeAndReturnId(hasId, plan);
  }

  /**
   * Returns -1 as soon as any returned id is negative, and 1 when every id is non-negative. When
   * no ids come back, it returns the countAll value taken before the insert. Example: with
   * countAll 5, ids [7, 8] give 1, ids [7, -1] give -1, and ids [] give 5.
   */
  public int insertBatch(List candidateInfos) {
    int localStock = countAll();
    List ids = insertAndReturnIds(candidateInfos);

    if (ids != null && ids.size()> 0) {
      for (Long id : (List<Long>)ids) {
        if (id < 0)
          return -1;
        localStock = 1;
      }
      return localStock;
    } else
      return localStock;
  }
  /** The spreadsheet import: every stored goal makes way for the given ones; insertBatch's result. */
  public abstract int replaceAll(List<Record> goals);
  public abstract int insertDetailed(long searchId, String sdtId, String processRoot, String searchName, String searchCode, String searchTypes, Calendar stamp);
  public abstract int deleteIds(long[] ids, Calendar serverId);
  public abstract void updateRange(long from, long to, String id, Calendar name);
}
