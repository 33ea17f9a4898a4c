package app.core;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/** Shared locale state of the app's delegates. */
public abstract class LocaleDelegate {
    /** Weak references to the live delegates; safe to iterate while others register. */
    public static final CopyOnWriteArraySet<WeakReference<LocaleDelegate>> activeDelegates = new CopyOnWriteArraySet<>();
    /** The locales the app asked for, or null when it asked for none. */
    public static LocaleListWrapper requestedLocales;
    /** Set once the framework locale sync has been checked. */
    public static boolean frameworkSyncChecked;
}
