/*
 * Runnable with three modes for keeping per-app locales in step with the platform. Mode 0, on API
 * 33 and above, copies locales stored by the app into the system locale service once. It uses the
 * enabled state of a metadata holder service component as the done marker, then sets
 * LocaleDelegate.frameworkSyncChecked. Mode 1 hands mode 2 to a fresh background executor. Mode 2
 * runs an InlineRunner through ActivityHelper.execute.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleSyncTask implements Runnable {

    public final int mode;
    public final Context context;

    public LocaleSyncTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                if (Build.VERSION.SDK_INT >= 33) {
                    Context i = this.context;
                    ComponentName componentName = new ComponentName(i, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 获取组件的装态
                    int enabled = i.getPackageManager().getComponentEnabledSetting(componentName);
                    // 1 is the enabled state. The component is enabled at the end of this block,
                    // so later runs skip the sync.
                    if (enabled != 1) {
                        LocaleListWrapper l;
                        if (Build.VERSION.SDK_INT >= 33) {
                            // The locale service is taken from the first live delegate that has a context
                            Object localeService = null;
                            // Cleared weak references and delegates without a context are skipped.
                            Iterator iterator = LocaleDelegate.activeDelegates.iterator();
                            while (iterator.hasNext()) {
                                LocaleDelegate delegate = (LocaleDelegate) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((LocaleDelegateImpl) delegate).context;
                                if (delegateContext == null) {
                                    continue;
                                }
                                localeService = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (localeService != null) {
                                LocaleList list = LocaleServiceAccess.getApplicationLocales(localeService);
                                l = new LocaleListWrapper(new PlatformLocales(list));
                            } else {
                                l = LocaleListWrapper.empty;
                            }
                        } else {
                            l = LocaleDelegate.requestedLocales;
                            if (l == null) {
                                l = LocaleListWrapper.empty;
                            }
                        }
                        // Stored tags are pushed only when the platform reports no app locales, so
                        // a choice the system already holds is never overwritten.
                        if (l.locales.isEmpty()) {
                            String o = ActivityHelper.readLocaleTags(i);
                            Object systemService = i.getSystemService("locale");
                            if (systemService != null) {
                                LocaleServiceAccess.setApplicationLocales(systemService, LocaleListFactory.forLanguageTags(o));
                            }
                        }
                        // 0：systeam定的，1：开启，2：禁用
                        i.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // This flag is set on every path of mode 0, including API levels below 33 where
                // nothing is synced.
                LocaleDelegate.frameworkSyncChecked = true;
                break;
            case 1:
                // With zero core threads and zero keep-alive, the single worker ends once its
                // queue is empty.
                new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>()).execute(new LocaleSyncTask(this.context, 2));
                break;
            default:
                InlineRunner listener = new InlineRunner();
                ActivityHelper.execute(this.context, listener, ActivityHelper.silentCallback, false);
        }
    }
}
