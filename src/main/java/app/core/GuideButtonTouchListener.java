/*
 * Handles touches for two MainActivity views, chosen by mode. Mode 0 turns a finger lift into a
 * click on the toolbar avatar. Every other mode drives a floating guide button. The down event
 * records start positions in activity fields, and moves drag the button, clamped inside its
 * parent. On lift, a drag snaps the button to a side, collapsing it against an edge, while a tap
 * expands a collapsed button or opens a dialog that shows guideText as HTML. Position and
 * collapsed state are saved in the "ms_guide" preferences.
 */
package app.core;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantatec.msapk.MainActivity;
import com.lantatec.msapk.R;

public final class GuideButtonTouchListener implements View.OnTouchListener {
   public final int mode;
   public final MainActivity activity;

   public GuideButtonTouchListener(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      boolean handled = true;
      MainActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         int ignored = MainActivity.PLACEHOLDER_ZERO;
         // Action 1 is ACTION_UP; mode 0 consumes every event, so the view's own click handling
         // never runs.
         if (event.getAction() == 1) {
            activity.findViewById(R.id.toolbar_avatar).performClick();
         }
         return true;
      }
      default: {
         int ignored = MainActivity.PLACEHOLDER_ZERO;
         View parent = (View)view.getParent();
         int width;
         // A view not yet laid out reports zero size, so 48 by 52 dp is used as its width and
         // height for clamping and snapping.
         if (view.getWidth() > 0) {
            width = view.getWidth();
         } else {
            width = activity.dpToPx(48);
         }

         int height;
         if (view.getHeight() > 0) {
            height = view.getHeight();
         } else {
            height = activity.dpToPx(52);
         }

         // The listener keeps no state of its own; down, move and up share state only through
         // these activity fields.
         if (event.getAction() == 0) {
            activity.guideDragging = false;
            activity.guideDownRawX = event.getRawX();
            activity.guideDownRawY = event.getRawY();
            activity.guideStartX = view.getX();
            activity.guideStartY = view.getY();
            MainActivity.setPressedScale(view, event.getX(), event.getY(), true);
         } else if (event.getAction() == 2) {
            float dx = event.getRawX() - activity.guideDownRawX;
            float dy = event.getRawY() - activity.guideDownRawY;
            // Movement becomes a drag once either axis passes 8 dp from the down point; the
            // pressed scale is dropped then, and the flag stays set until the next down.
            if (!activity.guideDragging && (Math.abs(dx) > (float)activity.dpToPx(8) || Math.abs(dy) > (float)activity.dpToPx(8))) {
               activity.guideDragging = true;
               MainActivity.setPressedScale(view, 0.0F, 0.0F, false);
            }

            // The position is the start plus the raw delta, clamped with zero margin; raw
            // coordinates are used because the view moves under the finger, which would shift
            // view-relative ones.
            int x = ApkUtils.clampToParent(parent.getWidth(), width, Math.round(activity.guideStartX + dx), 0);
            int y = ApkUtils.clampToParent(parent.getHeight(), height, Math.round(activity.guideStartY + dy), 0);
            view.setX((float)x);
            view.setY((float)y);
         } else if (event.getAction() != 1 && event.getAction() != 3) {
            handled = false;
         } else {
            MainActivity.setPressedScale(view, 0.0F, 0.0F, false);
            // A cancel only resets the scale; snapping, saving and taps run on ACTION_UP alone.
            if (event.getAction() != 3) {
               if (!activity.guideDragging) {
                  if (activity.guideCollapsed) {
                     // A tap on the collapsed button expands it back next to the nearer edge
                     activity.guideCollapsed = false;
                     int parentWidth = parent.getWidth();
                     int currentX = Math.round(view.getX());
                     int newX = activity.dpToPx(12);
                     // Compares the button centre with the parent centre. For example, parent
                     // 1080, width 144 and x 900 give 972 >= 540, so x becomes max(margin, 1080 -
                     // 144 - margin); the max keeps it at the left margin when the parent is too
                     // narrow.
                     if (width / 2 + currentX >= parentWidth / 2) {
                        newX = Math.max(newX, parentWidth - width - newX);
                     }

                     view.setX((float)newX);
                     int currentY = Math.round(view.getY());
                     // Writes the expanded x, the unchanged y and collapsed=false under the same
                     // keys that the drag snap writes.
                     activity.getSharedPreferences("ms_guide", 0).edit().putInt("x", newX).putInt("y", currentY).putBoolean("collapsed", false).apply();
                  } else if (activity.guideText.length() != 0 && !activity.isFinishing()) {
                     Dialog dialog = new Dialog(activity);
                     // Feature 1 removes the window title; the layout supplies its own title view.
                     dialog.requestWindowFeature(1);
                     dialog.setContentView(R.layout.dialog_guide);
                     ((TextView)dialog.findViewById(R.id.guide_title)).setText(activity.guideTitle);
                     WebView body = (WebView)dialog.findViewById(R.id.guide_body);
                     body.setBackgroundColor(0);
                     body.getSettings().setJavaScriptEnabled(true);
                     body.getSettings().setDomStorageEnabled(true);
                     body.getSettings().setAllowFileAccess(false);
                     body.getSettings().setAllowContentAccess(false);
                     body.getSettings().setMediaPlaybackRequiresUserGesture(true);
                     // WebViewDismissListener is built with this WebView and runs when the dialog
                     // is dismissed.
                     dialog.setOnDismissListener(new WebViewDismissListener(body));
                     body.setWebViewClient(new GuideWebViewClient());
                     // guideText is placed as-is into the body of a fixed HTML page whose style
                     // scales images and video down to the page width.
                     body.loadDataWithBaseURL("https://www.portal.example/", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>body{margin:0;color:#1c1c1c;font-size:15px;line-height:1.5;word-wrap:break-word;}img,video{max-width:100%;height:auto;}video{background:#000;}</style></head><body>" + activity.guideText + "</body></html>", "text/html", "utf-8", (String)null);
                     Window window = dialog.getWindow();
                     if (window != null) {
                        // A transparent background and MATCH_PARENT size (-1) let the scrim cover
                        // the whole screen around the card.
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        window.setLayout(-1, -1);
                     }

                     dialog.findViewById(R.id.guide_scrim).setOnClickListener(new ActionClickListener(0, dialog));
                     View card = dialog.findViewById(R.id.guide_card);
                     card.setOnClickListener(new DismissClickListener(0));
                     // The card takes 90% of the screen width and 70% of its height, so 1080x2400
                     // gives 972x1680; a zero width gives a zero card width.
                     int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
                     ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
                     int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
                     int cardWidth;
                     if (widthPixels > 0) {
                        cardWidth = Math.round((float)widthPixels * 0.9F);
                     } else {
                        cardWidth = 0;
                     }

                     layoutParams.width = cardWidth;
                     card.getLayoutParams().height = Math.round((float)heightPixels * 0.7F);
                     dialog.setCanceledOnTouchOutside(true);
                     dialog.show();
                  }
               } else {
                  // After a drag, snap to the nearer side; collapse when dropped against an edge
                  int currentX = Math.round(view.getX());
                  int parentWidth = parent.getWidth();
                  int edgeMargin = activity.dpToPx(8);
                  boolean collapsed;
                  // Collapse when the button lies within 8 dp of either edge or beyond it; with 8
                  // dp = 24 px, x 20 collapses while x 30 on a wide parent does not.
                  if (currentX > edgeMargin && currentX + width < parentWidth - edgeMargin) {
                     collapsed = false;
                  } else {
                     collapsed = true;
                  }

                  activity.guideCollapsed = collapsed;
                  int snapWidth = parent.getWidth();
                  int newX;
                  if (collapsed) {
                     // A collapsed button leaves 18 dp showing: on the left, x = peek - width
                     // moves the rest off-screen; on the right, x = parentWidth - peek, never
                     // below zero.
                     int peek = activity.dpToPx(18);
                     if (width / 2 + currentX < snapWidth / 2) {
                        newX = peek - width;
                     } else {
                        newX = Math.max(0, snapWidth - peek);
                     }
                  } else {
                     // An expanded button snaps 12 dp from the nearer side, using the same centre
                     // test as the tap-expand path.
                     int margin = activity.dpToPx(12);
                     if (width / 2 + currentX >= snapWidth / 2) {
                        newX = Math.max(margin, snapWidth - width - margin);
                     } else {
                        newX = margin;
                     }
                  }

                  // y is clamped with a 12 dp margin here, unlike the zero margin used while
                  // dragging.
                  int newY = ApkUtils.clampToParent(parent.getHeight(), height, Math.round(view.getY()), activity.dpToPx(12));
                  view.setX((float)newX);
                  view.setY((float)newY);
                  activity.getSharedPreferences("ms_guide", 0).edit().putInt("x", newX).putInt("y", newY).putBoolean("collapsed", collapsed).apply();
                  handled = true;
               }
            }
         }

         return handled;
      }
      }
   }
}
