/*
 * Wraps a LocaleList in PlatformLocales. empty is one shared instance around the platform's empty
 * list, for callers with no locales.
 */
package app.core;

import android.os.LocaleList;

/** Wraps a platform locale list. */
public final class LocaleListWrapper {
    public static final LocaleListWrapper empty = new LocaleListWrapper(new PlatformLocales(LocaleList.getEmptyLocaleList()));
    public final PlatformLocales locales;

    public LocaleListWrapper(PlatformLocales locales) {
        this.locales = locales;
    }
}
