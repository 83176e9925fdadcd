/*
 * Adds no methods; implementers supply the full ItemActionCallbacks set under this type.
 */
package app.calendar;

public interface HistoryItemCallbacks extends ItemActionCallbacks {

}
