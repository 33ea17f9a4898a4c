/*
 * Wraps a platform LocaleList, and isEmpty only asks the wrapped list, which must not be null.
 */
package app.core;

import android.os.LocaleList;

public final class PlatformLocales {
    public final LocaleList list;

    public PlatformLocales(LocaleList list) {
        this.list = list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
