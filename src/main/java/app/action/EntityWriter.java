/*
 * Base class for data access on one entity type: subclasses supply the delete, insert and update
 * methods, and writeAndReturnId uses its flag to choose update or insert.
 */
package app.action;

import java.util.List;

public abstract class EntityWriter<T> {
  public long writeAndReturnId(boolean isUpdate, T source) {
    if (isUpdate)
      return update(source);
    else
      return insertAndReturnId(source);
  }

  public abstract void delete(List<T> objects);
  public abstract long insertAndReturnId(T object);
  public abstract List<Long> insertAndReturnIds(List<T> objects);
  public abstract int update(T object);
}
