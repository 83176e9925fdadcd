/*
 * Maps rows of the ACTIONS, GOALS and ROLES tables onto DetailedJourney, ExtendedRecord and
 * Summary objects, with one setter per column. Each query binds its arguments to a pooled
 * RoomSQLiteQuery, refuses to run on the main thread, walks the cursor, and then closes the cursor
 * and releases the statement in a finally block. Queries that return DetailedJourney read their
 * cursor twice. The first pass keys two LongSparseArray maps by ACTION_ID, loadRepeats and
 * loadReminders fill those lists in place, and the second pass attaches the lists to each item.
 * The database handle is the only state shared between calls.
 */
package app.action;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import app.converter.DateConverter;
import app.model2.ActionRepeat;
import app.model2.DetailedJourney;
import app.model2.ExtendedRecord;
import app.model2.Leg;
import app.model2.Summary;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Silences unchecked and deprecation warnings for every method in the class, including the
 * relation loaders at the end.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlannerDaoImpl extends ItemDao
{
	// The only state the DAO keeps. Every query, every main-thread check and the transactions in
	// the action search methods go through this handle. It is assigned once in the constructor and
	// is public, so other code can reach the same handle.
	public final RoomDatabase __db;

	// Only stores the handle. No query runs until one of the methods below is called.
	public PlannerDaoImpl(RoomDatabase __db)
	{
		super();
		this.__db = __db;
	}

	// Returns the single action whose ACTION_ID equals actionId, with its goal name, goal
	// accomplished flag, role image path and its repeat and reminder lists, or null when nothing
	// matches. Only the first cursor row becomes the result. If several rows came back, the ORDER
	// BY on schedule start and time block would decide which one wins.
	@Override
	public DetailedJourney getById(long actionId)
	{
		// Both joins are LEFT JOINs, so an action with no goal, or a goal with no role, still
		// gives one row with goalName, roleImagePath and goalAccomplished as NULL. The role is
		// reached through the goal's ROLE_ID, not through the action's own ROLE_ID. roleName,
		// repeatsCount and isCheckListItem are literals in the select list; without them, the
		// column lookups below would throw.
		final String sql = "SELECT actions.*,goal.GOAL_NAME as goalName,'' as roleName, role.ROLE_IMAGE_PATH as roleImagePath,"
			+ " 0 AS repeatsCount, 0 AS isCheckListItem,goal.GOAL_ACCOMPLISHED as goalAccomplished "
			+ "FROM ACTIONS actions "
			+ "   LEFT JOIN GOALS goal ON goal.GOAL_ID=actions.GOAL_ID "
			+ "   LEFT JOIN ROLES Role ON role.ROLE_ID=goal.ROLE_ID"
			+ " WHERE actions.ACTION_ID=?"
			+ "    ORDER BY SCHEDULE_START_DATE_UTC,TIME_BLOCK_ID";
		// Takes a pooled statement sized for the one placeholder. It goes back to the pool through
		// release in the finally block, whatever happens in between.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
		int _argIndex = 1;
		// Placeholders count from 1, so the id fills the only slot, the ACTION_ID comparison.
		_statement.bindLong(_argIndex, actionId);
		// Room throws IllegalStateException when this is called on the main thread and main-thread
		// queries are not enabled, so callers must invoke the method from a background thread.
		__db.assertNotMainThread();
		// true is passed here, as in every method that walks its cursor twice. The single-pass
		// goal and role readers pass false.
		final Cursor _cursor = DBUtil.query(__db, _statement, true);
		try
		{
			// Column positions are looked up once by name, before any row is read.
			// getColumnIndexOrThrow throws IllegalArgumentException when a name is absent, so
			// renaming a column in the schema or dropping an alias from the SQL fails here rather
			// than partway through mapping.
			final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
			final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
			final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
			final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
			final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
			final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
			final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
			final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
			final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
			final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
			final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
			final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
			// IS_ACTIVE is kept under the name _cursorIndexOfActionProgress and later passed to
			// setProgress, so the result's progress is the IS_ACTIVE value.
			final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
			final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfRoleImage = CursorUtil.getColumnIndexOrThrow(_cursor, "roleImagePath");
			final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
			final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
			final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
			// Two maps from ACTION_ID to the lists that end up on the result: one for
			// ACTIONS_REPEATS rows and one for ACTIONS_REMINDERS rows. The loaders fill these
			// exact list objects, which are then attached, so they must not be replaced between
			// those steps.
			final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
			final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
			// First pass: registers each distinct ACTION_ID with an empty list in both maps. The
			// get-then-put check keeps an existing list when the same id shows up on a later row,
			// so duplicate rows share one list instead of overwriting it.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionRepeats.get(_tmpKey, null) == null)
				{
					_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
				}
				final long _tmpKey_1;
				_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionReminders.get(_tmpKey_1, null) == null)
				{
					_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
				}
			}
			// Rewinds the cursor to before its first row, so the same rows can be read again after
			// the relation lists are loaded.
			_cursor.moveToPosition(-1);
			// Fills the repeat lists and then the reminder lists, in place, through the map
			// values. This must run after the first pass has registered the ids and before the
			// lists are attached. Each loader issues one more query for every 999 ids.
			this.loadRepeats(_collectionActionRepeats);
			this.loadReminders(_collectionActionReminders);
			// moveToFirst returns false on an empty result, which leads to the null return.
			// Otherwise only this first row is mapped.
			if (_cursor.moveToFirst())
			{
				final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
				final long _tmpKey_2;
				_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
				// Fetches the repeat list registered in the first pass. If none exists, an empty
				// list takes its place, so setDetailedSections never receives null.
				final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
				if (_tmp == null)
				{
					_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
				}
				else
				{
					_tmpActionRepeatsCollection = _tmp;
				}
				final ArrayList<Leg> _tmpActionRemindersCollection;
				final long _tmpKey_3;
				_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
				// Does the same lookup for reminders, with the same empty-list fallback, so
				// setDetailedSegments never receives null.
				final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
				if (_tmp_1 == null)
				{
					_tmpActionRemindersCollection = new ArrayList<Leg>();
				}
				else
				{
					_tmpActionRemindersCollection = _tmp_1;
				}
				final DetailedJourney _result;
				// DetailedJourney is filled only through setters. The pairing of columns to
				// setters below is what callers read back, so moving a setter to another column
				// changes the meaning of that field.
				_result = new DetailedJourney();
				final long _tmpActionId;
				_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
				_result.setId(_tmpActionId);
				// Text columns all follow one pattern: SQL NULL becomes Java null, and otherwise
				// the string is read. ACTION_NAME goes to setTitle, ACTION_TYPE to setCategory and
				// ACTION_NOTES to setNote.
				final String _tmpActionName;
				if (_cursor.isNull(_cursorIndexOfActionName))
				{
					_tmpActionName = null;
				}
				else
				{
					_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
				}
				_result.setTitle(_tmpActionName);
				final String _tmpActionType;
				if (_cursor.isNull(_cursorIndexOfActionType))
				{
					_tmpActionType = null;
				}
				else
				{
					_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
				}
				_result.setCategory(_tmpActionType);
				final String _tmpActionNotes;
				if (_cursor.isNull(_cursorIndexOfActionNotes))
				{
					_tmpActionNotes = null;
				}
				else
				{
					_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
				}
				_result.setNote(_tmpActionNotes);
				// GOAL_ID feeds setOwnerId and ROLE_ID feeds setForeignId. Both come from the
				// action row itself, not from the joined goal or role.
				final long _tmpGoalId;
				_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
				_result.setOwnerId(_tmpGoalId);
				final long _tmpRoleId;
				_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
				_result.setForeignId(_tmpRoleId);
				// Timestamps are stored as text and turned into Date by DateConverter.toDate, and
				// a NULL column is passed to it as null. The same pattern repeats below for update
				// time, schedule start, schedule end and completion time.
				final Date _tmpActionCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
				}
				_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
				_result.setCreationTime(_tmpActionCreationTime);
				final Date _tmpActionUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
				}
				_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
				_result.setUpdateTime(_tmpActionUpdateTime);
				final Date _tmpScheduleStartTime;
				final String _tmp_4;
				if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
				{
					_tmp_4 = null;
				}
				else
				{
					_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
				}
				_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
				_result.setStartTime(_tmpScheduleStartTime);
				final Date _tmpScheduleEndTime;
				final String _tmp_5;
				if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
				{
					_tmp_5 = null;
				}
				else
				{
					_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
				}
				_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
				_result.setEndTime(_tmpScheduleEndTime);
				// TIME_BLOCK_ID is stored with setTaskName and TIME_BLOCK_DATA_VALUE with
				// setTaskToken, both as nullable strings.
				final String _tmpTimeBlockId;
				if (_cursor.isNull(_cursorIndexOfTimeBlockId))
				{
					_tmpTimeBlockId = null;
				}
				else
				{
					_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
				}
				_result.setTaskName(_tmpTimeBlockId);
				final String _tmpTimeBlockDataValue;
				if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
				{
					_tmpTimeBlockDataValue = null;
				}
				else
				{
					_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
				}
				_result.setTaskToken(_tmpTimeBlockDataValue);
				// ACTION_DRAG_POSITION and ACTION_PRIORITY are read as ints. ACTION_PARENT_ID is
				// read as a long into setApprovalItem, and IS_ACTIVE goes into setProgress.
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
				_result.setDragPosition(_tmpDragPosition);
				final int _tmpPriority;
				_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
				_result.setPriority(_tmpPriority);
				final long _tmpApprovalItem;
				_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
				_result.setApprovalItem(_tmpApprovalItem);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
				_result.setProgress(_tmpProgress);
				// Despite the local's name, this Date comes from ACTION_COMPLETION_TIME and is
				// stored with setCompletionPoint.
				final Date _tmpStartTime;
				final String _tmp_6;
				if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
				{
					_tmp_6 = null;
				}
				else
				{
					_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
				}
				_tmpStartTime = DateConverter.toDate(_tmp_6);
				_result.setCompletionPoint(_tmpStartTime);
				// goalName is NULL when the LEFT JOIN found no goal, which leaves the subheadline
				// null.
				_result.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
				// roleName is the literal from the select list, so the null branch of this check
				// is never taken for this query.
				_result.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// roleImagePath comes from the role reached through the goal and is null when
				// either join found nothing. Among the action readers, only this method sets extra
				// info.
				_result.setExtraInfo(_cursor.isNull(_cursorIndexOfRoleImage) ? null : _cursor.getString(_cursorIndexOfRoleImage));
				// repeatsCount and isCheckListItem are both literal 0 in the SQL, so maxCount and
				// rank are always 0 on this result. The actual repeats arrive in the list attached
				// just below.
				_result.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
				_result.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
				// goalAccomplished is GOAL_ACCOMPLISHED from the joined goal.
				_result.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
				// Attaches the lists that loadRepeats and loadReminders filled. These are the same
				// objects held in the two maps.
				_result.setDetailedSections(_tmpActionRepeatsCollection);
				_result.setDetailedSegments(_tmpActionRemindersCollection);
				return _result;
			}
			else
			{
				// No row matched the given id.
				return null;
			}
		}
		finally
		{
			// Runs on both return paths and on any exception. The cursor is closed first, and then
			// the statement goes back to Room's pool; _statement must not be used after release.
			_cursor.close();
			_statement.release();
		}
	}

	// Pages through goals whose GOAL_ACCOMPLISHED equals progress, earliest GOAL_START_TIME first,
	// each carrying its role's name. range is the LIMIT and offset is the OFFSET. For example,
	// range 20 with offset 40 returns the 41st to 60th matching goals, and an offset past the end
	// returns an empty list.
	@Override
	public List<ExtendedRecord> listByRange(int range, int offset, int progress)
	{
		// The subquery picks which MARK_FAVOURITE value to hide: -2 when DISABLE_USER_TRAINING is
		// 'YES', and -1000 for any other value. A goal marked -2 is therefore listed only while
		// that setting is not 'YES'. If APP_CONFIG_DATA has no such row, the subquery yields NULL,
		// the != test is never true, and no goal is returned.
		final String sql = "SELECT goals.*,roles.ROLE_NAME as roleName, 0 as actionsCount, 0 as completedActionsCount, 0 as timeblockCount FROM GOALS goals LEFT JOIN ROLES roles ON roles.ROLE_ID=goals.ROLE_ID "
			+ "where GOAL_ACCOMPLISHED=? "
			+ " AND MARK_FAVOURITE != (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -2 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ " ORDER BY GOAL_START_TIME ASC LIMIT ? OFFSET ?";
		// Three placeholders, bound in SQL order rather than in the order of the Java parameters:
		// progress first, then range for LIMIT, then offset for OFFSET.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, progress);
		_argIndex = 2;
		_statement.bindLong(_argIndex, range);
		_argIndex = 3;
		_statement.bindLong(_argIndex, offset);
		// Must be called off the main thread, or Room throws IllegalStateException.
		__db.assertNotMainThread();
		// false here, because the rows are read in a single pass and no relation lists are loaded.
		final Cursor _cursor = DBUtil.query(__db, _statement, false);
		try
		{
			// Positions are resolved by name from goals.* plus the aliases. Any missing name
			// throws IllegalArgumentException before a row is read.
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_NAME");
			final int _cursorIndexOfGoalCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_TYPE_ID");
			final int _cursorIndexOfSpecific = CursorUtil.getColumnIndexOrThrow(_cursor, "SPECIFIC_GOAL_DESC");
			final int _cursorIndexOfMeasurable = CursorUtil.getColumnIndexOrThrow(_cursor, "MEASURABLE_GOAL_DESC");
			// ATTAINABLE_GOAL_DESC is the column behind the achievable field set further down.
			final int _cursorIndexOfAchievable = CursorUtil.getColumnIndexOrThrow(_cursor, "ATTAINABLE_GOAL_DESC");
			final int _cursorIndexOfRelevant = CursorUtil.getColumnIndexOrThrow(_cursor, "RELEVANT_GOAL_DESC");
			final int _cursorIndexOfTimeBound = CursorUtil.getColumnIndexOrThrow(_cursor, "TIMEBOUND_GOAL_DESC");
			final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_START_TIME");
			final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_END_TIME");
			final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "MARK_FAVOURITE");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_DRAG_POSITION");
			final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ACCOMPLISHED");
			final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
			final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfActionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsCount");
			final int _cursorIndexOfCompletedActions = CursorUtil.getColumnIndexOrThrow(_cursor, "completedActionsCount");
			final int _cursorIndexOfTimeblockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "timeblockCount");
			// Presized to the row count. When nothing matches, the list is returned empty, never
			// null.
			final List<ExtendedRecord> _result = new ArrayList<ExtendedRecord>(_cursor.getCount());
			while (_cursor.moveToNext())
			{
				final ExtendedRecord _item;
				// One ExtendedRecord per row: GOAL_ID goes to setId, GOAL_NAME to setTitle, and
				// GOAL_TYPE_ID, read as a string, to setCategory.
				_item = new ExtendedRecord();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfGoalId);
				_item.setId(_tmpId);
				final String _tmpName;
				if (_cursor.isNull(_cursorIndexOfGoalName))
				{
					_tmpName = null;
				}
				else
				{
					_tmpName = _cursor.getString(_cursorIndexOfGoalName);
				}
				_item.setTitle(_tmpName);
				final String _tmpCategory;
				if (_cursor.isNull(_cursorIndexOfGoalCategory))
				{
					_tmpCategory = null;
				}
				else
				{
					_tmpCategory = _cursor.getString(_cursorIndexOfGoalCategory);
				}
				_item.setCategory(_tmpCategory);
				// The SPECIFIC, MEASURABLE, ATTAINABLE, RELEVANT and TIMEBOUND description columns
				// map in that order to setSpecific, setMeasurable, setAchievable, setRelevant and
				// setTimeBound, each keeping SQL NULL as Java null.
				final String _tmpSpecific;
				if (_cursor.isNull(_cursorIndexOfSpecific))
				{
					_tmpSpecific = null;
				}
				else
				{
					_tmpSpecific = _cursor.getString(_cursorIndexOfSpecific);
				}
				_item.setSpecific(_tmpSpecific);
				final String _tmpMeasurable;
				if (_cursor.isNull(_cursorIndexOfMeasurable))
				{
					_tmpMeasurable = null;
				}
				else
				{
					_tmpMeasurable = _cursor.getString(_cursorIndexOfMeasurable);
				}
				_item.setMeasurable(_tmpMeasurable);
				final String _tmpAchievable;
				if (_cursor.isNull(_cursorIndexOfAchievable))
				{
					_tmpAchievable = null;
				}
				else
				{
					_tmpAchievable = _cursor.getString(_cursorIndexOfAchievable);
				}
				_item.setAchievable(_tmpAchievable);
				final String _tmpRelevant;
				if (_cursor.isNull(_cursorIndexOfRelevant))
				{
					_tmpRelevant = null;
				}
				else
				{
					_tmpRelevant = _cursor.getString(_cursorIndexOfRelevant);
				}
				_item.setRelevant(_tmpRelevant);
				final String _tmpTimeBound;
				if (_cursor.isNull(_cursorIndexOfTimeBound))
				{
					_tmpTimeBound = null;
				}
				else
				{
					_tmpTimeBound = _cursor.getString(_cursorIndexOfTimeBound);
				}
				_item.setTimeBound(_tmpTimeBound);
				// GOAL_START_TIME and GOAL_END_TIME are stored as text and converted through
				// DateConverter.toDate. GOAL_START_TIME is also the column the page is ordered by.
				final Date _tmpStartTime;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfStartTime))
				{
					_tmp = null;
				}
				else
				{
					_tmp = _cursor.getString(_cursorIndexOfStartTime);
				}
				_tmpStartTime = DateConverter.toDate(_tmp);
				_item.setStartTime(_tmpStartTime);
				final Date _tmpEndTime;
				final String _tmp_1;
				if (_cursor.isNull(_cursorIndexOfEndTime))
				{
					_tmp_1 = null;
				}
				else
				{
					_tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
				}
				_tmpEndTime = DateConverter.toDate(_tmp_1);
				_item.setEndTime(_tmpEndTime);
				// MARK_FAVOURITE goes to setFavourite, the goal's ROLE_ID to setForeignId,
				// GOAL_DRAG_POSITION to setDragPosition and GOAL_ACCOMPLISHED to setProgress. The
				// last one always equals the bound progress argument, since the WHERE clause
				// filters on it.
				final int _tmpFavourite;
				_tmpFavourite = _cursor.getInt(_cursorIndexOfFavourite);
				_item.setFavourite(_tmpFavourite);
				final long _tmpForeignId;
				_tmpForeignId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setForeignId(_tmpForeignId);
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
				_item.setProgress(_tmpProgress);
				// CREATION_TIME_UTC and UPDATE_TIME_UTC go through the same text-to-Date
				// conversion as the start and end times.
				final Date _tmpCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfCreationTime))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfCreationTime);
				}
				_tmpCreationTime = DateConverter.toDate(_tmp_2);
				_item.setCreationTime(_tmpCreationTime);
				final Date _tmpUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfUpdateTime))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfUpdateTime);
				}
				_tmpUpdateTime = DateConverter.toDate(_tmp_3);
				_item.setUpdateTime(_tmpUpdateTime);
				// roleName is ROLE_NAME from the LEFT JOIN and is null when the goal's role row is
				// absent. It is stored as the nickname.
				_item.setNickname(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// actionsCount, completedActionsCount and timeblockCount are literal 0 in the SQL,
				// so width, height and quality are always 0 from this query.
				_item.setWidth(_cursor.getInt(_cursorIndexOfActionsCount));
				_item.setHeight(_cursor.getInt(_cursorIndexOfCompletedActions));
				_item.setQuality(_cursor.getInt(_cursorIndexOfTimeblockCount));
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Closes the cursor and returns the statement to the pool, whether mapping finished or
			// threw.
			_cursor.close();
			_statement.release();
		}
	}

	// Pages through actions with IS_ACTIVE equal to isActive that are not tied to both a role and
	// a named goal, most recently updated first, each with its repeat and reminder lists. An
	// action qualifies when its ROLE_ID is 0, its GOAL_ID is 0, or its goal is missing or has an
	// empty name.
	@Override
	public List<DetailedJourney> listByRangeSorted(int range, int offset, int isActive)
	{
		// Three filters follow IS_ACTIVE. The NOT IN drops an action whose ACTION_PARENT_ID is the
		// id of a TASK_TYPE_CHECKLIST action that either has parent 0, '' or -1 itself, or has at
		// least one child; UNION ALL may list an id twice, which NOT IN ignores. The priority test
		// keeps ACTION_PRIORITY above -1 when DISABLE_USER_TRAINING is 'YES', and above -1000
		// otherwise. goalName in WHERE is the select-list alias, which SQLite resolves to
		// goals.GOAL_NAME.
		final String sql = "SELECT actions.*,goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished FROM ACTIONS actions "
			+ " LEFT JOIN GOALS goals ON goals.GOAL_ID=actions.GOAL_ID WHERE IS_ACTIVE=? "
			+ " AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND (actions.ROLE_ID=0 OR actions.GOAL_ID=0 OR goalName IS NULL OR goalName = '') "
			+ "ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Placeholders in SQL order: isActive, then range as LIMIT, then offset as OFFSET. LIMIT
		// counts cursor rows, so range 10 with offset 0 yields at most ten items.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		_statement.bindLong(_argIndex, range);
		_argIndex = 3;
		_statement.bindLong(_argIndex, offset);
		// Room rejects this call on the main thread unless main-thread queries were enabled.
		__db.assertNotMainThread();
		// true because the cursor is read twice: once to collect ids and once to build items.
		final Cursor _cursor = DBUtil.query(__db, _statement, true);
		try
		{
			// Resolves the action columns from actions.* and the aliases by name. A missing name
			// throws IllegalArgumentException before any mapping starts.
			final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
			final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
			final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
			final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
			final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
			final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
			final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
			final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
			final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
			final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
			final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
			final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
			final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
			final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
			final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
			final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
			// Maps from ACTION_ID to the repeat and reminder lists. They are filled below and then
			// attached by reference.
			final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
			final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
			// First pass: collects each distinct ACTION_ID. A repeated id keeps its first list, so
			// every row with that id shares it.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionRepeats.get(_tmpKey, null) == null)
				{
					_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
				}
				final long _tmpKey_1;
				_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionReminders.get(_tmpKey_1, null) == null)
				{
					_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
				}
			}
			// The rewind is required, because the second loop starts with moveToNext. Without it,
			// the cursor would already be past the last row and no item would be built.
			_cursor.moveToPosition(-1);
			// The loaders add rows to the registered lists. With 2,500 distinct ids, each loader
			// runs three queries, for 999, 999 and 502 ids.
			this.loadRepeats(_collectionActionRepeats);
			this.loadReminders(_collectionActionReminders);
			// Sized to the cursor's row count, which can exceed the number of distinct ids when
			// ids repeat.
			final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
			// Second pass: builds one DetailedJourney per cursor row, keeping the query's
			// newest-update-first order.
			while (_cursor.moveToNext())
			{
				final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
				final long _tmpKey_2;
				_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
				// Looks up this row's repeat list. An empty list stands in when none is
				// registered, so the item never holds null.
				final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
				if (_tmp == null)
				{
					_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
				}
				else
				{
					_tmpActionRepeatsCollection = _tmp;
				}
				final ArrayList<Leg> _tmpActionRemindersCollection;
				final long _tmpKey_3;
				_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
				// Same lookup for this row's reminder list, with the same empty-list fallback.
				final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
				if (_tmp_1 == null)
				{
					_tmpActionRemindersCollection = new ArrayList<Leg>();
				}
				else
				{
					_tmpActionRemindersCollection = _tmp_1;
				}
				// Mapping matches getById, except that no role image is read and setExtraInfo is
				// not called.
				final DetailedJourney _item;
				_item = new DetailedJourney();
				final long _tmpActionId;
				_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
				_item.setId(_tmpActionId);
				// ACTION_NAME, ACTION_TYPE and ACTION_NOTES become title, category and note,
				// keeping SQL NULL as Java null.
				final String _tmpActionName;
				if (_cursor.isNull(_cursorIndexOfActionName))
				{
					_tmpActionName = null;
				}
				else
				{
					_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
				}
				_item.setTitle(_tmpActionName);
				final String _tmpActionType;
				if (_cursor.isNull(_cursorIndexOfActionType))
				{
					_tmpActionType = null;
				}
				else
				{
					_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
				}
				_item.setCategory(_tmpActionType);
				final String _tmpActionNotes;
				if (_cursor.isNull(_cursorIndexOfActionNotes))
				{
					_tmpActionNotes = null;
				}
				else
				{
					_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
				}
				_item.setNote(_tmpActionNotes);
				// GOAL_ID and ROLE_ID are read from the action row. For this query, at least one
				// of them is 0 unless the goal is missing or unnamed.
				final long _tmpGoalId;
				_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
				_item.setOwnerId(_tmpGoalId);
				final long _tmpRoleId;
				_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setForeignId(_tmpRoleId);
				// The creation, update, schedule start and schedule end timestamps all pass
				// through DateConverter.toDate.
				final Date _tmpActionCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
				}
				_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
				_item.setCreationTime(_tmpActionCreationTime);
				final Date _tmpActionUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
				}
				_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
				_item.setUpdateTime(_tmpActionUpdateTime);
				final Date _tmpScheduleStartTime;
				final String _tmp_4;
				if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
				{
					_tmp_4 = null;
				}
				else
				{
					_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
				}
				_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
				_item.setStartTime(_tmpScheduleStartTime);
				final Date _tmpScheduleEndTime;
				final String _tmp_5;
				if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
				{
					_tmp_5 = null;
				}
				else
				{
					_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
				}
				_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
				_item.setEndTime(_tmpScheduleEndTime);
				// TIME_BLOCK_ID and TIME_BLOCK_DATA_VALUE become the task name and task token.
				final String _tmpTimeBlockId;
				if (_cursor.isNull(_cursorIndexOfTimeBlockId))
				{
					_tmpTimeBlockId = null;
				}
				else
				{
					_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
				}
				_item.setTaskName(_tmpTimeBlockId);
				final String _tmpTimeBlockDataValue;
				if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
				{
					_tmpTimeBlockDataValue = null;
				}
				else
				{
					_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
				}
				_item.setTaskToken(_tmpTimeBlockDataValue);
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				// ACTION_PRIORITY is always above the threshold chosen by the configuration
				// subquery, because the WHERE clause enforces that.
				final int _tmpPriority;
				_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
				_item.setPriority(_tmpPriority);
				final long _tmpApprovalItem;
				_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
				_item.setApprovalItem(_tmpApprovalItem);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
				_item.setProgress(_tmpProgress);
				// The completion time, despite the local's name, comes from
				// ACTION_COMPLETION_TIME.
				final Date _tmpStartTime;
				final String _tmp_6;
				if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
				{
					_tmp_6 = null;
				}
				else
				{
					_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
				}
				_tmpStartTime = DateConverter.toDate(_tmp_6);
				_item.setCompletionPoint(_tmpStartTime);
				// goalName is null for actions without a goal, which is one of the cases this
				// query selects.
				_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
				// roleName is the literal from the select list; the role table is not joined here.
				_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// repeatsCount and isCheckListItem are literal 0, so maxCount and rank stay 0. The
				// repeats themselves live in the detailed sections.
				_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
				_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
				_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
				// The attached lists are the same objects the loaders filled.
				_item.setDetailedSections(_tmpActionRepeatsCollection);
				_item.setDetailedSegments(_tmpActionRemindersCollection);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Closes the cursor and releases the statement on every exit path.
			_cursor.close();
			_statement.release();
		}
	}

	// Pages through unscheduled actions: IS_ACTIVE equals isActive, SCHEDULE_START_DATE_UTC is
	// NULL, and the action has no ACTIONS_REPEATS row. The results are ordered newest update
	// first, each with its repeat and reminder lists. The checklist-parent and priority filters
	// are the same as in the other action lists.
	@Override
	public List<DetailedJourney> listByCategory(int range, int offset, int isActive)
	{
		// The last condition counts this action's ACTIONS_REPEATS rows with a correlated subquery
		// and keeps the action only when the count is 0. Only a true NULL start date passes;
		// unlike listByCategorySorted, there is no test against ''.
		final String sql = "SELECT actions.*,goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished FROM ACTIONS actions "
			+ " LEFT JOIN GOALS goals ON goals.GOAL_ID=actions.GOAL_ID WHERE IS_ACTIVE=? "
			+ " AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND ((actions.SCHEDULE_START_DATE_UTC IS  NULL AND 0 = (SELECT COUNT(ACTION_ID) FROM ACTIONS_REPEATS WHERE ACTION_ID=actions.ACTION_ID))) "
			+ "ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Placeholders in SQL order: isActive, then range for LIMIT, then offset for OFFSET.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		_statement.bindLong(_argIndex, range);
		_argIndex = 3;
		_statement.bindLong(_argIndex, offset);
		// Throws on the main thread unless Room was built to allow it.
		__db.assertNotMainThread();
		// true, matching the two-pass read that follows.
		final Cursor _cursor = DBUtil.query(__db, _statement, true);
		try
		{
			// Name lookups for all action columns and aliases. A missing one throws before rows
			// are read.
			final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
			final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
			final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
			final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
			final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
			final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
			final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
			final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
			final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
			final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
			final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
			final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
			final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
			final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
			final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
			final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
			// Lists keyed by ACTION_ID, shared between the loaders and the items.
			final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
			final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
			// Registers every distinct ACTION_ID once, with an empty list in each map.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionRepeats.get(_tmpKey, null) == null)
				{
					_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
				}
				final long _tmpKey_1;
				_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionReminders.get(_tmpKey_1, null) == null)
				{
					_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
				}
			}
			// Rewinds so the second loop's first moveToNext lands on the first row.
			_cursor.moveToPosition(-1);
			// The main query kept only actions without repeat rows, so these repeat lists normally
			// stay empty. The load still runs for each batch of ids.
			this.loadRepeats(_collectionActionRepeats);
			this.loadReminders(_collectionActionReminders);
			// Presized to the number of cursor rows.
			final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
			// Second pass: one item per row, in query order.
			while (_cursor.moveToNext())
			{
				final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
				final long _tmpKey_2;
				_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
				// Picks the repeat list for this row's id, or a fresh empty one.
				final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
				if (_tmp == null)
				{
					_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
				}
				else
				{
					_tmpActionRepeatsCollection = _tmp;
				}
				final ArrayList<Leg> _tmpActionRemindersCollection;
				final long _tmpKey_3;
				_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
				// Picks the reminder list for this row's id, or a fresh empty one.
				final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
				if (_tmp_1 == null)
				{
					_tmpActionRemindersCollection = new ArrayList<Leg>();
				}
				else
				{
					_tmpActionRemindersCollection = _tmp_1;
				}
				// Built with the same column-to-setter pairing as the other action lists.
				final DetailedJourney _item;
				_item = new DetailedJourney();
				final long _tmpActionId;
				_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
				_item.setId(_tmpActionId);
				final String _tmpActionName;
				if (_cursor.isNull(_cursorIndexOfActionName))
				{
					_tmpActionName = null;
				}
				else
				{
					_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
				}
				_item.setTitle(_tmpActionName);
				final String _tmpActionType;
				if (_cursor.isNull(_cursorIndexOfActionType))
				{
					_tmpActionType = null;
				}
				else
				{
					_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
				}
				_item.setCategory(_tmpActionType);
				final String _tmpActionNotes;
				if (_cursor.isNull(_cursorIndexOfActionNotes))
				{
					_tmpActionNotes = null;
				}
				else
				{
					_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
				}
				_item.setNote(_tmpActionNotes);
				// The owner and foreign ids are the action's GOAL_ID and ROLE_ID, read with
				// getLong.
				final long _tmpGoalId;
				_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
				_item.setOwnerId(_tmpGoalId);
				final long _tmpRoleId;
				_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setForeignId(_tmpRoleId);
				final Date _tmpActionCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
				}
				_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
				_item.setCreationTime(_tmpActionCreationTime);
				final Date _tmpActionUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
				}
				_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
				_item.setUpdateTime(_tmpActionUpdateTime);
				// SCHEDULE_START_DATE_UTC is NULL on every row this query returns, so setStartTime
				// always receives DateConverter.toDate(null).
				final Date _tmpScheduleStartTime;
				final String _tmp_4;
				if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
				{
					_tmp_4 = null;
				}
				else
				{
					_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
				}
				_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
				_item.setStartTime(_tmpScheduleStartTime);
				final Date _tmpScheduleEndTime;
				final String _tmp_5;
				if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
				{
					_tmp_5 = null;
				}
				else
				{
					_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
				}
				_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
				_item.setEndTime(_tmpScheduleEndTime);
				final String _tmpTimeBlockId;
				if (_cursor.isNull(_cursorIndexOfTimeBlockId))
				{
					_tmpTimeBlockId = null;
				}
				else
				{
					_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
				}
				_item.setTaskName(_tmpTimeBlockId);
				final String _tmpTimeBlockDataValue;
				if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
				{
					_tmpTimeBlockDataValue = null;
				}
				else
				{
					_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
				}
				_item.setTaskToken(_tmpTimeBlockDataValue);
				// Drag position and priority are ints, the parent id goes to setApprovalItem, and
				// IS_ACTIVE goes to setProgress.
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpPriority;
				_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
				_item.setPriority(_tmpPriority);
				final long _tmpApprovalItem;
				_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
				_item.setApprovalItem(_tmpApprovalItem);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
				_item.setProgress(_tmpProgress);
				final Date _tmpStartTime;
				final String _tmp_6;
				if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
				{
					_tmp_6 = null;
				}
				else
				{
					_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
				}
				_tmpStartTime = DateConverter.toDate(_tmp_6);
				_item.setCompletionPoint(_tmpStartTime);
				// The goal name, which may be null, becomes the subheadline, and the literal
				// roleName becomes the headline.
				_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
				_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// Literal 0 values from the select list fill maxCount and rank.
				_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
				_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
				_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
				// Hands the filled lists to the item.
				_item.setDetailedSections(_tmpActionRepeatsCollection);
				_item.setDetailedSegments(_tmpActionRemindersCollection);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Releases the cursor and the pooled statement, whether the method returned or threw.
			_cursor.close();
			_statement.release();
		}
	}

	// Pages through actions with IS_ACTIVE equal to isActive that are either scheduled with a time
	// block or have at least one ACTIONS_REPEATS row, newest update first, each with its repeat
	// and reminder lists. The checklist-parent and priority filters are shared with the other
	// action lists.
	@Override
	public List<DetailedJourney> listByCategorySorted(int range, int offset, int isActive)
	{
		// AND binds tighter than OR, so the first group reads as (start date set and not '' AND
		// time block set and not '') OR the action has a repeat row. For example, an action with a
		// start date but an empty TIME_BLOCK_ID qualifies only if it has a repeat. This copy adds
		// DISTINCT to the first branch of the NOT IN subquery, which does not change the set it
		// produces.
		final String sql = "SELECT actions.*,goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished\n"
			+ "            FROM ACTIONS actions LEFT JOIN GOALS goals ON goals.GOAL_ID=actions.GOAL_ID\n"
			+ "             WHERE IS_ACTIVE=?  "
			+ " AND ((SCHEDULE_START_DATE_UTC IS NOT NULL  AND SCHEDULE_START_DATE_UTC <> '')"
			+ "AND (TIME_BLOCK_ID IS NOT NULL AND TIME_BLOCK_ID<>'') "
			+ " OR ACTION_ID IN( SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS)) "
			+ "AND ACTION_PARENT_ID NOT IN (SELECT  distinct ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1)\n"
			+ " UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n"
			+ "             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n"
			+ " WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n"
			+ " AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "            ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Three placeholders: isActive, then range as LIMIT, then offset as OFFSET.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		_statement.bindLong(_argIndex, range);
		_argIndex = 3;
		_statement.bindLong(_argIndex, offset);
		// Main-thread calls are rejected by Room.
		__db.assertNotMainThread();
		// true because the cursor is walked twice.
		final Cursor _cursor = DBUtil.query(__db, _statement, true);
		try
		{
			// Resolves every needed column by name up front. A schema or alias mismatch throws
			// here.
			final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
			final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
			final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
			final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
			final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
			final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
			final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
			final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
			final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
			final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
			final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
			final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
			final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
			final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
			final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
			final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
			// Two id-keyed maps whose lists the loaders fill and the items then hold.
			final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
			final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
			// First pass: one empty list per distinct ACTION_ID in each map. Repeated ids keep the
			// list they already have.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionRepeats.get(_tmpKey, null) == null)
				{
					_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
				}
				final long _tmpKey_1;
				_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionReminders.get(_tmpKey_1, null) == null)
				{
					_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
				}
			}
			// Without this rewind, the second loop would find no rows.
			_cursor.moveToPosition(-1);
			// Actions that qualified through the repeat branch get non-empty repeat lists here.
			// Actions that qualified only through the scheduled branch may get empty ones.
			this.loadRepeats(_collectionActionRepeats);
			this.loadReminders(_collectionActionReminders);
			// The result list is sized to the cursor's row count.
			final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
			// Second pass: builds the items in the order of the ORDER BY.
			while (_cursor.moveToNext())
			{
				final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
				final long _tmpKey_2;
				_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
				// Reuses the list registered for this id, falling back to a new empty list.
				final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
				if (_tmp == null)
				{
					_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
				}
				else
				{
					_tmpActionRepeatsCollection = _tmp;
				}
				final ArrayList<Leg> _tmpActionRemindersCollection;
				final long _tmpKey_3;
				_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
				// Reuses the reminder list registered for this id, with the same fallback.
				final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
				if (_tmp_1 == null)
				{
					_tmpActionRemindersCollection = new ArrayList<Leg>();
				}
				else
				{
					_tmpActionRemindersCollection = _tmp_1;
				}
				// Columns map onto the item exactly as in the other action readers.
				final DetailedJourney _item;
				_item = new DetailedJourney();
				final long _tmpActionId;
				_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
				_item.setId(_tmpActionId);
				final String _tmpActionName;
				if (_cursor.isNull(_cursorIndexOfActionName))
				{
					_tmpActionName = null;
				}
				else
				{
					_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
				}
				_item.setTitle(_tmpActionName);
				final String _tmpActionType;
				if (_cursor.isNull(_cursorIndexOfActionType))
				{
					_tmpActionType = null;
				}
				else
				{
					_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
				}
				_item.setCategory(_tmpActionType);
				final String _tmpActionNotes;
				if (_cursor.isNull(_cursorIndexOfActionNotes))
				{
					_tmpActionNotes = null;
				}
				else
				{
					_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
				}
				_item.setNote(_tmpActionNotes);
				final long _tmpGoalId;
				_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
				_item.setOwnerId(_tmpGoalId);
				final long _tmpRoleId;
				_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setForeignId(_tmpRoleId);
				final Date _tmpActionCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
				}
				_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
				_item.setCreationTime(_tmpActionCreationTime);
				final Date _tmpActionUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
				}
				_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
				_item.setUpdateTime(_tmpActionUpdateTime);
				// For actions that qualified through the scheduled branch, this start time comes
				// from a non-empty SCHEDULE_START_DATE_UTC.
				final Date _tmpScheduleStartTime;
				final String _tmp_4;
				if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
				{
					_tmp_4 = null;
				}
				else
				{
					_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
				}
				_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
				_item.setStartTime(_tmpScheduleStartTime);
				final Date _tmpScheduleEndTime;
				final String _tmp_5;
				if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
				{
					_tmp_5 = null;
				}
				else
				{
					_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
				}
				_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
				_item.setEndTime(_tmpScheduleEndTime);
				// TIME_BLOCK_ID, which the scheduled branch requires to be non-empty, is stored as
				// the task name.
				final String _tmpTimeBlockId;
				if (_cursor.isNull(_cursorIndexOfTimeBlockId))
				{
					_tmpTimeBlockId = null;
				}
				else
				{
					_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
				}
				_item.setTaskName(_tmpTimeBlockId);
				final String _tmpTimeBlockDataValue;
				if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
				{
					_tmpTimeBlockDataValue = null;
				}
				else
				{
					_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
				}
				_item.setTaskToken(_tmpTimeBlockDataValue);
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpPriority;
				_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
				_item.setPriority(_tmpPriority);
				final long _tmpApprovalItem;
				_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
				_item.setApprovalItem(_tmpApprovalItem);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
				_item.setProgress(_tmpProgress);
				final Date _tmpStartTime;
				final String _tmp_6;
				if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
				{
					_tmp_6 = null;
				}
				else
				{
					_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
				}
				_tmpStartTime = DateConverter.toDate(_tmp_6);
				_item.setCompletionPoint(_tmpStartTime);
				// The subheadline is the goal name, or null without a goal; the headline is the
				// literal roleName.
				_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
				_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// Literal zeros again fill maxCount and rank.
				_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
				_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
				_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
				// Attaches the shared repeat and reminder lists.
				_item.setDetailedSections(_tmpActionRepeatsCollection);
				_item.setDetailedSegments(_tmpActionRemindersCollection);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Cleanup runs on both success and failure.
			_cursor.close();
			_statement.release();
		}
	}

	// Pages through actions that have at least one ACTIONS_REMINDERS row, with IS_ACTIVE equal to
	// isActive, newest update first. The inner join repeats an action once per reminder. An action
	// with three reminders produces three rows, three items and takes three slots of the LIMIT,
	// while all three items share the same two lists, because the first pass registers the id only
	// once.
	@Override
	public List<DetailedJourney> listRecent(int range, int offset, int isActive)
	{
		// The JOIN on ACTIONS_REMINDERS is an inner join, so actions without reminders never
		// appear. The LEFT JOIN on GOALS keeps actions without a goal. The checklist-parent and
		// priority filters are the ones used across the action lists.
		final String sql = "SELECT actions.*,goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount,"
			+ " 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished FROM ACTIONS actions "
			+ "JOIN ACTIONS_REMINDERS reminder ON reminder.ACTION_ID=actions.ACTION_ID "
			+ "LEFT JOIN GOALS goals ON goals.GOAL_ID=actions.GOAL_ID"
			+ " WHERE IS_ACTIVE=?  "
			+ "AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Binds isActive, range and offset to the three placeholders in SQL order.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		_statement.bindLong(_argIndex, range);
		_argIndex = 3;
		_statement.bindLong(_argIndex, offset);
		// Must run off the main thread.
		__db.assertNotMainThread();
		// true because of the two passes below.
		final Cursor _cursor = DBUtil.query(__db, _statement, true);
		try
		{
			// Name-based lookups. Because the reminder join adds no columns to the select list,
			// actions.* still supplies ACTION_ID.
			final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
			final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
			final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
			final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
			final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
			final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
			final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
			final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
			final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
			final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
			final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
			final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
			final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
			final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
			final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
			final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
			// Per-id list maps, filled by the loaders and attached afterwards.
			final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
			final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
			// Duplicate ids are expected here because of the reminder join, and the get check
			// keeps a single list per id.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionRepeats.get(_tmpKey, null) == null)
				{
					_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
				}
				final long _tmpKey_1;
				_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionReminders.get(_tmpKey_1, null) == null)
				{
					_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
				}
			}
			// Rewinds before the second pass.
			_cursor.moveToPosition(-1);
			// Every action here had a reminder row when the main query ran, so its reminder list
			// is normally non-empty after this load.
			this.loadRepeats(_collectionActionRepeats);
			this.loadReminders(_collectionActionReminders);
			// Sized to the row count, which counts each reminder separately.
			final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
			// Second pass: one item per joined row, so an action can appear more than once.
			while (_cursor.moveToNext())
			{
				final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
				final long _tmpKey_2;
				_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
				// Rows for the same action all get the same repeat list object.
				final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
				if (_tmp == null)
				{
					_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
				}
				else
				{
					_tmpActionRepeatsCollection = _tmp;
				}
				final ArrayList<Leg> _tmpActionRemindersCollection;
				final long _tmpKey_3;
				_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
				// Rows for the same action all get the same reminder list object.
				final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
				if (_tmp_1 == null)
				{
					_tmpActionRemindersCollection = new ArrayList<Leg>();
				}
				else
				{
					_tmpActionRemindersCollection = _tmp_1;
				}
				// Mapping is identical to the other action lists.
				final DetailedJourney _item;
				_item = new DetailedJourney();
				final long _tmpActionId;
				_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
				_item.setId(_tmpActionId);
				final String _tmpActionName;
				if (_cursor.isNull(_cursorIndexOfActionName))
				{
					_tmpActionName = null;
				}
				else
				{
					_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
				}
				_item.setTitle(_tmpActionName);
				final String _tmpActionType;
				if (_cursor.isNull(_cursorIndexOfActionType))
				{
					_tmpActionType = null;
				}
				else
				{
					_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
				}
				_item.setCategory(_tmpActionType);
				// ACTION_NOTES is copied into note; SQL NULL stays null.
				final String _tmpActionNotes;
				if (_cursor.isNull(_cursorIndexOfActionNotes))
				{
					_tmpActionNotes = null;
				}
				else
				{
					_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
				}
				_item.setNote(_tmpActionNotes);
				final long _tmpGoalId;
				_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
				_item.setOwnerId(_tmpGoalId);
				final long _tmpRoleId;
				_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setForeignId(_tmpRoleId);
				final Date _tmpActionCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
				}
				_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
				_item.setCreationTime(_tmpActionCreationTime);
				// ACTION_UPDATE_TIME_UTC is the column the results are ordered by, newest first.
				final Date _tmpActionUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
				}
				_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
				_item.setUpdateTime(_tmpActionUpdateTime);
				final Date _tmpScheduleStartTime;
				final String _tmp_4;
				if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
				{
					_tmp_4 = null;
				}
				else
				{
					_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
				}
				_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
				_item.setStartTime(_tmpScheduleStartTime);
				final Date _tmpScheduleEndTime;
				final String _tmp_5;
				if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
				{
					_tmp_5 = null;
				}
				else
				{
					_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
				}
				_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
				_item.setEndTime(_tmpScheduleEndTime);
				final String _tmpTimeBlockId;
				if (_cursor.isNull(_cursorIndexOfTimeBlockId))
				{
					_tmpTimeBlockId = null;
				}
				else
				{
					_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
				}
				_item.setTaskName(_tmpTimeBlockId);
				final String _tmpTimeBlockDataValue;
				if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
				{
					_tmpTimeBlockDataValue = null;
				}
				else
				{
					_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
				}
				_item.setTaskToken(_tmpTimeBlockDataValue);
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpPriority;
				_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
				_item.setPriority(_tmpPriority);
				final long _tmpApprovalItem;
				_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
				_item.setApprovalItem(_tmpApprovalItem);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
				_item.setProgress(_tmpProgress);
				final Date _tmpStartTime;
				final String _tmp_6;
				if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
				{
					_tmp_6 = null;
				}
				else
				{
					_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
				}
				_tmpStartTime = DateConverter.toDate(_tmp_6);
				_item.setCompletionPoint(_tmpStartTime);
				// The goal name and literal roleName become subheadline and headline.
				_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
				_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// maxCount and rank receive the literal zeros.
				_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
				_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
				_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
				// The shared lists are attached to every item built for the same action.
				_item.setDetailedSections(_tmpActionRepeatsCollection);
				_item.setDetailedSegments(_tmpActionRemindersCollection);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Closes the cursor, then returns the statement to the pool.
			_cursor.close();
			_statement.release();
		}
	}

	// Pages through actions with IS_ACTIVE equal to isActive that have at least one
	// ACTIONS_REPEATS row, newest update first, each with its repeat and reminder lists. The
	// checklist-parent and priority filters match the other action lists.
	@Override
	public List<DetailedJourney> listRecentSorted(int range, int offset, int isActive)
	{
		// The final condition counts this action's repeat rows with a correlated subquery and
		// keeps the action when the count is not 0. Unlike listRecent, this is a filter rather
		// than a join, so each action appears once no matter how many repeats it has.
		final String sql = "SELECT actions.*,goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, "
			+ "0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished FROM ACTIONS actions"
			+ "  LEFT JOIN GOALS goals ON goals.GOAL_ID=actions.GOAL_ID WHERE IS_ACTIVE=?  "
			+ "AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND (0 <> (SELECT COUNT(ACTION_ID) FROM ACTIONS_REPEATS WHERE ACTION_ID=actions.ACTION_ID)) ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Placeholders bound in SQL order: isActive, range as LIMIT, offset as OFFSET.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		_statement.bindLong(_argIndex, range);
		_argIndex = 3;
		_statement.bindLong(_argIndex, offset);
		// Room's main-thread guard.
		__db.assertNotMainThread();
		// true because the cursor is read in two passes.
		final Cursor _cursor = DBUtil.query(__db, _statement, true);
		try
		{
			// Resolves each column position once. A missing column fails here.
			final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
			final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
			final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
			final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
			final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
			final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
			final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
			final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
			final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
			final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
			final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
			final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
			final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
			final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
			final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
			final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
			// Maps from ACTION_ID to the relation lists.
			final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
			final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
			// Collects ids, creating one empty list per distinct id in each map.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionRepeats.get(_tmpKey, null) == null)
				{
					_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
				}
				final long _tmpKey_1;
				_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
				if (_collectionActionReminders.get(_tmpKey_1, null) == null)
				{
					_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
				}
			}
			// Rewinds so the second pass sees every row again.
			_cursor.moveToPosition(-1);
			// Every selected action had at least one repeat row when the main query ran, so its
			// repeat list is normally non-empty.
			this.loadRepeats(_collectionActionRepeats);
			this.loadReminders(_collectionActionReminders);
			// One slot per cursor row.
			final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
			// Builds the items in newest-update-first order.
			while (_cursor.moveToNext())
			{
				final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
				final long _tmpKey_2;
				_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
				// This row's repeat list, or an empty one if the id is unregistered.
				final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
				if (_tmp == null)
				{
					_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
				}
				else
				{
					_tmpActionRepeatsCollection = _tmp;
				}
				final ArrayList<Leg> _tmpActionRemindersCollection;
				final long _tmpKey_3;
				_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
				// This row's reminder list, or an empty one if the id is unregistered.
				final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
				if (_tmp_1 == null)
				{
					_tmpActionRemindersCollection = new ArrayList<Leg>();
				}
				else
				{
					_tmpActionRemindersCollection = _tmp_1;
				}
				// Same setters as the other action readers.
				final DetailedJourney _item;
				_item = new DetailedJourney();
				final long _tmpActionId;
				_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
				_item.setId(_tmpActionId);
				final String _tmpActionName;
				if (_cursor.isNull(_cursorIndexOfActionName))
				{
					_tmpActionName = null;
				}
				else
				{
					_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
				}
				_item.setTitle(_tmpActionName);
				final String _tmpActionType;
				if (_cursor.isNull(_cursorIndexOfActionType))
				{
					_tmpActionType = null;
				}
				else
				{
					_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
				}
				_item.setCategory(_tmpActionType);
				final String _tmpActionNotes;
				if (_cursor.isNull(_cursorIndexOfActionNotes))
				{
					_tmpActionNotes = null;
				}
				else
				{
					_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
				}
				_item.setNote(_tmpActionNotes);
				// The action's own GOAL_ID and ROLE_ID become the owner and foreign ids.
				final long _tmpGoalId;
				_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
				_item.setOwnerId(_tmpGoalId);
				final long _tmpRoleId;
				_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setForeignId(_tmpRoleId);
				final Date _tmpActionCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
				}
				_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
				_item.setCreationTime(_tmpActionCreationTime);
				final Date _tmpActionUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
				}
				_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
				_item.setUpdateTime(_tmpActionUpdateTime);
				// The schedule start and end timestamps may be null here, because repeats alone
				// qualify an action.
				final Date _tmpScheduleStartTime;
				final String _tmp_4;
				if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
				{
					_tmp_4 = null;
				}
				else
				{
					_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
				}
				_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
				_item.setStartTime(_tmpScheduleStartTime);
				final Date _tmpScheduleEndTime;
				final String _tmp_5;
				if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
				{
					_tmp_5 = null;
				}
				else
				{
					_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
				}
				_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
				_item.setEndTime(_tmpScheduleEndTime);
				final String _tmpTimeBlockId;
				if (_cursor.isNull(_cursorIndexOfTimeBlockId))
				{
					_tmpTimeBlockId = null;
				}
				else
				{
					_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
				}
				_item.setTaskName(_tmpTimeBlockId);
				final String _tmpTimeBlockDataValue;
				if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
				{
					_tmpTimeBlockDataValue = null;
				}
				else
				{
					_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
				}
				_item.setTaskToken(_tmpTimeBlockDataValue);
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpPriority;
				_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
				_item.setPriority(_tmpPriority);
				final long _tmpApprovalItem;
				_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
				_item.setApprovalItem(_tmpApprovalItem);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
				_item.setProgress(_tmpProgress);
				final Date _tmpStartTime;
				final String _tmp_6;
				if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
				{
					_tmp_6 = null;
				}
				else
				{
					_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
				}
				_tmpStartTime = DateConverter.toDate(_tmp_6);
				_item.setCompletionPoint(_tmpStartTime);
				// The goal name, null when there is no goal, and the literal role name.
				_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
				_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// The literal zeros from the select list.
				_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
				_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
				_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
				// The filled lists are attached.
				_item.setDetailedSections(_tmpActionRepeatsCollection);
				_item.setDetailedSegments(_tmpActionRemindersCollection);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Frees the cursor and the pooled statement.
			_cursor.close();
			_statement.release();
		}
	}

	// Pages through roles whose ROLE_COMPLETED equals isActive, ordered by ROLE_DRAG_POSITION
	// ascending, and maps each to a Summary. There is no join, no configuration filter and no
	// relation loading, so one query and one pass are enough.
	@Override
	public List<Summary> listPopular(int range, int offset, int isActive)
	{
		// SELECT * returns the full ROLES row, and the mapping reads eight of its columns by name.
		final String sql = "SELECT * FROM ROLES WHERE ROLE_COMPLETED=? ORDER BY ROLE_DRAG_POSITION ASC LIMIT ? OFFSET ?";
		// Three placeholders: isActive for ROLE_COMPLETED, range for LIMIT, offset for OFFSET.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		_statement.bindLong(_argIndex, range);
		_argIndex = 3;
		_statement.bindLong(_argIndex, offset);
		// Room's main-thread guard applies here too.
		__db.assertNotMainThread();
		// false because the rows are read once.
		final Cursor _cursor = DBUtil.query(__db, _statement, false);
		try
		{
			// A missing role column throws IllegalArgumentException before any row is mapped.
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
			final int _cursorIndexOfRoleDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
			final int _cursorIndexOfRoleImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
			final int _cursorIndexOfRoleDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
			final int _cursorIndexOfRoleCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
			final int _cursorIndexOfRoleCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
			final int _cursorIndexOfRoleUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
			// Empty, not null, when no role matches.
			final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
			while (_cursor.moveToNext())
			{
				final Summary _item;
				// ROLE_ID becomes the id, ROLE_NAME the label, ROLE_DESCRIPTION the description
				// and ROLE_IMAGE_PATH the image path, keeping SQL NULL as null.
				_item = new Summary();
				final long _tmpRoleId;
				_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setId(_tmpRoleId);
				final String _tmpRoleName;
				if (_cursor.isNull(_cursorIndexOfRoleName))
				{
					_tmpRoleName = null;
				}
				else
				{
					_tmpRoleName = _cursor.getString(_cursorIndexOfRoleName);
				}
				_item.setLabel(_tmpRoleName);
				final String _tmpRoleDescription;
				if (_cursor.isNull(_cursorIndexOfRoleDescription))
				{
					_tmpRoleDescription = null;
				}
				else
				{
					_tmpRoleDescription = _cursor.getString(_cursorIndexOfRoleDescription);
				}
				_item.setDescription(_tmpRoleDescription);
				final String _tmpRoleImagePath;
				if (_cursor.isNull(_cursorIndexOfRoleImagePath))
				{
					_tmpRoleImagePath = null;
				}
				else
				{
					_tmpRoleImagePath = _cursor.getString(_cursorIndexOfRoleImagePath);
				}
				_item.setImagePath(_tmpRoleImagePath);
				// ROLE_DRAG_POSITION, the sort key, goes to setDragPosition, and ROLE_COMPLETED
				// goes to setProgress.
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfRoleDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfRoleCompleted);
				_item.setProgress(_tmpProgress);
				// CREATION_TIME_UTC and UPDATE_TIME_UTC are converted from text through
				// DateConverter.toDate.
				final Date _tmpCreationTime;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfRoleCreationTimeInMilliSeconds))
				{
					_tmp = null;
				}
				else
				{
					_tmp = _cursor.getString(_cursorIndexOfRoleCreationTimeInMilliSeconds);
				}
				_tmpCreationTime = DateConverter.toDate(_tmp);
				_item.setCreationTime(_tmpCreationTime);
				final Date _tmpUpdateTime;
				final String _tmp_1;
				if (_cursor.isNull(_cursorIndexOfRoleUpdateTimeInMilliSeconds))
				{
					_tmp_1 = null;
				}
				else
				{
					_tmp_1 = _cursor.getString(_cursorIndexOfRoleUpdateTimeInMilliSeconds);
				}
				_tmpUpdateTime = DateConverter.toDate(_tmp_1);
				_item.setUpdateTime(_tmpUpdateTime);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// The cursor is closed and the statement released on every exit.
			_cursor.close();
			_statement.release();
		}
	}

	// Full-text search over actions: returns rows whose ACTION_FTS entry matches keyword, with
	// IS_ACTIVE equal to isActive and the same checklist-parent and priority filters as the lists.
	// Results come newest update first, each with its repeat and reminder lists. The main query
	// and both relation loads run inside one transaction.
	@Override
	public List<DetailedJourney> searchByName(String keyword, int range, int offset, int isActive)
	{
		// The FTS table is joined on docid = ACTION_ID, so each FTS document must carry its
		// action's id as its docid. MATCH takes keyword in SQLite full-text query syntax, so
		// operators in it, such as OR or a trailing * for prefixes, are interpreted rather than
		// matched literally.
		final String sql = "SELECT actions.*, goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished "
			+ "FROM ACTIONS actions JOIN ACTION_FTS actionFts ON actions.ACTION_ID=actionFts.docid "
			+ "LEFT JOIN GOALS goals ON actions.GOAL_ID = goals.GOAL_ID WHERE actions.IS_ACTIVE=? AND ACTION_PARENT_ID NOT IN "
			+ "(SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n"
			+ "             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n"
			+ " WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND ACTION_FTS MATCH ? ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Four placeholders in SQL order: isActive, keyword, range as LIMIT, offset as OFFSET.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		// A null keyword is bound as SQL NULL rather than rejected.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// The main-thread guard runs before the transaction opens, so a bad call never starts one.
		__db.assertNotMainThread();
		// The transaction spans the main query and both loader queries. It is ended in the outer
		// finally, after the inner finally has closed the cursor.
		__db.beginTransaction();
		try
		{
			// true because the cursor is walked twice inside the transaction.
			final Cursor _cursor = DBUtil.query(__db, _statement, true);
			try
			{
				// Column lookups by name. A missing column throws, and the transaction then ends
				// unmarked.
				final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
				final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
				final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
				final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
				final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
				final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
				final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
				final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
				final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
				final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
				final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
				final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
				final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
				final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
				final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
				final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
				final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
				final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
				final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
				final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
				final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
				final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
				// The id-keyed list maps shared by the loaders and the items.
				final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
				final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
				// First pass: records every distinct ACTION_ID.
				while (_cursor.moveToNext())
				{
					final long _tmpKey;
					_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionRepeats.get(_tmpKey, null) == null)
					{
						_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
					}
					final long _tmpKey_1;
					_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionReminders.get(_tmpKey_1, null) == null)
					{
						_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
					}
				}
				// Rewinds before the item-building pass.
				_cursor.moveToPosition(-1);
				// Both loaders run inside the same transaction as the search query.
				this.loadRepeats(_collectionActionRepeats);
				this.loadReminders(_collectionActionReminders);
				// Sized to the number of matched rows.
				final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
				// Builds one item per matched row.
				while (_cursor.moveToNext())
				{
					final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
					final long _tmpKey_2;
					_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
					// The repeat list for this id, or a fresh empty one.
					final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
					if (_tmp == null)
					{
						_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
					}
					else
					{
						_tmpActionRepeatsCollection = _tmp;
					}
					final ArrayList<Leg> _tmpActionRemindersCollection;
					final long _tmpKey_3;
					_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
					// The reminder list for this id, or a fresh empty one.
					final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
					if (_tmp_1 == null)
					{
						_tmpActionRemindersCollection = new ArrayList<Leg>();
					}
					else
					{
						_tmpActionRemindersCollection = _tmp_1;
					}
					// Same column-to-setter pairing as the list methods.
					final DetailedJourney _item;
					_item = new DetailedJourney();
					final long _tmpActionId;
					_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
					_item.setId(_tmpActionId);
					final String _tmpActionName;
					if (_cursor.isNull(_cursorIndexOfActionName))
					{
						_tmpActionName = null;
					}
					else
					{
						_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
					}
					_item.setTitle(_tmpActionName);
					final String _tmpActionType;
					if (_cursor.isNull(_cursorIndexOfActionType))
					{
						_tmpActionType = null;
					}
					else
					{
						_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
					}
					_item.setCategory(_tmpActionType);
					final String _tmpActionNotes;
					if (_cursor.isNull(_cursorIndexOfActionNotes))
					{
						_tmpActionNotes = null;
					}
					else
					{
						_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
					}
					_item.setNote(_tmpActionNotes);
					// GOAL_ID and ROLE_ID come from the action row.
					final long _tmpGoalId;
					_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
					_item.setOwnerId(_tmpGoalId);
					final long _tmpRoleId;
					_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
					_item.setForeignId(_tmpRoleId);
					final Date _tmpActionCreationTime;
					final String _tmp_2;
					if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
					{
						_tmp_2 = null;
					}
					else
					{
						_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
					}
					_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
					_item.setCreationTime(_tmpActionCreationTime);
					final Date _tmpActionUpdateTime;
					final String _tmp_3;
					if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
					{
						_tmp_3 = null;
					}
					else
					{
						_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
					}
					_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
					_item.setUpdateTime(_tmpActionUpdateTime);
					final Date _tmpScheduleStartTime;
					final String _tmp_4;
					if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
					{
						_tmp_4 = null;
					}
					else
					{
						_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
					}
					_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
					_item.setStartTime(_tmpScheduleStartTime);
					final Date _tmpScheduleEndTime;
					final String _tmp_5;
					if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
					{
						_tmp_5 = null;
					}
					else
					{
						_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
					}
					_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
					_item.setEndTime(_tmpScheduleEndTime);
					final String _tmpTimeBlockId;
					if (_cursor.isNull(_cursorIndexOfTimeBlockId))
					{
						_tmpTimeBlockId = null;
					}
					else
					{
						_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
					}
					_item.setTaskName(_tmpTimeBlockId);
					final String _tmpTimeBlockDataValue;
					if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
					{
						_tmpTimeBlockDataValue = null;
					}
					else
					{
						_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
					}
					_item.setTaskToken(_tmpTimeBlockDataValue);
					final int _tmpDragPosition;
					_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
					_item.setDragPosition(_tmpDragPosition);
					final int _tmpPriority;
					_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
					_item.setPriority(_tmpPriority);
					final long _tmpApprovalItem;
					_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
					_item.setApprovalItem(_tmpApprovalItem);
					final int _tmpProgress;
					_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
					_item.setProgress(_tmpProgress);
					// ACTION_COMPLETION_TIME feeds setCompletionPoint.
					final Date _tmpStartTime;
					final String _tmp_6;
					if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
					{
						_tmp_6 = null;
					}
					else
					{
						_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
					}
					_tmpStartTime = DateConverter.toDate(_tmp_6);
					_item.setCompletionPoint(_tmpStartTime);
					// The goal name and the literal roleName become subheadline and headline.
					_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
					_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
					_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
					_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
					_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
					// Attaches the lists the loaders filled.
					_item.setDetailedSections(_tmpActionRepeatsCollection);
					_item.setDetailedSegments(_tmpActionRemindersCollection);
					_result.add(_item);
				}
				// Marks the transaction successful only after every row has been mapped. An
				// exception before this point leaves it unmarked, so endTransaction finishes it
				// without success.
				__db.setTransactionSuccessful();
				return _result;
			}
			finally
			{
				// Runs before the outer finally, so the cursor is closed and the statement
				// released while the transaction is still open.
				_cursor.close();
				_statement.release();
			}
		}
		finally
		{
			// Always ends the transaction, on success or failure.
			__db.endTransaction();
		}
	}

	// Full-text search over goals: returns goals whose GOAL_FTS entry matches keyword and whose
	// GOAL_ACCOMPLISHED equals progress, earliest GOAL_START_TIME first, each with its role name.
	// It reads in a single pass with no transaction and no relation loading.
	@Override
	public List<ExtendedRecord> searchByTitle(String keyword, int range, int offset, int progress)
	{
		// GOAL_FTS is joined on docid = GOAL_ID. The MARK_FAVOURITE subquery hides -2 when
		// DISABLE_USER_TRAINING is 'YES' and -1000 otherwise, and returns nothing at all if that
		// configuration row is missing. roleName is a real ROLE_NAME here, and the three counts
		// are literal 0.
		final String sql = "SELECT goal.*, roles.ROLE_NAME as roleName, 0 as actionsCount, 0 as completedActionsCount, 0 as timeblockCount FROM "
			+ "GOALS goal JOIN GOAL_FTS goalFts ON goal.GOAL_ID=goalFts.docid "
			+ "LEFT JOIN ROLES roles ON goal.ROLE_ID = roles.ROLE_ID WHERE goal.GOAL_ACCOMPLISHED=?  "
			+ "AND MARK_FAVOURITE != (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -2 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND GOAL_FTS MATCH ? ORDER BY GOAL_START_TIME ASC LIMIT ? OFFSET ?";
		// Four placeholders: progress, keyword, range as LIMIT, offset as OFFSET.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, progress);
		_argIndex = 2;
		// A null keyword becomes SQL NULL in the MATCH.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// Main-thread calls are refused by Room.
		__db.assertNotMainThread();
		// false because there is one pass and no relation lists.
		final Cursor _cursor = DBUtil.query(__db, _statement, false);
		try
		{
			// Resolves goal columns and aliases by name, throwing on any missing one.
			final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
			final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_NAME");
			final int _cursorIndexOfGoalCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_TYPE_ID");
			final int _cursorIndexOfSpecific = CursorUtil.getColumnIndexOrThrow(_cursor, "SPECIFIC_GOAL_DESC");
			final int _cursorIndexOfMeasurable = CursorUtil.getColumnIndexOrThrow(_cursor, "MEASURABLE_GOAL_DESC");
			final int _cursorIndexOfAchievable = CursorUtil.getColumnIndexOrThrow(_cursor, "ATTAINABLE_GOAL_DESC");
			final int _cursorIndexOfRelevant = CursorUtil.getColumnIndexOrThrow(_cursor, "RELEVANT_GOAL_DESC");
			final int _cursorIndexOfTimeBound = CursorUtil.getColumnIndexOrThrow(_cursor, "TIMEBOUND_GOAL_DESC");
			final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_START_TIME");
			final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_END_TIME");
			final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "MARK_FAVOURITE");
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_DRAG_POSITION");
			final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ACCOMPLISHED");
			final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
			final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
			final int _cursorIndexOfActionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "actionsCount");
			final int _cursorIndexOfCompletedActions = CursorUtil.getColumnIndexOrThrow(_cursor, "completedActionsCount");
			final int _cursorIndexOfTimeblockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "timeblockCount");
			// Empty when nothing matches.
			final List<ExtendedRecord> _result = new ArrayList<ExtendedRecord>(_cursor.getCount());
			while (_cursor.moveToNext())
			{
				final ExtendedRecord _item;
				// GOAL_ID, GOAL_NAME and GOAL_TYPE_ID become the id, title and category.
				_item = new ExtendedRecord();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfGoalId);
				_item.setId(_tmpId);
				final String _tmpName;
				if (_cursor.isNull(_cursorIndexOfGoalName))
				{
					_tmpName = null;
				}
				else
				{
					_tmpName = _cursor.getString(_cursorIndexOfGoalName);
				}
				_item.setTitle(_tmpName);
				final String _tmpCategory;
				if (_cursor.isNull(_cursorIndexOfGoalCategory))
				{
					_tmpCategory = null;
				}
				else
				{
					_tmpCategory = _cursor.getString(_cursorIndexOfGoalCategory);
				}
				_item.setCategory(_tmpCategory);
				// The five description columns go to setSpecific, setMeasurable, setAchievable,
				// setRelevant and setTimeBound.
				final String _tmpSpecific;
				if (_cursor.isNull(_cursorIndexOfSpecific))
				{
					_tmpSpecific = null;
				}
				else
				{
					_tmpSpecific = _cursor.getString(_cursorIndexOfSpecific);
				}
				_item.setSpecific(_tmpSpecific);
				final String _tmpMeasurable;
				if (_cursor.isNull(_cursorIndexOfMeasurable))
				{
					_tmpMeasurable = null;
				}
				else
				{
					_tmpMeasurable = _cursor.getString(_cursorIndexOfMeasurable);
				}
				_item.setMeasurable(_tmpMeasurable);
				final String _tmpAchievable;
				if (_cursor.isNull(_cursorIndexOfAchievable))
				{
					_tmpAchievable = null;
				}
				else
				{
					_tmpAchievable = _cursor.getString(_cursorIndexOfAchievable);
				}
				_item.setAchievable(_tmpAchievable);
				final String _tmpRelevant;
				if (_cursor.isNull(_cursorIndexOfRelevant))
				{
					_tmpRelevant = null;
				}
				else
				{
					_tmpRelevant = _cursor.getString(_cursorIndexOfRelevant);
				}
				_item.setRelevant(_tmpRelevant);
				final String _tmpTimeBound;
				if (_cursor.isNull(_cursorIndexOfTimeBound))
				{
					_tmpTimeBound = null;
				}
				else
				{
					_tmpTimeBound = _cursor.getString(_cursorIndexOfTimeBound);
				}
				_item.setTimeBound(_tmpTimeBound);
				// The start and end times are converted from text.
				final Date _tmpStartTime;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfStartTime))
				{
					_tmp = null;
				}
				else
				{
					_tmp = _cursor.getString(_cursorIndexOfStartTime);
				}
				_tmpStartTime = DateConverter.toDate(_tmp);
				_item.setStartTime(_tmpStartTime);
				final Date _tmpEndTime;
				final String _tmp_1;
				if (_cursor.isNull(_cursorIndexOfEndTime))
				{
					_tmp_1 = null;
				}
				else
				{
					_tmp_1 = _cursor.getString(_cursorIndexOfEndTime);
				}
				_tmpEndTime = DateConverter.toDate(_tmp_1);
				_item.setEndTime(_tmpEndTime);
				// The favourite mark, role id, drag position and accomplished flag are copied as
				// numbers.
				final int _tmpFavourite;
				_tmpFavourite = _cursor.getInt(_cursorIndexOfFavourite);
				_item.setFavourite(_tmpFavourite);
				final long _tmpForeignId;
				_tmpForeignId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setForeignId(_tmpForeignId);
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
				_item.setProgress(_tmpProgress);
				// The creation and update times use the same conversion.
				final Date _tmpCreationTime;
				final String _tmp_2;
				if (_cursor.isNull(_cursorIndexOfCreationTime))
				{
					_tmp_2 = null;
				}
				else
				{
					_tmp_2 = _cursor.getString(_cursorIndexOfCreationTime);
				}
				_tmpCreationTime = DateConverter.toDate(_tmp_2);
				_item.setCreationTime(_tmpCreationTime);
				final Date _tmpUpdateTime;
				final String _tmp_3;
				if (_cursor.isNull(_cursorIndexOfUpdateTime))
				{
					_tmp_3 = null;
				}
				else
				{
					_tmp_3 = _cursor.getString(_cursorIndexOfUpdateTime);
				}
				_tmpUpdateTime = DateConverter.toDate(_tmp_3);
				_item.setUpdateTime(_tmpUpdateTime);
				// ROLE_NAME, null when the goal has no matching role, becomes the nickname.
				_item.setNickname(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
				// width, height and quality receive the literal zeros.
				_item.setWidth(_cursor.getInt(_cursorIndexOfActionsCount));
				_item.setHeight(_cursor.getInt(_cursorIndexOfCompletedActions));
				_item.setQuality(_cursor.getInt(_cursorIndexOfTimeblockCount));
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Cleanup on every exit path.
			_cursor.close();
			_statement.release();
		}
	}

	// Full-text search over unscheduled actions: returns rows matching keyword with IS_ACTIVE
	// equal to isActive, a NULL SCHEDULE_START_DATE_UTC and no ACTIONS_REPEATS row, newest update
	// first, with their relation lists. It applies the same filters as listByCategory plus the
	// MATCH, and runs in one transaction.
	@Override
	public List<DetailedJourney> searchByTag(String keyword, int range, int offset, int isActive)
	{
		// Joins ACTION_FTS on docid = ACTION_ID. The correlated COUNT keeps an action only when it
		// has 0 repeat rows. The checklist-parent and priority filters are unchanged from the
		// other action queries.
		final String sql = "SELECT actions.*, goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished "
			+ "FROM ACTIONS actions JOIN ACTION_FTS actionFts ON actions.ACTION_ID=actionFts.docid "
			+ "LEFT JOIN GOALS goals ON actions.GOAL_ID = goals.GOAL_ID WHERE actions.IS_ACTIVE=? "
			+ " AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS "
			+ "parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND ACTION_FTS MATCH ? AND ((actions.SCHEDULE_START_DATE_UTC IS  NULL "
			+ "AND 0 = (SELECT COUNT(ACTION_ID) FROM ACTIONS_REPEATS WHERE ACTION_ID=actions.ACTION_ID))) "
			+ "ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Four placeholders in SQL order: isActive, keyword, range, offset.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		// keyword may be null, in which case NULL is bound.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// Rejects main-thread calls before the transaction begins.
		__db.assertNotMainThread();
		// One transaction covers the search and both loads. endTransaction sits in the outer
		// finally.
		__db.beginTransaction();
		try
		{
			// true because of the two-pass read.
			final Cursor _cursor = DBUtil.query(__db, _statement, true);
			try
			{
				// A missing column throws here, leaving the transaction unmarked.
				final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
				final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
				final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
				final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
				final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
				final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
				final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
				final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
				final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
				final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
				final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
				final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
				final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
				final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
				final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
				final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
				final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
				final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
				final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
				final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
				final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
				final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
				// Per-id list maps for repeats and reminders.
				final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
				final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
				// Registers each distinct id once.
				while (_cursor.moveToNext())
				{
					final long _tmpKey;
					_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionRepeats.get(_tmpKey, null) == null)
					{
						_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
					}
					final long _tmpKey_1;
					_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionReminders.get(_tmpKey_1, null) == null)
					{
						_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
					}
				}
				// Rewinds for the second pass.
				_cursor.moveToPosition(-1);
				// The repeat lists normally stay empty, because only actions with no repeat rows
				// were selected.
				this.loadRepeats(_collectionActionRepeats);
				this.loadReminders(_collectionActionReminders);
				// Result capacity equals the row count.
				final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
				// Builds the items in query order.
				while (_cursor.moveToNext())
				{
					final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
					final long _tmpKey_2;
					_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
					// Existing or empty repeat list for this id.
					final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
					if (_tmp == null)
					{
						_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
					}
					else
					{
						_tmpActionRepeatsCollection = _tmp;
					}
					final ArrayList<Leg> _tmpActionRemindersCollection;
					final long _tmpKey_3;
					_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
					// Existing or empty reminder list for this id.
					final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
					if (_tmp_1 == null)
					{
						_tmpActionRemindersCollection = new ArrayList<Leg>();
					}
					else
					{
						_tmpActionRemindersCollection = _tmp_1;
					}
					// Mapped with the shared action pairing.
					final DetailedJourney _item;
					_item = new DetailedJourney();
					final long _tmpActionId;
					_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
					_item.setId(_tmpActionId);
					final String _tmpActionName;
					if (_cursor.isNull(_cursorIndexOfActionName))
					{
						_tmpActionName = null;
					}
					else
					{
						_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
					}
					_item.setTitle(_tmpActionName);
					final String _tmpActionType;
					if (_cursor.isNull(_cursorIndexOfActionType))
					{
						_tmpActionType = null;
					}
					else
					{
						_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
					}
					_item.setCategory(_tmpActionType);
					final String _tmpActionNotes;
					if (_cursor.isNull(_cursorIndexOfActionNotes))
					{
						_tmpActionNotes = null;
					}
					else
					{
						_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
					}
					_item.setNote(_tmpActionNotes);
					final long _tmpGoalId;
					_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
					_item.setOwnerId(_tmpGoalId);
					final long _tmpRoleId;
					_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
					_item.setForeignId(_tmpRoleId);
					final Date _tmpActionCreationTime;
					final String _tmp_2;
					if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
					{
						_tmp_2 = null;
					}
					else
					{
						_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
					}
					_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
					_item.setCreationTime(_tmpActionCreationTime);
					final Date _tmpActionUpdateTime;
					final String _tmp_3;
					if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
					{
						_tmp_3 = null;
					}
					else
					{
						_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
					}
					_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
					_item.setUpdateTime(_tmpActionUpdateTime);
					// The start time is always converted from null here, since the query requires
					// a NULL start date.
					final Date _tmpScheduleStartTime;
					final String _tmp_4;
					if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
					{
						_tmp_4 = null;
					}
					else
					{
						_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
					}
					_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
					_item.setStartTime(_tmpScheduleStartTime);
					final Date _tmpScheduleEndTime;
					final String _tmp_5;
					if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
					{
						_tmp_5 = null;
					}
					else
					{
						_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
					}
					_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
					_item.setEndTime(_tmpScheduleEndTime);
					final String _tmpTimeBlockId;
					if (_cursor.isNull(_cursorIndexOfTimeBlockId))
					{
						_tmpTimeBlockId = null;
					}
					else
					{
						_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
					}
					_item.setTaskName(_tmpTimeBlockId);
					final String _tmpTimeBlockDataValue;
					if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
					{
						_tmpTimeBlockDataValue = null;
					}
					else
					{
						_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
					}
					_item.setTaskToken(_tmpTimeBlockDataValue);
					final int _tmpDragPosition;
					_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
					_item.setDragPosition(_tmpDragPosition);
					final int _tmpPriority;
					_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
					_item.setPriority(_tmpPriority);
					final long _tmpApprovalItem;
					_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
					_item.setApprovalItem(_tmpApprovalItem);
					final int _tmpProgress;
					_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
					_item.setProgress(_tmpProgress);
					final Date _tmpStartTime;
					final String _tmp_6;
					if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
					{
						_tmp_6 = null;
					}
					else
					{
						_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
					}
					_tmpStartTime = DateConverter.toDate(_tmp_6);
					_item.setCompletionPoint(_tmpStartTime);
					// Goal name or null, then the literal roleName.
					_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
					_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
					_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
					_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
					_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
					// Attaches both lists.
					_item.setDetailedSections(_tmpActionRepeatsCollection);
					_item.setDetailedSegments(_tmpActionRemindersCollection);
					_result.add(_item);
				}
				// Commits the transaction's success flag only after all items are built.
				__db.setTransactionSuccessful();
				return _result;
			}
			finally
			{
				// The inner cleanup runs while the transaction is still open.
				_cursor.close();
				_statement.release();
			}
		}
		finally
		{
			// Ends the transaction in every case.
			__db.endTransaction();
		}
	}

	// Full-text search over actions that are scheduled with a time block or have at least one
	// ACTIONS_REPEATS row. It matches keyword, IS_ACTIVE and the shared filters, returns results
	// newest update first with their relation lists, and runs in one transaction.
	@Override
	public List<DetailedJourney> searchByOwner(String keyword, int range, int offset, int isActive)
	{
		// As in listByCategorySorted, AND binds tighter than OR: (start date set and not '' AND
		// time block set and not '') OR the action has a repeat row. ACTION_FTS is joined on docid
		// = ACTION_ID, and the MATCH comes after the checklist-parent and priority filters.
		final String sql = "SELECT actions.*, goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished "
			+ "FROM ACTIONS actions JOIN ACTION_FTS actionFts ON actions.ACTION_ID=actionFts.docid LEFT JOIN GOALS goals ON actions.GOAL_ID = goals.GOAL_ID WHERE "
			+ "actions.IS_ACTIVE=? "
			+ " AND ((SCHEDULE_START_DATE_UTC IS NOT NULL  AND SCHEDULE_START_DATE_UTC <> '')"
			+ "AND (TIME_BLOCK_ID IS NOT NULL AND TIME_BLOCK_ID<>'')  OR ACTION_ID IN( SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS)) "
			+ "AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND ACTION_FTS MATCH ? ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Four placeholders: isActive, keyword, range, offset.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		// A null keyword binds as SQL NULL.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// Main-thread guard, checked before the transaction starts.
		__db.assertNotMainThread();
		// The transaction wraps the search query and both relation loads.
		__db.beginTransaction();
		try
		{
			// true for the two-pass read.
			final Cursor _cursor = DBUtil.query(__db, _statement, true);
			try
			{
				// Name lookups for every column the mapping uses.
				final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
				final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
				final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
				final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
				final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
				final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
				final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
				final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
				final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
				final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
				final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
				final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
				final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
				final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
				final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
				final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
				final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
				final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
				final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
				final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
				final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
				final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
				// Maps that the loaders fill and the items then share.
				final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
				final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
				// First pass over the ids.
				while (_cursor.moveToNext())
				{
					final long _tmpKey;
					_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionRepeats.get(_tmpKey, null) == null)
					{
						_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
					}
					final long _tmpKey_1;
					_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionReminders.get(_tmpKey_1, null) == null)
					{
						_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
					}
				}
				// Rewinds so every row is read again.
				_cursor.moveToPosition(-1);
				// Actions that qualified through the repeat branch get non-empty repeat lists.
				this.loadRepeats(_collectionActionRepeats);
				this.loadReminders(_collectionActionReminders);
				// One slot per matched row.
				final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
				// Second pass builds the items.
				while (_cursor.moveToNext())
				{
					final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
					final long _tmpKey_2;
					_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
					// Looks up the repeat list, with an empty fallback.
					final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
					if (_tmp == null)
					{
						_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
					}
					else
					{
						_tmpActionRepeatsCollection = _tmp;
					}
					final ArrayList<Leg> _tmpActionRemindersCollection;
					final long _tmpKey_3;
					_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
					// Looks up the reminder list, with an empty fallback.
					final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
					if (_tmp_1 == null)
					{
						_tmpActionRemindersCollection = new ArrayList<Leg>();
					}
					else
					{
						_tmpActionRemindersCollection = _tmp_1;
					}
					// Standard action mapping.
					final DetailedJourney _item;
					_item = new DetailedJourney();
					final long _tmpActionId;
					_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
					_item.setId(_tmpActionId);
					final String _tmpActionName;
					if (_cursor.isNull(_cursorIndexOfActionName))
					{
						_tmpActionName = null;
					}
					else
					{
						_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
					}
					_item.setTitle(_tmpActionName);
					final String _tmpActionType;
					if (_cursor.isNull(_cursorIndexOfActionType))
					{
						_tmpActionType = null;
					}
					else
					{
						_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
					}
					_item.setCategory(_tmpActionType);
					final String _tmpActionNotes;
					if (_cursor.isNull(_cursorIndexOfActionNotes))
					{
						_tmpActionNotes = null;
					}
					else
					{
						_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
					}
					_item.setNote(_tmpActionNotes);
					final long _tmpGoalId;
					_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
					_item.setOwnerId(_tmpGoalId);
					final long _tmpRoleId;
					_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
					_item.setForeignId(_tmpRoleId);
					final Date _tmpActionCreationTime;
					final String _tmp_2;
					if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
					{
						_tmp_2 = null;
					}
					else
					{
						_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
					}
					_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
					_item.setCreationTime(_tmpActionCreationTime);
					final Date _tmpActionUpdateTime;
					final String _tmp_3;
					if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
					{
						_tmp_3 = null;
					}
					else
					{
						_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
					}
					_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
					_item.setUpdateTime(_tmpActionUpdateTime);
					final Date _tmpScheduleStartTime;
					final String _tmp_4;
					if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
					{
						_tmp_4 = null;
					}
					else
					{
						_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
					}
					_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
					_item.setStartTime(_tmpScheduleStartTime);
					final Date _tmpScheduleEndTime;
					final String _tmp_5;
					if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
					{
						_tmp_5 = null;
					}
					else
					{
						_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
					}
					_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
					_item.setEndTime(_tmpScheduleEndTime);
					// TIME_BLOCK_ID, required to be non-empty for the scheduled branch, becomes
					// the task name.
					final String _tmpTimeBlockId;
					if (_cursor.isNull(_cursorIndexOfTimeBlockId))
					{
						_tmpTimeBlockId = null;
					}
					else
					{
						_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
					}
					_item.setTaskName(_tmpTimeBlockId);
					final String _tmpTimeBlockDataValue;
					if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
					{
						_tmpTimeBlockDataValue = null;
					}
					else
					{
						_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
					}
					_item.setTaskToken(_tmpTimeBlockDataValue);
					final int _tmpDragPosition;
					_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
					_item.setDragPosition(_tmpDragPosition);
					final int _tmpPriority;
					_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
					_item.setPriority(_tmpPriority);
					final long _tmpApprovalItem;
					_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
					_item.setApprovalItem(_tmpApprovalItem);
					final int _tmpProgress;
					_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
					_item.setProgress(_tmpProgress);
					final Date _tmpStartTime;
					final String _tmp_6;
					if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
					{
						_tmp_6 = null;
					}
					else
					{
						_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
					}
					_tmpStartTime = DateConverter.toDate(_tmp_6);
					_item.setCompletionPoint(_tmpStartTime);
					// The subheadline is the goal name and the headline is the literal.
					_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
					_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
					_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
					_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
					_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
					// Lists attached by reference.
					_item.setDetailedSections(_tmpActionRepeatsCollection);
					_item.setDetailedSegments(_tmpActionRemindersCollection);
					_result.add(_item);
				}
				// Marks success once the list is complete.
				__db.setTransactionSuccessful();
				return _result;
			}
			finally
			{
				// Closes the cursor and releases the statement before the transaction ends.
				_cursor.close();
				_statement.release();
			}
		}
		finally
		{
			// Ends the transaction, successful or not.
			__db.endTransaction();
		}
	}

	// Full-text search over actions that have at least one ACTIONS_REMINDERS row, matching keyword
	// and IS_ACTIVE, newest update first, with relation lists, all in one transaction. As in
	// listRecent, the inner reminder join yields one row, and so one item, per reminder. An action
	// with two reminders appears twice, and both items share the same lists.
	@Override
	public List<DetailedJourney> searchByKeyword(String keyword, int range, int offset, int isActive)
	{
		// Joins ACTIONS_REMINDERS with an inner join and ACTION_FTS on docid. The checklist-parent
		// and priority filters follow, then the MATCH on keyword.
		final String sql = "SELECT actions.*, goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished "
			+ "FROM ACTIONS actions JOIN ACTIONS_REMINDERS reminders ON reminders.ACTION_ID=actions.ACTION_ID JOIN ACTION_FTS actionFts ON actions.ACTION_ID=actionFts.docid "
			+ "LEFT JOIN GOALS goals ON actions.GOAL_ID = goals.GOAL_ID WHERE actions.IS_ACTIVE=? "
			+ " AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS "
			+ "parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' )"
			+ "AND ACTION_FTS MATCH ? ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Four placeholders: isActive, keyword, range, offset.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		// NULL is bound when keyword is null.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// Main-thread guard first.
		__db.assertNotMainThread();
		// Opens the transaction that covers all three reads.
		__db.beginTransaction();
		try
		{
			// true because the cursor is walked twice.
			final Cursor _cursor = DBUtil.query(__db, _statement, true);
			try
			{
				// Resolves columns by name, throwing on any mismatch.
				final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
				final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
				final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
				final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
				final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
				final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
				final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
				final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
				final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
				final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
				final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
				final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
				final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
				final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
				final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
				final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
				final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
				final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
				final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
				final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
				final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
				final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
				// Id-keyed maps; duplicates from the reminder join collapse to one entry.
				final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
				final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
				// Registers each id once, even when it appears on several rows.
				while (_cursor.moveToNext())
				{
					final long _tmpKey;
					_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionRepeats.get(_tmpKey, null) == null)
					{
						_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
					}
					final long _tmpKey_1;
					_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionReminders.get(_tmpKey_1, null) == null)
					{
						_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
					}
				}
				// Rewinds for the second pass.
				_cursor.moveToPosition(-1);
				// Each selected action had a reminder row when the main query ran, so its reminder
				// list is non-empty after loading.
				this.loadRepeats(_collectionActionRepeats);
				this.loadReminders(_collectionActionReminders);
				// Sized to the joined row count.
				final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
				// One item per joined row.
				while (_cursor.moveToNext())
				{
					final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
					final long _tmpKey_2;
					_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
					// Rows of the same action share this repeat list.
					final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
					if (_tmp == null)
					{
						_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
					}
					else
					{
						_tmpActionRepeatsCollection = _tmp;
					}
					final ArrayList<Leg> _tmpActionRemindersCollection;
					final long _tmpKey_3;
					_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
					// Rows of the same action share this reminder list.
					final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
					if (_tmp_1 == null)
					{
						_tmpActionRemindersCollection = new ArrayList<Leg>();
					}
					else
					{
						_tmpActionRemindersCollection = _tmp_1;
					}
					// Same mapping as the other action readers.
					final DetailedJourney _item;
					_item = new DetailedJourney();
					final long _tmpActionId;
					_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
					_item.setId(_tmpActionId);
					final String _tmpActionName;
					if (_cursor.isNull(_cursorIndexOfActionName))
					{
						_tmpActionName = null;
					}
					else
					{
						_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
					}
					_item.setTitle(_tmpActionName);
					final String _tmpActionType;
					if (_cursor.isNull(_cursorIndexOfActionType))
					{
						_tmpActionType = null;
					}
					else
					{
						_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
					}
					_item.setCategory(_tmpActionType);
					final String _tmpActionNotes;
					if (_cursor.isNull(_cursorIndexOfActionNotes))
					{
						_tmpActionNotes = null;
					}
					else
					{
						_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
					}
					_item.setNote(_tmpActionNotes);
					final long _tmpGoalId;
					_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
					_item.setOwnerId(_tmpGoalId);
					final long _tmpRoleId;
					_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
					_item.setForeignId(_tmpRoleId);
					final Date _tmpActionCreationTime;
					final String _tmp_2;
					if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
					{
						_tmp_2 = null;
					}
					else
					{
						_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
					}
					_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
					_item.setCreationTime(_tmpActionCreationTime);
					final Date _tmpActionUpdateTime;
					final String _tmp_3;
					if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
					{
						_tmp_3 = null;
					}
					else
					{
						_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
					}
					_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
					_item.setUpdateTime(_tmpActionUpdateTime);
					final Date _tmpScheduleStartTime;
					final String _tmp_4;
					if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
					{
						_tmp_4 = null;
					}
					else
					{
						_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
					}
					_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
					_item.setStartTime(_tmpScheduleStartTime);
					final Date _tmpScheduleEndTime;
					final String _tmp_5;
					if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
					{
						_tmp_5 = null;
					}
					else
					{
						_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
					}
					_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
					_item.setEndTime(_tmpScheduleEndTime);
					final String _tmpTimeBlockId;
					if (_cursor.isNull(_cursorIndexOfTimeBlockId))
					{
						_tmpTimeBlockId = null;
					}
					else
					{
						_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
					}
					_item.setTaskName(_tmpTimeBlockId);
					final String _tmpTimeBlockDataValue;
					if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
					{
						_tmpTimeBlockDataValue = null;
					}
					else
					{
						_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
					}
					_item.setTaskToken(_tmpTimeBlockDataValue);
					final int _tmpDragPosition;
					_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
					_item.setDragPosition(_tmpDragPosition);
					final int _tmpPriority;
					_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
					_item.setPriority(_tmpPriority);
					final long _tmpApprovalItem;
					_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
					_item.setApprovalItem(_tmpApprovalItem);
					final int _tmpProgress;
					_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
					_item.setProgress(_tmpProgress);
					final Date _tmpStartTime;
					final String _tmp_6;
					if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
					{
						_tmp_6 = null;
					}
					else
					{
						_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
					}
					_tmpStartTime = DateConverter.toDate(_tmp_6);
					_item.setCompletionPoint(_tmpStartTime);
					// The goal name and the literal role name.
					_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
					_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
					_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
					_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
					_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
					// Attaches the shared lists.
					_item.setDetailedSections(_tmpActionRepeatsCollection);
					_item.setDetailedSegments(_tmpActionRemindersCollection);
					_result.add(_item);
				}
				// Success is flagged only after the loop completes.
				__db.setTransactionSuccessful();
				return _result;
			}
			finally
			{
				// Cleanup inside the transaction.
				_cursor.close();
				_statement.release();
			}
		}
		finally
		{
			// Always ends the transaction.
			__db.endTransaction();
		}
	}

	// Full-text search over actions with at least one ACTIONS_REPEATS row, matching keyword and
	// IS_ACTIVE, newest update first, with relation lists, in one transaction. It applies the same
	// repeat filter as listRecentSorted plus the MATCH.
	@Override
	public List<DetailedJourney> searchByCode(String keyword, int range, int offset, int isActive)
	{
		// The correlated COUNT keeps an action when it has a repeat row. Because this is a filter
		// rather than a join, each action appears once. ACTION_FTS is joined on docid = ACTION_ID.
		final String sql = "SELECT actions.*, goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished "
			+ "FROM ACTIONS actions JOIN ACTION_FTS actionFts ON actions.ACTION_ID=actionFts.docid LEFT JOIN GOALS goals ON actions.GOAL_ID = goals.GOAL_ID WHERE "
			+ "actions.IS_ACTIVE=?  AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND "
			+ "(ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND ACTION_FTS MATCH ? AND (0 <> (SELECT COUNT(ACTION_ID) FROM ACTIONS_REPEATS WHERE ACTION_ID=actions.ACTION_ID)) "
			+ "ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Four placeholders in SQL order: isActive, keyword, range, offset.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		// A null keyword is bound as NULL.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// Rejects main-thread calls before opening the transaction.
		__db.assertNotMainThread();
		// One transaction covers the search and both loads.
		__db.beginTransaction();
		try
		{
			// true for the two passes.
			final Cursor _cursor = DBUtil.query(__db, _statement, true);
			try
			{
				// Name-based column lookups.
				final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
				final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
				final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
				final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
				final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
				final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
				final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
				final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
				final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
				final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
				final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
				final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
				final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
				final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
				final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
				final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
				final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
				final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
				final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
				final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
				final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
				final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
				// Maps from ACTION_ID to lists.
				final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
				final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
				// Collects the ids.
				while (_cursor.moveToNext())
				{
					final long _tmpKey;
					_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionRepeats.get(_tmpKey, null) == null)
					{
						_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
					}
					final long _tmpKey_1;
					_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionReminders.get(_tmpKey_1, null) == null)
					{
						_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
					}
				}
				// Rewind needed before the second loop.
				_cursor.moveToPosition(-1);
				// Each selected action had a repeat row, so its repeat list is normally non-empty
				// after this load.
				this.loadRepeats(_collectionActionRepeats);
				this.loadReminders(_collectionActionReminders);
				// Result capacity equals the row count.
				final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
				// Builds the items.
				while (_cursor.moveToNext())
				{
					final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
					final long _tmpKey_2;
					_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
					// Repeat list for this row's id.
					final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
					if (_tmp == null)
					{
						_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
					}
					else
					{
						_tmpActionRepeatsCollection = _tmp;
					}
					final ArrayList<Leg> _tmpActionRemindersCollection;
					final long _tmpKey_3;
					_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
					// Reminder list for this row's id.
					final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
					if (_tmp_1 == null)
					{
						_tmpActionRemindersCollection = new ArrayList<Leg>();
					}
					else
					{
						_tmpActionRemindersCollection = _tmp_1;
					}
					// Standard action mapping.
					final DetailedJourney _item;
					_item = new DetailedJourney();
					final long _tmpActionId;
					_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
					_item.setId(_tmpActionId);
					final String _tmpActionName;
					if (_cursor.isNull(_cursorIndexOfActionName))
					{
						_tmpActionName = null;
					}
					else
					{
						_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
					}
					_item.setTitle(_tmpActionName);
					final String _tmpActionType;
					if (_cursor.isNull(_cursorIndexOfActionType))
					{
						_tmpActionType = null;
					}
					else
					{
						_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
					}
					_item.setCategory(_tmpActionType);
					final String _tmpActionNotes;
					if (_cursor.isNull(_cursorIndexOfActionNotes))
					{
						_tmpActionNotes = null;
					}
					else
					{
						_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
					}
					_item.setNote(_tmpActionNotes);
					final long _tmpGoalId;
					_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
					_item.setOwnerId(_tmpGoalId);
					final long _tmpRoleId;
					_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
					_item.setForeignId(_tmpRoleId);
					final Date _tmpActionCreationTime;
					final String _tmp_2;
					if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
					{
						_tmp_2 = null;
					}
					else
					{
						_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
					}
					_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
					_item.setCreationTime(_tmpActionCreationTime);
					final Date _tmpActionUpdateTime;
					final String _tmp_3;
					if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
					{
						_tmp_3 = null;
					}
					else
					{
						_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
					}
					_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
					_item.setUpdateTime(_tmpActionUpdateTime);
					final Date _tmpScheduleStartTime;
					final String _tmp_4;
					if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
					{
						_tmp_4 = null;
					}
					else
					{
						_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
					}
					_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
					_item.setStartTime(_tmpScheduleStartTime);
					final Date _tmpScheduleEndTime;
					final String _tmp_5;
					if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
					{
						_tmp_5 = null;
					}
					else
					{
						_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
					}
					_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
					_item.setEndTime(_tmpScheduleEndTime);
					final String _tmpTimeBlockId;
					if (_cursor.isNull(_cursorIndexOfTimeBlockId))
					{
						_tmpTimeBlockId = null;
					}
					else
					{
						_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
					}
					_item.setTaskName(_tmpTimeBlockId);
					final String _tmpTimeBlockDataValue;
					if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
					{
						_tmpTimeBlockDataValue = null;
					}
					else
					{
						_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
					}
					_item.setTaskToken(_tmpTimeBlockDataValue);
					final int _tmpDragPosition;
					_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
					_item.setDragPosition(_tmpDragPosition);
					final int _tmpPriority;
					_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
					_item.setPriority(_tmpPriority);
					final long _tmpApprovalItem;
					_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
					_item.setApprovalItem(_tmpApprovalItem);
					final int _tmpProgress;
					_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
					_item.setProgress(_tmpProgress);
					final Date _tmpStartTime;
					final String _tmp_6;
					if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
					{
						_tmp_6 = null;
					}
					else
					{
						_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
					}
					_tmpStartTime = DateConverter.toDate(_tmp_6);
					_item.setCompletionPoint(_tmpStartTime);
					// The goal name and the literal role name.
					_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
					_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
					_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
					_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
					_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
					// Attaches the lists.
					_item.setDetailedSections(_tmpActionRepeatsCollection);
					_item.setDetailedSegments(_tmpActionRemindersCollection);
					_result.add(_item);
				}
				// Flags success after the last row.
				__db.setTransactionSuccessful();
				return _result;
			}
			finally
			{
				// Closes the cursor and releases the statement.
				_cursor.close();
				_statement.release();
			}
		}
		finally
		{
			// Ends the transaction on every path.
			__db.endTransaction();
		}
	}

	// Full-text search over roles: returns roles whose ROLE_FTS entry matches keyword and whose
	// ROLE_COMPLETED equals progress, ordered by ROLE_DRAG_POSITION ascending and mapped to
	// Summary. It reads in a single pass without a transaction.
	@Override
	public List<Summary> searchByLabel(String keyword, int range, int offset, int progress)
	{
		// ROLE_FTS is joined on docid = ROLE_ID. Only role.* is selected, so the FTS columns never
		// reach the mapping.
		final String sql = "SELECT role.* FROM ROLES role JOIN ROLE_FTS roleFts ON role.ROLE_ID=roleFts.docid "
			+ "WHERE role.ROLE_COMPLETED=? AND ROLE_FTS MATCH ? ORDER BY ROLE_DRAG_POSITION ASC LIMIT ? OFFSET ?";
		// Four placeholders: progress, keyword, range, offset.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, progress);
		_argIndex = 2;
		// A null keyword becomes SQL NULL.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// Main-thread guard.
		__db.assertNotMainThread();
		// false because the rows are read once.
		final Cursor _cursor = DBUtil.query(__db, _statement, false);
		try
		{
			// Resolves the eight role columns by name.
			final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
			final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
			final int _cursorIndexOfRoleDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
			final int _cursorIndexOfRoleImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
			final int _cursorIndexOfRoleDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
			final int _cursorIndexOfRoleCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
			final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
			final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
			// Empty when no role matches.
			final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
			while (_cursor.moveToNext())
			{
				final Summary _item;
				// ROLE_ID, ROLE_NAME, ROLE_DESCRIPTION and ROLE_IMAGE_PATH become the id, label,
				// description and image path.
				_item = new Summary();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfRoleId);
				_item.setId(_tmpId);
				final String _tmpLabel;
				if (_cursor.isNull(_cursorIndexOfRoleName))
				{
					_tmpLabel = null;
				}
				else
				{
					_tmpLabel = _cursor.getString(_cursorIndexOfRoleName);
				}
				_item.setLabel(_tmpLabel);
				final String _tmpDescription;
				if (_cursor.isNull(_cursorIndexOfRoleDescription))
				{
					_tmpDescription = null;
				}
				else
				{
					_tmpDescription = _cursor.getString(_cursorIndexOfRoleDescription);
				}
				_item.setDescription(_tmpDescription);
				final String _tmpImagePath;
				if (_cursor.isNull(_cursorIndexOfRoleImagePath))
				{
					_tmpImagePath = null;
				}
				else
				{
					_tmpImagePath = _cursor.getString(_cursorIndexOfRoleImagePath);
				}
				_item.setImagePath(_tmpImagePath);
				// The drag position, which is the sort key, and ROLE_COMPLETED as progress.
				final int _tmpDragPosition;
				_tmpDragPosition = _cursor.getInt(_cursorIndexOfRoleDragPosition);
				_item.setDragPosition(_tmpDragPosition);
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(_cursorIndexOfRoleCompleted);
				_item.setProgress(_tmpProgress);
				// The creation and update times are converted from text.
				final Date _tmpCreationTime;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfCreationTime))
				{
					_tmp = null;
				}
				else
				{
					_tmp = _cursor.getString(_cursorIndexOfCreationTime);
				}
				_tmpCreationTime = DateConverter.toDate(_tmp);
				_item.setCreationTime(_tmpCreationTime);
				final Date _tmpUpdateTime;
				final String _tmp_1;
				if (_cursor.isNull(_cursorIndexOfUpdateTime))
				{
					_tmp_1 = null;
				}
				else
				{
					_tmp_1 = _cursor.getString(_cursorIndexOfUpdateTime);
				}
				_tmpUpdateTime = DateConverter.toDate(_tmp_1);
				_item.setUpdateTime(_tmpUpdateTime);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Closes the cursor and releases the statement.
			_cursor.close();
			_statement.release();
		}
	}

	// Full-text search over actions not tied to both a role and a named goal, matching keyword and
	// IS_ACTIVE, newest update first, with relation lists, in one transaction. It uses the same
	// unassigned test as listByRangeSorted: ROLE_ID 0, GOAL_ID 0, or a missing or empty goal name.
	@Override
	public List<DetailedJourney> searchByPath(String keyword, int range, int offset, int isActive)
	{
		// The last condition uses the goalName alias, which SQLite resolves to goals.GOAL_NAME,
		// NULL when no goal joined. ACTION_FTS is joined on docid = ACTION_ID.
		final String sql = "SELECT actions.*, goals.GOAL_NAME as goalName,'' as roleName, 0 as repeatsCount, 0 AS isCheckListItem,goals.GOAL_ACCOMPLISHED as goalAccomplished "
			+ "FROM ACTIONS actions JOIN ACTION_FTS actionFts ON actions.ACTION_ID=actionFts.docid LEFT JOIN GOALS goals ON actions.GOAL_ID = goals.GOAL_ID WHERE "
			+ "actions.IS_ACTIVE=?  "
			+ "AND ACTION_PARENT_ID NOT IN (SELECT  ACTION_ID FROM ACTIONS WHERE  ACTION_TYPE = 'TASK_TYPE_CHECKLIST' AND (ACTION_PARENT_ID=0 OR ACTION_PARENT_ID='' OR ACTION_PARENT_ID=-1) "
			+ "UNION ALL\n   SELECT distinct parent.ACTION_ID AS parentActionType\n             FROM ACTIONS parent JOIN  ACTIONS child on child.ACTION_PARENT_ID=parent.ACTION_ID\n "
			+ "WHERE parent.ACTION_TYPE = 'TASK_TYPE_CHECKLIST' \n )\n "
			+ "AND ACTION_PRIORITY > (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -1 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) "
			+ "AND ACTION_FTS MATCH ? AND (actions.ROLE_ID=0 OR actions.GOAL_ID=0 OR goalName IS NULL OR goalName = '') ORDER BY ACTION_UPDATE_TIME_UTC DESC LIMIT ? OFFSET ?";
		// Four placeholders: isActive, keyword, range, offset.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 4);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, isActive);
		_argIndex = 2;
		// NULL is bound for a null keyword.
		if (keyword == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, keyword);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, range);
		_argIndex = 4;
		_statement.bindLong(_argIndex, offset);
		// Main-thread guard before the transaction.
		__db.assertNotMainThread();
		// The transaction covers the search and both relation loads.
		__db.beginTransaction();
		try
		{
			// true for the two-pass read.
			final Cursor _cursor = DBUtil.query(__db, _statement, true);
			try
			{
				// Column lookups by name.
				final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_ID");
				final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NAME");
				final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_TYPE");
				final int _cursorIndexOfActionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_NOTES");
				final int _cursorIndexOfGoalId = CursorUtil.getColumnIndexOrThrow(_cursor, "GOAL_ID");
				final int _cursorIndexOfRoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
				final int _cursorIndexOfActionCreationTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_CREATION_TIME_UTC");
				final int _cursorIndexOfActionUpdateTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_UPDATE_TIME_UTC");
				final int _cursorIndexOfScheduleStartTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_START_DATE_UTC");
				final int _cursorIndexOfScheduleEndTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_END_DATE_UTC");
				final int _cursorIndexOfTimeBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_ID");
				final int _cursorIndexOfTimeBlockDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_BLOCK_DATA_VALUE");
				final int _cursorIndexOfActionDragPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_DRAG_POSITION");
				final int _cursorIndexOfActionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PRIORITY");
				final int _cursorIndexOfActionParent = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_PARENT_ID");
				final int _cursorIndexOfActionProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
				final int _cursorIndexOfActionCompletionTimeInMilliSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTION_COMPLETION_TIME");
				final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
				final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "roleName");
				final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatsCount");
				final int _cursorIndexOfCheckListItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheckListItem");
				final int _cursorIndexOfGoalAccomplished = CursorUtil.getColumnIndexOrThrow(_cursor, "goalAccomplished");
				// Id-keyed relation maps.
				final LongSparseArray<ArrayList<ActionRepeat>> _collectionActionRepeats = new LongSparseArray<ArrayList<ActionRepeat>>();
				final LongSparseArray<ArrayList<Leg>> _collectionActionReminders = new LongSparseArray<ArrayList<Leg>>();
				// First pass over the ids.
				while (_cursor.moveToNext())
				{
					final long _tmpKey;
					_tmpKey = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionRepeats.get(_tmpKey, null) == null)
					{
						_collectionActionRepeats.put(_tmpKey, new ArrayList<ActionRepeat>());
					}
					final long _tmpKey_1;
					_tmpKey_1 = _cursor.getLong(_cursorIndexOfActionId);
					if (_collectionActionReminders.get(_tmpKey_1, null) == null)
					{
						_collectionActionReminders.put(_tmpKey_1, new ArrayList<Leg>());
					}
				}
				// Rewinds for the second pass.
				_cursor.moveToPosition(-1);
				// Loads repeats, then reminders, into the registered lists.
				this.loadRepeats(_collectionActionRepeats);
				this.loadReminders(_collectionActionReminders);
				// Sized to the row count.
				final List<DetailedJourney> _result = new ArrayList<DetailedJourney>(_cursor.getCount());
				// Builds the items.
				while (_cursor.moveToNext())
				{
					final ArrayList<ActionRepeat> _tmpActionRepeatsCollection;
					final long _tmpKey_2;
					_tmpKey_2 = _cursor.getLong(_cursorIndexOfActionId);
					// Repeat list or an empty fallback.
					final ArrayList<ActionRepeat> _tmp = _collectionActionRepeats.get(_tmpKey_2, null);
					if (_tmp == null)
					{
						_tmpActionRepeatsCollection = new ArrayList<ActionRepeat>();
					}
					else
					{
						_tmpActionRepeatsCollection = _tmp;
					}
					final ArrayList<Leg> _tmpActionRemindersCollection;
					final long _tmpKey_3;
					_tmpKey_3 = _cursor.getLong(_cursorIndexOfActionId);
					// Reminder list or an empty fallback.
					final ArrayList<Leg> _tmp_1 = _collectionActionReminders.get(_tmpKey_3, null);
					if (_tmp_1 == null)
					{
						_tmpActionRemindersCollection = new ArrayList<Leg>();
					}
					else
					{
						_tmpActionRemindersCollection = _tmp_1;
					}
					// Standard action mapping.
					final DetailedJourney _item;
					_item = new DetailedJourney();
					final long _tmpActionId;
					_tmpActionId = _cursor.getLong(_cursorIndexOfActionId);
					_item.setId(_tmpActionId);
					final String _tmpActionName;
					if (_cursor.isNull(_cursorIndexOfActionName))
					{
						_tmpActionName = null;
					}
					else
					{
						_tmpActionName = _cursor.getString(_cursorIndexOfActionName);
					}
					_item.setTitle(_tmpActionName);
					final String _tmpActionType;
					if (_cursor.isNull(_cursorIndexOfActionType))
					{
						_tmpActionType = null;
					}
					else
					{
						_tmpActionType = _cursor.getString(_cursorIndexOfActionType);
					}
					_item.setCategory(_tmpActionType);
					final String _tmpActionNotes;
					if (_cursor.isNull(_cursorIndexOfActionNotes))
					{
						_tmpActionNotes = null;
					}
					else
					{
						_tmpActionNotes = _cursor.getString(_cursorIndexOfActionNotes);
					}
					_item.setNote(_tmpActionNotes);
					// At least one of these ids is 0, or the goal is missing or unnamed, for every
					// row here.
					final long _tmpGoalId;
					_tmpGoalId = _cursor.getLong(_cursorIndexOfGoalId);
					_item.setOwnerId(_tmpGoalId);
					final long _tmpRoleId;
					_tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
					_item.setForeignId(_tmpRoleId);
					final Date _tmpActionCreationTime;
					final String _tmp_2;
					if (_cursor.isNull(_cursorIndexOfActionCreationTimeInMilliSeconds))
					{
						_tmp_2 = null;
					}
					else
					{
						_tmp_2 = _cursor.getString(_cursorIndexOfActionCreationTimeInMilliSeconds);
					}
					_tmpActionCreationTime = DateConverter.toDate(_tmp_2);
					_item.setCreationTime(_tmpActionCreationTime);
					final Date _tmpActionUpdateTime;
					final String _tmp_3;
					if (_cursor.isNull(_cursorIndexOfActionUpdateTimeInMilliSeconds))
					{
						_tmp_3 = null;
					}
					else
					{
						_tmp_3 = _cursor.getString(_cursorIndexOfActionUpdateTimeInMilliSeconds);
					}
					_tmpActionUpdateTime = DateConverter.toDate(_tmp_3);
					_item.setUpdateTime(_tmpActionUpdateTime);
					final Date _tmpScheduleStartTime;
					final String _tmp_4;
					if (_cursor.isNull(_cursorIndexOfScheduleStartTimeInMilliSeconds))
					{
						_tmp_4 = null;
					}
					else
					{
						_tmp_4 = _cursor.getString(_cursorIndexOfScheduleStartTimeInMilliSeconds);
					}
					_tmpScheduleStartTime = DateConverter.toDate(_tmp_4);
					_item.setStartTime(_tmpScheduleStartTime);
					final Date _tmpScheduleEndTime;
					final String _tmp_5;
					if (_cursor.isNull(_cursorIndexOfScheduleEndTimeInMilliSeconds))
					{
						_tmp_5 = null;
					}
					else
					{
						_tmp_5 = _cursor.getString(_cursorIndexOfScheduleEndTimeInMilliSeconds);
					}
					_tmpScheduleEndTime = DateConverter.toDate(_tmp_5);
					_item.setEndTime(_tmpScheduleEndTime);
					final String _tmpTimeBlockId;
					if (_cursor.isNull(_cursorIndexOfTimeBlockId))
					{
						_tmpTimeBlockId = null;
					}
					else
					{
						_tmpTimeBlockId = _cursor.getString(_cursorIndexOfTimeBlockId);
					}
					_item.setTaskName(_tmpTimeBlockId);
					final String _tmpTimeBlockDataValue;
					if (_cursor.isNull(_cursorIndexOfTimeBlockDataValue))
					{
						_tmpTimeBlockDataValue = null;
					}
					else
					{
						_tmpTimeBlockDataValue = _cursor.getString(_cursorIndexOfTimeBlockDataValue);
					}
					_item.setTaskToken(_tmpTimeBlockDataValue);
					final int _tmpDragPosition;
					_tmpDragPosition = _cursor.getInt(_cursorIndexOfActionDragPosition);
					_item.setDragPosition(_tmpDragPosition);
					final int _tmpPriority;
					_tmpPriority = _cursor.getInt(_cursorIndexOfActionPriority);
					_item.setPriority(_tmpPriority);
					final long _tmpApprovalItem;
					_tmpApprovalItem = _cursor.getLong(_cursorIndexOfActionParent);
					_item.setApprovalItem(_tmpApprovalItem);
					final int _tmpProgress;
					_tmpProgress = _cursor.getInt(_cursorIndexOfActionProgress);
					_item.setProgress(_tmpProgress);
					final Date _tmpStartTime;
					final String _tmp_6;
					if (_cursor.isNull(_cursorIndexOfActionCompletionTimeInMilliSeconds))
					{
						_tmp_6 = null;
					}
					else
					{
						_tmp_6 = _cursor.getString(_cursorIndexOfActionCompletionTimeInMilliSeconds);
					}
					_tmpStartTime = DateConverter.toDate(_tmp_6);
					_item.setCompletionPoint(_tmpStartTime);
					// A null subheadline marks an action without a goal.
					_item.setSubheadline(_cursor.isNull(_cursorIndexOfGoalName) ? null : _cursor.getString(_cursorIndexOfGoalName));
					_item.setHeadline(_cursor.isNull(_cursorIndexOfRoleName) ? null : _cursor.getString(_cursorIndexOfRoleName));
					_item.setMaxCount(_cursor.getInt(_cursorIndexOfSectionsCount));
					_item.setRank(_cursor.getInt(_cursorIndexOfCheckListItemCount));
					_item.setGoalAccomplished(_cursor.getInt(_cursorIndexOfGoalAccomplished));
					// Attaches the lists.
					_item.setDetailedSections(_tmpActionRepeatsCollection);
					_item.setDetailedSegments(_tmpActionRemindersCollection);
					_result.add(_item);
				}
				// Flags success once all items are built.
				__db.setTransactionSuccessful();
				return _result;
			}
			finally
			{
				// Inner cleanup while the transaction is open.
				_cursor.close();
				_statement.release();
			}
		}
		finally
		{
			// Ends the transaction.
			__db.endTransaction();
		}
	}

	// Adds to each list in _map the ACTIONS_REMINDERS rows whose ACTION_ID equals that list's key,
	// and returns nothing. Filling happens through the list references, so callers must pass the
	// same lists they later attach. An empty map issues no query.
	public final void loadReminders(final LongSparseArray<ArrayList<Leg>> _map)
	{
		// Returning early avoids building an IN () clause with no placeholders.
		if (_map.isEmpty())
		{
			return;
		}
		// SQLite's default limit on bound parameters is 999, so larger key sets are split. Keys
		// and their existing lists are copied into sub-maps of at most 999 entries, and the method
		// calls itself on each. For example, 2,100 keys run as batches of 999, 999 and 102. Each
		// sub-map holds the caller's own list objects, and recursion never goes deeper than one
		// level, because no sub-map exceeds 999.
		if (_map.size() > 999)
		{
			// Load large key sets in batches of 999.
			LongSparseArray<ArrayList<Leg>> _tmpInnerMap = new LongSparseArray<ArrayList<Leg>>(999);
			int _tmpIndex = 0;
			int _mapIndex = 0;
			final int _limit = _map.size();
			while (_mapIndex < _limit)
			{
				// keyAt and valueAt walk the entries in ascending key order. The list reference,
				// not a copy, goes into the sub-map.
				_tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
				_mapIndex++;
				_tmpIndex++;
				// A full batch is flushed at once and a fresh sub-map started, so no batch ever
				// passes 999 entries.
				if (_tmpIndex == 999)
				{
					loadReminders(_tmpInnerMap);
					_tmpInnerMap = new LongSparseArray<ArrayList<Leg>>(999);
					_tmpIndex = 0;
				}
			}
			// Flushes the remainder. With exactly 1,998 keys, _tmpIndex is 0 here and nothing
			// extra runs.
			if (_tmpIndex > 0)
			{
				loadReminders(_tmpInnerMap);
			}
			// The batches have done all the work. Continuing would build a query with more than
			// 999 parameters.
			return;
		}
		// Selects eight reminder columns in a fixed order. The numeric positions set below depend
		// on this order, so adding or reordering a column here means updating them too.
		final StringBuilder _stringBuilder = new StringBuilder().append("SELECT `ACTION_REMINDER_ID`,`ACTION_REMINDER_TYPE_ID`,`ACTION_ID`,`ACTION_REMINDER_DATA_TYPE_VAL`,`ACTION_REMINDER_CREATION_TIME_UTC`,`ACTION_REMINDER_UPDATE_TIME_UTC`,`ACTION_REMINDER_ORDER`,`ACTION_REMINDER_TIME` FROM `ACTIONS_REMINDERS` WHERE `ACTION_ID` IN (");
		final int _inputSize = _map.size();
		// Appends one ? per key, separated by commas, so three keys give IN (?,?,?).
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// The keys are the only placeholders, so the argument count equals the key count.
		final int _argCount = 0 + _inputSize;
		final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		// Binds the keys in the map's ascending key order, starting at placeholder 1.
		for (int _i = 0; _i < _map.size(); _i++)
		{
			final long _item = _map.keyAt(_i);
			_stmt.bindLong(_argIndex, _item);
			_argIndex++;
		}
		// false because the cursor is read once and each row goes straight into a list.
		final Cursor _cursor = DBUtil.query(__db, _stmt, false);
		try
		{
			// Looks up ACTION_ID without throwing. If the column is absent, every list is left as
			// it was, and the finally block still closes the cursor.
			final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "ACTION_ID");
			if (_itemKeyIndex == -1)
			{
				return;
			}
			// Fixed positions matching the select list: 0 id, 1 type id, 2 ACTION_ID, 3 data
			// value, 4 creation time, 5 update time, 6 order, 7 reminder time.
			final int _cursorIndexOfId = 0;
			final int _cursorIndexOfReminderType = 1;
			final int _cursorIndexOfProjectId = 2;
			final int _cursorIndexOfActionReminderTypeValId = 3;
			final int _cursorIndexOfActionReminderCreationTimeInMilliSeconds = 4;
			final int _cursorIndexOfActionReminderUpdateTimeInMilliSeconds = 5;
			final int _cursorIndexOfActionReminderOrder = 6;
			final int _cursorIndexOfDueTimeInMilliSeconds = 7;
			// There is no ORDER BY, so each list receives its reminders in whatever order SQLite
			// returns them.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_itemKeyIndex);
				// A row is added only when its ACTION_ID has a list in the map. With the IN clause
				// built from those same keys, that covers the returned rows.
				final ArrayList<Leg> _tmpRelation = _map.get(_tmpKey, null);
				if (_tmpRelation != null)
				{
					final Leg _item_1;
					// ACTION_REMINDER_ID goes to setId and ACTION_REMINDER_TYPE_ID, as a nullable
					// string, to setFromCode.
					_item_1 = new Leg();
					final long _tmpId;
					_tmpId = _cursor.getLong(_cursorIndexOfId);
					_item_1.setId(_tmpId);
					final String _tmpReminderType;
					if (_cursor.isNull(_cursorIndexOfReminderType))
					{
						_tmpReminderType = null;
					}
					else
					{
						_tmpReminderType = _cursor.getString(_cursorIndexOfReminderType);
					}
					_item_1.setFromCode(_tmpReminderType);
					// Position 2 is ACTION_ID, the same key used for grouping, stored with
					// setDistance.
					final long _tmpProjectId;
					_tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
					_item_1.setDistance(_tmpProjectId);
					// ACTION_REMINDER_DATA_TYPE_VAL goes to setToCode, keeping SQL NULL as null.
					final String _tmpActionReminderTypeVal;
					if (_cursor.isNull(_cursorIndexOfActionReminderTypeValId))
					{
						_tmpActionReminderTypeVal = null;
					}
					else
					{
						_tmpActionReminderTypeVal = _cursor.getString(_cursorIndexOfActionReminderTypeValId);
					}
					_item_1.setToCode(_tmpActionReminderTypeVal);
					// The creation time becomes setDeparture and the update time setArrival, both
					// converted through DateConverter.toDate.
					final Date _tmpActionReminderCreationTime;
					final String _tmp;
					if (_cursor.isNull(_cursorIndexOfActionReminderCreationTimeInMilliSeconds))
					{
						_tmp = null;
					}
					else
					{
						_tmp = _cursor.getString(_cursorIndexOfActionReminderCreationTimeInMilliSeconds);
					}
					_tmpActionReminderCreationTime = DateConverter.toDate(_tmp);
					_item_1.setDeparture(_tmpActionReminderCreationTime);
					final Date _tmpActionReminderUpdateTime;
					final String _tmp_1;
					if (_cursor.isNull(_cursorIndexOfActionReminderUpdateTimeInMilliSeconds))
					{
						_tmp_1 = null;
					}
					else
					{
						_tmp_1 = _cursor.getString(_cursorIndexOfActionReminderUpdateTimeInMilliSeconds);
					}
					_tmpActionReminderUpdateTime = DateConverter.toDate(_tmp_1);
					_item_1.setArrival(_tmpActionReminderUpdateTime);
					// ACTION_REMINDER_ORDER goes to setSeats as an int.
					final int _tmpOrder;
					_tmpOrder = _cursor.getInt(_cursorIndexOfActionReminderOrder);
					_item_1.setSeats(_tmpOrder);
					// ACTION_REMINDER_TIME stays a string, unconverted, and goes to setCarrier.
					final String _tmpDueTime;
					if (_cursor.isNull(_cursorIndexOfDueTimeInMilliSeconds))
					{
						_tmpDueTime = null;
					}
					else
					{
						_tmpDueTime = _cursor.getString(_cursorIndexOfDueTimeInMilliSeconds);
					}
					_item_1.setCarrier(_tmpDueTime);
					// Appends to the caller's list, so the reminder shows up on every item that
					// list is attached to.
					_tmpRelation.add(_item_1);
				}
			}
		}
		finally
		{
			// Closes the cursor on every path, including the early return when ACTION_ID is
			// absent.
			_cursor.close();
		}
	}

	// Adds to each list in _map the ACTIONS_REPEATS rows whose ACTION_ID equals that list's key.
	// It mirrors loadReminders: an empty map is a no-op, large key sets are split into batches of
	// 999, and rows go into the caller's list objects.
	public final void loadRepeats(final LongSparseArray<ArrayList<ActionRepeat>> _map)
	{
		// Nothing to look up, so no query is built.
		if (_map.isEmpty())
		{
			return;
		}
		// Splits more than 999 keys into sub-maps of at most 999, because of SQLite's default
		// bound-parameter limit. For example, 1,000 keys become batches of 999 and 1. The sub-maps
		// share the caller's lists, so rows still land in the right place.
		if (_map.size() > 999)
		{
			// Load large key sets in batches of 999.
			LongSparseArray<ArrayList<ActionRepeat>> _tmpInnerMap = new LongSparseArray<ArrayList<ActionRepeat>>(999);
			int _tmpIndex = 0;
			int _mapIndex = 0;
			final int _limit = _map.size();
			while (_mapIndex < _limit)
			{
				// Copies the key and its list reference in ascending key order.
				_tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
				_mapIndex++;
				_tmpIndex++;
				// Flushes each full batch and starts a new sub-map.
				if (_tmpIndex == 999)
				{
					loadRepeats(_tmpInnerMap);
					_tmpInnerMap = new LongSparseArray<ArrayList<ActionRepeat>>(999);
					_tmpIndex = 0;
				}
			}
			// Flushes a partial final batch, if any remains.
			if (_tmpIndex > 0)
			{
				loadRepeats(_tmpInnerMap);
			}
			// All keys were handled by the batches.
			return;
		}
		// Selects eleven repeat columns in a fixed order. The numeric positions set below rely on
		// this order.
		final StringBuilder _stringBuilder = new StringBuilder().append("SELECT `ACTION_REPEAT_ID`,`ACTION_ID`,`ACTION_REPEAT_TYPE_ID`,`ACTION_REPEAT_TYPE_DATA_VAL`,`ACTION_REPEAT_UNTIL_TYPE_ID`,`ACTION_REPEAT_UNTIL_TYPE_DATA_VAL`,`ACTION_REPEAT_TIME_BLOCK_ID`,`ACTION_REPEAT_TIME_BLOCK_DATA_VAL`,`ACTION_REPEAT_CREATION_TIME_UTC`,`ACTION_REPEAT_UPDATE_TIME_UTC`,`ACTION_REPEAT_ORDER` FROM `ACTIONS_REPEATS` WHERE `ACTION_ID` IN (");
		final int _inputSize = _map.size();
		// One ? per key inside the IN list.
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// The argument count equals the key count, since the keys are the only parameters.
		final int _argCount = 0 + _inputSize;
		final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		// Binds each key, starting at placeholder 1.
		for (int _i = 0; _i < _map.size(); _i++)
		{
			final long _item = _map.keyAt(_i);
			_stmt.bindLong(_argIndex, _item);
			_argIndex++;
		}
		// Single pass, so no copy is requested.
		final Cursor _cursor = DBUtil.query(__db, _stmt, false);
		try
		{
			// Non-throwing lookup. Without an ACTION_ID column, the lists are left untouched.
			final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "ACTION_ID");
			if (_itemKeyIndex == -1)
			{
				return;
			}
			// Positions match the select list from 0 to 10. The _1 suffixed names refer to the
			// UNTIL columns at positions 4 and 5.
			final int _cursorIndexOfId = 0;
			final int _cursorIndexOfProjectId = 1;
			final int _cursorIndexOfActionRepeatTypeId = 2;
			final int _cursorIndexOfActionRepeatTypeVal = 3;
			final int _cursorIndexOfActionRepeatTypeId_1 = 4;
			final int _cursorIndexOfActionRepeatTypeVal_1 = 5;
			final int _cursorIndexOfActionRepeatTimeBlockId = 6;
			final int _cursorIndexOfActionRepeatTimeBlockDataVal = 7;
			final int _cursorIndexOfActionRepeatCreationTimeInMilliSeconds = 8;
			final int _cursorIndexOfActionRepeatUpdateTimeInMilliSeconds = 9;
			final int _cursorIndexOfOrder = 10;
			// There is no ORDER BY, so the repeats within each list follow SQLite's return order,
			// not ACTION_REPEAT_ORDER.
			while (_cursor.moveToNext())
			{
				final long _tmpKey;
				_tmpKey = _cursor.getLong(_itemKeyIndex);
				// A row is added only when its ACTION_ID has a list in the map.
				final ArrayList<ActionRepeat> _tmpRelation = _map.get(_tmpKey, null);
				if (_tmpRelation != null)
				{
					final ActionRepeat _item_1;
					// ACTION_REPEAT_ID becomes the id.
					_item_1 = new ActionRepeat();
					final long _tmpId;
					_tmpId = _cursor.getLong(_cursorIndexOfId);
					_item_1.setId(_tmpId);
					final long _tmpProjectId;
					// Position 1 is ACTION_ID, stored with setProjectId.
					_tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
					_item_1.setProjectId(_tmpProjectId);
					// ACTION_REPEAT_TYPE_ID and its data value become the repeat type id and
					// value, keeping SQL NULL as null.
					final String _tmpActionRepeatTypeId;
					if (_cursor.isNull(_cursorIndexOfActionRepeatTypeId))
					{
						_tmpActionRepeatTypeId = null;
					}
					else
					{
						_tmpActionRepeatTypeId = _cursor.getString(_cursorIndexOfActionRepeatTypeId);
					}
					_item_1.setRepeatTypeId(_tmpActionRepeatTypeId);
					final String _tmpActionRepeatTypeVal;
					if (_cursor.isNull(_cursorIndexOfActionRepeatTypeVal))
					{
						_tmpActionRepeatTypeVal = null;
					}
					else
					{
						_tmpActionRepeatTypeVal = _cursor.getString(_cursorIndexOfActionRepeatTypeVal);
					}
					_item_1.setRepeatTypeVal(_tmpActionRepeatTypeVal);
					// Despite the _1 names, positions 4 and 5 are ACTION_REPEAT_UNTIL_TYPE_ID and
					// its data value, stored with setUntilTypeId and setUntilTypeVal.
					final String _tmpActionRepeatTypeId_1;
					if (_cursor.isNull(_cursorIndexOfActionRepeatTypeId_1))
					{
						_tmpActionRepeatTypeId_1 = null;
					}
					else
					{
						_tmpActionRepeatTypeId_1 = _cursor.getString(_cursorIndexOfActionRepeatTypeId_1);
					}
					_item_1.setUntilTypeId(_tmpActionRepeatTypeId_1);
					final String _tmpActionRepeatTypeVal_1;
					if (_cursor.isNull(_cursorIndexOfActionRepeatTypeVal_1))
					{
						_tmpActionRepeatTypeVal_1 = null;
					}
					else
					{
						_tmpActionRepeatTypeVal_1 = _cursor.getString(_cursorIndexOfActionRepeatTypeVal_1);
					}
					_item_1.setUntilTypeVal(_tmpActionRepeatTypeVal_1);
					// The repeat's time block id and data value, as nullable strings.
					final String _tmpActionRepeatTimeBlockId;
					if (_cursor.isNull(_cursorIndexOfActionRepeatTimeBlockId))
					{
						_tmpActionRepeatTimeBlockId = null;
					}
					else
					{
						_tmpActionRepeatTimeBlockId = _cursor.getString(_cursorIndexOfActionRepeatTimeBlockId);
					}
					_item_1.setTimeBlockId(_tmpActionRepeatTimeBlockId);
					final String _tmpActionRepeatTimeBlockDataVal;
					if (_cursor.isNull(_cursorIndexOfActionRepeatTimeBlockDataVal))
					{
						_tmpActionRepeatTimeBlockDataVal = null;
					}
					else
					{
						_tmpActionRepeatTimeBlockDataVal = _cursor.getString(_cursorIndexOfActionRepeatTimeBlockDataVal);
					}
					_item_1.setTimeBlockDataVal(_tmpActionRepeatTimeBlockDataVal);
					// The creation and update times are converted from text through
					// DateConverter.toDate.
					final Date _tmpActionRepeatCreationTime;
					final String _tmp;
					if (_cursor.isNull(_cursorIndexOfActionRepeatCreationTimeInMilliSeconds))
					{
						_tmp = null;
					}
					else
					{
						_tmp = _cursor.getString(_cursorIndexOfActionRepeatCreationTimeInMilliSeconds);
					}
					_tmpActionRepeatCreationTime = DateConverter.toDate(_tmp);
					_item_1.setCreationTime(_tmpActionRepeatCreationTime);
					final Date _tmpActionRepeatUpdateTime;
					final String _tmp_1;
					if (_cursor.isNull(_cursorIndexOfActionRepeatUpdateTimeInMilliSeconds))
					{
						_tmp_1 = null;
					}
					else
					{
						_tmp_1 = _cursor.getString(_cursorIndexOfActionRepeatUpdateTimeInMilliSeconds);
					}
					_tmpActionRepeatUpdateTime = DateConverter.toDate(_tmp_1);
					_item_1.setUpdateTime(_tmpActionRepeatUpdateTime);
					// ACTION_REPEAT_ORDER is copied as an int into setOrder.
					final int _tmpOrder;
					_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
					_item_1.setOrder(_tmpOrder);
					// Appends to the caller's list, which the owning items already reference or
					// will reference.
					_tmpRelation.add(_item_1);
				}
			}
		}
		finally
		{
			// Closes the cursor on every path, including the early return.
			_cursor.close();
		}
	}
}
