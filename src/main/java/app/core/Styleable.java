/*
 * Holds the image view's styleable array, which is passed whole wherever styled attributes are
 * read.
 */
package app.core;

import com.lantatec.msapk.R;

public abstract class Styleable {
    /**
     * src, srcCompat, tint, tintMode.
     */
    public static final int[] attrs = R.styleable.AppCompatImageView;
}
