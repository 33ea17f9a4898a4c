/*
 * Stores a range's first, last and step exactly as given, with no validation or normalisation.
 */
package app.core;

/** The ints from first to last by step. */
public class IntRangeBase {
    public final int first;
    public final int last;
    public final int step;

    public IntRangeBase(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }
}
