package app.core;

/** Base of the helpers; it holds no state and adds no behaviour of its own. */
public abstract class HelperBase {
}
