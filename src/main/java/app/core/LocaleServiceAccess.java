/*
 * Reads and writes the app-level locales held by LocaleManager. The service argument is cast, so
 * passing any other object throws ClassCastException.
 */
package app.core;

import android.app.LocaleManager;
import android.os.LocaleList;

/** The app locales kept by the platform's locale service (API 33+); service is a LocaleManager. */
public final class LocaleServiceAccess {
    public static LocaleList getApplicationLocales(Object service) {
        return ((LocaleManager) service).getApplicationLocales();
    }

    public static void setApplicationLocales(Object service, LocaleList locales) {
        ((LocaleManager) service).setApplicationLocales(locales);
    }
}
