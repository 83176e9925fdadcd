/*
 * Turns stored time blocks (Plan rows) into TimeblockItem view models and serves app settings from
 * two static caches shared by all instances. toTimeblockItems filters the plans and may convert
 * their times to 24-hour form. It then hands each plan to toTimeblockItem, which resolves the role
 * or goal whose id is stored in the plan's description. getTimeblocksFiltered builds on that list
 * and then prunes role-default blocks. getCachedListForKey groups settings by category once the
 * settings table has rows, seeding a few defaults along the way. getSettingByKey and
 * findSettingByKey index settings by destination instead. Both caches are replaced as a whole when
 * they are rebuilt.
 */
package app.schedule;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.action.ActionDao;
import app.action.ActionReminderDao;
import app.action.AppConfigDao;
import app.action.ActionRepeatDao;
import app.action.TemplateDao;
import app.action.GoalDao;
import app.action.TimeBlockDao;
import app.action.RoleDao;
import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.TimeblockItem;
import app.model2.ExtendedRecord;
import app.model2.Plan;
import app.model2.Query;
import app.model2.Summary;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class TimeblockPresenter {

    /**
     * Every DAO field below calls EffectiveOne.getContext() and opens the shared database when the
     * presenter is constructed.
     */
    public TimeBlockDao timeblockDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getTimeBlockDao();
    public RoleDao roleDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getRoleAssignmentDao();
    public GoalDao goalDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getRoleDao();
    public AppConfigDao settingDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getConfigDao();
    public ActionDao controlDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getGoalDao();
    public ActionReminderDao preferenceDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getActionDao();
    public ActionRepeatDao repeatDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getNoteDao();
    public TemplateDao serviceDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getThemeDao();

    /**
     * Created lazily in toTimeblockItem, the first time a plan has a positive lastModified.
     */
    public ScheduleBuilder2 scheduleMapper;
    /**
     * Maps a setting's destination to its row. It is static, so every instance sees the map that
     * the last reload installed.
     */
    public static HashMap<String, Query> settingsByKey = new HashMap<>();
    /**
     * Maps a setting category to its rows, including the display text added by
     * getCachedListForKey. It is static and shared by all instances.
     */
    public static HashMap<String, List<Query>> listsByKey = new HashMap<>();

    public TimeblockPresenter(TimeblockView timeblockView) {
    }

    public TimeblockPresenter() {
    }

    /**
     * Keys rows by destination, so when two rows share a destination the later one wins. A null or
     * empty table gives an empty map.
     */
    public final Map<String, Query> loadSettingsMap() {

        List<Query> itemList = DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null, null, null).getConfigDao().getAllLogs();
        Map<String, Query> configDetailsMap = new HashMap<>();
        if (itemList != null && !itemList.isEmpty()) {
            for (Query configSetting : itemList) {
                configDetailsMap.put(configSetting.destination, configSetting);
            }
        }

        return configDetailsMap;
    }

    /**
     * Returns null when no plan is current. Times are copied as stored: there is no 24-hour
     * conversion, all-day handling or owner lookup here, unlike toTimeblockItem.
     */
    public final TimeblockItem getCurrentTimeblock() {

        Plan p = timeblockDao.getCurrent();
        TimeblockItem i = null;

        if (p != null) {
            i = new TimeblockItem();
            i.id = String.valueOf(p.id);
            i.code = p.code;
            i.startTime = p.name;
            i.endTime = p.region;
            i.type = p.type;
            i.active = p.active;
            i.label = p.label;

            i.sortOrder = p.sortOrder;
            i.archived = p.archived;
            i.locked = p.locked;
        }

        return i;
    }

    /**
     * A value of -1 for any id disables that filter.
     */
    public final List<TimeblockItem> getTimeblocksFiltered(long itemId, long categoryId, long userId) {
        List<TimeblockItem> itemList = toTimeblockItems(timeblockDao.getAll(), itemId, categoryId, userId);

        // The pruning below runs only when a category id is given. If owner 5 has a goal block and
        // also a role-default block, the first pass records owner 5 and the second pass removes
        // the role-default block.
        if (categoryId != -1L) {
            // Drop role timeblocks whose owner already has other timeblocks in the list
            Map<Long, List<Long>> goalsListForReminders = new HashMap<>();
            ListIterator<TimeblockItem> iter = ((List<TimeblockItem>) itemList).listIterator();
            while (iter.hasNext()) {
                TimeblockItem timeblockItem = iter.next();
                if (!"ROLE_DEFAULT_LABEL".equals(timeblockItem.type)) {
                    if (goalsListForReminders.containsKey(timeblockItem.ownerId)) {
                        (goalsListForReminders.get(timeblockItem.ownerId)).add(timeblockItem.linkedId);
                    } else {
                        List<Long> goalsList = new ArrayList<>();
                        goalsList.add((timeblockItem.linkedId));
                        goalsListForReminders.put(timeblockItem.ownerId, goalsList);
                    }
                }
            }

            // Removing through the iterator avoids a ConcurrentModificationException on the list.
            iter = itemList.listIterator();
            while (iter.hasNext()) {
                TimeblockItem timeblockItem = iter.next();
                if (timeblockItem != null && "ROLE_DEFAULT_LABEL".equals(timeblockItem.type)) {
                    if (goalsListForReminders.containsKey(timeblockItem.ownerId)) {
                        iter.remove();
                    }
                }
            }
        }

        return itemList;
    }

    /**
     * A cache hit returns at once. A miss rebuilds the whole category cache, so a key with no rows
     * in any category triggers a rebuild on every call. The result may be null.
     */
    public final List<Query> getCachedListForKey(String key) {

        List<Query> retList = listsByKey.get(key);

        if (retList == null) {
            List<Query> itemList = settingDao.getAllLogs();

            // Wait until the settings table has been populated
            while (itemList == null || itemList.size() == 0) {
                synchronized (DatabaseManager.lock) {
                    try {
                        // wait releases the lock while sleeping and wakes on a notify or after 600
                        // ms, and the loop then queries the table again. The loop has no limit
                        // while the table stays empty.
                        DatabaseManager.lock.wait(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        // The interrupt flag is restored so callers can see it, and whatever the
                        // cache currently holds for the key is returned, possibly null.
                        return listsByKey.get(key);
                    }
                }
                itemList = settingDao.getAllLogs();
            }

            // First-run seeding fills the table before any default row goes in here, so both never
            // insert the same CONFIG_ID.
            List<Query> setting = settingDao.getByValue(key);
            // Each default is seeded only when the requested key is that setting's key and no row
            // is found for it.
            if ((setting == null || setting.isEmpty()) && "TIMEBLOCK_HORIZONTAL_VIEW".equals(key)) {
                Query viewSetting = AppDataSeeder.getTimeblockViewSetting();
                settingDao.upsert(false, viewSetting);
            }
            if ((setting == null || setting.isEmpty()) && "LANGUAGE".equals(key)) {
                Query viewSetting = AppDataSeeder.getLanguageSetting();
                settingDao.upsert(false, viewSetting);
            }
            if ((setting == null || setting.isEmpty()) && "HIDE_QUOTES".equals(key)) {
                Query viewSetting = AppDataSeeder.getHideQuotesSetting();
                settingDao.upsert(false, viewSetting);
            }
            // Reloaded so that rows seeded just above are grouped too.
            itemList = settingDao.getAllLogs();

            HashMap<String, List<Query>> configDetailsMap = new HashMap<>();
            if (!itemList.isEmpty()) {
                for (Query row : itemList) {
                    if (configDetailsMap.containsKey(row.category)) {
                        (configDetailsMap.get(row.category)).add(row);
                    } else {
                        List<Query> configSettingList = new ArrayList<>();
                        configSettingList.add(row);
                        configDetailsMap.put(row.category, configSettingList);
                    }
                }
            }

            // Each reminder time row's keyword becomes the localized name, then " - ", then the
            // first default for its period. For example, "Morning" with default "08:00" becomes
            // "Morning - 08:00". A period without a non-empty default keeps its keyword.
            if (configDetailsMap.get("REMINDER_TIME") != null &&
                    !configDetailsMap.get("REMINDER_TIME").isEmpty()) {
                for (Query timeSetting : configDetailsMap.get("REMINDER_TIME")) {

                    if ("REMINDER_TIME_MORNING".equals(timeSetting.destination) &&
                            (configDetailsMap.get("MORNING_DEFAULT_VALUE")) != null &&
                            !configDetailsMap.get("MORNING_DEFAULT_VALUE").isEmpty()) {
                        String defaultTime = configDetailsMap.get("MORNING_DEFAULT_VALUE").get(0).keyword;
                        if (defaultTime != null && !defaultTime.isEmpty()) {
                            timeSetting.keyword = AppUtils.getStringByName(timeSetting.destination, null)
                                    .concat(" ")
                                    .concat("-")
                                    .concat(" ")
                                    .concat(defaultTime);
                        }
                    } else if ("REMINDER_TIME_AFTERNOON".equals(timeSetting.destination) &&
                            (configDetailsMap.get("AFTERNOON_DEFAULT_VALUE")) != null &&
                            !configDetailsMap.get("AFTERNOON_DEFAULT_VALUE").isEmpty()) {
                        String defaultTime = configDetailsMap.get("AFTERNOON_DEFAULT_VALUE").get(0).keyword;
                        if (defaultTime != null && !defaultTime.isEmpty()) {
                            timeSetting.keyword = AppUtils.getStringByName(timeSetting.destination, null)
                                    .concat(" ")
                                    .concat("-")
                                    .concat(" ")
                                    .concat(defaultTime);
                        }
                    } else if ("REMINDER_TIME_EVENING".equals(timeSetting.destination) &&
                            (configDetailsMap.get("EVENING_DEFAULT_VALUE")) != null &&
                            !configDetailsMap.get("EVENING_DEFAULT_VALUE").isEmpty()) {
                        String defaultTime = configDetailsMap.get("EVENING_DEFAULT_VALUE").get(0).keyword;
                        if (defaultTime != null && !defaultTime.isEmpty()) {
                            timeSetting.keyword = AppUtils.getStringByName(timeSetting.destination, null)
                                    .concat(" ")
                                    .concat("-")
                                    .concat(" ")
                                    .concat(defaultTime);
                        }
                    } else if ("REMINDER_TIME_NIGHT".equals(timeSetting.destination) &&
                            (configDetailsMap.get("NIGHT_DEFAULT_VALUE")) != null &&
                            !configDetailsMap.get("NIGHT_DEFAULT_VALUE").isEmpty()) {
                        String defaultTime = configDetailsMap.get("NIGHT_DEFAULT_VALUE").get(0).keyword;
                        if (defaultTime != null && !defaultTime.isEmpty()) {
                            timeSetting.keyword = AppUtils.getStringByName(timeSetting.destination, null)
                                    .concat(" ")
                                    .concat("-")
                                    .concat(" ")
                                    .concat(defaultTime);
                        }
                    } else if ("REMINDER_TIME_CUSTOM".equals(timeSetting.destination)) {
                        // This requires at least one row in the TIME_FORMAT_24_HOURS category;
                        // otherwise get(0) is called on null and throws.
                        timeSetting.origin = configDetailsMap.get("TIME_FORMAT_24_HOURS").get(0).keyword;
                    }
                }
            }

            // This block and the two that follow set origin to the destination of the first
            // START_DAY_OF_WEEK row. They need that category to exist whenever a matching row is
            // present.
            if (configDetailsMap.get("SCHEDULE_TYPE") != null &&
                    !configDetailsMap.get("SCHEDULE_TYPE").isEmpty()) {
                for (Query scheduleSetting : configDetailsMap.get("SCHEDULE_TYPE")) {
                    if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(scheduleSetting.destination)) {
                        scheduleSetting.origin = configDetailsMap.get("START_DAY_OF_WEEK").get(0).destination;
                    }
                }
            }

            if (configDetailsMap.get("REPEAT_TYPE") != null &&
                    !configDetailsMap.get("REPEAT_TYPE").isEmpty()) {
                for (Query repeatSetting : configDetailsMap.get("REPEAT_TYPE")) {
                    if ("REPEATS_ON_DATE".equals(repeatSetting.destination)) {
                        repeatSetting.origin = configDetailsMap.get("START_DAY_OF_WEEK").get(0).destination;
                    }
                }
            }

            if (configDetailsMap.get("REMINDER_TYPE") != null &&
                    !configDetailsMap.get("REMINDER_TYPE").isEmpty()) {
                for (Query reminderSetting : configDetailsMap.get("REMINDER_TYPE")) {
                    if ("REMINDER_TYPE_ON_DATE".equals(reminderSetting.destination)) {
                        reminderSetting.origin = configDetailsMap.get("START_DAY_OF_WEEK").get(0).destination;
                    }
                }
            }

            // The new map replaces the old one, so lists returned earlier are not updated by later
            // rebuilds.
            listsByKey = configDetailsMap;
        }

        return listsByKey.get(key);
    }

    /**
     * A miss reloads every setting from the table, and a key that is absent from the table does so
     * on every call.
     */
    public final Query getSettingByKey(String key) {

        if (settingsByKey.get(key) == null) {
            Map<String, Query> returnedMap = loadSettingsMap();
            settingsByKey = (HashMap<String, Query>) returnedMap;
        }

        return settingsByKey.get(key);
    }

    /**
     * Behaves the same as getSettingByKey and shares its static cache.
     */
    public final Query findSettingByKey(String key) {

        if (settingsByKey.get(key) == null) {
            Map<String, Query> returnedMap = loadSettingsMap();
            settingsByKey = (HashMap<String, Query>) returnedMap;
        }

        return settingsByKey.get(key);
    }

    /**
     * Returns null when no plan has this id.
     */
    public final TimeblockItem loadTimeblockById(String timeBlockId) {
        Query timeFormatSetting = settingDao.getLatestByType("TIME_FORMAT_24_HOURS");

        Plan p = timeblockDao.getById(timeBlockId);
        TimeblockItem i = null;

        if (p != null) {
            boolean isChanged = false;

            if (timeFormatSetting != null && "YES".equals(timeFormatSetting.keyword)) {
                String time = p.name;
                String time2 = p.region;
                try {
                    // If parsing fails, the value that failed, and any after it, stay in their
                    // stored form. The item is still flagged as changed.
                    time = DateTimeUtils.toTwentyFourHourTime(time);
                    time2 = DateTimeUtils.toTwentyFourHourTime(time2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // The converted times are written onto the Plan object itself; nothing is saved
                // here.
                p.name = time;
                p.region = time2;
                isChanged = true;
            }

            i = toTimeblockItem(p, isChanged);
        }

        return i;
    }

    /**
     * Can return null when the linked goal is a training goal that settings hide. Callers must
     * handle that.
     */
    public final TimeblockItem toTimeblockItem(Plan p, boolean isChanged) {
        TimeblockItem i = new TimeblockItem();

        i.id = String.valueOf(p.id);
        i.code = p.code;
        // saveTasks matches imported tasks to blocks by name
        i.name = p.code;

        // A block is all-day only when both start and end hold the all-day marker. Either marker
        // alone just blanks that one time.
        if ("TIME_BLOCK_ALL_DAY".equals(p.name) && "TIME_BLOCK_ALL_DAY".equals(p.region)) {
            i.allDay = true;
        }
        i.startTime = "TIME_BLOCK_ALL_DAY".equals(p.name) ? "" : p.name;
        i.endTime = "TIME_BLOCK_ALL_DAY".equals(p.region) ? "" : p.region;
        i.type = p.type;
        i.count = p.count;
        i.archived = p.archived;
        i.active = p.active;
        i.flagged = isChanged;
        i.locked = p.locked;

        i.label = p.label;
        i.sortOrder = p.sortOrder;

        // Timeblocks are linked to a role or a goal through the id stored in the description
        String goalId = p.description;
        if (goalId != null && !goalId.isEmpty()) {

            // A non-numeric description makes Long.parseLong throw NumberFormatException.
            i.linkedId = Long.parseLong(p.description);

            if ("ROLE_DEFAULT_LABEL".equals(p.type)) {
                Summary item = roleDao.getById(Long.parseLong(p.description));
                i.ownerLabel = item != null ? item.region : null;
                i.ownerName = item != null ? item.name : null;
                // When the linked record is missing, the owner id becomes 0 and the owner label
                // and name stay null.
                i.ownerId = item != null ? item.id : 0L;
                // A block whose code equals this fixed marker takes the role's name as its code,
                // or "" when the role is missing.
                if ("#@708090123".equalsIgnoreCase(i.code)) {
                    i.code = item != null ? item.name : "";
                }
            } else {
                ExtendedRecord item = goalDao.getRecordById(Long.parseLong(p.description));
                i.ownerLabel = item != null ? item.email : null;
                i.ownerName = item != null ? item.nickname : null;
                i.ownerDetail = item != null ? item.width : null;
                i.ownerId = item != null ? item.size : 0L;
                // Read straight from the DAO, not from the static cache, so each goal-linked block
                // costs one more query.
                Query configNotificationSetting = settingDao.getLatestByType("DISABLE_USER_TRAINING");
                // Any negative weight hides the block here, while filterOutTrainingGoals drops
                // only a weight of -2.
                if (item != null && item.weight < 0 && configNotificationSetting != null && "YES".equals(configNotificationSetting.keyword)) {
                    return null;
                }
            }
        }

        // A non-positive lastModified means the item gets no schedule item.
        if (p.lastModified > 0L) {
            if (scheduleMapper == null)
                scheduleMapper = new ScheduleBuilder2();

            i.scheduleItem = scheduleMapper.getItem(p.lastModified);
        }

        return i;
    }

    /**
     * The plans list must not be null. The time-format setting is read once, so either every kept
     * plan is converted and flagged, or none is.
     */
    public final List<TimeblockItem> toTimeblockItems(List<Plan> plansList, long itemId, long categoryId, long userId) {

        List<TimeblockItem> itemList = new ArrayList<>();

        Query timeFormatSetting = settingDao.getLatestByType("TIME_FORMAT_24_HOURS");
        boolean isChanged = false;

        for (Plan p : plansList) {

            // With an item id given, only plans whose lastModified equals it pass.
            if (itemId != -1L && itemId != (p.lastModified)) {
                continue;
            }
            // Role-default plans are matched on user id and other plans on category id, both
            // against the description text. For example, categoryId 12 keeps a goal plan whose
            // description is "12".
            if ("ROLE_DEFAULT_LABEL".equals(p.type)) {
                if (userId != -1L && !String.valueOf(userId).equals(p.description)) {
                    continue;
                }
            } else {
                if (categoryId != -1L && !String.valueOf(categoryId).equals(p.description)) {
                    continue;
                }
            }
            if (timeFormatSetting != null && "YES".equals(timeFormatSetting.keyword)) {
                String time = p.name;
                String time2 = p.region;
                try {
                    time = DateTimeUtils.toTwentyFourHourTime(time);
                    time2 = DateTimeUtils.toTwentyFourHourTime(time2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                p.name = time;
                p.region = time2;
                isChanged = true;
            }

            TimeblockItem item = toTimeblockItem(p, isChanged);
            // Null items are hidden training goals and are left out of the result.
            if (item != null) {
                itemList.add(item);
            }
        }

        return itemList;
    }

    public final void updateTimeblockFlag(long timeBlockId, boolean mark) {
        // The flag is stored as 1 or 0 together with the current UTC time.
        timeblockDao.updateStatus(String.valueOf(timeBlockId), mark ? 1 : 0, DateTimeUtils.getUtcNow());
    }
}
