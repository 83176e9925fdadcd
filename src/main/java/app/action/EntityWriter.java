package app.action;

import java.util.List;

public abstract class EntityWriter {
  /**
   * Returns deleteOne's int, widened to long, when isUpdate is true, and insertAndReturnId's long
   * otherwise. Callers must know which branch ran to read the result.
   */
  public long writeAndReturnId(boolean isUpdate, Object source) {
    if (isUpdate)
      return deleteOne(source);
    else
      return insertAndReturnId(source);
  }

  public abstract void insertAll(List objects);
  public abstract long insertAndReturnId(Object object);
  public abstract List insertAndReturnIds(List objects);
  public abstract int deleteOne(Object object);
}
