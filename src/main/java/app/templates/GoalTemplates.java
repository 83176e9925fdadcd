package app.templates;

import io.torlatia.effectiveone.R;

/**
 * The goal templates TrainingReminderTask offers a role: one public field per template string,
 * named after the string (a keyword, then the template kind, e.g. default_goal_template). Keyword
 * synonyms are strings named keyword_synonyms.
 */
public final class GoalTemplates {
    public static final int default_goal_template = R.string.default_goal_template;
    public static final int default_default_task_goal_template = R.string.default_default_task_goal_template;
    public static final int me_goal_template = R.string.me_goal_template;
    public static final int me_default_task_goal_template = R.string.me_default_task_goal_template;
    public static final int me_synonyms = R.string.me_synonyms;
    public static final int family_goal_template = R.string.family_goal_template;
    public static final int family_default_task_goal_template = R.string.family_default_task_goal_template;
    public static final int family_synonyms = R.string.family_synonyms;
    public static final int work_goal_template = R.string.work_goal_template;
    public static final int work_default_task_goal_template = R.string.work_default_task_goal_template;
    public static final int work_synonyms = R.string.work_synonyms;
    public static final int health_goal_template = R.string.health_goal_template;
    public static final int health_default_task_goal_template = R.string.health_default_task_goal_template;
    public static final int health_synonyms = R.string.health_synonyms;
}
