package app.core;

/**
 * saveAttributeData(view, context, styleable, attrs, array, defStyleAttr) is ViewCompat's.
 */
public abstract class ViewAttributes extends ViewCompat {
}
