/*
 * Turns stored schedule templates into display items: each Reservation becomes a BackupArchive
 * with a readable schedule text, a count of linked goals and a map of ScheduleParam summaries for
 * its day, repeat and until rules. buildItems drives the work and calls asScheduleText and the
 * three build methods for each schedule. asScheduleText reuses those same builders to compose its
 * label. The DAOs and the TimeblockPresenter are created once in the constructor from the shared
 * database and are read on every call. Day labels come from settings looked up by key, and repeat
 * labels come from Android string resources.
 */
package app.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.action.AppConfigDao;
import app.action.TemplateDao;
import app.action.GoalDao;
import app.action.TimeBlockDao;
import app.bootstrap.DateTimeUtils;
import app.model.BackupArchive;
import app.model2.Plan;
import app.model2.Query;
import app.model2.Record;
import app.model2.Reservation;
import app.schedule.ScheduleParam;

final public class ScheduleBuilder2 {

    /**
     * Source of templates; getItem reads the children of a parent id from it.
     */
    @NonNull
    public TemplateDao templateDao;

    @NonNull
    public TimeBlockDao settingsDao;

    /**
     * buildItems uses this to fetch the record behind a goal's numeric description.
     */
    @NonNull
    public GoalDao userDao;

    /**
     * Gives the latest DISABLE_USER_TRAINING setting, which buildItems reads once per goal.
     */
    @NonNull
    public AppConfigDao configDao;

    /**
     * Resolves the today, tomorrow, Saturday and Sunday settings by key; a found setting's keyword
     * becomes the day label.
     */
    @NonNull
    public final TimeblockPresenter settingCache;

    /**
     * Returns null only when the date cannot be copied into the local zone, as with a null input;
     * otherwise parentId is SCHEDULE_TYPE and subject, content, type and value hold the matched
     * kind and its label.
     */
    @Nullable
    public ScheduleParam buildScheduleDay(@Nullable Calendar echidnaDate) {
        ScheduleParam scheduleType = null;
        final Calendar scheduleDay = DateTimeUtils.copyInLocalZone(echidnaDate);
        if (scheduleDay != null) {
            scheduleType = new ScheduleParam();
            scheduleType.parentId = "SCHEDULE_TYPE";
            Query setting;
            String tmId = "";
            String text = "";
            // The checks run in order and the first match wins, so if tomorrow is a Saturday a
            // date on it is labelled TOMORROW, never COMING_SAT. A matched day whose setting is
            // missing keeps an empty id and text; it does not fall through to the custom date.
            if (DateTimeUtils.isSameDay(DateTimeUtils.getUtcNow(), scheduleDay)) {
                setting = settingCache.findSettingByKey("SCHEDULE_TYPE_TODAY");
                if (setting != null) {
                    tmId = "SCHEDULE_TYPE_TODAY";
                    text = setting.keyword;
                }
            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getTomorrowUtc(), scheduleDay)) {
                setting = settingCache.findSettingByKey("SCHEDULE_TYPE_TOMORROW");
                if (setting != null) {
                    tmId = "SCHEDULE_TYPE_TOMORROW";
                    text = setting.keyword;
                }
            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getNextSaturdayUtc(), scheduleDay)) {
                setting = settingCache.findSettingByKey("SCHEDULE_TYPE_COMING_SAT");
                if (setting != null) {
                    tmId = "SCHEDULE_TYPE_COMING_SAT";
                    text = setting.keyword;
                }
            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getNextSundayUtc(), scheduleDay)) {
                setting = settingCache.findSettingByKey("SCHEDULE_TYPE_COMING_SUN");
                if (setting != null) {
                    tmId = "SCHEDULE_TYPE_COMING_SUN";
                    text = setting.keyword;
                }
            } else {
                // Any other date is shown as its formatted date under SCHEDULE_TYPE_CUSTOM_DAY; if
                // formatting gives null, id and text stay empty.
                final String datestamp = DateTimeUtils.formatDate(scheduleDay);
                if (datestamp != null) {
                    tmId = "SCHEDULE_TYPE_CUSTOM_DAY";
                    text = datestamp;
                }
            }
            scheduleType.subject = tmId;
            scheduleType.content = text;
            // AppUtils.isTimeblockApplicable reads the day as type and value.
            scheduleType.type = tmId;
            scheduleType.value = text;
        }

        return scheduleType;
    }

    /**
     * Always returns a param. Only a recognised repeatTypeId, compared ignoring case, fills
     * subject, content and parentId REPEAT_TYPE; an unknown id, or REPEATS_ON_DATE without data,
     * leaves them null and so also leaves type, value, id and description null.
     */
    @NonNull
    public ScheduleParam buildRepeat(@NonNull Reservation afterIdentifier) {
        ScheduleParam scheduleType = new ScheduleParam();
        if ("REPEATS_ON_DATE".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            // For this kind the repeat data holds a UTC date string, which is turned into a
            // display date.
            final String parentTmId = afterIdentifier.repeatTypeData;
            if (parentTmId != null) {
                scheduleType.subject = afterIdentifier.repeatTypeId;
                scheduleType.parentId = "REPEAT_TYPE";
                scheduleType.content = DateTimeUtils.formatDateFromUtcString(parentTmId);
            }
        } else if ("REPEATS_EVERY_WEEK_END".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            scheduleType.subject = afterIdentifier.repeatTypeId;
            scheduleType.parentId = "REPEAT_TYPE";
            scheduleType.content = EffectiveOne.getAppContext().getString(R.string.REPEATS_EVERY_WEEK_END);
        } else if ("REPEATS_EVERY_WEEK_DAY".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            scheduleType.subject = afterIdentifier.repeatTypeId;
            scheduleType.parentId = "REPEAT_TYPE";
            scheduleType.content = EffectiveOne.getAppContext().getString(R.string.REPEATS_EVERY_WEEK_DAY);
        } else if ("REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            scheduleType.subject = afterIdentifier.repeatTypeId;
            scheduleType.parentId = "REPEAT_TYPE";
            scheduleType.content = EffectiveOne.getAppContext().getString(R.string.REPEATS_EVERY_DAY_UNTIL_DONE);
        } else if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            scheduleType.subject = afterIdentifier.repeatTypeId;
            scheduleType.parentId = "REPEAT_TYPE";
            scheduleType.content = EffectiveOne.getAppContext().getString(R.string.REPEATS_EVERY_DAY_UNTIL);
        } else if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            // Weekly and monthly keep the raw repeat data as content; asScheduleText adds the
            // leading words later.
            scheduleType.subject = afterIdentifier.repeatTypeId;
            scheduleType.parentId = "REPEAT_TYPE";
            scheduleType.content = afterIdentifier.repeatTypeData;
        } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            scheduleType.subject = afterIdentifier.repeatTypeId;
            scheduleType.parentId = "REPEAT_TYPE";
            scheduleType.content = afterIdentifier.repeatTypeData;
        } else if ("REPEATS_EVERYDAY".equalsIgnoreCase(afterIdentifier.repeatTypeId)) {
            scheduleType.subject = afterIdentifier.repeatTypeId;
            scheduleType.parentId = "REPEAT_TYPE";
            scheduleType.content = EffectiveOne.getAppContext().getString(R.string.REPEATS_EVERYDAY);
        }
        // AppUtils.isTimeblockApplicable reads the repeat as type and value; the template screen
        // (onScheduleLoaded) as id and description, with parentId the kind.
        scheduleType.type = scheduleType.subject;
        scheduleType.value = scheduleType.content;
        scheduleType.id = scheduleType.subject;
        scheduleType.description = scheduleType.content;

        return scheduleType;
    }

    @Nullable
    public ScheduleParam buildUntil(@NonNull Reservation schedule) {
        ScheduleParam scheduleParam = null;
        if ("REPEATS_FOREVER".equalsIgnoreCase(schedule.repeatUntilTypeId) ||
                "REPEATS_UNTIL_EVENT".equalsIgnoreCase(schedule.repeatUntilTypeId)) {
            scheduleParam = new ScheduleParam();
            scheduleParam.subject = schedule.repeatUntilTypeId;
            scheduleParam.parentId = "REPEAT_UNTIL";
            scheduleParam.content = schedule.repeatUntilTypeData;
        } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(schedule.repeatUntilTypeId)) {
            scheduleParam = new ScheduleParam();
            scheduleParam.subject = schedule.repeatUntilTypeId;
            scheduleParam.parentId = "REPEAT_UNTIL";
            scheduleParam.content = DateTimeUtils.formatDateFromUtcString(schedule.repeatUntilTypeData);
        }
        if (scheduleParam != null) {
            // AppUtils.isTimeblockApplicable reads the until rule as type and the stored value; the
            // template screen (onScheduleLoaded) as id and description, with parentId the kind.
            scheduleParam.type = scheduleParam.subject;
            scheduleParam.value = schedule.repeatUntilTypeData;
            scheduleParam.id = scheduleParam.subject;
            scheduleParam.description = scheduleParam.content;
        }

        return scheduleParam;
    }

    @NonNull
    public String asScheduleText(@NonNull Reservation loop) {
        String label = null;
        if (loop.applyDate != null) {
            final ScheduleParam day = buildScheduleDay(loop.applyDate);
            // buildScheduleDay starts content as an empty string, so once the date copies, this
            // label is returned even when it is empty and the repeat text is never built.
            if (day != null && day.content != null)
                label = day.content;
        }

        if (label != null) {
            return label;
        }

        String text = "";
        final ScheduleParam repeats = buildRepeat(loop);
        final ScheduleParam until = buildUntil(loop);
        if (repeats.content != null) {
            // For weekly and monthly the label is the type word, the repeats-on word and the
            // stored data, joined by spaces; with strings W and O and data D the content becomes
            // "W O D".
            if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeats.subject))
                text = EffectiveOne.getAppContext().getString(R.string.REPEATS_TYPE_WEEKLY)
                        .concat(" ").concat(EffectiveOne.getAppContext().getString(R.string.repeats_on_text).concat(" ")
                                .concat(repeats.content));
            else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeats.subject))
                text = EffectiveOne.getAppContext().getString(R.string.REPEATS_TYPE_MONTHLY)
                        .concat(" ").concat(EffectiveOne.getAppContext().getString(R.string.repeats_on_text).concat(" ")
                                .concat(repeats.content));
            else
                text = repeats.content;

            // The composed text is written back into this local param so the until join below uses
            // it.
            repeats.content = text;
        }

        String startDateStr = "";
        if (loop.repeatsStartTime != null) {
            // startDateStr begins with a space so it can be appended directly; it stays empty when
            // there is no start time.
            startDateStr = " " + EffectiveOne.getAppContext().getString(R.string.repeat_start_date_separator)
                    + " " + DateTimeUtils.formatDate(loop.repeatsStartTime);
        }

        if (until != null) {
            text = until.content;
            if (text != null) {
                // REPEATS_FOREVER shows only its resource string, but it reaches this point only
                // with non-null stored data, because text starts as until.content.
                if ("REPEATS_FOREVER".equalsIgnoreCase(until.subject))
                    text = EffectiveOne.getAppContext().getString(R.string.REPEATS_FOREVER);
                else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(until.subject))
                    text = EffectiveOne.getAppContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ")
                            .concat(text).concat(" ").concat(EffectiveOne
                                    .getAppContext().getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX));
                else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(until.subject))
                    text = EffectiveOne.getAppContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ")
                            .concat(text);
            }

            String repeat = "";
            // With an until rule the result is "<repeat> <separator> <until><start>", or an empty
            // string when either part is null; the no-until path below never adds the separator.
            if (repeats.content != null && text != null) {
                repeat = repeats.content.concat(" ")
                        .concat(EffectiveOne.getAppContext().getString(R.string.REPEATS_UNTIL_SEPARATOR))
                        .concat(" ").concat(text).concat(startDateStr);
            }

            return repeat;
        }

        return repeats.content != null ? repeats.content.concat(startDateStr) : "";
    }

    @Nullable
    public BackupArchive getItem(long settingId) {
        final List<BackupArchive> scheduleList = buildItems(templateDao.getByParentId(settingId), null);
        if (scheduleList != null && scheduleList.size() > 0) {
            return scheduleList.get(0);
        }

        return null;
    }

    @Nullable
    public List<BackupArchive> buildItems(@Nullable List<Reservation> settings,
                                          @Nullable List<Plan> goals) {
        List<BackupArchive> items = null;
        if (settings != null) {
            Map<Long, List<Plan>> goalMap = null;
            if (goals != null) {
                // goals grouped by key, leaving out default labels and disabled training records
                goalMap = new HashMap<>();
                for (Plan goal : goals) {
                    boolean exclude = "ROLE_DEFAULT_LABEL".equals(goal.type);
                    if (!exclude && goal.description != null && !goal.description.isEmpty()) {
                        // A non-numeric description makes Long.parseLong throw
                        // NumberFormatException, which propagates out of this method.
                        long debriefId = Long.parseLong(goal.description);
                        final Record record = userDao.getRecordById(debriefId);
                        // This is queried once per goal. A goal is dropped only when its record
                        // has a negative weight and the latest DISABLE_USER_TRAINING setting is
                        // YES.
                        final Query previewSetting = configDao.getLatestByType("DISABLE_USER_TRAINING");
                        if (record != null && record.weight < 0 && previewSetting != null
                                && "YES".equals(previewSetting.keyword)) {
                            exclude = true;
                        }
                    }

                    if (!exclude) {
                        // Goals are keyed by lastModified, and that key is matched against
                        // schedule ids below.
                        if (goalMap.containsKey(goal.lastModified)) {
                            final List<Plan> storedGoals = goalMap.get(goal.lastModified);
                            storedGoals.add(goal);
                        } else {
                            List<Plan> goalList = new ArrayList<>();
                            goalList.add(goal);
                            goalMap.put(goal.lastModified, goalList);
                        }
                    }
                }
            }

            items = new ArrayList<>();
            BackupArchive item;
            for (Reservation schedule : settings) {
                item = new BackupArchive();
                item.sizeBytes = schedule.id;
                item.checksum = schedule.name;
                item.itemCount = schedule.order;
                // Only the default template (IS_DEFAULT 1) is marked.
                item.compressed = schedule.isDefault == 1;
                // ownerEmail carries the readable schedule text from asScheduleText.
                item.ownerEmail = asScheduleText(schedule);

                int goalCount = 0;
                if (goalMap != null && goalMap.containsKey(schedule.id)) {
                    goalCount = goalMap.get(schedule.id).size();
                }
                // version carries the number of goals linked to this schedule.
                item.version = goalCount;
                final Map<String, ScheduleParam> summary = new HashMap<>();
                // SCHEDULE_DAY is always put, but its value is null when applyDate is null.
                summary.put("SCHEDULE_DAY", buildScheduleDay(schedule.applyDate));
                if (schedule.repeatsStartTime != null) {
                    // The repeat and until summaries and endDate are set only when the schedule
                    // has a start time and a non-empty repeat type; REPEAT_UNTIL may still map to
                    // null.
                    if (schedule.repeatTypeId != null && !schedule.repeatTypeId.isEmpty()) {
                        final ScheduleParam repeat = buildRepeat(schedule);
                        item.endDate = schedule.repeatsStartTime;
                        summary.put("REPEAT_DAY", repeat);
                        summary.put("REPEAT_UNTIL", buildUntil(schedule));
                    }
                }
                item.summaries = summary;
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Each DAO comes from its own DatabaseManager.getDatabase call with the application context
     * and the same arguments; the presenter is created fresh for each builder.
     */
    public ScheduleBuilder2(@Nullable ScheduleListener listener) {
        this.templateDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getThemeDao();
        this.settingsDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getTimeBlockDao();
        this.configDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getConfigDao();
        this.userDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleDao();
        this.settingCache = new TimeblockPresenter();
    }

    /**
     * Delegates to the other constructor with a null listener.
     */
    public ScheduleBuilder2() {
        this(null);
    }
}
