/*
 * Declares the reminder data access for Leg rows: subclasses supply the queries, and this class
 * adds two helpers on top of the inherited inserts. insertAndAssignIds copies generated keys back
 * into the caller's Legs. saveActionRepeatEvent chooses between an update-style statement and a
 * plain insert.
 */
package app.action;

import app.model2.Leg;
import java.util.Calendar;
import java.util.List;

public abstract class ActionReminderDao extends EntityWriter<Leg> {

	/**
	 * Each returned id goes into the Leg at the same index, so the id list must follow input
	 * order. The method returns -1 at the first negative id, and Legs before that point keep their
	 * new ids. Otherwise it returns 1, which includes a null or empty list. Example: ids [5, -1,
	 * 7] set the first Leg to 5 and then return -1.
	 */
	public final int insertAndAssignIds ( final List<Leg> actionDoneEvents) {
		List<Long> result = insertAndReturnIds(actionDoneEvents);
		if(result != null && result.size()>0) {
			for (int p = 0; p < result.size(); p++) {
				if (result.get(p) >= 0) {
					actionDoneEvents.get(p).id = result.get(p).longValue();
				} else {
					return -1;
				}
			}
		}
		return 1;
	}

	public abstract List<Leg> getActionRepeatEventsByAction(final long actionId);

	public abstract int insertActionRepeatEvent(final long actionRepeatEventId,
			final String fromCode, final String toCode, final String carrier, final Calendar arrival);

	public abstract int deleteActionRepeatEvent(final long actionRepeatId);

	/**
	 * When forcedUpdate is true, this returns the changed-row count from insertActionRepeatEvent,
	 * widened to long. When false, it returns the new row id from insertAndReturnId.
	 */
	public long saveActionRepeatEvent(final boolean forcedUpdate,
										  final Leg actionRepeatEvent) {
		final long result;
		if (forcedUpdate) {
			result = insertActionRepeatEvent(actionRepeatEvent.id,
					actionRepeatEvent.fromCode,actionRepeatEvent.toCode,
					actionRepeatEvent.carrier,actionRepeatEvent.arrival);
		} else {
			result = insertAndReturnId(actionRepeatEvent);
		}
		return result;
	}

	public abstract int deleteActionRepeatEvents(final List<Long> actionRepeatEvents);

}
