/*
 * Static entry point that returns a new Set of int arrays from ApkUtils.
 */
package app.core;

import java.util.Set;

public abstract class IntArraySets {
   public static Set<int[]> createIntArraySet() {
      return ApkUtils.newIntArraySet();
   }
}
