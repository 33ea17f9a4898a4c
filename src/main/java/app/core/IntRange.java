/*
 * Integer range from first to last that is empty when first exceeds last; equality and hashing
 * ignore step.
 */
package app.core;

public final class IntRange extends IntRangeBase {
   static {
      new IntRange(1, 0, 1);
   }

   public IntRange(int first, int last, int step) {
      super(first, last, step);
   }

   @Override
   public final boolean equals(Object other) {
      // All empty ranges equal each other, so 1..0 equals 5..2; non-empty ranges need matching
      // first and last.
      return !(other instanceof IntRange) ? false : this.isEmpty() && ((IntRange)other).isEmpty() || this.first == ((IntRange)other).first && this.last == ((IntRange)other).last;
   }

   @Override
   public final int hashCode() {
      int hash;
      if (this.isEmpty()) {
         // Every empty range hashes to -1, which keeps hashCode consistent with equals; otherwise
         // 2..5 hashes to 2*31+5 = 67.
         hash = -1;
      } else {
         hash = this.first * 31 + this.last;
      }

      return hash;
   }

   public final boolean isEmpty() {
      boolean empty;
      if (this.first > this.last) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   @Override
   public final String toString() {
      return this.first + ".." + this.last;
   }
}
