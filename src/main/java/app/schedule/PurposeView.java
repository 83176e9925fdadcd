/*
 * Callbacks for showing a purpose statement and the result of adding one.
 */
package app.schedule;

public interface PurposeView {
    void showPurposeStatement(int count, String maxTypeName);
    void showAddPurposeStatementResults(long msgId);
}
