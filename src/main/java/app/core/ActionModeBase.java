/*
 * Abstract contract for an action mode: subclasses supply its title and subtitle (as text or as a
 * resource id), an optional custom view, a menu inflater and a callback, and handle invalidate and
 * finish. The public active and tag fields hold per-instance state.
 */
package app.core;

import android.view.MenuInflater;
import android.view.View;

public abstract class ActionModeBase {
   public boolean active;
   public Object tag;

   public abstract void finish();

   public abstract ActionModeCallback getCallback();

   public abstract View getCustomView();

   public abstract MenuInflater getMenuInflater();

   public abstract CharSequence getSubtitle();

   public abstract CharSequence getTitle();

   public abstract void invalidate();

   public abstract boolean isActive();

   public abstract void setActive(boolean active);

   public abstract void setCustomView(View view);

   public abstract void setSubtitle(CharSequence subtitle);

   public abstract void setSubtitleRes(int resId);

   public abstract void setTitle(CharSequence title);

   public abstract void setTitleRes(int resId);
}
