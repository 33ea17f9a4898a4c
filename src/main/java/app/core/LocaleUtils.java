package app.core;

import java.util.Locale;

/**
 * Utility class for Locale operations.
 */

abstract public class LocaleUtils {

    /**
     * Converts a language tag; ill-formed parts are dropped rather than thrown.
     */
    public static Locale forLanguageTag(String languageTag) {
        return Locale.forLanguageTag(languageTag);
    }
}
