/*
 * Adds a score and a rank to Summary; neither one takes part in Summary's final equals or
 * hashCode.
 */
package app.model2;

public final class ExtendedSummary extends Summary {
    public int score;
    public int rank;

    public ExtendedSummary() {
    }
}
