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
}
