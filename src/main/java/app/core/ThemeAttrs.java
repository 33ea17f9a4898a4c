/*
 * Holds a fixed list of twelve attribute ids; when such an array is passed to
 * obtainStyledAttributes, each TypedArray index refers to a position in this list, so order
 * matters.
 */
package app.core;

/**
 * Attribute ids of a styleable.
 */
public abstract class ThemeAttrs {
  public static final int[] themeAttrs =
      new int[] {
        16842948,
        16842987,
        16842993,
        2130903168,
        2130903169,
        2130903170,
        2130903171,
        2130903172,
        2130903204,
        2130903254,
        2130903267,
        2130903273
      };
}
