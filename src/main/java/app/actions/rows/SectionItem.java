package app.actions.rows;

/**
 * A row without data of its own (the ads slot); BaseActionAdapter binds it to the ads holder.
 */
public class SectionItem {
}
