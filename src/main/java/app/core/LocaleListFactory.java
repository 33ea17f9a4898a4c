/*
 * Builds a platform LocaleList from a comma-separated tag string by calling
 * LocaleList.forLanguageTags directly.
 */
package app.core;

import android.os.LocaleList;

public final class LocaleListFactory {
    /** Comma-separated language tags, e.g. "en-US,fr", as a LocaleList; "" gives the empty list. */
    public static LocaleList forLanguageTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
