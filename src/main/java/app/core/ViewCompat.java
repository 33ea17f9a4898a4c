/*
 * Static helpers that give views newer platform behaviour on any API level. Most check
 * Build.VERSION.SDK_INT and call a platform-backed helper class when the level is high enough;
 * otherwise they fall back to view tags keyed by R.id values, to reflection, or to accessibility
 * events built by hand. Shared state sits in static fields that are created lazily or once and are
 * used without locking: the weak animator map, the cached reflected field with its failure flag,
 * and the single pane listener.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lantatec.msapk.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

public abstract class ViewCompat {
   public static final DefaultContentReceiver defaultReceiver = new DefaultContentReceiver();
   /**
    * Set after the first reflective read fails; from then on, below API 29,
    * getAccessibilityDelegate returns null without retrying.
    */
   public static boolean fetchFailed;
   public static Field delegateField;
   /**
    * One listener instance serves every view that is given a pane title; its visibilities map
    * records each view's last shown state.
    */
   public static final PaneVisibilityListener paneListener = new PaneVisibilityListener();
   public static WeakHashMap animators;
   public static ThreadLocal threadLocal;

   /**
    * Returns the same animator for a view on every call, creating and caching one the first time,
    * so all callers share one animation per view and can cancel it.
    */
   public static ViewAnimatorCompat animatorFor(View view) {
      if (animators == null) {
         animators = new WeakHashMap();
      }

      ViewAnimatorCompat existing = (ViewAnimatorCompat)animators.get(view);
      ViewAnimatorCompat animator = existing;
      if (existing == null) {
         animator = new ViewAnimatorCompat(view);
         animators.put(view, animator);
      }

      return animator;
   }

   /**
    * Below API 28, asks an UnhandledKeyState stored in a tag on view for a handler view and, on
    * key down, remembers that handler per key code. From API 28 on, it returns false at once. The
    * state is created and attached to the view the first time that view is seen.
    */
   public static boolean dispatchUnhandledKeyEvent(View view, KeyEvent event) {
      if (Build.VERSION.SDK_INT >= 28) {
         return false;
      }

      ArrayList unhandled = UnhandledKeyState.unhandledViews;
      UnhandledKeyState state = (UnhandledKeyState)view.getTag(R.id.tag_unhandled_key_event_manager);
      if (state == null) {
         state = new UnhandledKeyState();
         state.views = null;
         state.pendingKeys = null;
         state.lastKeyEvent = null;
         view.setTag(R.id.tag_unhandled_key_event_manager, state);
      }

      // Only key down rebuilds the lookup set: old entries are cleared, and then every
      // still-reachable registered view and all of its View ancestors are marked.
      if (event.getAction() == 0) {
         WeakHashMap views = state.views;
         if (views != null) {
            views.clear();
         }

         ArrayList tracked = UnhandledKeyState.unhandledViews;
         if (!tracked.isEmpty()) {
            synchronized (tracked) {
               if (state.views == null) {
                  state.views = new WeakHashMap();
               }

               // The shared list is locked while it is read. Walking from the end lets
               // remove(index) drop collected references without shifting the entries not yet
               // visited.
               for (int index = tracked.size() - 1; index >= 0; index--) {
                  ArrayList list = UnhandledKeyState.unhandledViews;
                  View candidate = (View)((WeakReference)list.get(index)).get();
                  if (candidate == null) {
                     list.remove(index);
                  } else {
                     state.views.put(candidate, Boolean.TRUE);
                     // mark every ancestor of the registered view as well
                     for (ViewParent parent = candidate.getParent(); parent instanceof View; parent = parent.getParent()) {
                        state.views.put((View)parent, Boolean.TRUE);
                     }
                  }
               }
            }
         }
      }

      View handler = state.findUnhandledView(view);
      if (event.getAction() == 0) {
         int keyCode = event.getKeyCode();
         // Modifier keys never get an entry in pendingKeys. A later key down with the same key
         // code replaces the earlier entry.
         if (handler != null && !KeyEvent.isModifierKey(keyCode)) {
            if (state.pendingKeys == null) {
               state.pendingKeys = new SparseArray();
            }

            state.pendingKeys.put(keyCode, new WeakReference(handler));
         }
      }

      return handler != null;
   }

   /**
    * From API 29 the platform getter is used. Below that, the private mAccessibilityDelegate field
    * is read by reflection, and the Field is cached after the first lookup. Any failure, or a
    * value that is not an AccessibilityDelegate, yields null.
    */
   public static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
      if (Build.VERSION.SDK_INT >= 29) {
         return AccessibilityDelegateApi29.get(view);
      }

      View.AccessibilityDelegate delegate = null;
      if (!fetchFailed) {
         try {
            if (delegateField == null) {
               delegateField = View.class.getDeclaredField("mAccessibilityDelegate");
               delegateField.setAccessible(true);
            }

            Object value = delegateField.get(view);
            if (value instanceof View.AccessibilityDelegate) {
               delegate = (View.AccessibilityDelegate)value;
            }
         } catch (Throwable e) {
            fetchFailed = true;
         }
      }

      return delegate;
   }

   /**
    * Returns the platform value from API 31; otherwise returns the String[] stored under the tag,
    * or null when nothing was stored.
    */
   public static String[] getMimeTypes(View view) {
      String[] mimeTypes;
      if (Build.VERSION.SDK_INT >= 31) {
         mimeTypes = ViewContentCompat.getMimeTypes(view);
      } else {
         mimeTypes = (String[])view.getTag(R.id.tag_on_receive_content_mime_types);
      }

      return mimeTypes;
   }

   /**
    * Does nothing while accessibility is off. A view counts as a visible pane when it has a
    * CharSequence pane title (the platform value from API 28, otherwise the tag), is shown, and
    * has a window visibility of 0.
    */
   public static void notifyContentChanged(View view, int changeType) {
      AccessibilityManager manager = (AccessibilityManager)view.getContext().getSystemService("accessibility");
      if (manager.isEnabled()) {
         int sdk = Build.VERSION.SDK_INT;
         Object paneTitle;
         if (sdk >= 28) {
            paneTitle = PaneTitleApi28.getPaneTitle(view);
         } else {
            paneTitle = view.getTag(R.id.tag_accessibility_pane_title);
            if (!CharSequence.class.isInstance(paneTitle)) {
               paneTitle = null;
            }
         }

         boolean paneVisible = (CharSequence)paneTitle != null && view.isShown() && view.getWindowVisibility() == 0;

         // When the view is neither a live region nor a visible pane, type 32 is sent directly
         // with the pane title as its text, and any other change type is passed up to the parent
         // as a subtree change.
         if (view.getAccessibilityLiveRegion() == 0 && !paneVisible) {
            if (changeType == 32) {
               AccessibilityEvent event = AccessibilityEvent.obtain();
               view.onInitializeAccessibilityEvent(event);
               event.setEventType(32);
               event.setContentChangeTypes(changeType);
               event.setSource(view);
               view.onPopulateAccessibilityEvent(event);
               List text = event.getText();
               if (sdk >= 28) {
                  paneTitle = PaneTitleApi28.getPaneTitle(view);
               } else {
                  paneTitle = view.getTag(R.id.tag_accessibility_pane_title);
                  if (!CharSequence.class.isInstance(paneTitle)) {
                     paneTitle = null;
                  }
               }

               text.add((CharSequence)paneTitle);
               manager.sendAccessibilityEvent(event);
            } else if (view.getParent() != null) {
               ViewParent parent = view.getParent();

               try {
                  parent.notifySubtreeAccessibilityStateChanged(view, view, changeType);
               } catch (AbstractMethodError error) {
                  StringBuilder message = new StringBuilder();
                  message.append(view.getParent().getClass().getSimpleName());
                  message.append(" does not fully implement ViewParent");
                  Log.e("ViewCompat", message.toString(), error);
               }
            }
         } else {
            // For a live region or a visible pane, the view sends the event itself: type 32 for a
            // visible pane and 2048 otherwise.
            AccessibilityEvent event = AccessibilityEvent.obtain();
            int eventType;
            if (paneVisible) {
               eventType = 32;
            } else {
               eventType = 2048;
            }

            event.setEventType(eventType);
            event.setContentChangeTypes(changeType);
            if (paneVisible) {
               List text = event.getText();
               if (sdk >= 28) {
                  paneTitle = PaneTitleApi28.getPaneTitle(view);
               } else {
                  paneTitle = view.getTag(R.id.tag_accessibility_pane_title);
                  if (!CharSequence.class.isInstance(paneTitle)) {
                     paneTitle = null;
                  }
               }

               text.add((CharSequence)paneTitle);
               // A pane that announces itself has its importance raised from 0 to 1; a view
               // already set to another value keeps that value.
               if (view.getImportantForAccessibility() == 0) {
                  view.setImportantForAccessibility(1);
               }
            }

            view.sendAccessibilityEventUnchecked(event);
         }
      }

   }

   /**
    * From API 31 the platform delivers the content. Below that, an OnReceiveContentListener stored
    * in a tag sees the content first; if it returns null, meaning it consumed everything, null is
    * returned. Any remainder goes to the view itself when the view implements ContentReceiver, and
    * to the shared default receiver otherwise.
    */
   public static ContentInfo2 onReceiveContent(View view, ContentInfo2 content) {
      if (Log.isLoggable("ViewCompat", 3)) {
         Objects.toString(content);
         view.getClass();
         view.getId();
      }

      if (Build.VERSION.SDK_INT >= 31) {
         return ViewContentCompat.performReceiveContent(view, content);
      }

      OnReceiveContentListener listener = (OnReceiveContentListener)view.getTag(R.id.tag_on_receive_content_listener);
      ContentReceiver fallback = defaultReceiver;
      if (listener != null) {
         ContentInfo2 remaining = ((ReceiveContentListenerImpl)listener).onReceiveContent(view, content);
         if (remaining == null) {
            return null;
         }

         return (view instanceof ContentReceiver ? (ContentReceiver)view : fallback).onReceiveContent(remaining);
      }

      return (view instanceof ContentReceiver ? (ContentReceiver)view : fallback).onReceiveContent(content);
   }

   /**
    * Passes styled attribute data to the platform from API 29; on older levels the call does
    * nothing.
    */
   public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray array, int defStyleAttr) {
      if (Build.VERSION.SDK_INT >= 29) {
         AccessibilityDelegateApi29.saveAttributeData(view, context, styleable, attrs, array, defStyleAttr, 0);
      }

   }

   /**
    * A null delegate is replaced by a fresh AccessibilityDelegateCompat when the view's current
    * platform delegate is a DefaultDelegateMarker; otherwise null clears the platform delegate. In
    * both cases, importance 0 is raised to 1 before the wrapped platform delegate is installed.
    */
   public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
      AccessibilityDelegateCompat effective = delegate;
      if (delegate == null) {
         if (getAccessibilityDelegate(view) instanceof DefaultDelegateMarker) {
            effective = new AccessibilityDelegateCompat();
         }
      }

      if (view.getImportantForAccessibility() == 0) {
         view.setImportantForAccessibility(1);
      }

      View.AccessibilityDelegate platformDelegate;
      if (effective == null) {
         platformDelegate = null;
      } else {
         platformDelegate = effective.delegate;
      }

      view.setAccessibilityDelegate(platformDelegate);
   }

   /**
    * A non-null title records the view's current shown-and-visible state in the shared listener
    * and registers the listener for attach changes, and also for layout changes if the view is
    * already attached. A null title removes the record and both listeners.
    */
   public static void setPaneTitle(View view, CharSequence title) {
      (new ViewTagSetter(R.id.tag_accessibility_pane_title, CharSequence.class, 8, 28, 1)).set(view, title);
      PaneVisibilityListener listener = paneListener;
      if (title != null) {
         listener.visibilities.put(view, view.isShown() && view.getWindowVisibility() == 0);
         view.addOnAttachStateChangeListener(listener);
         if (view.isAttachedToWindow()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
         }
      } else {
         listener.visibilities.remove(view);
         view.removeOnAttachStateChangeListener(listener);
         view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
      }

   }
}
